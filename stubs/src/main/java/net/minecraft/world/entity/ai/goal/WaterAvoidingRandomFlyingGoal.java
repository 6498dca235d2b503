// Stand-in for Minecraft's WaterAvoidingRandomFlyingGoal: a random stroll through the air.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

public class WaterAvoidingRandomFlyingGoal extends WaterAvoidingRandomStrollGoal {
    public WaterAvoidingRandomFlyingGoal(PathfinderMob mob, double speedModifier) {
        super(mob, speedModifier);
    }

    @Override protected Vec3 getPosition() { return super.getPosition().add(0, mob.getRandom().nextInt(15) - 7, 0); }
}
