// Stand-in for Iron's Spells' MagicManager: plain, only what this project calls and its mixins name.
package io.redspace.ironsspellbooks.capabilities.magic;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public class MagicManager {
    /** Sends particles to the players of a server level; on a client level it does nothing. */
    public static void spawnParticles(Level level, ParticleOptions particle, double x, double y, double z, int count,
            double deltaX, double deltaY, double deltaZ, double speed, boolean force) {
        if (level instanceof ServerLevel serverLevel) serverLevel.sendParticles(particle, x, y, z, count, deltaX, deltaY, deltaZ, speed);
    }
}
