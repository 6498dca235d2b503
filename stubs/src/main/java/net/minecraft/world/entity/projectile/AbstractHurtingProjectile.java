// Stand-in for Minecraft's AbstractHurtingProjectile: flies along its motion (with inertia and acceleration) and hits
// the first entity it can hit on the way, or a solid block.
package net.minecraft.world.entity.projectile;

import java.util.Comparator;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractHurtingProjectile extends Projectile {
    public double accelerationPower = 0.1;

    protected AbstractHurtingProjectile(EntityType<? extends AbstractHurtingProjectile> type, Level level) {
        super(type, level);
        setNoGravity(true);
    }

    protected float getInertia() { return 0.95F; }
    protected boolean shouldBurn() { return true; }
    /**
     * This stub never spawns the trail particle, unlike Minecraft.
     */
    protected ParticleOptions getTrailParticle() { return ParticleTypes.SMOKE; }

    @Override public void tick() {
        super.tick();
        if (isRemoved()) return;
        Vec3 motion = getDeltaMovement();
        Vec3 from = position(), to = from.add(motion);
        if (!level().isClientSide) {
            Entity hit = level().getEntities(this, getBoundingBox().expandTowards(motion).inflate(0.3), this::canHitEntity).stream()
                    .min(Comparator.comparingDouble(e -> e.distanceToSqr(from))).orElse(null);
            if (hit != null) {
                onHit(new EntityHitResult(hit));
            } else {
                BlockPos pos = BlockPos.containing(to.x, to.y, to.z);
                if (level().getBlockState(pos).isSolid()) onHit(new BlockHitResult(to, Direction.UP, pos, false));
            }
            if (isRemoved()) return;
        }
        if (shouldBurn()) igniteForSeconds(1.0F);
        Vec3 dir = motion.lengthSqr() > 0 ? motion.normalize() : Vec3.ZERO;
        // The stub uses the same inertia in water, unlike Minecraft, which slows these projectiles
        // more there.
        setDeltaMovement(motion.add(dir.scale(accelerationPower)).scale(getInertia()));
        setPos(to.x, to.y, to.z);
    }
}
