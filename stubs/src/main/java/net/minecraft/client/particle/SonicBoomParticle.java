// Stand-in for Minecraft's SonicBoomParticle: plain, only what this project's mixins name.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;

/** The warden's sonic boom ring; it stays where it was made for its short life. */
public class SonicBoomParticle extends TextureSheetParticle {
    public SonicBoomParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
        this.lifetime = 16;
    }
}
