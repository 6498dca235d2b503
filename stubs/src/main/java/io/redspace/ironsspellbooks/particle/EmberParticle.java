// Stand-in for Iron's Spells' EmberParticle: plain, only what this project's mixins name; draws nothing.
package io.redspace.ironsspellbooks.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.TextureSheetParticle;

public class EmberParticle extends TextureSheetParticle {
    public EmberParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        super(level, x, y, z, xd, yd, zd);
    }

    /** Its own tick, which the project's colour mixins inject into. */
    @Override
    public void tick() {
        super.tick();
    }
}
