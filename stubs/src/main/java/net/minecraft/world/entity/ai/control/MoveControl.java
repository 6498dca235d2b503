// Stand-in for Minecraft's MoveControl: steers the mob's motion toward the wanted position on the ground.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

public class MoveControl {
    protected final Mob mob;
    protected double wantedX, wantedY, wantedZ;
    protected double speedModifier;
    protected boolean hasWanted;

    public MoveControl(Mob mob) {
        this.mob = mob;
    }

    public void setWantedPosition(double x, double y, double z, double speed) {
        wantedX = x; wantedY = y; wantedZ = z;
        speedModifier = speed;
        hasWanted = true;
    }

    public void stop() { hasWanted = false; }

    public void tick() {
        if (!hasWanted) return;
        // wantedY is ignored and motion is set directly; Minecraft's control sets forward speed
        // and jumps toward higher wanted spots.
        Vec3 to = new Vec3(wantedX - mob.getX(), 0, wantedZ - mob.getZ());
        double step = speedModifier * mob.getAttributeValue(Attributes.MOVEMENT_SPEED);
        if (to.length() < 0.1) { hasWanted = false; return; }
        Vec3 v = to.normalize().scale(Math.min(step, to.length()));
        mob.setDeltaMovement(v.x, mob.getDeltaMovement().y, v.z);
        mob.setYRot((float) (Math.atan2(to.z, to.x) * 180 / Math.PI) - 90F);
    }
}
