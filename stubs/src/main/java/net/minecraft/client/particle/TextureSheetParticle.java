// Stand-in for Minecraft's TextureSheetParticle: plain, only what this project's mixins name; draws nothing.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.multiplayer.ClientLevel;

/** A particle drawn as a camera-facing quad of a sprite. */
public abstract class TextureSheetParticle extends Particle {
    protected TextureSheetParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
    }

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        super(level, x, y, z, xd, yd, zd);
    }

    @Override public void render(VertexConsumer buffer, float partialTicks) { }
}
