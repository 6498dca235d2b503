// Stand-in for Iron's Spells' ClientSpellCastHelper: plain, only what this project calls and its mixins name.
package io.redspace.ironsspellbooks.player;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.world.phys.Vec3;

public class ClientSpellCastHelper {
    /** A flat ring of the given particle around the centre, as a shockwave packet asks for. */
    public static void handleClientboundShockwaveParticle(Vec3 center, float radius, ParticleType<?> particleType) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || !(particleType instanceof ParticleOptions particle)) return;
        int count = Math.max(8, (int) (radius * 12f));
        for (int i = 0; i < count; i++) {
            double angle = 2 * Math.PI * i / count;
            mc.level.addParticle(particle, center.x + Math.cos(angle) * radius, center.y, center.z + Math.sin(angle) * radius, 0, 0, 0);
        }
    }
}
