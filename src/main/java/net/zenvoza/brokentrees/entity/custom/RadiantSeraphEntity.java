/*
 * Runs a flying, GeckoLib-animated boss monster whose server-side aiStep drives three health-based
 * phases, an enrage state below half health, and a set of inner-class ability goals. updatePhases
 * starts a transition when health crosses 66% or 33%, and for a fixed number of ticks the boss
 * freezes in place and rejects most damage. The ability goals share the entity's diving flag,
 * phase, targetsInBox filter and seraphStrike damage-and-debuff helper. Most of them keep a
 * private cooldown that counts down inside canUse and is reset in stop or tick. A ServerBossEvent
 * mirrors health to tracking players, and the phase is saved to NBT so it survives reloads.
 */
package net.zenvoza.brokentrees.entity.custom;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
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
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomFlyingGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Vex;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.Animation;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * RADIANT SERAPH — a flying boss.
 *
 * 1400 HP, 3 phases. Summons Seraphim (vexes) as servants, locks on with a
 * Judgment beam, dives onto its target, and layers Weakness, Blindness,
 * Slowness and Glowing onto everything it hits.
 */
public class RadiantSeraphEntity extends Monster implements GeoEntity {

    // ── Modifier ids ──────────────────────────────────────────────────────
    private static final ResourceLocation ENRAGE_SPEED_ID = ResourceLocation.fromNamespaceAndPath("brokentrees", "seraph_enrage_speed");
    /**
     * The add methods look these ids up through hasModifier, so each modifier is attached at most
     * once however many ticks the condition holds.
     */
    private static final ResourceLocation ENRAGE_DAMAGE_ID = ResourceLocation.fromNamespaceAndPath("brokentrees", "seraph_enrage_damage");
    /**
     * A separate id lets this modifier stack with the enrage one. Both add a multiple of the base,
     * so the base 32 damage becomes 32 + 16 + 9.6 = 57.6 when the boss is enraged in phase 3.
     */
    private static final ResourceLocation PHASE3_DAMAGE_ID = ResourceLocation.fromNamespaceAndPath("brokentrees", "seraph_phase3_damage");

    // ── Animations ────────────────────────────────────────────────────────
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.radiant_seraph.idle");
    /**
     * The looped clips are chosen each frame by the "move" controller. The PLAY_ONCE clips below
     * only play when triggered by name on the "attack" controller.
     */
    private static final RawAnimation IDLE_ENRAGED = RawAnimation.begin().thenLoop("animation.radiant_seraph.idle_enraged");
    private static final RawAnimation FLY = RawAnimation.begin().thenLoop("animation.radiant_seraph.fly");
    private static final RawAnimation SMITE = RawAnimation.begin().then("animation.radiant_seraph.smite", Animation.LoopType.PLAY_ONCE);
    private static final RawAnimation NOVA = RawAnimation.begin().then("animation.radiant_seraph.nova", Animation.LoopType.PLAY_ONCE);
    private static final RawAnimation JUDGMENT = RawAnimation.begin().then("animation.radiant_seraph.judgment", Animation.LoopType.PLAY_ONCE);
    private static final RawAnimation CAST = RawAnimation.begin().then("animation.radiant_seraph.cast", Animation.LoopType.PLAY_ONCE);
    private static final RawAnimation GUST = RawAnimation.begin().then("animation.radiant_seraph.gust", Animation.LoopType.PLAY_ONCE);
    private static final RawAnimation SUMMON = RawAnimation.begin().then("animation.radiant_seraph.summon", Animation.LoopType.PLAY_ONCE);
    private static final RawAnimation DIVE = RawAnimation.begin().then("animation.radiant_seraph.dive", Animation.LoopType.PLAY_ONCE);

    /**
     * GeckoLib per-instance animation state, handed back through getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * This value only ever rises. updatePhases changes it only when the wanted phase is higher,
     * and loading clamps it to at least 1.
     */
    private int phase = 1;
    /**
     * While this is above zero, hurt rejects every source that does not bypass invulnerability,
     * and updatePhases pins the boss in place. It is not written to NBT.
     */
    private int phaseTransitionTicks = 0;
    /**
     * DiveBombGoal sets this to true. Smite, JudgmentBeam, SpearVolley and LightPillar refuse to
     * start while it is set, so the dive runs without those abilities competing.
     */
    private boolean diving;

    /**
     * The bar's name is taken from getDisplayName when the field is initialised. setCustomName
     * refreshes it later.
     */
    private final ServerBossEvent bossEvent = new ServerBossEvent(
            getDisplayName(), BossEvent.BossBarColor.WHITE, BossEvent.BossBarOverlay.NOTCHED_10);

    public RadiantSeraphEntity(EntityType<? extends RadiantSeraphEntity> type, Level level) {
        super(type, level);
        // A turn limit of 24 degrees with hovering enabled lets the boss stay airborne without
        // ground pathing.
        this.moveControl = new FlyingMoveControl(this, 24, true);
        // A malus of -1 marks lava and water nodes as impassable for the pathfinder.
        this.setPathfindingMalus(PathType.LAVA, -1.0F);
        this.setPathfindingMalus(PathType.WATER, -1.0F);
        this.xpReward = 160;
        // It's a boss: never despawns. Tracked by ServerBossEvent for the bar.
        this.setPersistenceRequired();
    }

    /**
     * These are base values. The enrage and phase-3 modifiers scale MOVEMENT_SPEED and
     * ATTACK_DAMAGE as multiples of these bases; for example, enrage turns 0.30 speed into 0.39.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 1400.0)
                .add(Attributes.ATTACK_DAMAGE, 32.0)
                .add(Attributes.ATTACK_KNOCKBACK, 1.5)
                .add(Attributes.MOVEMENT_SPEED, 0.30)
                .add(Attributes.FLYING_SPEED, 1.8)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                .add(Attributes.ARMOR, 18.0)
                .add(Attributes.ARMOR_TOUGHNESS, 12.0)
                .add(Attributes.FOLLOW_RANGE, 80.0);
    }

    @Override
    protected PathNavigation createNavigation(Level level) {
        // The flying navigator plans paths through the air rather than along the ground.
        FlyingPathNavigation nav = new FlyingPathNavigation(this, level);
        nav.setCanFloat(true);
        nav.setCanPassDoors(true);
        return nav;
    }

    /** Enraged below half health. */
    public boolean isEnraged() { return this.getHealth() < this.getMaxHealth() * 0.5F; }

