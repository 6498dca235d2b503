// Stand-in for Minecraft's BlockEntityWithoutLevelRenderer: plain, only what this project calls; drawing is a no-op.
package net.minecraft.client.renderer;

public class BlockEntityWithoutLevelRenderer {
}
