/*
 * Defines a tamed GeckoLib companion that never despawns. Its synced soul type, clamped to 0–2,
 * picks its base stats, signature-touch effect, aura particle and idle animation, and a
 * server-side tier scales those stats. The stats only take effect through applySoulStats, which
 * reads both values, so set the soul type and tier before calling it. On the server, aiStep counts
 * down a cooldown and fires signatureAttack at the current target: a ranged magic hit drawn as a
 * particle line. Soul type and tier are saved and loaded with the entity, but the cooldown is not.
 */
package net.zenvoza.brokentrees.entity.custom;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.FollowOwnerGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.goal.target.OwnerHurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.OwnerHurtTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Wraith — ghostly tamed bodyguard, its form shifted by the soul type it carries
 * (0 = wither, 1 = fire, 2 = poison and wither).
 * Each soul carries a distinct signature touch.
 */
public class WraithEntity extends TamableAnimal implements GeoEntity {

    /**
     * Soul type is synced entity data rather than a plain field, so the client-side animation
     * controller sees it. It is only ever written through setSoulType, so it always holds 0, 1 or
     * 2.
     */
    private static final EntityDataAccessor<Integer> DATA_SOUL = SynchedEntityData
            .defineId(WraithEntity.class, EntityDataSerializers.INT);

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Ticks left before the next signature attack. It starts at 36, so a new or reloaded wraith
     * waits 1.8 seconds (at 20 ticks per second) before its first one.
     */
    private int sigCooldown = 36;
    /** Tier that scales the stats applied by applySoulStats. */
    private int wraithTier = 0;

    public WraithEntity(EntityType<? extends WraithEntity> type, Level level) {
        super(type, level);
        // Together with removeWhenFarAway returning false, this keeps the wraith from despawning
        // while players are away.
        setPersistenceRequired();
    }

