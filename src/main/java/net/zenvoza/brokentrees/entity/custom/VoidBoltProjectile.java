package net.zenvoza.brokentrees.entity.custom;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.AbstractHurtingProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * Void Bolt, the Void spellbook's projectile (VoidMagic bolt and volley). It flies straight at the
 * speed the caster gave it, leaves a void-purple trail and hurts the first thing it hits with the
 * caster's damage. On hit (entity or block) it despawns.
 */
public class VoidBoltProjectile extends AbstractHurtingProjectile {

    /** Bolts that hit nothing fade after five seconds (100 ticks). */
    private static final int LIFETIME = 100;

    /**
     * -1 means unset. Any value of 0 or below falls back to 8 damage.
     */
    private float customDamage = -1F;

    public VoidBoltProjectile(EntityType<? extends VoidBoltProjectile> type, Level level) {
        super(type, level);
        // The caster sets the velocity directly (0.9 to 0.95 blocks per tick), so the bolt neither
        // speeds up nor slows down.
        this.accelerationPower = 0;
    }

    public void setDamage(float dmg) { this.customDamage = dmg; }

    @Override
    protected ParticleOptions getTrailParticle() {
        // The same void purple as the other Void spells' particles.
        return new DustParticleOptions(new org.joml.Vector3f(0.35f, 0.0f, 0.55f), 1.2f);
    }

    @Override
    protected boolean shouldBurn() {
        // Returning false stops the bolt from being set alight like a vanilla fireball.
        return false;
    }

    @Override
    protected float getInertia() {
        // With inertia 1.0 the velocity is not damped each tick, so the bolt keeps its speed.
        return 1.0F;
    }

    @Override
    public void tick() {
        if (!level().isClientSide && this.tickCount > LIFETIME) {
            this.discard();
            return;
        }
        super.tick();
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        super.onHitEntity(result);
        if (!level().isClientSide) {
            float dmg = customDamage > 0 ? customDamage : 8.0F;
            // Indirect magic credits the caster while the bolt is the direct source.
            result.getEntity().hurt(damageSources().indirectMagic(this, getOwner()), dmg);
        }
    }

    @Override
    protected void onHit(HitResult result) {
        // super.onHit dispatches to onHitEntity first, so damage lands before the discard.
        super.onHit(result);
        if (!level().isClientSide) {
            this.discard();
        }
    }
}
