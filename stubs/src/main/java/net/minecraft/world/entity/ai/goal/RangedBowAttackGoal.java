// Stand-in for Minecraft's RangedBowAttackGoal: while holding a bow, keeps in range and shoots every attack interval.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.item.BowItem;

public class RangedBowAttackGoal<T extends Monster & RangedAttackMob> extends Goal {
    private final T mob;
    private final double speedModifier;
    private final int attackIntervalMin;
    private final float attackRadius;
    private int attackTime = -1;

    public RangedBowAttackGoal(T mob, double speedModifier, int attackIntervalMin, float attackRadius) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        this.attackIntervalMin = attackIntervalMin;
        this.attackRadius = attackRadius;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    /**
     * Checks only the main hand; Minecraft's goal accepts a bow in either hand.
     */
    private boolean isHoldingBow() { return mob.getMainHandItem().getItem() instanceof BowItem; }

    @Override public boolean canUse() { return mob.getTarget() != null && mob.getTarget().isAlive() && isHoldingBow(); }
    @Override public boolean requiresUpdateEveryTick() { return true; }
    @Override public void stop() { attackTime = -1; mob.getNavigation().stop(); }

    @Override public void tick() {
        LivingEntity target = mob.getTarget();
        if (target == null) return;
        boolean sees = mob.hasLineOfSight(target);
        if (mob.distanceToSqr(target) <= attackRadius * attackRadius && sees) mob.getNavigation().stop();
        else mob.getNavigation().moveTo(target, speedModifier);
        mob.getLookControl().setLookAt(target, 30.0F, 30.0F);
        if (--attackTime <= 0 && sees) {
            // Shoots at once at full power; Minecraft's goal first draws the bow for 20 or more
            // ticks.
            mob.performRangedAttack(target, 1.0F);
            attackTime = attackIntervalMin;
        }
    }
}