    // ── Goals ─────────────────────────────────────────────────────────────
    @Override
    protected void registerGoals() {
        // Priority 1: nova
        this.goalSelector.addGoal(1, new AscensionNovaGoal());
        // Priority 2-3: signature holy beams / waves
        this.goalSelector.addGoal(2, new JudgmentBeamGoal());
        this.goalSelector.addGoal(2, new WingGustGoal());
        this.goalSelector.addGoal(3, new LightPillarGoal());
        this.goalSelector.addGoal(3, new SpearVolleyGoal());
        // Priority 4: summoning and the dive
        this.goalSelector.addGoal(4, new SummonSeraphimGoal());
        this.goalSelector.addGoal(4, new DiveBombGoal());
        // Priority 5-9: melee + movement
        this.goalSelector.addGoal(5, new SmiteGoal());
        this.goalSelector.addGoal(6, new HoverChaseGoal());
        // HoverChaseGoal holds the MOVE flag at a lower number whenever a live target exists, so
        // this wander only runs while the boss has no target.
        this.goalSelector.addGoal(8, new WaterAvoidingRandomFlyingGoal(this, 1.0));
        // The only goal here with no cooldown that looks at players; other goals' LOOK flags
        // override it.
        this.goalSelector.addGoal(9, new LookAtPlayerGoal(this, Player.class, 28.0F));

        // Retaliation against whatever last hurt the boss takes precedence over picking the
        // nearest player.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // The true argument means the player must be visible to be chosen.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    // ── Helpers ───────────────────────────────────────────────────────────
    /** Living things in range that aren't allies. */
    private List<LivingEntity> targetsInBox(AABB box) {
        // All Vex are excluded, not only the boss's own, as are other Seraphs, dead entities and
        // spectator or creative players. Every area ability relies on this filter.
        return this.level().getEntitiesOfClass(LivingEntity.class, box,
                e -> e != this && !(e instanceof RadiantSeraphEntity) && !(e instanceof Vex) && e.isAlive()
                        && !(e instanceof Player p && (p.isSpectator() || p.isCreative())));
    }

    /**
     * Signature hit. Deals a melee hit plus a magic hit that ignores the
     * target's invulnerability frames, then layers the Seraph debuff stack:
     * Glowing and Weakness, plus Blindness and Slowness on empowered hits.
     * Heals a slice of lifesteal.
     */
    private void seraphStrike(LivingEntity target, float trueDamage, float magicDamage, boolean empowered) {
        // Zero or negative amounts skip that hit entirely. The debuffs and the heal still apply.
        if (trueDamage > 0)
            target.hurt(damageSources().mobAttack(this), trueDamage);
        if (magicDamage > 0) {
            // Clearing the invulnerability frames left by the melee hit lets the magic hit land on
            // the same tick instead of being swallowed.
            target.invulnerableTime = 0;
            target.hurt(damageSources().magic(), magicDamage);
        }
        // Empowered hits double the Glowing duration from 100 to 200 ticks.
        int dur = empowered ? 200 : 100;
        target.addEffect(new MobEffectInstance(MobEffects.GLOWING, dur, 0));
        target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 120, 0));
        if (empowered) {
            target.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 60, 0));
            target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 80, 1));
        }
        // The heal uses the requested amounts, not the damage actually dealt, because the results
        // of hurt are ignored. It also runs once per target struck. For example, an unenraged
        // Smite gives (30 + 14) × 0.2 = 8.8 per target. No call in this class reaches the 60 total
        // needed to hit the 12 cap.
        this.heal(Math.min((trueDamage + magicDamage) * 0.20F, 12.0F));
    }

    /**
     * Does nothing on the client. count/2 uses integer division, so a count of 25 gives 12 end-rod
     * particles.
     */
    private void holyBurst(double x, double y, double z, int count, double spread) {
        if (this.level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.TOTEM_OF_UNDYING, x, y, z, count, spread, spread, spread, 0.12);
            sl.sendParticles(ParticleTypes.END_ROD, x, y, z, count / 2, spread, spread, spread, 0.04);
            sl.sendParticles(ParticleTypes.FLASH, x, y, z, 1, 0.0, 0.0, 0.0, 0.0);
        }
    }

    /** A point out in front of the torso — where it looses spears and beams from. */
    private Vec3 handOrigin() {
        // The origin sits at 60% of the boss's height and 1.6 blocks forward along its look
        // direction. Because of this, beams and spears follow where the head points.
        return this.position()
                .add(0.0, this.getBbHeight() * 0.6, 0.0)
                .add(this.getViewVector(1.0F).scale(1.6));
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // All phase, enrage and aura logic is server-only. Clients only see the resulting
        // movement, particles and bar.
        if (this.level().isClientSide) return;
        // Runs before the enrage check, so a transition begun this tick already pins movement this
        // tick.
        updatePhases();

        // Enrage: speed + damage spike and a perpetual holy discharge.
        if (isEnraged()) {
            // The modifiers are transient, so they are not saved. After a reload they are re-added
            // on the first enraged tick. Nothing here removes them, so they stay even if healing
            // lifts the boss back above half health.
            AttributeInstance spd = this.getAttribute(Attributes.MOVEMENT_SPEED);
            if (spd != null && !spd.hasModifier(ENRAGE_SPEED_ID))
                spd.addTransientModifier(new AttributeModifier(ENRAGE_SPEED_ID, 0.30, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            AttributeInstance dmg = this.getAttribute(Attributes.ATTACK_DAMAGE);
            if (dmg != null && !dmg.hasModifier(ENRAGE_DAMAGE_ID))
                dmg.addTransientModifier(new AttributeModifier(ENRAGE_DAMAGE_ID, 0.50, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));

            // A 5-damage magic pulse every 20 ticks hits every valid target within 4.5 blocks
            // horizontally and 3 blocks vertically of the bounding box.
            if (this.tickCount % 20 == 0) {
                for (LivingEntity e : targetsInBox(this.getBoundingBox().inflate(4.5, 3.0, 4.5))) {
                    e.hurt(damageSources().magic(), 5.0F);
                    e.addEffect(new MobEffectInstance(MobEffects.GLOWING, 60, 0));
                }
            }
            // Purely visual shimmer every 6 ticks, which the client sees through the server's
            // particle packets.
            if (this.tickCount % 6 == 0 && this.level() instanceof ServerLevel sl) {
                sl.sendParticles(ParticleTypes.END_ROD, this.getX(), this.getY() + 2.2, this.getZ(), 6, 1.2, 1.4, 1.2, 0.01);
            }
        }

        // Phase 3: permanent damage spike + relentless light rain on its target.
        if (phase >= 3) {
            // This applies from the moment phase becomes 3, including right after loading a saved
            // phase-3 boss.
            AttributeInstance dmg = this.getAttribute(Attributes.ATTACK_DAMAGE);
            if (dmg != null && !dmg.hasModifier(PHASE3_DAMAGE_ID))
                dmg.addTransientModifier(new AttributeModifier(PHASE3_DAMAGE_ID, 0.30, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            // Every 50 ticks it drops one randomly offset pillar near the current target. Because
            // the check is skipped with no target, this attack pauses between fights.
            if (this.tickCount % 50 == 0 && this.getTarget() != null)
                rainLight(this.getTarget());
        }

        // Hovers: damp downward speed while airborne.
        if (this.getDeltaMovement().y < -0.05 && !this.onGround())
            this.setDeltaMovement(this.getDeltaMovement().add(0.0, 0.04, 0.0));
    }

    @Override
    public void customServerAiStep() {
        super.customServerAiStep();
        // For example, 700 of 1400 health shows a half-full bar.
        bossEvent.setProgress(this.getHealth() / this.getMaxHealth());
    }

    private void updatePhases() {
        // During a transition the boss holds still: navigation stops and horizontal speed shrinks
        // to 40% each tick. The early return means thresholds are not re-checked until the
        // transition ends.
        if (phaseTransitionTicks > 0) {
            this.getNavigation().stop();
            this.setDeltaMovement(this.getDeltaMovement().multiply(0.4, 1.0, 0.4));
            if (this.level() instanceof ServerLevel sl && this.tickCount % 3 == 0)
                sl.sendParticles(ParticleTypes.END_ROD, this.getX(), this.getY() + 1.5, this.getZ(), 20, 1.8, 1.2, 1.8, 0.05);
            phaseTransitionTicks--;
            return;
        }
        float frac = this.getHealth() / this.getMaxHealth();
        // For example, 900/1400 ≈ 0.64 wants phase 2, and 400/1400 ≈ 0.29 wants phase 3. A single
        // large hit from phase 1 can jump straight to phase 3, skipping phase 2.
        int want = frac <= 0.33F ? 3 : frac <= 0.66F ? 2 : 1;
        // A transition starts only on an upward change. The 120 heal in startTransition can lift
        // health back over a threshold without lowering the phase.
        if (want > phase) startTransition(want);
    }

    private void startTransition(int newPhase) {
        this.phase = newPhase;
        // Fifty ticks of the lock handled by updatePhases and the damage immunity in hurt.
        this.phaseTransitionTicks = 50;
        // Clears every effect on the boss itself, both positive and negative.
        this.removeAllEffects();
        triggerAnim("attack", "nova");
        this.playSound(SoundEvents.BEACON_ACTIVATE, 4.0F, 0.7F);
        // For example, crossing 66% at 924 health heals to 1044 (≈ 0.75), but the phase stays 2
        // because phases never go down.
        this.heal(120.0F);
        // Divine rebuke: everything nearby burns and is flung.
        for (LivingEntity e : targetsInBox(this.getBoundingBox().inflate(10.0, 6.0, 10.0))) {
            // Phase 3 hits harder than phase 2, at 18 damage against 12.
            e.hurt(damageSources().magic(), newPhase >= 3 ? 18.0F : 12.0F);
            // The push is horizontal, away from the boss, at 2 blocks per tick. An entity standing
            // exactly above normalizes to a zero vector and only gets the 0.8 upward lift.
            Vec3 push = e.position().subtract(this.position()).multiply(1, 0, 1).normalize().scale(2.0);
            e.setDeltaMovement(push.x, 0.8, push.z);
            // Setting this makes the server send the new velocity to the client, so players are
            // actually flung.
            e.hurtMarked = true;
            e.addEffect(new MobEffectInstance(MobEffects.GLOWING, 120, 0));
        }
        holyBurst(this.getX(), this.getY() + 1.5, this.getZ(), 60, 3.0);
        // Reloading restores this colour in readAdditionalSaveData.
        if (newPhase >= 3) {
            // The bar turns yellow on entering phase 3 (or loading in phase 3) and is never set
            // back in the shown code.
            this.bossEvent.setColor(BossEvent.BossBarColor.YELLOW);
        }
    }

    /** A single collapsing pillar of light at the target. */
    private void rainLight(LivingEntity target) {
        // Nothing happens on the client side.
        if (!(this.level() instanceof ServerLevel sl)) return;
        // The pillar lands up to 3 blocks from the target on each horizontal axis, so a target can
        // sometimes be missed.
        double tx = target.getX() + (this.getRandom().nextDouble() - 0.5) * 6.0;
        double tz = target.getZ() + (this.getRandom().nextDouble() - 0.5) * 6.0;
        double ty = target.getY();
        // Fourteen particles spaced 0.8 apart draw a column about 11 blocks tall.
        for (int i = 0; i < 14; i++)
            sl.sendParticles(ParticleTypes.END_ROD, tx, ty + i * 0.8, tz, 1, 0.05, 0.05, 0.05, 0.0);
        sl.sendParticles(ParticleTypes.FLASH, tx, ty + 0.2, tz, 1, 0.0, 0.0, 0.0, 0.0);
        // The damage box is 3.6 blocks square and runs from 1 below to 4 above the target's feet
        // height when the pillar was chosen.
        for (LivingEntity e : targetsInBox(new AABB(tx - 1.8, ty - 1.0, tz - 1.8, tx + 1.8, ty + 4.0, tz + 1.8))) {
            e.hurt(damageSources().magic(), 9.0F);
            e.addEffect(new MobEffectInstance(MobEffects.GLOWING, 80, 0));
        }
        this.playSound(SoundEvents.AMETHYST_BLOCK_CHIME, 1.4F, 0.6F);
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Sources tagged to bypass invulnerability, such as a kill command, always reach the
        // normal damage logic, even mid-transition.
        if (source.is(DamageTypeTags.BYPASSES_INVULNERABILITY))
            return super.hurt(source, amount);
        // During a phase transition it takes no damage.
        if (phaseTransitionTicks > 0) {
            // Block feedback is throttled to every 5th tick so rapid hits do not flood sound and
            // particles.
            if (this.level() instanceof ServerLevel sl && this.tickCount % 5 == 0) {
                sl.sendParticles(ParticleTypes.END_ROD, this.getX(), this.getY() + 2.4, this.getZ(),
                        8, 0.8, 1.0, 0.8, 0.0);
                this.playSound(SoundEvents.SHIELD_BLOCK, 0.8F, 1.4F);
            }
            // Returning false tells the attacker that no damage was applied.
            return false;
        }
        return super.hurt(source, amount);
    }

    @Override
    public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) {
        // The boss flies and its dive can slam into the ground, so falls never hurt it.
        return false;
    }

    @Override
    protected void checkFallDamage(double y, boolean onGround, BlockState state, BlockPos pos) {
        // No fall damage.
    }

    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        // Together with setPersistenceRequired in the constructor, this keeps the boss loaded
        // however far players move away.
        return false;
    }

    // ── Boss bar plumbing ─────────────────────────────────────────────────
    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        super.startSeenByPlayer(player);
        // Only players currently tracking the entity see the bar. Leaving tracking range removes
        // it in stopSeenByPlayer.
        bossEvent.addPlayer(player);
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        bossEvent.removePlayer(player);
    }

    @Override
    public void setCustomName(Component name) {
        super.setCustomName(name);
        // Renaming, for example with a name tag, updates the bar text to match.
        bossEvent.setName(getDisplayName());
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Only the phase is stored. The transition countdown and the ability cooldowns start fresh
        // on load.
        tag.putInt("Phase", this.phase);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A missing key keeps the default of 1, and stored values below 1 are raised to 1.
        if (tag.contains("Phase")) this.phase = Math.max(1, tag.getInt("Phase"));
        // The bossEvent is rebuilt with the entity, so the phase-3 colour must be reapplied here.
        if (this.phase >= 3) this.bossEvent.setColor(BossEvent.BossBarColor.YELLOW);
    }

    // ── Sounds ────────────────────────────────────────────────────────────
    @Override protected SoundEvent getAmbientSound() { return SoundEvents.ALLAY_AMBIENT_WITHOUT_ITEM; }
    @Override protected SoundEvent getHurtSound(DamageSource source) { return SoundEvents.VEX_HURT; }
    @Override protected SoundEvent getDeathSound() { return SoundEvents.WARDEN_DEATH; }
    /**
     * Lowers the pitch of the ambient, hurt and death sounds above.
     */
    @Override public float getVoicePitch() { return 0.8F; }

    // ── Animation ─────────────────────────────────────────────────────────
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Blends over 5 ticks between the fly loop while moving and an idle loop. The idle clip
        // switches to its enraged version by the same below-half-health test the AI uses.
        controllers.add(new AnimationController<>(this, "move", 5, state ->
                state.isMoving()
                        ? state.setAndContinue(FLY)
                        : state.setAndContinue(isEnraged() ? IDLE_ENRAGED : IDLE)));
        // Idle by default (STOP). Each triggerableAnim name must match a string passed to
        // triggerAnim: smite, nova, judgment, cast, gust, summon and dive are all used by the
        // goals or startTransition.
        controllers.add(new AnimationController<>(this, "attack", 0, state -> PlayState.STOP)
                .triggerableAnim("smite", SMITE)
                .triggerableAnim("nova", NOVA)
                .triggerableAnim("judgment", JUDGMENT)
                .triggerableAnim("cast", CAST)
                .triggerableAnim("gust", GUST)
                .triggerableAnim("summon", SUMMON)
                .triggerableAnim("dive", DIVE));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }

    // ════════════════════════════════════════════════════════════════════
    //  ABILITIES
    // ════════════════════════════════════════════════════════════════════

    // ── 0. SMITE — holy sweep at melee range (lifesteal, debuff stack) ────
    class SmiteGoal extends Goal {
        /**
         * Counts down only when canUse gets past the target and diving checks, so it pauses while
         * there is no target or a dive is in progress.
         */
        private int cooldown = 0;
        /**
         * -1 means idle. start sets 8, and the goal ends once the strike has dropped it back below
         * zero.
         */
        private int strikeDelay = -1;
        SmiteGoal() { setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK)); }

        @Override
        public boolean canUse() {
            LivingEntity t = getTarget();
            if (t == null || !t.isAlive() || diving) return false;
            if (cooldown > 0) { cooldown--; return false; }
            // A six-block reach is why this is the close-range option. Judgment requires at least
            // 6 blocks, and Spear Volley at least 5.
            return distanceTo(t) < 6.0;
        }

        @Override public boolean requiresUpdateEveryTick() { return true; }

        @Override
        public void start() {
            strikeDelay = 8;
            triggerAnim("attack", "smite");
            playSound(SoundEvents.PLAYER_ATTACK_SWEEP, 2.2F, 0.7F);
            swing(InteractionHand.MAIN_HAND);
        }

        @Override
        public boolean canContinueToUse() { return strikeDelay >= 0; }

        @Override
        public void tick() {
            LivingEntity t = getTarget();
            if (t != null) getLookControl().setLookAt(t, 30.0F, 30.0F);
            // The strike fires exactly once, on the tick strikeDelay goes from 0 to -1. With a
            // start value of 8, that is the 9th tick after start.
            if (strikeDelay >= 0 && --strikeDelay < 0) {
                // The hit area is centred 3 blocks ahead and 1 up, and inflated to 7.2 × 6 × 7.2.
                // It can catch several entities in front.
                Vec3 c = position().add(getViewVector(1.0F).scale(3.0)).add(0, 1.0, 0);
                for (LivingEntity e : targetsInBox(new AABB(c, c).inflate(3.6, 3.0, 3.6))) {
                    seraphStrike(e, isEnraged() ? 40.0F : 30.0F, 14.0F, true);
                    // The direction points from the target toward the boss, which pushes the
                    // target away. The target's own knockback resistance still scales the push.
                    e.knockback(1.4, RadiantSeraphEntity.this.getX() - e.getX(), RadiantSeraphEntity.this.getZ() - e.getZ());
                }
                holyBurst(c.x, c.y, c.z, 24, 1.6);
                playSound(SoundEvents.ANVIL_LAND, 1.2F, 1.6F);
                // Set when the strike lands rather than in stop, so the cooldown begins only after
                // the hit.
                cooldown = isEnraged() ? 16 : 26;
            }
        }
    }

    // ── 1. JUDGMENT BEAM — locks a target and fires a continuous holy beam
    class JudgmentBeamGoal extends Goal {
        /**
         * Starting at 120 holds the beam back early in the fight. The countdown runs regardless of
         * targeting because it is checked first.
         */
        private int cooldown = 120, windup, beamTicks;
        private LivingEntity target;
        JudgmentBeamGoal() { setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK)); }

        @Override
        public boolean canUse() {
            if (cooldown > 0) { cooldown--; return false; }
            LivingEntity t = getTarget();
            if (t == null || !t.isAlive() || diving) return false;
            double d = distanceTo(t);
            // The beam is for the mid range, 6 to 36 blocks, with a clear line of sight at the
            // moment it starts.
            if (d < 6.0 || d > 36.0 || !hasLineOfSight(t)) return false;
            target = t; return true;
        }

        /**
         * The goal runs through the windup and then until the last beam tick.
         */
        @Override public boolean canContinueToUse() { return windup > 0 || beamTicks > 0; }
        @Override public boolean requiresUpdateEveryTick() { return true; }

        @Override
        public void start() {
            // Stopping navigation keeps the boss from drifting, since this goal holds the MOVE
            // flag.
            windup = 14; beamTicks = 0;
            getNavigation().stop();
            triggerAnim("attack", "judgment");
            playSound(SoundEvents.EVOKER_PREPARE_ATTACK, 2.4F, 1.3F);
        }

        @Override
        public void tick() {
            if (target == null) return;
            getLookControl().setLookAt(target, 30.0F, 30.0F);
            if (windup > 0) {
                windup--;
                // The beam is armed on the tick the 14-tick windup ends. Firing starts on the next
                // tick.
                if (windup == 0) beamTicks = isEnraged() ? 26 : 18;
                return;
            }
            // After the last beam tick, canContinueToUse goes false and stop applies the cooldown.
            if (beamTicks <= 0) return;
            beamTicks--;

            // Draw the beam every tick; it deals damage every 3rd tick.
            Vec3 from = handOrigin();
            // The beam follows the boss's current look direction, which the look control keeps
            // turning toward the target. It is not a fixed line toward the target.
            Vec3 dir = getViewVector(1.0F).normalize();
            if (level() instanceof ServerLevel sl) {
                // Draws 34 points one block apart, which is also the beam's full reach.
                for (int i = 1; i <= 34; i++) {
                    Vec3 p = from.add(dir.scale(i));
                    sl.sendParticles(ParticleTypes.END_ROD, p.x, p.y, p.z, 1, 0.05, 0.05, 0.05, 0.0);
                }
            }
            // Damage lands on ticks where the remaining count is a multiple of 3. For 18 beam
            // ticks, the values after decrementing are 15, 12, 9, 6, 3 and 0, giving 6 pulses; 26
            // beam ticks give 9.
            if (beamTicks % 3 == 0) {
                for (int i = 1; i <= 34; i++) {
                    Vec3 p = from.add(dir.scale(i));
                    // Each one-block step tests a 2.8-block cube. The step regions overlap, and
                    // only entities are tested, not blocks.
                    AABB seg = new AABB(p, p).inflate(1.4);
                    boolean hitSomething = false;
                    for (LivingEntity e : targetsInBox(seg)) {
                        // All valid entities in the first occupied segment are struck; everything
                        // further along is spared.
                        seraphStrike(e, 6.0F, 10.0F, false);
                        hitSomething = true;
                    }
                    if (hitSomething) break; // the beam stops at the first body it reads
                }
                playSound(SoundEvents.BEACON_POWER_SELECT, 1.0F, 1.8F);
            }
        }

        @Override
        public void stop() {
            // The cooldown restarts whenever the goal ends, whether the beam finished or the goal
            // was interrupted.
            cooldown = isEnraged() ? 90 : 150;
            target = null;
        }
    }

    // ── 2. SPEAR VOLLEY — rapid hitscan "thrown spears" (ranged harassment)
    class SpearVolleyGoal extends Goal {
        /**
         * A 60-tick initial delay before the first volley.
         */
        private int cooldown = 60, windup, shots, shotTimer;
        private LivingEntity target;
        /**
         * With only the LOOK flag, the volley can fire while HoverChaseGoal keeps moving the boss.
         */
        SpearVolleyGoal() { setFlags(EnumSet.of(Flag.LOOK)); }

        @Override
        public boolean canUse() {
            if (cooldown > 0) { cooldown--; return false; }
            LivingEntity t = getTarget();
            if (t == null || !t.isAlive() || diving) return false;
            double d = distanceTo(t);
            // Effective from 5 to 30 blocks, and only while the target is visible.
            return d >= 5.0 && d <= 30.0 && hasLineOfSight(t);
        }

        @Override public boolean canContinueToUse() { return windup > 0 || shots > 0; }
        @Override public boolean requiresUpdateEveryTick() { return true; }

        @Override
        public void start() {
            windup = 8;
            // Four shots, or six when enraged.
            shots = isEnraged() ? 6 : 4;
            shotTimer = 0;
            target = getTarget();
            triggerAnim("attack", "cast");
            playSound(SoundEvents.EVOKER_CAST_SPELL, 2.0F, 1.6F);
        }

        @Override
        public void tick() {
            if (target == null) return;
            getLookControl().setLookAt(target, 30.0F, 30.0F);
            if (windup > 0) { windup--; return; }
            if (shots <= 0) return;
            // shotTimer starts at 0, so the first shot fires right after the windup. Resetting it
            // to 4 then skips four ticks, so shots land every 5th tick: four shots cover 16 ticks.
            if (shotTimer-- > 0) return;
            // The target is fixed at start. A target switch mid-volley does not redirect the
            // remaining shots.
            fireSpear(target);
            shots--;
            shotTimer = 4;
        }

        /** One hitscan light needle toward the target, drawn for at most 34 blocks. */
        private void fireSpear(LivingEntity t) {
            if (!(level() instanceof ServerLevel sl)) return;
            Vec3 origin = handOrigin();
            Vec3 to = t.getEyePosition();
            Vec3 dir = to.subtract(origin).normalize();
            // The particle line stops at the target or at 34 blocks. For example, a distance of
            // 12.4 gives (int) 13.4 = 13 points.
            int steps = (int) Math.min(34, origin.distanceTo(to) + 1.0);
            for (int i = 1; i <= steps; i++) {
                Vec3 p = origin.add(dir.scale(i));
                sl.sendParticles(ParticleTypes.END_ROD, p.x, p.y, p.z, 1, 0.02, 0.02, 0.02, 0.0);
            }
            // Damage is applied directly to t whatever its distance or any blocks in the way. The
            // particle line is only visual.
            seraphStrike(t, 5.0F, 8.0F, false);
            // TRIDENT_THROW is held as a holder, so its value is unwrapped.
            playSound(SoundEvents.TRIDENT_THROW.value(), 1.2F, 1.6F);
        }

        @Override
        public void stop() { cooldown = isEnraged() ? 36 : 70; target = null; }
    }

    // ── 3. SUMMON SERAPHIM — calls a ring of vex servants ─────────────────
    class SummonSeraphimGoal extends Goal {
        /**
         * The first summon waits 200 evaluations.
         */
        private int cooldown = 200, windup;
        SummonSeraphimGoal() { setFlags(EnumSet.of(Flag.LOOK)); }

        private int nearbySeraphim() {
            // Counts every Vex within 24 blocks, whoever owns it.
            return level().getEntitiesOfClass(Vex.class, getBoundingBox().inflate(24.0)).size();
        }

        @Override
        public boolean canUse() {
            if (cooldown > 0) { cooldown--; return false; }
            LivingEntity t = getTarget();
            if (t == null || !t.isAlive()) return false;
            // The cap is checked only before summoning. With 5 Vex nearby and the boss enraged, 3
            // more still spawn, making 8.
            if (nearbySeraphim() >= 6) return false; // don't carpet the arena
            // When not enraged, a failed 50% roll leaves the cooldown at 0, so the roll is tried
            // again on the next evaluation.
            return isEnraged() || getRandom().nextFloat() < 0.5F;
        }

        @Override public boolean canContinueToUse() { return windup > 0; }
        @Override public boolean requiresUpdateEveryTick() { return true; }

        @Override
        public void start() {
            // Stopping navigation here halts the boss for the summon even though the goal holds
            // only the LOOK flag.
            windup = 20;
            getNavigation().stop();
            triggerAnim("attack", "summon");
            playSound(SoundEvents.EVOKER_PREPARE_SUMMON, 2.6F, 1.2F);
        }

        @Override
        public void tick() {
            // The spawn happens once, on the 20th tick, when windup reaches exactly 0. Spawning
            // needs a server level.
            if (--windup != 0) return;
            if (!(level() instanceof ServerLevel sl)) return;
            int n = isEnraged() ? 3 : 2;
            for (int i = 0; i < n; i++) {
                // Spawn points are evenly spaced on a 3-block ring. For n = 3 the angles are 0°,
                // 120° and 240°.
                double ang = Math.PI * 2.0 * i / n;
                double dx = Math.cos(ang) * 3.0, dz = Math.sin(ang) * 3.0;
                Vex vex = EntityType.VEX.create(sl);
                // create can return null, and that servant is then skipped.
                if (vex == null) continue;
                vex.moveTo(getX() + dx, getY() + 1.5, getZ() + dz, getRandom().nextFloat() * 360.0F, 0.0F);
                // finalizeSpawn runs before the owner and target are set, so any gear or state it
                // applies comes first.
                vex.finalizeSpawn(sl, sl.getCurrentDifficultyAt(vex.blockPosition()), MobSpawnType.MOB_SUMMONED, null);
                // Binding the Vex to the boss is what ties its servant behaviour to this owner.
                // Every Vex is also excluded from targetsInBox.
                vex.setOwner(RadiantSeraphEntity.this);
                vex.setTarget(getTarget());
                sl.addFreshEntity(vex);
                sl.sendParticles(ParticleTypes.END_ROD, vex.getX(), vex.getY() + 0.5, vex.getZ(), 16, 0.3, 0.5, 0.3, 0.04);
            }
        }

        @Override
        public void stop() { cooldown = isEnraged() ? 260 : 420; }
    }

    // ── 4. WING GUST — point-blank radial shockwave (keep distance) ───────
    class WingGustGoal extends Goal {
        /**
         * The first gust waits 160 evaluations.
         */
        private int cooldown = 160, windup;
        WingGustGoal() { setFlags(EnumSet.of(Flag.LOOK)); }

        @Override
        public boolean canUse() {
            if (cooldown > 0) { cooldown--; return false; }
            LivingEntity t = getTarget();
            if (t == null || !t.isAlive()) return false;
            int near = targetsInBox(getBoundingBox().inflate(6.0)).size();
            // At least one valid entity must be within 6 blocks of the bounding box, and the
            // current target must be under 8 blocks away.
            return near >= 1 && distanceTo(t) < 8.0;
        }

        @Override public boolean canContinueToUse() { return windup > 0; }
        @Override public boolean requiresUpdateEveryTick() { return true; }

        @Override
        public void start() {
            // The gust lands on the 10th tick after start.
            windup = 10;
            triggerAnim("attack", "gust");
            playSound(SoundEvents.ENDER_DRAGON_FLAP, 3.0F, 0.7F);
        }

        @Override
        public void tick() {
            if (--windup != 0) return;
            // The blast reaches 8 blocks horizontally and 4 vertically. That is wider than the
            // 6-block trigger, so nearby bystanders are caught too.
            for (LivingEntity e : targetsInBox(getBoundingBox().inflate(8.0, 4.0, 8.0))) {
                seraphStrike(e, isEnraged() ? 12.0F : 8.0F, 4.0F, false);
                // A flat outward push of 2.6 blocks per tick with a 0.6 lift, harder than the dive
                // and nova pushes.
                Vec3 push = e.position().subtract(position()).multiply(1, 0, 1).normalize().scale(2.6);
                e.setDeltaMovement(push.x, 0.6, push.z);
                e.hurtMarked = true;
                // Amplifier 1 means Slowness II for 3 seconds.
                e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 1));
            }
            holyBurst(getX(), getY() + 1.5, getZ(), 30, 2.5);
        }

        @Override
        public void stop() { cooldown = isEnraged() ? 110 : 180; }
    }

    // ── 5. LIGHT PILLAR — stationary holy column beneath the target ───────
    class LightPillarGoal extends Goal {
        private int cooldown = 90, windup;
        /**
         * The target position is captured once at start. Leaving the marked spot during the
         * 22-tick windup dodges the pillar.
         */
        private double tx, ty, tz;
        LightPillarGoal() { setFlags(EnumSet.of(Flag.LOOK)); }

        @Override
        public boolean canUse() {
            if (cooldown > 0) { cooldown--; return false; }
            LivingEntity t = getTarget();
            if (t == null || !t.isAlive() || diving) return false;
            double d = distanceTo(t);
            return d <= 26.0;
        }

        @Override public boolean canContinueToUse() { return windup > 0; }
        @Override public boolean requiresUpdateEveryTick() { return true; }

        @Override
        public void start() {
            LivingEntity t = getTarget();
            windup = 22;
            // start reads the target without a null check, relying on canUse having just confirmed
            // a live target.
            tx = t.getX(); ty = t.getY(); tz = t.getZ();
            triggerAnim("attack", "cast");
            playSound(SoundEvents.EVOKER_CAST_SPELL, 2.2F, 1.4F);
        }

        @Override
        public void tick() {
            // Warning ring on the ground.
            if (level() instanceof ServerLevel sl && windup % 2 == 0)
                sl.sendParticles(ParticleTypes.END_ROD, tx, ty + 0.1, tz, 4, 1.0, 0.05, 1.0, 0.0);
            // The pillar erupts on the 22nd tick. The warning ring above draws on every even
            // windup value before that.
            if (--windup != 0) return;
            if (!(level() instanceof ServerLevel sl)) return;
            // Eighteen layers 0.7 apart give a column about 12.6 blocks tall.
            for (int i = 0; i < 18; i++)
                sl.sendParticles(ParticleTypes.END_ROD, tx, ty + i * 0.7, tz, 2, 0.2, 0.1, 0.2, 0.0);
            sl.sendParticles(ParticleTypes.FLASH, tx, ty + 1.0, tz, 1, 0.0, 0.0, 0.0, 0.0);
            // The hit box is 4.8 blocks square and runs from 1 below to 5 above the marked spot.
            for (LivingEntity e : targetsInBox(new AABB(tx - 2.4, ty - 1.0, tz - 2.4, tx + 2.4, ty + 5.0, tz + 2.4))) {
                seraphStrike(e, isEnraged() ? 22.0F : 16.0F, 10.0F, true);
                // Levitation II for 50 ticks throws caught entities upward after the empowered
                // strike.
                e.addEffect(new MobEffectInstance(MobEffects.LEVITATION, 50, 1));
            }
            playSound(SoundEvents.AMETHYST_BLOCK_CHIME, 1.6F, 0.5F);
        }

        @Override
        public void stop() { cooldown = isEnraged() ? 70 : 120; }
    }

    // ── 6. DIVE BOMB — launch at the target and strike on impact ──────────
    class DiveBombGoal extends Goal {
        /**
         * The first dive waits 80 evaluations.
         */
        private int cooldown = 80, windup, airTicks;
        private LivingEntity target;
        DiveBombGoal() { setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK)); }

        @Override
        public boolean canUse() {
            if (cooldown > 0) { cooldown--; return false; }
            LivingEntity t = getTarget();
            if (t == null || !t.isAlive()) return false;
            double d = distanceTo(t);
            // Dives only at 6 to 22 blocks with line of sight. Closer targets are left to Smite.
            if (d < 6.0 || d > 22.0 || !hasLineOfSight(t)) return false;
            return true;
        }

        /**
         * Runs through the windup, then for up to 40 air ticks. A landed impact sets airTicks to
         * 999 to end the goal at once.
         */
        @Override public boolean canContinueToUse() { return windup > 0 || (diving && airTicks < 40); }
        @Override public boolean requiresUpdateEveryTick() { return true; }

        @Override
        public void start() {
            windup = 8; airTicks = 0;
            target = getTarget();
            // Raising the shared flag stops Smite, Judgment, Spear Volley and Light Pillar from
            // starting mid-dive.
            diving = true;
            triggerAnim("attack", "dive");
            playSound(SoundEvents.ENDER_DRAGON_FLAP, 2.4F, 1.1F);
        }

        @Override
        public void tick() {
            if (target == null) return;
            if (windup > 0) {
                getLookControl().setLookAt(target, 30.0F, 30.0F);
                if (--windup == 0) {
                    // LAUNCH
                    Vec3 to = target.position().add(0, 0.5, 0).subtract(position()).normalize();
                    // Launches at 2.2 blocks per tick. The velocity is set once and not re-aimed
                    // during the flight.
                    setDeltaMovement(to.scale(2.2));
                    // Marks the velocity change so it reaches clients.
                    hasImpulse = true;
                }
                return;
            }
            airTicks++;
            double d = distanceTo(target);
            // Impact happens within 2.5 blocks of the target, or on touching ground after more
            // than 4 air ticks. The delay keeps a launch from the ground from exploding at once.
            if (d < 2.5 || (airTicks > 4 && onGround())) {
                impact();
                diving = false;
                airTicks = 999;
            }
        }

        private void impact() {
            playSound(SoundEvents.ANVIL_LAND, 1.4F, 1.4F);
            // Everything within 4.5 blocks horizontally and 3 vertically of the landing spot is
            // struck.
            for (LivingEntity e : targetsInBox(getBoundingBox().inflate(4.5, 3.0, 4.5))) {
                // The impact is empowered, so it adds Blindness and Slowness on top of heavy
                // damage.
                seraphStrike(e, isEnraged() ? 34.0F : 26.0F, 12.0F, true);
                // A softer 1.4 outward push with a 0.7 lift.
                Vec3 push = e.position().subtract(position()).multiply(1, 0, 1).normalize().scale(1.4);
                e.setDeltaMovement(push.x, 0.7, push.z);
                e.hurtMarked = true;
            }
            holyBurst(getX(), getY() + 0.5, getZ(), 36, 2.0);
        }

        @Override
        public void stop() { diving = false; cooldown = isEnraged() ? 70 : 120; }
    }

    // ── 7. ASCENSION NOVA — heal + holy nova (two or more foes, one when enraged).
    class AscensionNovaGoal extends Goal {
        /**
         * The first nova waits 220 evaluations.
         */
        private int cooldown = 220, windup;
        AscensionNovaGoal() { setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK)); }

        @Override
        public boolean canUse() {
            if (cooldown > 0) { cooldown--; return false; }
            int near = targetsInBox(getBoundingBox().inflate(5.0)).size();
            // Needs at least two valid entities within 5 blocks, or one when enraged.
            return near >= 2 || (isEnraged() && near >= 1);
        }

        @Override public boolean canContinueToUse() { return windup > 0; }
        @Override public boolean requiresUpdateEveryTick() { return true; }

        @Override
        public void start() {
            windup = 12;
            // The nova holds MOVE and stops navigation, so the boss plants itself for the cast.
            getNavigation().stop();
            triggerAnim("attack", "nova");
            playSound(SoundEvents.BEACON_POWER_SELECT, 2.6F, 0.8F);
        }

        @Override
        public void tick() {
            // Fires once, on the 12th tick after start.
            if (--windup != 0) return;
            for (LivingEntity e : targetsInBox(getBoundingBox().inflate(7.0, 4.0, 7.0))) {
                // The nova reaches 7 blocks horizontally and 4 vertically, further than its
                // 5-block trigger.
                seraphStrike(e, isEnraged() ? 20.0F : 14.0F, 8.0F, false);
                Vec3 push = e.position().subtract(position()).multiply(1, 0, 1).normalize().scale(2.0);
                e.setDeltaMovement(push.x, 0.7, push.z);
                e.hurtMarked = true;
                // The non-empowered strike adds no Blindness, so the nova applies its own 3-second
                // dose.
                e.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 60, 0));
            }
            // A flat 40 heal on top of the per-target lifesteal from seraphStrike.
            heal(40.0F);
            holyBurst(getX(), getY() + 1.5, getZ(), 50, 3.0);
        }

        @Override
        public void stop() { cooldown = isEnraged() ? 150 : 240; }
    }

    // ── Sky roamer — circles its target, bobbing up and down.
    class HoverChaseGoal extends Goal {
        /**
         * Orbit angle in degrees. It keeps growing and is only used through sin and cos.
         */
        private float angle;
        HoverChaseGoal() { setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK)); }

        @Override
        public boolean canUse() { LivingEntity t = getTarget(); return t != null && t.isAlive(); }

        @Override public boolean requiresUpdateEveryTick() { return true; }

        @Override
        public void tick() {
            LivingEntity t = getTarget();
            if (t == null) return;
            // 3 degrees per tick completes an orbit in 120 ticks; 4.5 degrees per tick takes 80
            // ticks.
            angle += isEnraged() ? 4.5F : 3.0F;
            double rad = Math.toRadians(angle);
            double radius = isEnraged() ? 4.5 : 7.0;
            // Half-speed sine gives one bob per two orbits, between 1.8 and 4.6 blocks above the
            // target's feet.
            double height = 3.2 + Math.sin(rad * 0.5) * 1.4;
            // The orbit is 7 blocks wide, or a tighter 4.5 when enraged, around the target's
            // current position.
            Vec3 want = t.position().add(Math.cos(rad) * radius, height, Math.sin(rad) * radius);
            // The speed factor of 1.3 when enraged stacks with the enrage movement-speed modifier.
            getMoveControl().setWantedPosition(want.x, want.y, want.z, isEnraged() ? 1.3 : 1.0);
            getLookControl().setLookAt(t, 30.0F, 30.0F);
        }
    }
}
