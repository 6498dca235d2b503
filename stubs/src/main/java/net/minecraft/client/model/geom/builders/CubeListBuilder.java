// Stand-in for Minecraft's CubeListBuilder: plain, only what this project calls.
package net.minecraft.client.model.geom.builders;

/** Takes the cubes of one part. They are not kept: nothing is drawn, and baking needs only the poses. */
public class CubeListBuilder {
    public static CubeListBuilder create() {
        return new CubeListBuilder();
    }

    public CubeListBuilder texOffs(int u, int v) {
        return this;
    }

    public CubeListBuilder addBox(float x, float y, float z, float width, float height, float depth) {
        return this;
    }

    public CubeListBuilder addBox(float x, float y, float z, float width, float height, float depth, CubeDeformation deformation) {
        return this;
    }
}
