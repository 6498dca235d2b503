// Stand-in for Minecraft's ProjectileUtil: plain, only what this project calls.
package net.minecraft.world.entity.projectile;

import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    private ProjectileUtil() {
    }

    /** The entity in the box, passing the filter, whose bounding box the segment from start to end meets first. */
    public static EntityHitResult getEntityHitResult(Level level, Entity shooter, Vec3 start, Vec3 end, AABB box, Predicate<Entity> filter) {
        double best = Double.MAX_VALUE;
        Entity hit = null;
        Vec3 at = null;
        for (Entity e : level.getEntities(shooter, box, filter)) {
            Vec3 p = clip(e.getBoundingBox().inflate(0.3), start, end);
            if (p == null) continue;
            double d = start.distanceToSqr(p);
            if (d < best) { best = d; hit = e; at = p; }
        }
        return hit == null ? null : new EntityHitResult(hit, at);
    }

    /** Where the segment enters the box (the start if it begins inside), or null if it misses. */
    private static Vec3 clip(AABB b, Vec3 from, Vec3 to) {
        double[] lo = {b.minX, b.minY, b.minZ}, hi = {b.maxX, b.maxY, b.maxZ};
        double[] o = {from.x, from.y, from.z}, d = {to.x - from.x, to.y - from.y, to.z - from.z};
        double tMin = 0, tMax = 1;
        for (int i = 0; i < 3; i++) {
            if (Math.abs(d[i]) < 1.0E-9) {
                if (o[i] < lo[i] || o[i] > hi[i]) return null;
                continue;
            }
            double t1 = (lo[i] - o[i]) / d[i], t2 = (hi[i] - o[i]) / d[i];
            tMin = Math.max(tMin, Math.min(t1, t2));
            tMax = Math.min(tMax, Math.max(t1, t2));
            if (tMin > tMax) return null;
        }
        return from.lerp(to, tMin);
    }
}
