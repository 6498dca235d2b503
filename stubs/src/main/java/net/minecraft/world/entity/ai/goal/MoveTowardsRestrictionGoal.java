// Stand-in for Minecraft's MoveTowardsRestrictionGoal: walks back to the restriction centre when outside its radius.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;

public class MoveTowardsRestrictionGoal extends Goal {
    private final PathfinderMob mob;
    private final double speedModifier;

    public MoveTowardsRestrictionGoal(PathfinderMob mob, double speedModifier) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override public boolean canUse() { return mob.hasRestriction() && !mob.isWithinRestriction(); }
    @Override public boolean canContinueToUse() { return !mob.getNavigation().isDone(); }

    @Override public void start() {
        BlockPos c = mob.getRestrictCenter();
        // Aims at the centre itself; Minecraft's goal walks to a random spot toward it.
        mob.getNavigation().moveTo(c.getX() + 0.5, c.getY(), c.getZ() + 0.5, speedModifier);
    }
}
