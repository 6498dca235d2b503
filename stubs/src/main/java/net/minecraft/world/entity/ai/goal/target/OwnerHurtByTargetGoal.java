// Stand-in for Minecraft's OwnerHurtByTargetGoal: targets whoever last hurt the owner.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;

public class OwnerHurtByTargetGoal extends TargetGoal {
    private final TamableAnimal tamable;
    private LivingEntity ownerLastHurtBy;
    private int timestamp;

    public OwnerHurtByTargetGoal(TamableAnimal tamable) {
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
        ownerLastHurtBy = owner.getLastHurtByMob();
        return owner.getLastHurtByMobTimestamp() != timestamp && canAttack(ownerLastHurtBy);
    }

    @Override public void start() {
        mob.setTarget(ownerLastHurtBy);
        LivingEntity owner = tamable.getOwner();
        if (owner != null) timestamp = owner.getLastHurtByMobTimestamp();
        super.start();
    }
}
