// Stand-in for Minecraft's FollowOwnerGoal: walks to the owner when it is too far, and teleports to it beyond 12 blocks.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;

public class FollowOwnerGoal extends Goal {
    private final TamableAnimal tamable;
    private final double speedModifier;
    private final float startDistance;
    private final float stopDistance;
    private LivingEntity owner;
    private int timeToRecalcPath;

    public FollowOwnerGoal(TamableAnimal tamable, double speedModifier, float startDistance, float stopDistance) {
        this.tamable = tamable;
        this.speedModifier = speedModifier;
        this.startDistance = startDistance;
        this.stopDistance = stopDistance;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override public boolean canUse() {
        LivingEntity o = tamable.getOwner();
        // Doesn't check whether the animal is sitting, leashed or riding; Minecraft's goal won't
        // start then.
        if (o == null || o.isSpectator() || tamable.distanceToSqr(o) < startDistance * startDistance) return false;
        owner = o;
        return true;
    }

    @Override public boolean canContinueToUse() {
        return owner.isAlive() && !tamable.getNavigation().isDone() && tamable.distanceToSqr(owner) > stopDistance * stopDistance;
    }

    @Override public void start() { timeToRecalcPath = 0; }
    @Override public void stop() { owner = null; tamable.getNavigation().stop(); }

    @Override public void tick() {
        tamable.getLookControl().setLookAt(owner, 10.0F, tamable.getMaxHeadXRot());
        if (--timeToRecalcPath > 0) return;
        timeToRecalcPath = 10;
        if (tamable.distanceToSqr(owner) >= 144.0) {
            // Teleports onto the owner's exact spot; Minecraft's goal tries random safe blocks
            // near the owner.
            tamable.moveTo(owner.getX(), owner.getY(), owner.getZ(), tamable.getYRot(), tamable.getXRot());
            tamable.getNavigation().stop();
        } else {
            tamable.getNavigation().moveTo(owner, speedModifier);
        }
    }
}
