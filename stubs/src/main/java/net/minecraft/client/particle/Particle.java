// Stand-in for Minecraft's Particle: plain, only what this project calls and its mixins name.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.multiplayer.ClientLevel;

/** A client particle: position, motion, age and colour; it moves each tick and is removed once its lifetime is up. */
public abstract class Particle {
    protected final ClientLevel level;
    protected double xo, yo, zo;
    protected double x, y, z;
    protected double xd, yd, zd;
    protected int age;
    protected int lifetime = 20;
    protected float gravity;
    protected float friction = 0.98f;
    protected float rCol = 1f;
    protected float gCol = 1f;
    protected float bCol = 1f;
    protected float alpha = 1f;
    protected boolean removed;

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.level = level;
        this.x = this.xo = x;
        this.y = this.yo = y;
        this.z = this.zo = z;
    }

    protected Particle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        this(level, x, y, z);
        this.xd = xd;
        this.yd = yd;
        this.zd = zd;
    }

    public void tick() {
        xo = x;
        yo = y;
        zo = z;
        if (age++ >= lifetime) {
            remove();
            return;
        }
        yd -= 0.04 * gravity;
        x += xd;
        y += yd;
        z += zd;
        xd *= friction;
        yd *= friction;
        zd *= friction;
    }

    /** Draws the particle (the stand-in has no camera to face). */
    public abstract void render(VertexConsumer buffer, float partialTicks);

    public void setColor(float r, float g, float b) {
        this.rCol = r;
        this.gCol = g;
        this.bCol = b;
    }

    public boolean isAlive() { return !removed; }

    public void remove() { removed = true; }
}
