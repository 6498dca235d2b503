// Stand-in for Iron's Spells' ZapParticle: plain, only what this project's mixins name.
package io.redspace.ironsspellbooks.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.TextureSheetParticle;

/** A short electric arc, drawn as a white core and a light-blue glow; setRGBA sets the colour of what is drawn next. */
public class ZapParticle extends TextureSheetParticle {
    public ZapParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        super(level, x, y, z, xd, yd, zd);
    }

    @Override
    public void render(VertexConsumer buffer, float partialTicks) {
        setRGBA(1f, 1f, 1f, 1f);
        quad(buffer, 0.05f);
        setRGBA(0.35f, 0.7f, 1f, 0.6f);
        quad(buffer, 0.15f);
    }

    private void setRGBA(float r, float g, float b, float a) {
        this.rCol = r;
        this.gCol = g;
        this.bCol = b;
        this.alpha = a;
    }

    private void quad(VertexConsumer buffer, float size) {
        int r = (int) (rCol * 255), g = (int) (gCol * 255), b = (int) (bCol * 255), a = (int) (alpha * 255);
        buffer.addVertex((float) x - size, (float) y - size, (float) z).setColor(r, g, b, a);
        buffer.addVertex((float) x - size, (float) y + size, (float) z).setColor(r, g, b, a);
        buffer.addVertex((float) x + size, (float) y + size, (float) z).setColor(r, g, b, a);
        buffer.addVertex((float) x + size, (float) y - size, (float) z).setColor(r, g, b, a);
    }
}
