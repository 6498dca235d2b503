// Stand-in for Minecraft's ModelManager: plain, only what this project calls; no models are loaded.
package net.minecraft.client.resources.model;

/** The baked block and item models (here none), which armour layers hand to the armour trims. */
public class ModelManager {
}
