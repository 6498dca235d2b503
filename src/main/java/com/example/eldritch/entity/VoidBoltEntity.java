package com.example.eldritch.entity;

import com.example.eldritch.registry.ModEntities;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractHurtingProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Nyxaroth's void bolt: flies along the motion it was fired with, bending gently toward its target, and deals
 * {@link NyxarothEntity#BOLT_DAMAGE} to the first thing it hits. It passes through the boss and its spawn.
 */
public class VoidBoltEntity extends AbstractHurtingProjectile {

    /** Bolts that hit nothing fade after five seconds. */
    private static final int LIFETIME = 100;
    private LivingEntity target;

    public VoidBoltEntity(EntityType<? extends VoidBoltEntity> type, Level level) {
        super(type, level);
        // The boss sets the velocity directly, so the bolt neither speeds up nor slows down.
        this.accelerationPower = 0;
    }

    public VoidBoltEntity(Level level, LivingEntity owner, LivingEntity target) {
        this(ModEntities.VOID_BOLT.get(), level);
        this.setOwner(owner);
        this.target = target;
    }

    @Override
    public void tick() {
        if (!level().isClientSide) {
            if (this.tickCount > LIFETIME) {
                this.discard();
                return;
            }
            if (target != null && target.isAlive()) {
                Vec3 to = target.getEyePosition().subtract(position()).normalize();
                double speed = getDeltaMovement().length();
                setDeltaMovement(getDeltaMovement().normalize().lerp(to, 0.08).normalize().scale(speed));
            }
        }
        super.tick();
    }

    @Override
    protected boolean canHitEntity(Entity entity) {
        return super.canHitEntity(entity) && !(entity instanceof NyxarothEntity) && !(entity instanceof VoidSpawnEntity);
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        super.onHitEntity(result);
        if (!level().isClientSide) {
            result.getEntity().hurt(damageSources().indirectMagic(this, getOwner()), NyxarothEntity.BOLT_DAMAGE);
        }
    }

    @Override
    protected void onHit(HitResult result) {
        super.onHit(result);
        if (!level().isClientSide) {
            this.discard();
        }
    }

    @Override
    protected ParticleOptions getTrailParticle() {
        return ParticleTypes.REVERSE_PORTAL;
    }

    @Override
    protected boolean shouldBurn() {
        return false;
    }

    @Override
    protected float getInertia() {
        return 1.0F;
    }
}
