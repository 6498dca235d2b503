// Stand-in for Minecraft's LookControl: turns the mob toward what it was told to look at.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class LookControl {
    protected final Mob mob;
    protected double wantedX, wantedY, wantedZ;
    protected boolean lookAtWanted;

    public LookControl(Mob mob) {
        this.mob = mob;
    }

    public void setLookAt(Entity e, float yMax, float xMax) { setLookAt(e.getX(), e.getEyeY(), e.getZ()); }
    public void setLookAt(Entity e) { setLookAt(e.getX(), e.getEyeY(), e.getZ()); }
    /**
     * yMax and xMax are ignored, so tick turns the head all at once; Minecraft limits each tick's
     * turn to them.
     */
    public void setLookAt(double x, double y, double z, float yMax, float xMax) { setLookAt(x, y, z); }
    public void setLookAt(double x, double y, double z) {
        wantedX = x; wantedY = y; wantedZ = z;
        lookAtWanted = true;
    }


    public void tick() {
        if (!lookAtWanted) return;
        double dx = wantedX - mob.getX(), dy = wantedY - mob.getEyeY(), dz = wantedZ - mob.getZ();
        mob.yHeadRot = (float) (Math.atan2(dz, dx) * 180 / Math.PI) - 90F;
        mob.setXRot((float) -(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)) * 180 / Math.PI));
        lookAtWanted = false;
    }
}
