// Stand-in for Minecraft's AvoidEntityGoal: runs directly away from the nearest entity of a class that comes too close.
package net.minecraft.world.entity.ai.goal;

import java.util.Comparator;
import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

public class AvoidEntityGoal<T extends LivingEntity> extends Goal {
    protected final PathfinderMob mob;
    protected final Class<T> avoidClass;
    private final float maxDist;
    private final double walkSpeedModifier;
    private final double sprintSpeedModifier;
    protected T toAvoid;

    public AvoidEntityGoal(PathfinderMob mob, Class<T> avoidClass, float maxDist, double walkSpeedModifier, double sprintSpeedModifier) {
        this.mob = mob;
        this.avoidClass = avoidClass;
        this.maxDist = maxDist;
        this.walkSpeedModifier = walkSpeedModifier;
        this.sprintSpeedModifier = sprintSpeedModifier;
        setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override public boolean canUse() {
        toAvoid = mob.level().getEntitiesOfClass(avoidClass, mob.getBoundingBox().inflate(maxDist, 3.0, maxDist),
                        e -> e != mob && e.isAlive() && mob.distanceToSqr(e) <= maxDist * maxDist)
                .stream().min(Comparator.comparingDouble(mob::distanceToSqr)).orElse(null);
        return toAvoid != null;
    }

    @Override public boolean canContinueToUse() { return !mob.getNavigation().isDone(); }

    @Override public void start() {
        // Runs straight to a spot maxDist + 2 blocks away; Minecraft's goal picks a random spot
        // away from the threat and won't start if it is no farther off or has no path.
        Vec3 away = mob.position().subtract(toAvoid.position());
        Vec3 dir = away.horizontalDistanceSqr() < 1.0E-4 ? new Vec3(1, 0, 0) : new Vec3(away.x, 0, away.z).normalize();
        Vec3 to = mob.position().add(dir.scale(maxDist + 2));
        mob.getNavigation().moveTo(to.x, to.y, to.z, walkSpeedModifier);
    }

    @Override public void stop() { toAvoid = null; }

    @Override public void tick() {
        mob.getNavigation().setSpeedModifier(mob.distanceToSqr(toAvoid) < 49.0 ? sprintSpeedModifier : walkSpeedModifier);
    }
}
