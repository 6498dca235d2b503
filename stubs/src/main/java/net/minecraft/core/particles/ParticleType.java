// Stand-in for Minecraft's ParticleType: plain, only what this project calls.
package net.minecraft.core.particles;

public abstract class ParticleType<T extends ParticleOptions> {
}
