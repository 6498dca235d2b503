// Stand-in for Minecraft's CubeDeformation: plain, only what this project calls.
package net.minecraft.client.model.geom.builders;

/** How far a cube is grown on every side, in pixels. */
public class CubeDeformation {
    final float grow;

    public CubeDeformation(float grow) {
        this.grow = grow;
    }
}
