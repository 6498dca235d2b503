// Stand-in for Minecraft's TargetGoal: keeps a target while it stays alive, attackable, in range and (if required) seen.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;

public abstract class TargetGoal extends Goal {
    protected final Mob mob;
    protected final boolean mustSee;
    protected LivingEntity targetMob;

    public TargetGoal(Mob mob, boolean mustSee) {
        this.mob = mob;
        this.mustSee = mustSee;
        setFlags(EnumSet.of(Flag.TARGET));
    }

    protected double getFollowDistance() { return mob.getAttributeValue(Attributes.FOLLOW_RANGE); }

    protected boolean canAttack(LivingEntity target) {
        if (target == null || target == mob || !target.isAlive() || !mob.canAttack(target)) return false;
        if (mob.isAlliedTo(target) || target.isAlliedTo(mob)) return false;
        if (mob.distanceToSqr(target) > getFollowDistance() * getFollowDistance()) return false;
        return !mustSee || mob.hasLineOfSight(target);
    }

    /**
     * Drops a target as soon as it is out of sight, whereas Minecraft waits out unseenMemoryTicks
     * first.
     */
    @Override public boolean canContinueToUse() {
        LivingEntity t = mob.getTarget() != null ? mob.getTarget() : targetMob;
        if (!canAttack(t)) return false;
        mob.setTarget(t);
        return true;
    }

    @Override public void start() { }

    @Override public void stop() {
        mob.setTarget(null);
        targetMob = null;
    }
}
