// Stand-in for Minecraft's FloatGoal: keeps the mob rising while it is in water or lava.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.Mob;

public class FloatGoal extends Goal {
    private final Mob mob;

    public FloatGoal(Mob mob) {
        this.mob = mob;
        setFlags(EnumSet.of(Flag.JUMP));
    }

    @Override public boolean canUse() { return mob.isInWater() || mob.isInLava(); }
    @Override public boolean requiresUpdateEveryTick() { return true; }

    @Override public void tick() {
        if (mob.getDeltaMovement().y < 0.1) mob.setDeltaMovement(mob.getDeltaMovement().x, 0.1, mob.getDeltaMovement().z);
    }
}
