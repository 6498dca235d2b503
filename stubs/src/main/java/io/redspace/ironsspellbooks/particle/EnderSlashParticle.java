// Stand-in for Iron's Spells' EnderSlashParticle: plain, only what this project's mixins name; draws nothing.
package io.redspace.ironsspellbooks.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.TextureSheetParticle;

public class EnderSlashParticle extends TextureSheetParticle {
    public EnderSlashParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        super(level, x, y, z, xd, yd, zd);
    }
}
