// Stand-in for Minecraft's EntityDimensions: plain, only what this project calls.
package net.minecraft.world.entity;

/**
 * Has no attachment points, unlike vanilla's record.
 */
public record EntityDimensions(float width, float height, float eyeHeight, boolean fixed) {
    public static EntityDimensions scalable(float w, float h) { return new EntityDimensions(w, h, h * 0.85F, false); }
    public EntityDimensions withEyeHeight(float eye) { return new EntityDimensions(width, height, eye, fixed); }
    public EntityDimensions scale(float f) { return fixed ? this : new EntityDimensions(width * f, height * f, eyeHeight * f, false); }
}
