// Stand-in for Minecraft's DustParticleOptions: plain, only what this project calls.
package net.minecraft.core.particles;

import java.util.Objects;

import org.joml.Vector3f;

/** A dust particle of an RGB colour (0..1 channels) and a size. */
public class DustParticleOptions implements ParticleOptions {
    private final Vector3f color;
    private final float scale;

    public DustParticleOptions(Vector3f color, float scale) {
        this.color = new Vector3f(color);
        this.scale = scale;
    }

    public Vector3f getColor() { return new Vector3f(color); }

    @Override public ParticleType<DustParticleOptions> getType() { return ParticleTypes.DUST; }

    @Override public boolean equals(Object o) { return o instanceof DustParticleOptions d && d.color.equals(color) && d.scale == scale; }
    @Override public int hashCode() { return Objects.hash(color, scale); }
    @Override public String toString() { return "dust " + color.x + " " + color.y + " " + color.z + " " + scale; }
}
