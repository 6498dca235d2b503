// Stand-in for Minecraft's OverlayTexture: plain, only what this project calls.
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    /** The packed overlay coordinates (u 0, v 10) of no hurt or white flash. */
    public static final int NO_OVERLAY = 10 << 16;
}
