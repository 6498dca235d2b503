// Stand-in for Minecraft's NearestAttackableTargetGoal: targets the nearest attackable entity of a class within follow range.
package net.minecraft.world.entity.ai.goal.target;

import java.util.Comparator;
import java.util.function.Predicate;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {
    protected final Class<T> targetType;
    protected final int randomInterval;
    private final Predicate<LivingEntity> selector;

    public NearestAttackableTargetGoal(Mob mob, Class<T> type, boolean mustSee) { this(mob, type, 10, mustSee, false, null); }
    public NearestAttackableTargetGoal(Mob mob, Class<T> type, boolean mustSee, boolean mustReach) { this(mob, type, 10, mustSee, mustReach, null); }
    public NearestAttackableTargetGoal(Mob mob, Class<T> type, boolean mustSee, Predicate<LivingEntity> selector) { this(mob, type, 10, mustSee, false, selector); }

    /**
     * Unlike Minecraft, this stub drops mustReach.
     */
    public NearestAttackableTargetGoal(Mob mob, Class<T> type, int randomInterval, boolean mustSee, boolean mustReach, Predicate<LivingEntity> selector) {
        super(mob, mustSee);
        this.targetType = type;
        this.randomInterval = randomInterval;
        this.selector = selector;
    }

    /**
     * Unlike Minecraft, this stub searches on every call with no randomInterval roll, and it
     * refuses while the mob has a live target, which Minecraft does not check.
     */
    @Override public boolean canUse() {
        if (mob.getTarget() != null && mob.getTarget().isAlive()) return false;
        double r = getFollowDistance();
        targetMob = mob.level().getEntitiesOfClass(targetType, mob.getBoundingBox().inflate(r, 4.0, r),
                        e -> canAttack(e) && (selector == null || selector.test(e)))
                .stream().min(Comparator.comparingDouble(mob::distanceToSqr)).orElse(null);
        return targetMob != null;
    }

    @Override public void start() {
        mob.setTarget(targetMob);
        super.start();
    }
}
