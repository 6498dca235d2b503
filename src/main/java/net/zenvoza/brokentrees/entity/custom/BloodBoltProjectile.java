/*
 * Flies a damaging bolt at constant speed in air. When a living target is set, it bends the
 * heading toward that target on each server tick before the parent class moves it. A synced needle
 * flag selects the trail, default damage, turn rate and whether a hit knocks back. On the server,
 * an entity hit deals damage, and any hit then discards the bolt; a bolt that hits nothing is
 * discarded after 100 ticks.
 */
package net.zenvoza.brokentrees.entity.custom;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractHurtingProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Sky Wyrm bolt, optionally homing toward a target. On hit (entity or block)
 * it despawns. Needle bolts are smaller, turn faster and deal less damage.
 */
public class BloodBoltProjectile extends AbstractHurtingProjectile {

    /**
     * The flag is synced because clients draw the trail and need the needle state the server set.
     */
    private static final EntityDataAccessor<Boolean> IS_NEEDLE =
            SynchedEntityData.defineId(BloodBoltProjectile.class, EntityDataSerializers.BOOLEAN);

    /**
     * -1 means unset. Only a positive value overrides the default, so setDamage(0) still deals 6
     * for a needle or 8 otherwise.
     */
    private float customDamage = -1F;
    private LivingEntity homingTarget;

    public BloodBoltProjectile(EntityType<? extends BloodBoltProjectile> type, Level level) {
        super(type, level);
        this.accelerationPower = 0; // we steer velocity directly so it stays gentle
    }

    public void setNeedle(boolean needle) { this.entityData.set(IS_NEEDLE, needle); }
    public boolean isNeedle() { return this.entityData.get(IS_NEEDLE); }
    public void setDamage(float dmg) { this.customDamage = dmg; }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(IS_NEEDLE, false);
    }

    @Override
    protected ParticleOptions getTrailParticle() {
        return isNeedle()
                ? new DustParticleOptions(new org.joml.Vector3f(0.55f, 0.04f, 0.08f), 1.0f)
                : new DustParticleOptions(new org.joml.Vector3f(0.92f, 0.08f, 0.12f), 2.2f);
    }

    @Override
    protected boolean shouldBurn() {
        return false;
    }

    /**
     * With zero acceleration and an inertia of 1.0, the parent tick leaves the speed unchanged in
     * air, so only the homing step changes the velocity.
     */
    @Override
    protected float getInertia() {
        return 1.0F;
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        super.onHitEntity(result);
        if (!level().isClientSide) {
            float dmg = customDamage > 0 ? customDamage : (isNeedle() ? 6.0F : 8.0F);
            // A non-living owner is passed as null, so the damage has no attacker.
            LivingEntity owner = getOwner() instanceof LivingEntity le ? le : null;
            result.getEntity().hurt(damageSources().mobProjectile(this, owner), dmg);
            // Non-needle bolts also knock the target back.
            if (!isNeedle() && result.getEntity() instanceof LivingEntity living) {
                // Knockback pushes away from the given vector, so negating the velocity pushes the
                // target along the bolt's path. The ServerLevel cast relies on the server-side
                // check above.
                living.knockback(0.6, -getDeltaMovement().x, -getDeltaMovement().z);
                ((ServerLevel) level()).sendParticles(ParticleTypes.SWEEP_ATTACK,
                        living.getX(), living.getY() + living.getBbHeight() * 0.5, living.getZ(),
                        2, 0.3, 0.3, 0.3, 0);
            }
        }
    }

    @Override
    protected void onHit(HitResult result) {
        super.onHit(result);
        if (!level().isClientSide) {
            // super.onHit runs the entity or block handler first, so damage lands before the bolt
            // is removed.
            this.discard();
        }
    }

    public void setHomingTarget(LivingEntity target) {
        this.homingTarget = target;
    }

    @Override
    public void tick() {
        if (!level().isClientSide) {
            // Caps the bolt's life at 100 ticks, which is five seconds at 20 ticks per second.
            if (this.tickCount > 100) {
                this.discard();
                return;
            }
            // Gentle homing: steer toward the target with limited turn rate.
            if (homingTarget != null && homingTarget.isAlive()) {
                Vec3 to = homingTarget.getEyePosition().subtract(position()).normalize();
                double speed = getDeltaMovement().length();
                double turn = isNeedle() ? 0.35 : 0.2;
                // Blending the unit heading toward the target by the turn fraction limits each
                // turn. A heading of (1,0,0) toward (0,0,1) with turn 0.2 gives (0.8,0,0.2), about
                // 14 degrees; a needle's 0.35 turns about 28 degrees. The original speed is then
                // restored.
                Vec3 dir = getDeltaMovement().normalize().lerp(to, turn).normalize();
                setDeltaMovement(dir.scale(speed));
            }
        }
        // Steering runs before the parent tick, so this tick's move already uses the new heading.
        super.tick();
    }

    @Override
    protected boolean canHitEntity(net.minecraft.world.entity.Entity entity) {
        // Lets bolts pass through sky wyrms and wyrmlings.
        return super.canHitEntity(entity) && !(entity instanceof SkyWyrmEntity) && !(entity instanceof SkyWyrmlingEntity);
    }
}
