/*
 * Defines a GeckoLib-animated boss monster whose server-side behaviour comes from inner Goal
 * classes that share the outer entity's state. Each server tick, aiStep runs the phase machine,
 * the thrall shield and the water and lava crusting, then adds the phase-3 and enrage attribute
 * bonuses, the aura damage and the fire rain, while customServerAiStep mirrors health into the
 * boss bar. Attack goals coordinate through the slamming and leaping flags and the synced SPINNING
 * flag, and most deal damage through targetsInBox and reaverStrike, which add curses and
 * self-healing. Tier is set after creation through setTier and saved with the phase in NBT; it
 * scales stats, drops and the boss bar's look. Animations are started by name on the "attack"
 * controller through triggerAnim.
 */
package net.zenvoza.brokentrees.entity.custom;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.zenvoza.brokentrees.entity.ModEntities;
import net.zenvoza.brokentrees.item.ModItems;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.Animation;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Implements GeoEntity so GeckoLib drives its model through registerControllers and the instance
 * cache below.
 */
public class BoneReaverEntity extends Monster implements GeoEntity {

    /**
     * Per-instance GeckoLib animation state, handed back by getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Synced to clients so the "spin" animation controller sees when WhirlwindGoal is running;
     * that goal sets it on start and clears it on stop.
     */
    private static final EntityDataAccessor<Boolean> SPINNING =
            SynchedEntityData.defineId(BoneReaverEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * Fixed ids let aiStep test hasModifier before adding, so each transient bonus is applied once
     * instead of being stacked again every tick. Enrage gives +30% of base speed and +60% of base
     * damage.
     */
    private static final ResourceLocation ENRAGE_SPEED_ID =
            ResourceLocation.fromNamespaceAndPath("brokentrees", "bone_reaver_enrage_speed");
    private static final ResourceLocation ENRAGE_DAMAGE_ID =
            ResourceLocation.fromNamespaceAndPath("brokentrees", "bone_reaver_enrage_damage");
    /**
     * Phase-3 bonuses use separate ids so they add to the enrage ones rather than replacing them.
     * With ADD_MULTIPLIED_BASE the amounts sum against the base: 26 damage with both enrage and
     * phase 3 becomes 26 × (1 + 0.60 + 0.35) = 50.7.
     */
    private static final ResourceLocation PHASE3_SPEED_ID =
            ResourceLocation.fromNamespaceAndPath("brokentrees", "bone_reaver_phase3_speed");
    private static final ResourceLocation PHASE3_DAMAGE_ID =
            ResourceLocation.fromNamespaceAndPath("brokentrees", "bone_reaver_phase3_damage");

    /**
     * Looping clips are picked each frame by the passive controllers; the PLAY_ONCE clips are
     * registered as triggerable on the "attack" controller and started by key through triggerAnim.
     */
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.bone_reaver.idle");
    private static final RawAnimation IDLE_ENRAGED = RawAnimation.begin().thenLoop("animation.bone_reaver.idle_enraged");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("animation.bone_reaver.walk");
    private static final RawAnimation SPIN = RawAnimation.begin().thenLoop("animation.bone_reaver.spin");
    private static final RawAnimation CLEAVE = RawAnimation.begin().then("animation.bone_reaver.cleave", Animation.LoopType.PLAY_ONCE);
    private static final RawAnimation CLEAVE_LEFT = RawAnimation.begin().then("animation.bone_reaver.cleave_left", Animation.LoopType.PLAY_ONCE);
    private static final RawAnimation CLEAVE_RIGHT = RawAnimation.begin().then("animation.bone_reaver.cleave_right", Animation.LoopType.PLAY_ONCE);
    private static final RawAnimation LEAP = RawAnimation.begin().then("animation.bone_reaver.leap", Animation.LoopType.PLAY_ONCE);
    private static final RawAnimation ROAR = RawAnimation.begin().then("animation.bone_reaver.roar", Animation.LoopType.PLAY_ONCE);
    private static final RawAnimation SLAM = RawAnimation.begin().then("animation.bone_reaver.slam", Animation.LoopType.PLAY_ONCE);
    private static final RawAnimation CAST = RawAnimation.begin().then("animation.bone_reaver.cast", Animation.LoopType.PLAY_ONCE);
    private static final RawAnimation THROW = RawAnimation.begin().then("animation.bone_reaver.throw", Animation.LoopType.PLAY_ONCE);
    private static final RawAnimation SUMMON = RawAnimation.begin().then("animation.bone_reaver.summon", Animation.LoopType.PLAY_ONCE);
    private static final RawAnimation SAW = RawAnimation.begin().thenLoop("animation.bone_reaver.saw");
    private static final RawAnimation AMBIENT = RawAnimation.begin().thenLoop("animation.bone_reaver.ambient");

    /**
     * Server-side flags, not synced, set while GroundSlamGoal or LeapGoal is running; the other
     * goals' canUse checks read them so no second attack starts mid-slam or mid-leap.
     */
    private boolean slamming;
    private boolean leaping;

    /**
     * Starts with the display name at construction; setTier, readAdditionalSaveData and
     * setCustomName rename it later. NOTCHED_12 splits the bar into 12 segments.
     */
    private final ServerBossEvent bossEvent = new ServerBossEvent(this.getDisplayName(),
            BossEvent.BossBarColor.PURPLE, BossEvent.BossBarOverlay.NOTCHED_12);

    public BoneReaverEntity(EntityType<? extends BoneReaverEntity> type, Level level) {
        super(type, level);
        // Base experience; scaleForTier and readAdditionalSaveData recompute it as 120 plus 150
        // per tier.
        this.xpReward = 120;
        // Never despawns; removeWhenFarAway below also returns false.
        this.setPersistenceRequired();
        // A zero malus makes water cells cost the same as land when paths are planned, and
        // setCanFloat lets ground navigation keep a path while he swims, so water does not stop a
        // chase.
        this.setPathfindingMalus(PathType.WATER, 0.0F);
        this.setPathfindingMalus(PathType.WATER_BORDER, 0.0F);
        if (this.getNavigation() instanceof GroundPathNavigation nav) nav.setCanFloat(true);
    }

    /**
     * Base values; for tiers above 0, scaleForTier overrides health, damage and armor. Knockback
     * resistance 1.0 cancels knockback fully, and step height 1.0 lets him walk up full blocks.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 800.0D)
                .add(Attributes.ATTACK_DAMAGE, 26.0D)
                .add(Attributes.ATTACK_KNOCKBACK, 1.5D)
                .add(Attributes.MOVEMENT_SPEED, 0.35D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0D)
                .add(Attributes.ARMOR, 6.0D)
                .add(Attributes.ARMOR_TOUGHNESS, 4.0D)
                .add(Attributes.FOLLOW_RANGE, 60.0D)
                .add(Attributes.STEP_HEIGHT, 1.0D);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // SPINNING must be registered here with its false default before entityData can get or set
        // it.
        super.defineSynchedData(builder);
        builder.define(SPINNING, false);
    }

    // ── Tier system ─────────────────────────────────────────────────────────────

    private int tier = 0;

    /**
     * Negative input is clamped to 0, and tier 0 changes nothing, so it does not undo an earlier
     * scaling. A second call with a positive tier rescales from the fixed base numbers rather than
     * compounding on the previous result.
     */
    public void setTier(int t) {
        this.tier = Math.max(0, t);
        if (this.tier > 0) scaleForTier();
    }

    /**
     * Read by callers; tier 0 is the plain boss, and the loot, name and bar-colour branches switch
     * at 1 and at 2 or more.
     */
    public int getTier() { return tier; }

    /**
     * Overwrites base attribute values, then refills health and adds a permanent Strength effect
     * whose amplifier is tier - 1.
     */
    private void scaleForTier() {
        AttributeInstance hp = this.getAttribute(Attributes.MAX_HEALTH);
        // Worked for tier 2: health 800 × (1 + 1.6) = 2080, damage 26 × 1.6 = 41.6, armor 6 + 10 =
        // 16, xp 420, Strength amplifier 1 (level II).
        if (hp != null) hp.setBaseValue(800.0D * (1 + tier * 0.8));
        AttributeInstance dmg = this.getAttribute(Attributes.ATTACK_DAMAGE);
        if (dmg != null) dmg.setBaseValue(26.0D * (1 + tier * 0.30));
        AttributeInstance ar = this.getAttribute(Attributes.ARMOR);
        if (ar != null) ar.setBaseValue(6.0D + tier * 5);
        // Refilling after the new maximum is set makes a freshly tiered boss start at full health
        // rather than at its old value.
        this.setHealth(this.getMaxHealth());
        this.xpReward = 120 + tier * 150;
        // surge of corrupted strength
        this.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, Integer.MAX_VALUE, tier - 1, false, false));
        // Tier 1 gets the "Corrupted" title and a pink bar, tier 2 and above "Ascended" and red; a
        // later setCustomName replaces the title again.
        bossEvent.setName(Component.literal((tier >= 2 ? "Ascended " : "Corrupted ") + "Bone Reaver"));
        bossEvent.setColor(tier >= 2 ? BossEvent.BossBarColor.RED : BossEvent.BossBarColor.PINK);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("BtTier", tier);
        tag.putInt("BtPhase", phase);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        tier = tag.getInt("BtTier");
        // A missing key reads as 0, which Math.max lifts to phase 1. Transition ticks, the shield
        // and the thrall list are not saved, so a reloaded boss comes back unshielded and mobile.
        phase = Math.max(1, tag.getInt("BtPhase"));
        xpReward = 120 + tier * 150;
        if (tier > 0) {
            bossEvent.setName(Component.literal((tier >= 2 ? "Ascended " : "Corrupted ") + "Bone Reaver"));
            bossEvent.setColor(tier >= 2 ? BossEvent.BossBarColor.RED : BossEvent.BossBarColor.PINK);
        }
        // Phase 3 forces a red bar whatever the tier, as startTransition does.
        if (phase >= 3) bossEvent.setColor(BossEvent.BossBarColor.RED);
    }

    @Override
    public void die(DamageSource source) {
        // Tier loot comes on top of the normal drops and only on the server. Tier 1 drops one
        // corrupted heart, three ember hearts and one void shard; tier 2 drops one corrupted
        // heart, five ember hearts, two shards and one ascended heart.
        super.die(source);
        if (tier >= 1 && this.level() instanceof ServerLevel) {
            this.spawnAtLocation(ModItems.CORRUPTED_EMBER_HEART.get());
            for (int i = 0; i < 1 + tier * 2; i++) this.spawnAtLocation(ModItems.EMBER_HEART.get());
            for (int i = 0; i < tier; i++) this.spawnAtLocation(ModItems.VOID_SHARD.get());
            if (tier >= 2) this.spawnAtLocation(ModItems.ASCENDED_EMBER_HEART.get());
        }
    }

    /**
     * Reads the synced value, so both sides agree; used by the spin animation and by goals that
     * must not start during a whirlwind.
     */
    public boolean isSpinning() {
        return this.entityData.get(SPINNING);
    }

    private void setSpinning(boolean spinning) {
        this.entityData.set(SPINNING, spinning);
    }

    /**
     * Strictly below half of max health, e.g. under 400 of 800. It is recomputed on each call, so
     * heals from reaverStrike can lift him back over the line and switch the enraged-only branches
     * off again.
     */
    public boolean isEnraged() {
        return this.getHealth() < this.getMaxHealth() * 0.5F;
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(1, new GroundSlamGoal());
        this.goalSelector.addGoal(2, new ChainPullGoal());
        this.goalSelector.addGoal(2, new RoarGoal());
        this.goalSelector.addGoal(3, new BoneBarrageGoal());
        this.goalSelector.addGoal(3, new EruptionGoal());
        this.goalSelector.addGoal(4, new AxeThrowGoal());
        this.goalSelector.addGoal(4, new LeapGoal());
        this.goalSelector.addGoal(5, new SummonGoal());
        this.goalSelector.addGoal(5, new WhirlwindGoal());
        this.goalSelector.addGoal(6, new CleaveGoal());
        this.goalSelector.addGoal(8, new WaterAvoidingRandomStrollGoal(this, 0.9D));
        this.goalSelector.addGoal(9, new LookAtPlayerGoal(this, Player.class, 24.0F));
        this.goalSelector.addGoal(10, new RandomLookAroundGoal(this));
        // Retaliation first, then the nearest player; the true flag requires line of sight.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    // ── spellbook plumbing ──────────────────────────────────────────────────────

    /** True when the target is alive, off the ground, out of water and well above him. */
    public boolean targetAirborne() {
        // The 2.2-block margin keeps ordinary jumps beside him from counting: with him at y=64 the
        // target must be above y=66.2.
        LivingEntity t = this.getTarget();
        return t != null && t.isAlive() && !t.onGround() && !t.isInWater()
                && t.getY() > this.getY() + 2.2D;
    }

    /**
     * Counts every wither skeleton within 20 blocks of his box, whether he summoned it or not,
     * shield thralls included.
     */
    private int nearbyMinions() {
        return this.level().getEntitiesOfClass(net.minecraft.world.entity.monster.WitherSkeleton.class,
                this.getBoundingBox().inflate(20.0D)).size();
    }

    /** Gesture origin — the raised arm, where every working begins. */
    private Vec3 castOrigin() {
        // 2.6 blocks above his feet and 1.4 blocks along his look vector. The bolt goals also aim
        // from this point, so the direction is taken from where the bolt actually starts.
        return this.position().add(0.0D, 2.6D, 0.0D)
                .add(this.getViewVector(1.0F).scale(1.4D));
    }

    private void shootBolt(LivingEntity target, Vec3 dir, double speed, boolean needle, boolean homing) {
        // If create returns null nothing is fired.
        BloodBoltProjectile bolt = ModEntities.BLOOD_BOLT.get().create(this.level());
        if (bolt == null) return;
        bolt.setOwner(this);
        bolt.setNeedle(needle);
        if (homing) bolt.setHomingTarget(target);
        Vec3 o = castOrigin();
        bolt.moveTo(o.x, o.y, o.z, 0.0F, 0.0F);
        // The direction is normalized before scaling, so speed is blocks per tick whatever the
        // distance; a target 10 blocks away at speed 1.9 still gets a motion of length 1.9.
        bolt.setDeltaMovement(dir.normalize().scale(speed));
        this.level().addFreshEntity(bolt);
    }

    // ── living terrain + enrage aura ────────────────────────────────────────────

    @Override
    public void aiStep() {
        // Vanilla movement runs first, then the server work. updatePhases goes before
        // updateShield, so a shield raised by a transition already counts down on that same tick.
        super.aiStep();
        if (!this.level().isClientSide) {
            updatePhases();
            updateShield();
            frostWalk();
            lavaWalk();
            // phase 3: harder and faster hits, and fire rains around the target
            if (phase >= 3) {
                // The hasModifier guards stop re-adding every tick. Transient modifiers are not
                // written to disk, so after a reload the restored phase makes this block add them
                // again on the next tick.
                AttributeInstance pd = this.getAttribute(Attributes.ATTACK_DAMAGE);
                if (pd != null && !pd.hasModifier(PHASE3_DAMAGE_ID))
                    pd.addTransientModifier(new AttributeModifier(PHASE3_DAMAGE_ID, 0.35, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
                AttributeInstance psp = this.getAttribute(Attributes.MOVEMENT_SPEED);
                if (psp != null && !psp.hasModifier(PHASE3_SPEED_ID))
                    psp.addTransientModifier(new AttributeModifier(PHASE3_SPEED_ID, 0.20, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
                // Every 45 ticks (2.25 s) while he has a target, a fire patch drops near that
                // target.
                if (this.tickCount % 45 == 0 && this.getTarget() != null) fireRain(this.getTarget());
            }
        }
        // The enrage bonuses are added the first time health dips below half; the aura and
        // particles run on every tick while enraged.
        if (!this.level().isClientSide && isEnraged()) {
            AttributeInstance speed = this.getAttribute(Attributes.MOVEMENT_SPEED);
            if (speed != null && !speed.hasModifier(ENRAGE_SPEED_ID)) {
                speed.addTransientModifier(new AttributeModifier(ENRAGE_SPEED_ID, 0.30, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            }
            AttributeInstance dmg = this.getAttribute(Attributes.ATTACK_DAMAGE);
            if (dmg != null && !dmg.hasModifier(ENRAGE_DAMAGE_ID)) {
                dmg.addTransientModifier(new AttributeModifier(ENRAGE_DAMAGE_ID, 0.60, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            }
            if (this.tickCount % 6 == 0) {
                ((ServerLevel) this.level()).sendParticles(ParticleTypes.SOUL_FIRE_FLAME,
                        this.getX(), this.getY() + 2.2, this.getZ(), 6, 1.0, 1.2, 1.0, 0.01);
            }
            // Every 20 ticks, each valid victim within 3.5 blocks horizontally and 2 vertically of
            // his box takes 4 magic damage and 3 s of Wither I.
            if (this.tickCount % 20 == 0) {
                for (LivingEntity hit : targetsInBox(this.getBoundingBox().inflate(3.5, 2.0, 3.5))) {
                    hit.hurt(this.damageSources().magic(), 4.0F);
                    hit.addEffect(new MobEffectInstance(MobEffects.WITHER, 60, 0));
                }
            }
        }
    }

    @Override
    public void customServerAiStep() {
        super.customServerAiStep();
        // Progress is the health fraction from 0 to 1; 520 of 800 shows 0.65.
        bossEvent.setProgress(this.getHealth() / this.getMaxHealth());
    }

    // ── phase machine ───────────────────────────────────────────────────────────

    private int phase = 1;
    /**
     * Counts down from 50 during a transition; while above zero he stands still and hurt blocks
     * most damage.
     */
    private int phaseTransitionTicks = 0;
    /**
     * True while the thralls from activateShield stand; hurt reads it.
     */
    private boolean shielded;
    /**
     * Ticks left before the shield drops even if thralls remain alive.
     */
    private int shieldTimeout = 0;
    /**
     * Counts down only while he is unshielded, in phase 2 or later and has a target; it starts at
     * 500 and each activation resets it to 800.
     */
    private int shieldCooldown = 500;

    private void updatePhases() {
        // During a transition navigation is stopped and horizontal motion zeroed every tick; the
        // return skips the health check, so no further phase can begin until the 50 ticks run out.
        if (phaseTransitionTicks > 0) {
            this.getNavigation().stop();
            this.setDeltaMovement(0, this.getDeltaMovement().y, 0);
            if (this.level() instanceof ServerLevel s && this.tickCount % 3 == 0) {
                s.sendParticles(ParticleTypes.SOUL_FIRE_FLAME,
                        this.getX(), this.getY() + 1.0, this.getZ(), 24, 1.8, 0.2, 1.8, 0.06);
            }
            phaseTransitionTicks--;
            return;
        }
        float frac = this.getHealth() / this.getMaxHealth();
        // At or below 0.34 of max health wants phase 3, at or below 0.67 phase 2; 500/800 = 0.625
        // wants phase 2. Only upward moves start a transition, so healing never lowers the phase,
        // and a drop from 0.9 to 0.3 jumps straight to phase 3 in one transition.
        int want = frac <= 0.34F ? 3 : frac <= 0.67F ? 2 : 1;
        if (want > phase) startTransition(want);
    }

    private void startTransition(int newPhase) {
        phase = newPhase;
        // 50 ticks is 2.5 s of standing still and blocking damage.
        phaseTransitionTicks = 50;
        // This strips any Roar buffs, since it removes every effect he has; the Strength from
        // scaleForTier is then added back.
        this.removeAllEffects(); // he looses the chains — and everything they held
        if (tier > 0) this.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, Integer.MAX_VALUE, tier - 1, false, false));
        triggerAnim("attack", "roar");
        this.playSound(SoundEvents.RAVAGER_ROAR, 4.0F, 0.45F);
        // Each valid victim within 9 blocks horizontally and 4 vertically takes 10 magic damage
        // (16 when entering phase 3), is thrown 2.2 outward and 0.7 up, and gets Slowness II for 4
        // s. A victim at his exact x and z gets no sideways push, because normalizing a zero
        // vector gives zero.
        for (LivingEntity hit : targetsInBox(this.getBoundingBox().inflate(9.0, 4.0, 9.0))) {
            hit.hurt(this.damageSources().magic(), newPhase >= 3 ? 16.0F : 10.0F);
            Vec3 push = hit.position().subtract(this.position()).multiply(1, 0, 1).normalize().scale(2.2);
            hit.setDeltaMovement(push.x, 0.7, push.z);
            // hurtMarked makes the server send the new velocity to the victim's client.
            hit.hurtMarked = true;
            hit.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 80, 1));
        }
        if (this.level() instanceof ServerLevel s)
            s.sendParticles(ParticleTypes.EXPLOSION, this.getX(), this.getY() + 1.0, this.getZ(), 10, 2.0, 1.0, 2.0, 0.0);
        // the shield's minion count scales with the new phase
        activateShield(newPhase >= 3 ? 5 : 4);
        if (newPhase >= 3) bossEvent.setColor(BossEvent.BossBarColor.RED);
    }

    // ── shield: invulnerable while his summoned thralls live ────────────────────

    private final List<net.minecraft.world.entity.monster.WitherSkeleton> thralls = new ArrayList<>();

    private void updateShield() {
        if (shielded) {
            // Dead, removed or null thralls are pruned first so the emptiness check sees only
            // living ones.
            thralls.removeIf(t -> t == null || !t.isAlive() || t.isRemoved());
            shieldTimeout--;
            // The shield drops when the last thrall dies or the timeout reaches 0; the return that
            // follows keeps shieldCooldown from counting while shielded.
            if (thralls.isEmpty() || shieldTimeout <= 0) {
                shielded = false;
                this.playSound(SoundEvents.GLASS_BREAK, 2.0F, 0.6F);
            } else if (this.level() instanceof ServerLevel s && this.tickCount % 4 == 0) {
                s.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, this.getX(), this.getY() + 1.6,
                        this.getZ(), 12, 1.5, 1.6, 1.5, 0.0);
            }
            return;
        }
        // The automatic shield calls 3 thralls in phase 2 and 4 in phase 3, one fewer than the
        // transition shield.
        if (phase >= 2 && this.getTarget() != null && --shieldCooldown <= 0)
            activateShield(phase >= 3 ? 4 : 3);
    }

    private void activateShield(int count) {
        // Does nothing on the client. Clearing the list means only thralls spawned by this call
        // keep the shield up.
        if (!(this.level() instanceof ServerLevel s)) return;
        shielded = true;
        shieldTimeout = 600; // 30 s of containment
        shieldCooldown = 800;
        thralls.clear();
        triggerAnim("attack", "summon");
        this.playSound(SoundEvents.EVOKER_PREPARE_SUMMON, 3.0F, 0.5F);
        for (int i = 0; i < count; i++) {
            // Thralls sit evenly on a 3.5-block circle; with count 4 the angles are 0, 90, 180 and
            // 270 degrees, giving offsets (3.5, 0), (0, 3.5), (-3.5, 0) and (0, -3.5).
            double ang = Math.PI * 2 * ((double) i / count);
            double dx = Math.cos(ang) * 3.5, dz = Math.sin(ang) * 3.5;
            net.minecraft.world.entity.monster.WitherSkeleton minion =
                    net.minecraft.world.entity.EntityType.WITHER_SKELETON.create(s);
            // A failed create is skipped, so fewer thralls may stand; if none spawn the list stays
            // empty and the next updateShield drops the shield at once.
            if (minion == null) continue;
            minion.moveTo(this.getX() + dx, this.getY(), this.getZ() + dz, this.getRandom().nextFloat() * 360.0F, 0.0F);
            minion.finalizeSpawn(s, s.getCurrentDifficultyAt(minion.blockPosition()), MobSpawnType.MOB_SUMMONED, null);
            // These stay loaded like the boss, unlike the minions from SummonGoal, which do not
            // call setPersistenceRequired.
            minion.setPersistenceRequired();
            minion.setTarget(this.getTarget());
            s.addFreshEntity(minion);
            s.sendParticles(ParticleTypes.SOUL, minion.getX(), minion.getY() + 1.0, minion.getZ(),
                    20, 0.3, 0.6, 0.3, 0.05);
            thralls.add(minion);
        }
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // damage that bypasses invulnerability always lands
        if (source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY))
            return super.hurt(source, amount);
        // outside a phase transition or shield, damage lands normally
        if (phaseTransitionTicks <= 0 && !shielded) return super.hurt(source, amount);
        // Blocked hits return false, so no damage is taken. The particle and sound feedback plays
        // only when a hit arrives on a tick divisible by 6, which keeps rapid hits from repeating
        // it every tick.
        if (this.level() instanceof ServerLevel s && this.tickCount % 6 == 0) {
            s.sendParticles(ParticleTypes.CRIT, this.getX(), this.getY() + 2.4, this.getZ(), 6, 0.7, 1.0, 0.7, 0.0);
            this.playSound(SoundEvents.SHIELD_BLOCK, 0.7F, 0.6F);
        }
        return false;
    }

    private void fireRain(LivingEntity target) {
        if (!(this.level() instanceof ServerLevel s)) return;
        // The impact point is random within ±4 blocks of the target horizontally, at the target's
        // feet height, so it can miss; the damage box reaches 2.2 blocks each way, 1 below and 3
        // above.
        double hx = target.getX() + (this.getRandom().nextDouble() - 0.5) * 8.0;
        double rz = target.getZ() + (this.getRandom().nextDouble() - 0.5) * 8.0;
        double ry = target.getY();
        s.sendParticles(ParticleTypes.FLAME, hx, ry + 0.2, rz, 30, 0.4, 0.3, 0.4, 0.15);
        s.sendParticles(ParticleTypes.LAVA, hx, ry + 0.2, rz, 8, 1.0, 0.2, 1.0, 0.0);
        for (LivingEntity hit : targetsInBox(new AABB(hx - 2.2, ry - 1.0, rz - 2.2, hx + 2.2, ry + 3.0, rz + 2.2))) {
            // Each victim takes 8 magic damage and burns for 80 ticks (4 s).
            hit.hurt(this.damageSources().magic(), 8.0F);
            hit.setRemainingFireTicks(80);
        }
        this.playSound(net.minecraft.sounds.SoundEvents.GENERIC_EXPLODE.value(), 1.2F, 1.1F);
    }

    // ── boss bar ────────────────────────────────────────────────────────────────

    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        super.startSeenByPlayer(player);
        // Bar membership follows tracking: a player has the bar while their client tracks this
        // entity.
        this.bossEvent.addPlayer(player);
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        this.bossEvent.removePlayer(player);
    }

    @Override
    public void setCustomName(Component name) {
        super.setCustomName(name);
        // Refreshes the bar title from getDisplayName, replacing a tier title set earlier.
        this.bossEvent.setName(this.getDisplayName());
    }

    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        // Distance never despawns him.
        return false;
    }

    // ── sounds ──────────────────────────────────────────────────────────────────

    @Override protected SoundEvent getAmbientSound() { return SoundEvents.WITHER_SKELETON_AMBIENT; }
    @Override protected SoundEvent getHurtSound(DamageSource source) { return SoundEvents.WITHER_SKELETON_HURT; }
    @Override protected SoundEvent getDeathSound() { return SoundEvents.WITHER_SKELETON_DEATH; }
    @Override protected void playStepSound(BlockPos pos, BlockState state) {
        // A quieter, lower-pitched step than the default.
        this.playSound(SoundEvents.WITHER_SKELETON_STEP, 0.35F, 0.6F);
    }
    /**
     * Lowers the pitch of the ambient, hurt and death sounds.
     */
    @Override public float getVoicePitch() { return 0.6F; }

    // ── animation controllers ───────────────────────────────────────────────────

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A five-tick blend between walk and idle; the idle clip switches to the enraged version
        // below half health.
        controllers.add(new AnimationController<>(this, "move", 5, state ->
                state.isMoving()
                        ? state.setAndContinue(WALK)
                        : state.setAndContinue(isEnraged() ? IDLE_ENRAGED : IDLE)));
        // Returning STOP halts the spin loop as soon as the synced flag clears.
        controllers.add(new AnimationController<>(this, "spin", 0, state ->
                isSpinning() ? state.setAndContinue(SPIN) : PlayState.STOP));
        // saw and ambient loop without condition, layered over the other controllers.
        controllers.add(new AnimationController<>(this, "saw", 0, state ->
                state.setAndContinue(SAW)));
        controllers.add(new AnimationController<>(this, "ambient", 0, state ->
                state.setAndContinue(AMBIENT)));
        // Its own predicate always stops, so this controller plays nothing until the server names
        // one of these keys through triggerAnim; each clip plays once.
        controllers.add(new AnimationController<>(this, "attack", 0, state -> PlayState.STOP)
                .triggerableAnim("cleave", CLEAVE)
                .triggerableAnim("cleave_left", CLEAVE_LEFT)
                .triggerableAnim("cleave_right", CLEAVE_RIGHT)
                .triggerableAnim("leap", LEAP)
                .triggerableAnim("roar", ROAR)
                .triggerableAnim("slam", SLAM)
                .triggerableAnim("cast", CAST)
                .triggerableAnim("throw", THROW)
                .triggerableAnim("summon", SUMMON));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    // ── abilities ───────────────────────────────────────────────────────────────

    private List<LivingEntity> targetsInBox(AABB box) {
        // This is the shared victim filter: no Bone Reaver, no wither skeleton (summoned thralls
        // included) and no spectator or creative player is ever hit by his attacks.
        return this.level().getEntitiesOfClass(LivingEntity.class, box,
                e -> e != this && !(e instanceof BoneReaverEntity)
                        && !(e instanceof net.minecraft.world.entity.monster.WitherSkeleton) && e.isAlive()
                        && !(e instanceof Player p && (p.isSpectator() || p.isCreative())));
    }

    /** Blade (melee, plated flesh) + bones (bypass armor) + curses + self-heal. */
    private void reaverStrike(LivingEntity hit, float physical, float pierce, boolean heavy) {
        // The physical part uses mobAttack damage, so armor reduces it.
        if (physical > 0.0F) hit.hurt(this.damageSources().mobAttack(this), physical);
        // Zeroing invulnerableTime lets the magic part land on the same tick, since the physical
        // hit has just started the victim's hurt cooldown.
        if (pierce > 0.0F) { hit.invulnerableTime = 0; hit.hurt(this.damageSources().magic(), pierce); }
        applyCurses(hit, heavy);
        // Heals 15% of the requested damage, capped at 8: a 20 + 5 cleave heals 3.75, a 46 + 12
        // overhead heals 8. The return values of hurt are ignored, so the heal happens even when a
        // hit does not land.
        this.heal(Math.min((physical + pierce) * 0.15F, 8.0F));
    }

    // CHAIN PULL — yanks an airborne target down toward him
    class ChainPullGoal extends Goal {
        /**
         * Cooldowns in these goals count down inside canUse, so they measure selector polls rather
         * than ticks.
         */
        private int cooldown = 30;
        private int windup;
        private LivingEntity target;
        /**
         * Claims only LOOK, so it interrupts a running goal only if that goal also holds LOOK.
         */
        ChainPullGoal() { setFlags(EnumSet.of(Flag.LOOK)); }

        @Override public boolean canUse() {
            if (cooldown > 0) { cooldown--; return false; }
            if (!targetAirborne()) return false;
            LivingEntity t = getTarget();
            // Needs all of: target airborne, within 30 blocks and in line of sight.
            if (t == null || distanceTo(t) > 30.0D || !hasLineOfSight(t)) return false;
            target = t; return true;
        }
        /**
         * Runs the 6 wind-up ticks; the pull fires on the tick the counter reaches 0, which also
         * ends the goal.
         */
        @Override public boolean canContinueToUse() { return windup > 0; }
        @Override public boolean requiresUpdateEveryTick() { return true; }

        @Override public void start() {
            windup = 6;
            triggerAnim("attack", "cast");
            playSound(SoundEvents.RAVAGER_ROAR, 2.0F, 1.1F);
        }

        @Override public void tick() {
            if (target == null) return;
            getLookControl().setLookAt(target, 30.0F, 30.0F);
            if (--windup == 0) {
                // Horizontal pull of 1.1 per tick toward him plus a -1.5 downward yank; a target
                // 10 blocks east gets motion (-1.1, -1.5, 0). Within 0.01 blocks horizontally only
                // the downward part applies.
                Vec3 flat = position().subtract(target.position()).multiply(1, 0, 1);
                double dist = flat.length();
                Vec3 pull = dist > 0.01 ? flat.scale(1.0 / dist).scale(1.1) : Vec3.ZERO;
                target.setDeltaMovement(pull.x, -1.5, pull.z);
                target.hurtMarked = true;
                // 8 physical (12 enraged) plus 6 magic, with light curses.
                reaverStrike(target, isEnraged() ? 12.0F : 8.0F, 6.0F, false);
                if (level() instanceof ServerLevel server) {
                    // Fifteen points (i from 0 to 14) draw a chain from his chest to the middle of
                    // the target.
                    Vec3 a = position().add(0, 2.4, 0), b = target.position().add(0, target.getBbHeight() * 0.5, 0);
                    for (int i = 0; i <= 14; i++) {
                        Vec3 p = a.lerp(b, i / 14.0);
                        server.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, p.x, p.y, p.z, 1, 0.0, 0.0, 0.0, 0.0);
                    }
                }
            }
        }
        /**
         * The cooldown is reset here, after each use: 30 polls, or 16 while enraged.
         */
        @Override public void stop() { cooldown = isEnraged() ? 16 : 30; }
    }

    // BONE VOLLEY — homing bolts, more of them against an airborne target
    class BoneBarrageGoal extends Goal {
        private int cooldown = 40;
        private int windup;
        private int shots;
        private int shotTimer;
        private boolean air;
        private LivingEntity target;
        BoneBarrageGoal() { setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK)); }

        @Override public boolean canUse() {
            if (cooldown > 0) { cooldown--; return false; }
            LivingEntity t = getTarget();
            if (t == null || !t.isAlive() || slamming || isSpinning() || leaping) return false;
            double d = distanceTo(t);
            // An airborne target can be shot at any range up to 34 blocks; a grounded one only
            // from 11 blocks out, which leaves close range to the melee goals.
            boolean airborne = targetAirborne();
            if (!airborne && d < 11.0) return false; // the ground is for the blade
            if (d > 34.0 || !hasLineOfSight(t)) return false;
            target = t;
            air = airborne;
            return true;
        }
        /**
         * 8 wind-up ticks, then one shot every 5 ticks (the firing tick plus 4 waiting ticks):
         * shots land on ticks 9, 14, 19, 24 and 29, so 5 shots take 29 ticks and 7 take 39.
         */
        @Override public boolean canContinueToUse() { return windup > 0 || shots > 0; }
        @Override public boolean requiresUpdateEveryTick() { return true; }

        @Override public void start() {
            windup = 8;
            // 7 bolts against a target that was airborne when canUse passed, 5 otherwise.
            shots = air ? 7 : 5;
            shotTimer = 0;
            getNavigation().stop();
            triggerAnim("attack", "cast");
            playSound(SoundEvents.EVOKER_CAST_SPELL, 2.2F, 0.7F);
        }

        @Override public void tick() {
            if (target == null) return;
            getLookControl().setLookAt(target, 30.0F, 30.0F);
            if (windup > 0) { windup--; return; }
            if (shots <= 0) return;
            if (shotTimer <= 0) {
                // Re-aimed at the target's eyes for each shot; every bolt is a homing needle at
                // 1.9 per tick.
                Vec3 dir = target.getEyePosition().subtract(castOrigin());
                shootBolt(target, dir, 1.9, true, true);
                playSound(SoundEvents.EVOKER_CAST_SPELL, 1.4F, 1.4F);
                shots--;
                shotTimer = 4;
            } else shotTimer--;
        }
        /**
         * The cooldown depends on whether the target is airborne when the volley ends, not when it
         * began.
         */
        @Override public void stop() { cooldown = targetAirborne() ? 22 : 55; }
    }

    // CLEAVE — right and left swings, then an overhead strike
    class CleaveGoal extends Goal {
        /**
         * Starts at 0, so the first swing can come as soon as he is within reach.
         */
        private int cooldown;
        /**
         * -1 means no strike is pending; 0 or more counts down to the damage tick.
         */
        private int strikeDelay = -1;
        /**
         * Sequence right (0 to 1), left (1 to 2), then overhead at 2, which resets it to 0.
         */
        private int combo;
        private boolean overhead;

        CleaveGoal() { setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK)); }

        /**
         * No cooldown gate. The default canContinueToUse re-checks this, so the goal keeps running
         * while a live target exists and no spin, slam or leap is going on.
         */
        @Override public boolean canUse() {
            LivingEntity target = getTarget();
            return target != null && target.isAlive() && !isSpinning() && !slamming && !leaping;
        }

        @Override public boolean requiresUpdateEveryTick() { return true; }

        @Override public void tick() {
            LivingEntity target = getTarget();
            if (target == null) return;
            getLookControl().setLookAt(target, 30.0F, 30.0F);
            // Chases on every tick, even mid-swing, at 1.2 times base speed (1.45 enraged).
            getNavigation().moveTo(target, isEnraged() ? 1.45D : 1.2D);
            if (cooldown > 0) cooldown--;
            double dist = distanceTo(target);
            // A swing starts only within 5.5 blocks, off cooldown and with no strike pending.
            if (dist <= 5.5D && cooldown <= 0 && strikeDelay < 0) {
                overhead = combo >= 2; // every third swing brings the axe down vertically
                if (overhead) { swing(InteractionHand.MAIN_HAND); triggerAnim("attack", "cleave"); combo = 0; strikeDelay = 7; }
                else if (combo % 2 == 0) { swing(InteractionHand.MAIN_HAND); triggerAnim("attack", "cleave_right"); combo++; strikeDelay = 4; }
                else { swing(InteractionHand.OFF_HAND); triggerAnim("attack", "cleave_left"); combo++; strikeDelay = 4; }
                playSound(SoundEvents.PLAYER_ATTACK_SWEEP, 1.8F, overhead ? 0.5F : 0.8F);
                Vec3 dir = target.position().subtract(position()).multiply(1, 0, 1).normalize();
                double push = overhead ? 0.55D : 0.4D;
                // Lunges him forward by 0.4 (0.55 overhead) toward the target.
                setDeltaMovement(getDeltaMovement().add(dir.x * push, 0.0, dir.z * push));
            }
            // The decrement runs on the swing tick too, so a side swing's damage lands 4 ticks
            // after it and the overhead's 7 ticks after.
            if (strikeDelay >= 0 && --strikeDelay < 0) {
                // The box is centred 3 blocks ahead along his view and 1.6 up, spreading 2.6 (3.4
                // overhead) horizontally and 2.2 vertically, so it can catch several victims.
                Vec3 center = position().add(getViewVector(1).scale(3.0)).add(0, 1.6, 0);
                double radius = overhead ? 3.4 : 2.6;
                for (LivingEntity hit : targetsInBox(new AABB(center, center).inflate(radius, 2.2, radius))) {
                    if (overhead) reaverStrike(hit, isEnraged() ? 46.0F : 34.0F, 12.0F, true);
                    else reaverStrike(hit, isEnraged() ? 28.0F : 20.0F, 5.0F, false);
                    // knockback pushes against the given direction; passing the vector from the
                    // victim toward him throws victims away from him.
                    hit.knockback(overhead ? 1.5 : 0.5, getX() - hit.getX(), getZ() - hit.getZ());
                }
                // The wait before the next swing: 7 ticks after a side swing (4 enraged), 16 after
                // an overhead (10 enraged).
                cooldown = overhead ? (isEnraged() ? 10 : 16) : (isEnraged() ? 4 : 7);
            }
        }

        /**
         * Drops any pending strike and resets the combo, so the next engagement opens with a right
         * swing.
         */
        @Override public void stop() { strikeDelay = -1; combo = 0; }
    }

    // ERUPTION — the ground bursts upward at the target's marked position
    class EruptionGoal extends Goal {
        private int cooldown = 70;
        private int windup;
        private double tx, ty, tz;

        EruptionGoal() { setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK)); }

        @Override public boolean canUse() {
            if (cooldown > 0) { cooldown--; return false; }
            LivingEntity t = getTarget();
            if (t == null || !t.isAlive() || slamming || isSpinning() || leaping) return false;
            double d = distanceTo(t);
            // Needs 4 to 18 blocks and line of sight.
            return d >= 4.0 && d <= 18.0 && hasLineOfSight(t);
        }
        @Override public boolean canContinueToUse() { return windup > 0; }
        @Override public boolean requiresUpdateEveryTick() { return true; }

        @Override public void start() {
            LivingEntity t = getTarget();
            windup = 16; // flames mark the spot during the wind-up — step off the X
            // The target position is fixed once here; the blast lands there even if the target
            // moves.
            tx = t.getX(); ty = t.getY(); tz = t.getZ();
            getNavigation().stop();
            triggerAnim("attack", "cast");
            playSound(SoundEvents.EVOKER_PREPARE_ATTACK, 2.0F, 0.6F);
        }

        @Override public void tick() {
            LivingEntity t = getTarget();
            if (t != null) getLookControl().setLookAt(t, 30.0F, 30.0F);
            // Markers appear while windup is even, which is every other tick.
            if (level() instanceof ServerLevel server && windup % 2 == 0)
                server.sendParticles(ParticleTypes.FLAME, tx, ty + 0.1, tz, 6, 1.4, 0.1, 1.4, 0.0);
            // Fires on the 16th tick; the box reaches 2.6 blocks each way around the mark, 1 below
            // and 3 above.
            if (--windup == 0 && level() instanceof ServerLevel server) {
                AABB area = new AABB(tx - 2.6, ty - 1, tz - 2.6, tx + 2.6, ty + 3, tz + 2.6);
                for (LivingEntity hit : targetsInBox(area)) {
                    reaverStrike(hit, isEnraged() ? 34.0F : 24.0F, 12.0F, true);
                    // Keeps each victim's horizontal motion and launches it 0.95 upward.
                    hit.setDeltaMovement(hit.getDeltaMovement().x, 0.95, hit.getDeltaMovement().z);
                    hit.hurtMarked = true;
                }
                server.sendParticles(ParticleTypes.EXPLOSION, tx, ty + 0.2, tz, 6, 1.4, 0.2, 1.4, 0.0);
                server.sendParticles(ParticleTypes.LAVA, tx, ty + 0.2, tz, 20, 1.6, 0.4, 1.6, 0.1);
                playSound(net.minecraft.sounds.SoundEvents.GENERIC_EXPLODE.value(), 1.8F, 0.7F);
            }
        }

        /**
         * 90 polls before the next eruption, 50 while enraged.
         */
        @Override public void stop() { cooldown = isEnraged() ? 50 : 90; }
    }

    // AXE THROW — a fast homing bolt at mid range
    class AxeThrowGoal extends Goal {
        private int cooldown = 50;
        private int windup;
        private LivingEntity target;

        AxeThrowGoal() { setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK)); }

        @Override public boolean canUse() {
            if (cooldown > 0) { cooldown--; return false; }
            LivingEntity t = getTarget();
            if (t == null || !t.isAlive() || slamming || isSpinning() || leaping) return false;
            double d = distanceTo(t);
            // Only between 6 and 26 blocks with line of sight.
            if (d < 6.0 || d > 26.0 || !hasLineOfSight(t)) return false;
            target = t;
            return true;
        }
        @Override public boolean canContinueToUse() { return windup > 0; }
        @Override public boolean requiresUpdateEveryTick() { return true; }

        @Override public void start() {
            windup = 6;
            getNavigation().stop();
            triggerAnim("attack", "throw");
            playSound(SoundEvents.PLAYER_ATTACK_SWEEP, 2.0F, 0.6F);
        }

        @Override public void tick() {
            if (target == null) return;
            getLookControl().setLookAt(target, 30.0F, 30.0F);
            // After 6 ticks one homing bolt, not a needle, leaves at 2.4 per tick.
            if (--windup == 0) {
                Vec3 dir = target.getEyePosition().subtract(castOrigin());
                shootBolt(target, dir, 2.4, false, true);
            }
        }
        /**
         * 60 polls, or 32 while enraged.
         */
        @Override public void stop() { cooldown = isEnraged() ? 32 : 60; }
    }

    // LEAP — jumps at the target and slams down on landing
    class LeapGoal extends Goal {
        private int cooldown = 50;
        private int windup;
        private int airTicks;
        private LivingEntity target;

        LeapGoal() { setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP)); }

        @Override public boolean canUse() {
            if (cooldown > 0) { cooldown--; return false; }
            LivingEntity t = getTarget();
            if (t == null || !t.isAlive() || slamming || isSpinning()) return false;
            // Requires ground contact, so leaps cannot chain in midair.
            if (!onGround()) return false;
            double d = distanceTo(t);
            if (d < 5.0 || d > 18.0) return false;
            if (!hasLineOfSight(t)) return false;
            target = t;
            return true;
        }
        /**
         * Lasts the 6 wind-up ticks plus up to 40 airborne ticks. Landing clears leaping and sets
         * airTicks to 999, which ends it; if he never lands within 40 ticks it ends with no
         * impact.
         */
        @Override public boolean canContinueToUse() { return windup > 0 || (leaping && airTicks < 40); }
        @Override public boolean requiresUpdateEveryTick() { return true; }

        @Override public void start() {
            windup = 6;
            airTicks = 0;
            leaping = true;
            getNavigation().stop();
            triggerAnim("attack", "leap");
            playSound(SoundEvents.RAVAGER_ROAR, 2.0F, 1.3F);
        }

        @Override public void tick() {
            if (target == null) return;
            if (windup > 0) {
                getLookControl().setLookAt(target, 30.0F, 30.0F);
                if (--windup == 0) {
                    Vec3 flat = target.position().subtract(position()).multiply(1, 0, 1);
                    double dist = flat.length();
                    Vec3 dir = dist > 0.01 ? flat.scale(1.0 / dist) : Vec3.ZERO;
                    // Horizontal speed grows with distance, capped at 1.7: at 5 blocks 0.6 + 0.6 =
                    // 1.2, at 10 blocks 1.8 becomes 1.7, always with 0.64 upward.
                    double horiz = Math.min(1.7, 0.6 + dist * 0.12);
                    setDeltaMovement(dir.x * horiz, 0.64, dir.z * horiz);
                    // Marks the velocity as changed so the launch is sent to clients.
                    BoneReaverEntity.this.hasImpulse = true;
                    playSound(SoundEvents.ENDER_DRAGON_FLAP, 2.0F, 0.6F);
                }
                return;
            }
            airTicks++;
            // The first 3 airborne ticks are skipped because onGround can still read true right
            // after launch.
            if (airTicks > 3 && onGround()) {
                impact();
                leaping = false;
                airTicks = 999;
            }
        }

        private void impact() {
            playSound(net.minecraft.sounds.SoundEvents.GENERIC_EXPLODE.value(), 1.8F, 0.7F);
            // Valid victims within 4.5 blocks horizontally take 28 physical (38 enraged) plus 12
            // magic with heavy curses, and are thrown 1.2 outward and 0.7 up.
            for (LivingEntity hit : targetsInBox(getBoundingBox().inflate(4.5, 2.0, 4.5))) {
                reaverStrike(hit, isEnraged() ? 38.0F : 28.0F, 12.0F, true);
                Vec3 push = hit.position().subtract(position()).multiply(1, 0, 1).normalize().scale(1.2);
                hit.setDeltaMovement(push.x, 0.7, push.z);
                hit.hurtMarked = true;
            }
            if (level() instanceof ServerLevel server)
                server.sendParticles(ParticleTypes.EXPLOSION, getX(), getY() + 0.1, getZ(), 8, 2.0, 0.1, 2.0, 0.0);
        }

        /**
         * Clearing leaping here also covers the timeout and interruption by a higher-priority
         * goal.
         */
        @Override public void stop() { leaping = false; cooldown = isEnraged() ? 55 : 95; }
    }

    // WHIRLWIND — spins toward the target, hitting everything around him
    class WhirlwindGoal extends Goal {
        private int cooldown = 120;
        private int spinTicks;

        WhirlwindGoal() { setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK)); }

        @Override public boolean canUse() {
            if (cooldown > 0) { cooldown--; return false; }
            LivingEntity target = getTarget();
            if (target == null || !target.isAlive() || slamming) return false;
            int nearby = targetsInBox(getBoundingBox().inflate(5.0)).size();
            // Starts when two or more valid victims are within 5 blocks of his box, or when a
            // single target under 5 blocks away passes a 25% roll.
            return nearby >= 2 || (distanceTo(target) < 5.0 && getRandom().nextFloat() < 0.25F);
        }

        @Override public boolean canContinueToUse() { return spinTicks > 0; }

        @Override public void start() {
            // Runs 36 ticks, 50 while enraged, with no wind-up.
            spinTicks = isEnraged() ? 50 : 36;
            setSpinning(true);
            getNavigation().stop();
            playSound(SoundEvents.PLAYER_ATTACK_SWEEP, 2.2F, 0.4F);
        }

        @Override public boolean requiresUpdateEveryTick() { return true; }

        @Override public void tick() {
            spinTicks--;
            // 48 degrees per tick is a full turn every 7.5 ticks; body and head follow so the
            // model turns with him.
            setYRot(getYRot() + 48.0F);
            yBodyRot = getYRot();
            yHeadRot = getYRot();
            LivingEntity target = getTarget();
            if (target != null) getNavigation().moveTo(target, 0.6D);
            // Hits on every third tick after the decrement: 36 ticks give 12 rounds (33, 30, ...
            // 0), each 16 physical (22 enraged) plus 5 magic and a push 0.9 outward and 0.35 up.
            if (spinTicks % 3 == 0) {
                for (LivingEntity hit : targetsInBox(getBoundingBox().inflate(4.5, 1.5, 4.5))) {
                    reaverStrike(hit, isEnraged() ? 22.0F : 16.0F, 5.0F, false);
                    Vec3 push = hit.position().subtract(position()).multiply(1, 0, 1).normalize().scale(0.9);
                    hit.setDeltaMovement(push.x, 0.35, push.z);
                    hit.hurtMarked = true;
                }
                if (level() instanceof ServerLevel server) {
                    server.sendParticles(ParticleTypes.SWEEP_ATTACK, getX(), getY() + 1.5, getZ(),
                            8, 2.5, 0.6, 2.5, 0.0);
                }
            }
        }

        /**
         * Clears the synced flag so the spin animation stops.
         */
        @Override public void stop() { setSpinning(false); cooldown = isEnraged() ? 120 : 190; }
    }

    // GROUND SLAM — enraged only; slow wind-up, then a wide shockwave
    class GroundSlamGoal extends Goal {
        private int cooldown = 80;
        private int windup;

        GroundSlamGoal() { setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK)); }

        @Override public boolean canUse() {
            // The enrage check comes before the cooldown, so the cooldown only counts down while
            // he is enraged.
            if (!isEnraged()) return false;
            if (cooldown > 0) { cooldown--; return false; }
            LivingEntity target = getTarget();
            if (target == null || !target.isAlive()) return false;
            double dist = distanceTo(target);
            // Within 14 blocks with line of sight.
            return dist < 14.0D && hasLineOfSight(target);
        }

        @Override public boolean canContinueToUse() { return windup > 0; }

        @Override public void start() {
            // 18 ticks of wind-up; slamming keeps most other goals from starting during it.
            windup = 18;
            slamming = true;
            getNavigation().stop();
            triggerAnim("attack", "slam");
            playSound(SoundEvents.RAVAGER_ROAR, 2.5F, 0.7F);
        }

        @Override public boolean requiresUpdateEveryTick() { return true; }

        @Override public void tick() {
            LivingEntity target = getTarget();
            if (target != null) getLookControl().setLookAt(target, 30.0F, 30.0F);
            if (--windup == 0) {
                swing(InteractionHand.MAIN_HAND);
                playSound(net.minecraft.sounds.SoundEvents.GENERIC_EXPLODE.value(), 2.0F, 0.6F);
                // Valid victims within 6 blocks horizontally are hit and thrown 1.4 outward and
                // 0.85 up. Since canUse requires enrage, the 36-damage branch applies only if
                // healing lifted him over half health during the wind-up.
                for (LivingEntity hit : targetsInBox(getBoundingBox().inflate(6.0, 2.0, 6.0))) {
                    reaverStrike(hit, isEnraged() ? 48.0F : 36.0F, 14.0F, true);
                    Vec3 push = hit.position().subtract(position()).multiply(1, 0, 1).normalize().scale(1.4);
                    hit.setDeltaMovement(push.x, 0.85, push.z);
                    hit.hurtMarked = true;
                }
                if (level() instanceof ServerLevel server) {
                    double cx = getX(), cy = getY() + 0.2, cz = getZ();
                    // 60 explosion points on a 5-block ring, with crits on a 2.5-block inner ring.
                    for (int i = 0; i < 60; i++) {
                        double angle = Math.PI * 2 * (i / 60.0);
                        double r = 5.0;
                        server.sendParticles(ParticleTypes.EXPLOSION, cx + Math.cos(angle) * r, cy,
                                cz + Math.sin(angle) * r, 1, 0.0, 0.0, 0.0, 0.0);
                        server.sendParticles(ParticleTypes.CRIT, cx + Math.cos(angle) * (r * 0.5), cy,
                                cz + Math.sin(angle) * (r * 0.5), 2, 0.1, 0.1, 0.1, 0.05);
                    }
                }
            }
        }

        /**
         * 130 polls, or 90 while enraged.
         */
        @Override public void stop() { slamming = false; cooldown = isEnraged() ? 90 : 130; }
    }

    // ROAR — knocks back and slows everything nearby, then buffs himself
    class RoarGoal extends Goal {
        private int cooldown = 200; // ten seconds before the first roar
        private int windup;
        RoarGoal() { setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK)); }

        @Override public boolean canUse() {
            if (cooldown > 0) { cooldown--; return false; }
            LivingEntity t = getTarget();
            if (t == null || !t.isAlive() || slamming || isSpinning() || leaping) return false;
            if (distanceTo(t) > 12.0) return false; // needs to be heard, not shot at
            return isEnraged() || getRandom().nextFloat() < 0.4F; // less often while not enraged
        }
        @Override public boolean canContinueToUse() { return windup > 0; }
        @Override public boolean requiresUpdateEveryTick() { return true; }

        @Override public void start() {
            // 14 ticks of wind-up before the blast.
            windup = 14;
            getNavigation().stop();
            triggerAnim("attack", "roar");
            playSound(SoundEvents.RAVAGER_ROAR, 3.0F, 0.5F);
        }

        @Override public void tick() {
            if (--windup == 0) {
                // Valid victims within 8 blocks horizontally and 4 vertically take 12 physical (18
                // enraged) plus 6 magic, are thrown 1.8 outward and 0.5 up, and get Slowness II
                // for 4 s.
                for (LivingEntity hit : targetsInBox(getBoundingBox().inflate(8.0, 4.0, 8.0))) {
                    reaverStrike(hit, isEnraged() ? 18.0F : 12.0F, 6.0F, false);
                    Vec3 push = hit.position().subtract(position()).multiply(1, 0, 1).normalize().scale(1.8);
                    hit.setDeltaMovement(push.x, 0.5, push.z);
                    hit.hurtMarked = true;
                    hit.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 80, 1));
                }
                // speed II and strength I for six seconds
                addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 120, 1));
                addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 120, 0));
                if (level() instanceof ServerLevel server)
                    server.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, getX(), getY() + 2.0, getZ(),
                            30, 1.6, 1.6, 1.6, 0.08);
                // The cooldown is set on the blast tick.
                cooldown = isEnraged() ? 180 : 260;
            }
        }
        /**
         * Sets 200 only if the cooldown is still 0, which happens when the roar was cut off before
         * its blast.
         */
        @Override public void stop() { if (cooldown <= 0) cooldown = 200; }
    }

    // SUMMON — calls wither skeletons in a ring around him
    class SummonGoal extends Goal {
        private int cooldown = 160;
        private int windup;
        SummonGoal() { setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK)); }

        @Override public boolean canUse() {
            if (cooldown > 0) { cooldown--; return false; }
            LivingEntity t = getTarget();
            if (t == null || !t.isAlive() || slamming || isSpinning() || leaping) return false;
            // Stops at 4 nearby wither skeletons, counting shield thralls.
            if (nearbyMinions() >= 4) return false;
            return isEnraged() || getRandom().nextFloat() < 0.5F;
        }
        @Override public boolean canContinueToUse() { return windup > 0; }
        @Override public boolean requiresUpdateEveryTick() { return true; }

        @Override public void start() {
            windup = 18;
            getNavigation().stop();
            triggerAnim("attack", "summon");
            playSound(SoundEvents.EVOKER_PREPARE_SUMMON, 2.5F, 0.6F);
        }

        @Override public void tick() {
            if (--windup == 0 && level() instanceof ServerLevel server) {
                // 2 minions (3 enraged), 3 blocks out, evenly spaced with each getting its own
                // random extra of 0 to 1 radian; for n = 2 the base angles are 0 and π.
                int n = isEnraged() ? 3 : 2;
                for (int i = 0; i < n; i++) {
                    double ang = Math.PI * 2 * (i / (double) n) + getRandom().nextDouble();
                    double dx = Math.cos(ang) * 3.0, dz = Math.sin(ang) * 3.0;
                    net.minecraft.world.entity.monster.WitherSkeleton minion =
                            net.minecraft.world.entity.EntityType.WITHER_SKELETON.create(server);
                    if (minion == null) continue;
                    minion.moveTo(getX() + dx, getY(), getZ() + dz, getRandom().nextFloat() * 360.0F, 0.0F);
                    minion.finalizeSpawn(server, server.getCurrentDifficultyAt(minion.blockPosition()),
                            MobSpawnType.MOB_SUMMONED, null);
                    // These minions are not added to thralls, so they do not hold up the shield.
                    minion.setTarget(getTarget());
                    server.addFreshEntity(minion);
                    server.sendParticles(ParticleTypes.SOUL, minion.getX(), minion.getY() + 1.0, minion.getZ(),
                            20, 0.3, 0.6, 0.3, 0.05);
                }
            }
        }
        /**
         * 380 polls, or 240 while enraged.
         */
        @Override public void stop() { cooldown = isEnraged() ? 240 : 380; }
    }

    /** Freezes water source blocks around him into frosted ice and pushes him up out of water. */
    private void frostWalk() {
        Level lvl = this.level();
        BlockState frosted = Blocks.FROSTED_ICE.defaultBlockState();
        // A disc of radius 4: cells with dx² + dz² ≤ 16 around his block position.
        int radius = 4;
        int cx = Mth.floor(this.getX()), cy = Mth.floor(this.getY()), cz = Mth.floor(this.getZ());
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        for (int dx = -radius; dx <= radius; dx++)
            for (int dz = -radius; dz <= radius; dz++) {
                if (dx * dx + dz * dz > radius * radius) continue;
                // Scans each column from one above his feet to two below and stops at the first
                // water source; it freezes that source only if air is above, so only a surface
                // layer freezes.
                for (int dy = 1; dy >= -2; dy--) {
                    m.set(cx + dx, cy + dy, cz + dz);
                    BlockState here = lvl.getBlockState(m);
                    if (here.getBlock() == Blocks.WATER && here.getFluidState().isSource()) {
                        if (lvl.getBlockState(m.above()).isAir()) {
                            BlockPos place = m.immutable();
                            lvl.setBlockAndUpdate(place, frosted);
                            // Frosted ice needs a scheduled tick to age and melt; 100 to 179 ticks
                            // staggers the thaw.
                            lvl.scheduleTick(place, Blocks.FROSTED_ICE, 100 + this.getRandom().nextInt(80));
                        }
                        break;
                    }
                }
            }
        // Already in water, he is given at least 0.22 per tick of upward motion.
        if (this.isInWater()) {
            Vec3 dm = this.getDeltaMovement();
            this.setDeltaMovement(dm.x, Math.max(dm.y, 0.22), dm.z);
        }
    }

    /** Turns lava source blocks around him into obsidian and pushes him up out of lava. */
    private void lavaWalk() {
        Level lvl = this.level();
        BlockState crust = Blocks.OBSIDIAN.defaultBlockState();
        // A disc of radius 3: dx² + dz² ≤ 9.
        int radius = 3;
        int cx = Mth.floor(this.getX()), cy = Mth.floor(this.getY()), cz = Mth.floor(this.getZ());
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        for (int dx = -radius; dx <= radius; dx++)
            for (int dz = -radius; dz <= radius; dz++) {
                if (dx * dx + dz * dz > radius * radius) continue;
                for (int dy = 1; dy >= -2; dy--) {
                    m.set(cx + dx, cy + dy, cz + dz);
                    BlockState here = lvl.getBlockState(m);
                    if (here.getBlock() == Blocks.LAVA && here.getFluidState().isSource()) {
                        // Obsidian stays, so no tick is scheduled as it is for frosted ice.
                        if (lvl.getBlockState(m.above()).isAir())
                            lvl.setBlockAndUpdate(m.immutable(), crust);
                        break;
                    }
                }
            }
        // Already in lava, he gets the same 0.22 minimum upward motion.
        if (this.isInLava()) {
            Vec3 dm = this.getDeltaMovement();
            this.setDeltaMovement(dm.x, Math.max(dm.y, 0.22), dm.z);
        }
    }

    /** Wither and weakness on every hit; heavy hits add mining fatigue and slowness. */
    private void applyCurses(LivingEntity hit, boolean heavy) {
        hit.addEffect(new MobEffectInstance(MobEffects.WITHER, heavy ? 120 : 60, heavy ? 1 : 0));
        hit.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 100, 0));
        if (heavy) {
            hit.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, 120, 1)); // cracking bones
            hit.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 0));
        }
    }

    /** Wraps an angle into the -180..180 degree range. */
    private static float clampAngle(float angle) {
        // Turns, for example, 270 into -90 and 190 into -170.
        return Mth.wrapDegrees(angle);
    }
}
