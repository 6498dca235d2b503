// Stand-in for Minecraft's PathNavigation: no path finding; the mob is steered toward the goal in a straight line.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class PathNavigation {
    protected final Mob mob;
    protected final Level level;
    private Vec3 goal;
    private Entity goalEntity;
    private double speedModifier;

    protected PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    /**
     * Always accepts the goal and returns true, whereas Minecraft returns false when it finds no
     * path.
     */
    public boolean moveTo(double x, double y, double z, double speed) {
        goal = new Vec3(x, y, z);
        goalEntity = null;
        speedModifier = speed;
        return true;
    }

    public boolean moveTo(Entity entity, double speed) {
        goalEntity = entity;
        goal = entity.position();
        speedModifier = speed;
        return true;
    }

    public boolean isDone() { return goal == null; }
    public void stop() { goal = null; goalEntity = null; mob.getMoveControl().stop(); }
    public void setCanFloat(boolean v) { }
    public void setSpeedModifier(double s) { speedModifier = s; }

    public void tick() {
        if (goal == null) return;
        if (goalEntity != null) goal = goalEntity.position();
        if (mob.position().distanceTo(goal) < 1.0) { stop(); return; }
        mob.getMoveControl().setWantedPosition(goal.x, goal.y, goal.z, speedModifier);
    }
}
