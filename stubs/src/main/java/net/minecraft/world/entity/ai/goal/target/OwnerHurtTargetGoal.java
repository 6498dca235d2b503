// Stand-in for Minecraft's OwnerHurtTargetGoal: targets whatever the owner last hurt.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;

public class OwnerHurtTargetGoal extends TargetGoal {
    private final TamableAnimal tamable;
    private LivingEntity ownerLastHurt;
    private int timestamp;

    public OwnerHurtTargetGoal(TamableAnimal tamable) {
        super(tamable, false);
        this.tamable = tamable;
    }

    /**
     * Skips Minecraft's checks that the animal is tame, is not sitting, and wants to attack the
     * target.
     */
    @Override public boolean canUse() {
        LivingEntity owner = tamable.getOwner();
        if (owner == null) return false;
        ownerLastHurt = owner.getLastHurtMob();
        return owner.getLastHurtMobTimestamp() != timestamp && canAttack(ownerLastHurt);
    }

    @Override public void start() {
        mob.setTarget(ownerLastHurt);
        LivingEntity owner = tamable.getOwner();
        if (owner != null) timestamp = owner.getLastHurtMobTimestamp();
        super.start();
    }
}
