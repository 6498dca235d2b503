// Stand-in for Minecraft's ItemDisplayContext: plain, only what this project calls; where an item is drawn.
package net.minecraft.world.item;

public enum ItemDisplayContext {
    FIXED
}
