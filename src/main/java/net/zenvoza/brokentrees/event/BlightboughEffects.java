/*
 * Declares an empty class with no members or event handlers.
 */
package net.zenvoza.brokentrees.event;

public class BlightboughEffects {}
