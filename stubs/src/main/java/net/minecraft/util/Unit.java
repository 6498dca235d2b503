// Stand-in for Minecraft's Unit: plain, only what this project calls.
package net.minecraft.util;

public enum Unit { INSTANCE }
