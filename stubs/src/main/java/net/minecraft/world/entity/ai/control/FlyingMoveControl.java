// Stand-in for Minecraft's FlyingMoveControl: steers in three dimensions at the flying speed; hovers when it has nowhere to go.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

public class FlyingMoveControl extends MoveControl {
    private final int maxTurn;
    private final boolean hoversInPlace;

    public FlyingMoveControl(Mob mob, int maxTurn, boolean hoversInPlace) {
        super(mob);
        this.maxTurn = maxTurn;
        this.hoversInPlace = hoversInPlace;
    }

    @Override public void tick() {
        if (!hasWanted) {
            // A mob that doesn't hover keeps no gravity after it arrives; Minecraft's control
            // turns gravity back on for such a mob.
            if (hoversInPlace) mob.setNoGravity(true);
            return;
        }
        mob.setNoGravity(true);
        Vec3 to = new Vec3(wantedX - mob.getX(), wantedY - mob.getY(), wantedZ - mob.getZ());
        if (to.length() < 0.1) { hasWanted = false; return; }
        double speed = mob.getAttributes().hasAttribute(Attributes.FLYING_SPEED) ? mob.getAttributeValue(Attributes.FLYING_SPEED)
                : mob.getAttributeValue(Attributes.MOVEMENT_SPEED);
        mob.setDeltaMovement(to.normalize().scale(Math.min(speed * speedModifier, to.length())));
    }
}
