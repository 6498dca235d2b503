// Stand-in for Minecraft's RangedAttackGoal: closes to the attack radius and fires every attack interval while it sees the target.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.RangedAttackMob;

public class RangedAttackGoal extends Goal {
    private final Mob mob;
    private final RangedAttackMob rangedAttackMob;
    private final double speedModifier;
    private final int attackInterval;
    private final float attackRadius;
    private int attackTime = -1;

    public RangedAttackGoal(RangedAttackMob rangedAttackMob, double speedModifier, int attackInterval, float attackRadius) {
        if (!(rangedAttackMob instanceof Mob m)) throw new IllegalArgumentException("ArrowAttackGoal requires Mob implements RangedAttackMob");
        this.mob = m;
        this.rangedAttackMob = rangedAttackMob;
        this.speedModifier = speedModifier;
        this.attackInterval = attackInterval;
        this.attackRadius = attackRadius;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override public boolean canUse() { return mob.getTarget() != null && mob.getTarget().isAlive(); }
    @Override public boolean requiresUpdateEveryTick() { return true; }
    @Override public void stop() { attackTime = -1; mob.getNavigation().stop(); }

    @Override public void tick() {
        LivingEntity target = mob.getTarget();
        if (target == null) return;
        double d2 = mob.distanceToSqr(target);
        boolean sees = mob.hasLineOfSight(target);
        // Stops as soon as the target is seen in range; Minecraft's goal waits for 5 ticks of
        // sight.
        if (d2 <= attackRadius * attackRadius && sees) mob.getNavigation().stop();
        else mob.getNavigation().moveTo(target, speedModifier);
        mob.getLookControl().setLookAt(target, 30.0F, 30.0F);
        if (--attackTime == 0) {
            if (!sees) return;
            float dist = (float) Math.sqrt(d2) / attackRadius;
            rangedAttackMob.performRangedAttack(target, Math.max(0.1F, Math.min(1.0F, dist)));
            // Uses one fixed interval; Minecraft's goal scales the delay between two intervals by
            // distance.
            attackTime = attackInterval;
        } else if (attackTime < 0) {
            attackTime = attackInterval;
        }
    }
}