    /**
     * Baseline attributes for the entity type. applySoulStats later overwrites the max health,
     * attack damage and armor bases, leaving speed, follow range and knockback resistance as set
     * here.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 64)
                .add(Attributes.ATTACK_DAMAGE, 9)
                .add(Attributes.MOVEMENT_SPEED, 0.34)
                .add(Attributes.FOLLOW_RANGE, 36)
                .add(Attributes.ARMOR, 15)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.9);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_SOUL, 0);
    }

    public int getSoulType() {
        return entityData.get(DATA_SOUL);
    }

    public void setSoulType(int t) {
        // Clamps out-of-range input, so 5 becomes 2 and -1 becomes 0. The soul switches elsewhere
        // in the class therefore only ever see 0, 1 or 2.
        entityData.set(DATA_SOUL, Math.max(0, Math.min(2, t)));
    }

    public int getWraithTier() {
        return wraithTier;
    }

    public void setWraithTier(int t) {
        // Negative tiers are raised to 0, and there is no upper bound.
        this.wraithTier = Math.max(0, t);
    }

    /**
     * Sets the wraith's stats based on its soul type, then scales them by tier
     * (+60% HP / +50% damage / +5 armor per tier).
     */
    public void applySoulStats() {
        // Worked example: soul 2 at tier 1 gives 560 × 1.6 = 896 HP, 44 × 1.5 = 66 damage and 15 +
        // 5 = 20 armor. At tier 0 the switch values apply unchanged.
        double hp;
        double dmg;
        switch (getSoulType()) {
            case 1 -> { hp = 420; dmg = 52; }
            case 2 -> { hp = 560; dmg = 44; }
            default -> { hp = 240; dmg = 60; }
        }
        // Each tier makes it more powerful.
        hp *= 1.0 + wraithTier * 0.6;
        dmg *= 1.0 + wraithTier * 0.5;

        AttributeInstance h = getAttribute(Attributes.MAX_HEALTH);
        if (h != null) {
            h.setBaseValue(hp);
            // Health is set to the full new maximum, so calling this on a damaged wraith also
            // heals it.
            setHealth((float) hp);
        }
        AttributeInstance d = getAttribute(Attributes.ATTACK_DAMAGE);
        if (d != null) d.setBaseValue(dmg);
        AttributeInstance ar = getAttribute(Attributes.ARMOR);
        if (ar != null) ar.setBaseValue(15 + wraithTier * 5.0);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        // Lower priority numbers win, so melee at 2 outranks following the owner at 3 and an
        // active target comes before regrouping. The true flag keeps the wraith chasing a target
        // it cannot see.
        goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.25, true));
        // Starts following once the owner is more than 6 blocks away and stops within 2 blocks.
        goalSelector.addGoal(3, new FollowOwnerGoal(this, 1.1, 6, 2));
        goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.8));
        goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 8));
        targetSelector.addGoal(1, new OwnerHurtByTargetGoal(this));
        targetSelector.addGoal(2, new OwnerHurtTargetGoal(this));
        // Besides defending or joining the owner's fights, the wraith seeks out any monster on its
        // own, and the true flag requires that monster to be visible.
        targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, Monster.class, true));
    }

    @Override
    public boolean canAttack(LivingEntity target) {
        // Rejects its owner and every player whichever goal proposed them, so none of the target
        // goals can turn it against a player.
        if (target == getOwner() || (target instanceof Player)) return false;
        return super.canAttack(target);
    }

    /**
     * Because the check uses the causing entity, projectiles shot by the owner are ignored as
     * well, not just the owner's melee hits.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Ignore damage caused by the owner.
        if (source.getEntity() != null && source.getEntity() == getOwner()) return false;
        return super.hurt(source, amount);
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // All combat and particle work runs on the server only; the client just renders the synced
        // state.
        if (!level().isClientSide) {
            if (sigCooldown > 0) sigCooldown--;

            LivingEntity t = getTarget();
            // Fires only at a living, visible target whose squared distance is between 4 and 256,
            // meaning more than 2 and under 16 blocks. Closer targets are left to the melee goal.
            if (sigCooldown <= 0 && t != null && t.isAlive()
                    && distanceToSqr(t) < 256 && distanceToSqr(t) > 4 && hasLineOfSight(t)) {
                signatureAttack(t);
                sigCooldown = 36; // 1.8s
            }

            // Soul aura wisp
            if (tickCount % 4 == 0 && level() instanceof ServerLevel s) {
                // Every 4th tick, sends two particles spread around 70% of the bounding-box
                // height.
                s.sendParticles(auraParticle(), getX(), getY() + getBbHeight() * 0.7,
                        getZ(), 2, 0.3, 0.45, 0.3, 0.01);
            }
        }
    }

    /** Bypasses iframes, hits hard, and applies the soul's signature effect. */
    private void signatureAttack(LivingEntity t) {
        // Returns early off the server, since the particles and sound are sent through
        // ServerLevel.
        if (!(level() instanceof ServerLevel s)) return;
        getLookControl().setLookAt(t, 30, 30);

        // Indirect magic names the wraith as the direct source and the owner as the causing
        // entity, so the hit is credited to the owner.
        DamageSource magic = damageSources().indirectMagic(this, getOwner());
        AttributeInstance d = getAttribute(Attributes.ATTACK_DAMAGE);
        // Worked example: a soul 0, tier 0 wraith after applySoulStats has 60 attack damage with
        // no modifiers, so this deals 60 × 3.5 = 210. The 9.0 fallback is only used if the
        // attribute is absent.
        float dmg = (float) (d != null ? d.getValue() : 9.0) * 3.5f;
        // Clearing invulnerability frames lets this hit land in full, even right after a melee
        // strike that would otherwise reduce or block it.
        t.invulnerableTime = 0;
        t.hurt(magic, dmg);

        switch (getSoulType()) {
            case 1 -> t.setRemainingFireTicks(100);
            case 2 -> {
                t.addEffect(new MobEffectInstance(MobEffects.POISON, 140, 1));
                t.addEffect(new MobEffectInstance(MobEffects.WITHER, 80, 0));
            }
            default -> t.addEffect(new MobEffectInstance(MobEffects.WITHER, 100, 0));
        }

        // Particle line from the wraith to the target
        Vec3 from = position().add(0, getBbHeight() * 0.7, 0);
        Vec3 to = t.position().add(0, t.getBbHeight() * 0.5, 0);
        // Seventeen points, from i/16 = 0 to 1 inclusive, so both the wraith end and the target
        // end get a particle.
        for (int i = 0; i <= 16; i++) {
            Vec3 p = from.lerp(to, i / 16.0);
            s.sendParticles(auraParticle(), p.x, p.y, p.z, 1, 0.02, 0.02, 0.02, 0);
        }
        s.playSound(null, blockPosition(), SoundEvents.SOUL_ESCAPE.value(),
                SoundSource.HOSTILE, 0.8f, 0.7f);
    }

    /**
     * Shares one soul-to-particle mapping between the idle aura and the attack line.
     */
    private ParticleOptions auraParticle() {
        return switch (getSoulType()) {
            case 1 -> ParticleTypes.FLAME;
            case 2 -> ParticleTypes.WARPED_SPORE;
            default -> ParticleTypes.SCULK_SOUL;
        };
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("SoulType", getSoulType());
        tag.putInt("WraithTier", wraithTier);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Goes through setSoulType so an out-of-range saved value is clamped. A missing key reads
        // as 0 for both soul and tier.
        setSoulType(tag.getInt("SoulType"));
        wraithTier = tag.getInt("WraithTier");
    }

    @Override
    public boolean removeWhenFarAway(double d) { return false; }

    /**
     * No item counts as food, so the breeding and feeding paths that check isFood never trigger.
     */
    @Override
    public boolean isFood(ItemStack stack) { return false; }

    @Override
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob otherParent) { return null; }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A single controller with a 4-tick transition, looping whichever idle animation idleAnim
        // picks for the current soul type each time it is evaluated.
        controllers.add(new AnimationController<>(this, "idle", 4, state ->
                state.setAndContinue(idleAnim())));
    }

    private RawAnimation idleAnim() {
        // Soul type 1 uses an animation named after the bone reaver, and every other soul uses the
        // plain idle name.
        return getSoulType() == 1
                ? RawAnimation.begin().thenLoop("animation.bone_reaver.idle")
                : RawAnimation.begin().thenLoop("idle");
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
