// Stand-in for Minecraft's ParticleOptions: plain, only what this project calls.
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
