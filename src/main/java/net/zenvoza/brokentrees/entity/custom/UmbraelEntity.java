/*
 * Runs a flying boss mob on the server. Each aiStep counts down the spawn animation, steers flight
 * and updates the boss bar, then ticks phases, the wisp shield, queued ground strikes, the ward,
 * the gravity well and the late aura, in that order. Health fractions drive six phases. Each new
 * phase unlocks or speeds up attack goals, which read the boss's shared fields (phase, shielded,
 * diving, vortexTicks, strikes) and refuse to start while casting() is true or the shield holds.
 * hurt passes every incoming hit through spawn, transition and shield immunity, spell reduction, a
 * per-hit cap and a one-time second life, while several goals queue delayed Strike records that
 * tickStrikes later detonates.
 */
package net.zenvoza.brokentrees.entity.custom;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Vex;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.Animation;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * UMBRAEL, THE DARK SERAPH
 * Broken Trees flying boss. Spawn animation, six phases,
 * second-life finale, void wisps, long-range strikes, gravity well,
 * null ward and boss bar.
 */
public class UmbraelEntity extends Monster implements GeoEntity {
    /**
     * The looping clips feed the "move" controller. The PLAY_ONCE clips are registered as
     * triggerable animations on the "attack" controller and are started by name through
     * triggerAnim.
     */
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation FLY = RawAnimation.begin().thenLoop("fly");
    private static final RawAnimation THRUST = RawAnimation.begin().then("attack_thrust", Animation.LoopType.PLAY_ONCE);
    private static final RawAnimation SWEEP = RawAnimation.begin().then("attack_sweep", Animation.LoopType.PLAY_ONCE);
    private static final RawAnimation DIVE = RawAnimation.begin().then("dive", Animation.LoopType.PLAY_ONCE);
    private static final RawAnimation BEAM = RawAnimation.begin().then("beam", Animation.LoopType.PLAY_ONCE);
    private static final RawAnimation ROAR = RawAnimation.begin().then("roar", Animation.LoopType.PLAY_ONCE);
    private static final RawAnimation SPAWN = RawAnimation.begin().then("spawn", Animation.LoopType.PLAY_ONCE);
    /**
     * Holds its last frame so the body stays in the death pose instead of snapping back to idle.
     */
    private static final RawAnimation DEATH = RawAnimation.begin().then("death", Animation.LoopType.HOLD_ON_LAST_FRAME);

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Dark red dust used by most of the boss's particle bursts; the colour components are 0–1
     * floats and 1.5 is the particle scale.
     */
    private static final DustParticleOptions DUSK = new DustParticleOptions(new Vector3f(0.62f, 0.04f, 0.12f), 1.5f);

    private static final int MAX_STAGE = 6;
    /**
     * Indexed by phase - 1: phase p moves to p + 1 once health/max falls to STAGE_AT[p-1] or
     * lower. At the base 4400 max health, phase 1 ends at 3696 and phase 5 ends at 748. The array
     * has five entries for six phases, so phase 6 has no threshold.
     */
    private static final float[] STAGE_AT = {0.84f, 0.67f, 0.50f, 0.34f, 0.17f};

    /**
     * Current phase, from 1 to MAX_STAGE. Only startTransition raises it, and secondLife sets it
     * straight to MAX_STAGE.
     */
    private int phase = 1;
    /**
     * Ticks left in the 45-tick roar after a phase change. While it is positive the boss ignores
     * damage and no attack goal can start.
     */
    private int phaseTransitionTicks = 0;
    /**
     * Counts down from 48 on the server. The spawn animation fires only at exactly 48, so a boss
     * reloaded with a smaller saved count does not replay it.
     */
    private int spawnTicks = 48;
    /**
     * Guards the one-time rescue in hurt. It is saved, so a reload cannot grant the rescue again.
     */
    private boolean usedSecondLife = false;

    /**
     * True while the Eclipse is up. hurt rejects all non-bypassing damage, and the attack goals
     * and the ward wait until every wisp is gone.
     */
    private boolean shielded = false;
    /**
     * Number of Eclipses raised so far; startTransition allows at most two.
     */
    private int shieldUses = 0;

    /**
     * Shared between DiveGoal and tickFlight. While it is true, tickFlight leaves velocity alone
     * so the dive's own movement is not overwritten.
     */
    private boolean diving = false;

    /**
     * wardTicks is the remaining ward duration and wardCd the countdown to the next ward. The
     * countdown runs only while tickWard's conditions hold.
     */
    private int wardTicks = 0;
    private int wardCd = 160;

    /**
     * Difficulty tier set through setTier; it scales stats, drops, the title prefix and the bar
     * colour.
     */
    private int tier = 0;

    /**
     * Ticks left on the gravity well. GravityWellGoal sets it to 45 and tickVortex consumes it.
     */
    private int vortexTicks = 0;

    /**
     * Wisps of the current Eclipse. The list is emptied before each new Eclipse and pruned each
     * tick while shielded.
     */
    private final List<Vex> wisps = new ArrayList<>();
    /**
     * Pending ground strikes. tickStrikes detonates and removes each one when its timer reaches
     * zero.
     */
    private final List<Strike> strikes = new ArrayList<>();

    /**
     * Created once per entity. Players are added and removed by startSeenByPlayer and
     * stopSeenByPlayer, and its progress is set every server tick.
     */
    private final ServerBossEvent bossEvent = new ServerBossEvent(this.getDisplayName(), BossEvent.BossBarColor.PURPLE, BossEvent.BossBarOverlay.NOTCHED_10);

    public UmbraelEntity(EntityType<? extends UmbraelEntity> type, Level level) {
        super(type, level);
        // Persistence, together with removeWhenFarAway returning false, keeps the boss from
        // despawning. Gravity stays off because tickFlight supplies all vertical motion.
        this.xpReward = 400;
        this.setPersistenceRequired();
        this.setNoGravity(true);
    }

    /**
     * Base stats for tier 0. scaleForTier derives the tiered values from the same 4400, 34 and 22
     * numbers, so a change here must be matched there.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 4400.0D)
                .add(Attributes.ATTACK_DAMAGE, 34.0D)
                .add(Attributes.ATTACK_KNOCKBACK, 1.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.30D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0D)
                .add(Attributes.ARMOR, 22.0D)
                .add(Attributes.ARMOR_TOUGHNESS, 12.0D)
                .add(Attributes.FOLLOW_RANGE, 80.0D);
    }

    /**
     * Registers no entries of its own. Phase, shield and ward state therefore live only in
     * server-side fields, and clients see them only through the boss bar and particles.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
    }

    /** Tier: 0 normal, 1 corrupted, 2+ ascended. */
    public void setTier(int t) {
        // Negative input is clamped to 0. Tier 0 skips scaling entirely, so calling this with 0 on
        // an already scaled boss does not undo the scaling.
        this.tier = Math.max(0, t);
        if (this.tier > 0) {
            scaleForTier();
        }
    }

    public int getTier() {
        return this.tier;
    }

    /**
     * Tier t multiplies health by 1 + 0.8t and damage by 1 + 0.3t, and adds 6t armour. Tier 1
     * gives 7920 health, 44.2 damage and 28 armour; tier 2 gives 11440, 54.4 and 34.
     */
    private void scaleForTier() {
        var hp = this.getAttribute(Attributes.MAX_HEALTH);
        if (hp != null) {
            hp.setBaseValue(4400.0D * (1.0D + this.tier * 0.80D));
        }
        var dmg = this.getAttribute(Attributes.ATTACK_DAMAGE);
        if (dmg != null) {
            dmg.setBaseValue(34.0D * (1.0D + this.tier * 0.30D));
        }
        var ar = this.getAttribute(Attributes.ARMOR);
        if (ar != null) {
            ar.setBaseValue(22.0D + this.tier * 6.0D);
        }
        // Refills to the new maximum, so calling setTier on a wounded boss also fully heals it.
        this.setHealth(this.getMaxHealth());

        this.xpReward = 400 + this.tier * 300;
        
        this.addEffect(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.DAMAGE_BOOST, Integer.MAX_VALUE, this.tier - 1, false, false));

        this.bossEvent.setColor(this.tier >= 2 ? BossEvent.BossBarColor.RED : BossEvent.BossBarColor.PINK);
        // For tiered bosses, pulls the first ward forward to at most 50 ticks of countdown.
        this.wardCd = Math.min(this.wardCd, 50);
    }

    /**
     * Attribute base values set by scaleForTier are saved by the vanilla living-entity data. Only
     * the tier and the fight counters are stored under these keys.
     */
    @Override
    public void addAdditionalSaveData(net.minecraft.nbt.CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("BtTier", this.tier);
        tag.putInt("BtPhase", this.phase);
        tag.putBoolean("BtSecondLife", this.usedSecondLife);
        tag.putInt("BtShieldUses", this.shieldUses);
        tag.putInt("BtSpawnTicks", this.spawnTicks);
    }

    @Override
    public void readAdditionalSaveData(net.minecraft.nbt.CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A missing key reads as 0, so a missing phase or spawn count keeps its default.
        this.tier = tag.getInt("BtTier");
        if (tag.contains("BtPhase")) this.phase = tag.getInt("BtPhase");
        if (tag.contains("BtSpawnTicks")) this.spawnTicks = tag.getInt("BtSpawnTicks");
        this.usedSecondLife = tag.getBoolean("BtSecondLife");
        this.shieldUses = tag.getInt("BtShieldUses");
        // Xp is recomputed from the tier instead of being saved. Once a phase has begun, the
        // colour branch mirrors barColor; before that it uses scaleForTier's tier colour.
        if (this.tier > 0) this.xpReward = 400 + this.tier * 300;
        if (this.phase > 1) this.bossEvent.setColor(barColor());
        else if (this.tier > 0) this.bossEvent.setColor(this.tier >= 2 ? BossEvent.BossBarColor.RED : BossEvent.BossBarColor.PINK);
    }

    @Override
    protected void registerGoals() {
        // Of the attack goals, only DiveGoal sets control flags. The others are never excluded by
        // one another, so their cooldowns and the shared casting/shielded checks are what pace
        // them.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new VoidBeamGoal());
        this.goalSelector.addGoal(2, new DiveGoal());
        this.goalSelector.addGoal(3, new GravityWellGoal());
        this.goalSelector.addGoal(3, new MeteorGoal());
        this.goalSelector.addGoal(3, new CurseNovaGoal());
        this.goalSelector.addGoal(3, new DoomBoltsGoal());
        this.goalSelector.addGoal(3, new FeatherVolleyGoal());
        this.goalSelector.addGoal(3, new VoidSmiteGoal());
        this.goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 32.0F));
        this.goalSelector.addGoal(9, new RandomLookAroundGoal(this));
        // Retaliation outranks picking the nearest player, so whoever last hurt the boss becomes
        // its target.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    /**
     * True during the spawn countdown or a phase roar. The goals, the ward and the aura all check
     * it and stay idle while it holds.
     */
    private boolean casting() {
        return this.spawnTicks > 0 || this.phaseTransitionTicks > 0;
    }

    private boolean warded() {
        return this.wardTicks > 0;
    }

    /**
     * Gravity is switched off again on every tick, so it stays off even if something else changes
     * the flag.
     */
    @Override
    public void aiStep() {
        super.aiStep();
        this.setNoGravity(true);

        // All boss logic below runs only on the server; the client only animates and renders.
        if (!this.level().isClientSide) {
            if (this.spawnTicks > 0) {
                // Fires the spawn clip only on the first countdown tick. Navigation is stopped so
                // the boss hangs in place until the count reaches zero, after which tickFlight
                // takes over.
                if (this.spawnTicks == 48) triggerAnim("attack", "spawn");
                this.getNavigation().stop();
                this.spawnTicks--;
            } else {
                tickFlight();
            }

            // The health fraction drives the bar every tick, but the title is rebuilt only every
            // 20 ticks.
            this.bossEvent.setProgress(this.getHealth() / this.getMaxHealth());

            if (this.tickCount % 20 == 0) {
                this.bossEvent.setName(barTitle());
            }

            // Phases are updated first, so a transition that starts this tick already counts as
            // casting for the ward and aura below. tickShield runs only while shielded, so wisp
            // pruning and retargeting stop once the shield breaks.
            updatePhases();
            if (this.shielded) tickShield();
            tickStrikes();
            tickWard();
            tickVortex();
            tickAura();

            // Umbrael's void pierces the Abyssal Shroud (and similar heavy evasion) - no total guaranteed immunity.
            if (this.tickCount % 10 == 0) {
                // Every 10 ticks, players within 28 blocks lose matching effects. The message goes
                // out only on ticks that are also multiples of 40, at most every fourth sweep, and
                // only to a player who actually lost an effect.
                for (Player p : this.level().getEntitiesOfClass(Player.class, this.getBoundingBox().inflate(28.0D))) {
                    if (pierceShroud(p) && this.tickCount % 40 == 0) {
                        p.displayClientMessage(Component.literal("\u00a75Umbrael's void unravels your shroud \u2014 nothing shields you here."), true);
                    }
                }
            }

            // Ambient dust every 3 ticks. Soul flames mark the Eclipse and enchant glyphs mark the
            // ward, each every 2 ticks.
            if (this.level() instanceof ServerLevel s) {
                if (this.tickCount % 3 == 0) {
                    s.sendParticles(DUSK, this.getX(), this.getY() + 3.2, this.getZ(), 1, 1.4, 0.7, 1.4, 0.0);
                    s.sendParticles(ParticleTypes.SCULK_SOUL, this.getX(), this.getY() + 2.2, this.getZ(), 1, 1.2, 1.2, 1.2, 0.0);
                }
                if (this.shielded && this.tickCount % 2 == 0) {
                    s.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, this.getX(), this.getY() + 2.0, this.getZ(), 4, 1.3, 1.5, 1.3, 0.0);
                }
                if (warded() && this.tickCount % 2 == 0) {
                    s.sendParticles(ParticleTypes.ENCHANT, this.getX(), this.getY() + 2.0, this.getZ(), 6, 1.3, 1.6, 1.3, 0.4);
                }
            }
        }
    }

    // ===================== WARD / VORTEX / AURA =====================

    /** NULL WARD - periodically turns on a powerful magic ward. */
    private void tickWard() {
        // An active ward only counts down its duration; the cooldown stays frozen until the ward
        // ends.
        if (this.wardTicks > 0) {
            this.wardTicks--;
            return;
        }
        
        // The cooldown runs only from phase 2 on, outside spawn and transitions, with the Eclipse
        // down and a target set. When any of these fail it pauses rather than resets.
        if (this.phase >= 2 && !this.casting() && !this.shielded && this.getTarget() != null) {
            if (this.wardCd > 0) {
                this.wardCd--;
                return;
            }
            // The ward lasts 50 ticks. The next cooldown shrinks by 20 per phase, from 160 in
            // phase 2 to the floor of 80 in phase 6.
            this.wardTicks = 50;
            this.wardCd = Math.max(80, 200 - this.phase * 20);
            this.playSound(SoundEvents.BEACON_ACTIVATE, 2.0f, 0.5f);
            announce("\u00a75\u00a7lUmbrael raises a Null Ward \u2014 your spells will not bite.");
        }
    }

    /** GRAVITY WELL - pulls targets inward then bursts. */
    private void tickVortex() {
        // For 45 ticks, each living non-boss, non-vex within 16 blocks is pulled 0.28 blocks per
        // tick horizontally toward the boss, with a slight lift, unless it is already within 2
        // blocks. hurtMarked makes the server send the new velocity to players.
        if (this.vortexTicks > 0) {
            this.vortexTicks--;
            if (this.level() instanceof ServerLevel s) {
                for (LivingEntity e : nearbyEnemies(16.0D)) {
                    Vec3 pull = new Vec3(this.getX() - e.getX(), 0, this.getZ() - e.getZ());
                    if (pull.length() > 2.0) {
                        pull = pull.normalize().scale(0.28D);
                        e.setDeltaMovement(e.getDeltaMovement().add(pull.x, 0.02D, pull.z));
                        e.hurtMarked = true;
                    }
                    // Slowness II for 30 ticks is reapplied every 10 ticks, so it stays on for the
                    // whole pull.
                    if (this.tickCount % 10 == 0) e.addEffect(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.MOVEMENT_SLOWDOWN, 30, 1));
                }
                s.sendParticles(ParticleTypes.SCULK_SOUL, this.getX(), this.getY() - 0.5, this.getZ(), 8, 6.0, 1.5, 6.0, 0.02);
                s.sendParticles(ParticleTypes.REVERSE_PORTAL, this.getX(), this.getY() + 1.0, this.getZ(), 6, 5.0, 1.5, 5.0, 0.05);
            }
            // The burst fires once, on the tick the counter reaches zero. Everything within 6
            // blocks takes 11 damage, or 15 from phase 5, which voidHit raises by 1.25 to 18.75,
            // plus Wither II for 100 ticks.
            if (this.vortexTicks == 0) {
                for (LivingEntity e : nearbyEnemies(6.0D)) {
                    voidHit(e, this.phase >= 5 ? 15f : 11f);
                    e.addEffect(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.WITHER, 100, 1));
                }
                if (this.level() instanceof ServerLevel s) {
                    s.sendParticles(ParticleTypes.SONIC_BOOM, this.getX(), this.getY() + 1.0, this.getZ(), 1, 0, 0, 0, 0);
                    s.sendParticles(DUSK, this.getX(), this.getY() + 1.0, this.getZ(), 80, 3.0, 1.5, 3.0, 0.20);
                }
                this.playSound(SoundEvents.WARDEN_SONIC_BOOM, 3.0f, 0.7f);
            }
        }
    }

    /** Late-phase aura - passive withering and darkness around Umbrael. */
    private void tickAura() {
        if (this.phase >= 4 && !this.casting() && this.level() instanceof ServerLevel s) {
            if (this.tickCount % 30 == 0) {
                for (LivingEntity e : nearbyEnemies(6.0D)) {
                    e.addEffect(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.WITHER, 60, 0));
                    e.addEffect(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.DARKNESS, 60, 0));
                }
                s.sendParticles(ParticleTypes.SMOKE, this.getX(), this.getY() + 1.0, this.getZ(), 18, 5.0, 0.4, 5.0, 0.02);
            }
        }
    }

    // ===================== FLIGHT =====================
    private void tickFlight() {
        // Navigation is stopped every tick because movement comes from setting velocity directly,
        // not from pathfinding.
        this.setNoGravity(true);
        this.getNavigation().stop();
        if (!this.diving) {
            LivingEntity t = this.getTarget();
            if (t != null) {
                // circle the target from above
                double ang = this.tickCount * 0.04;
                double r = 7.0;
                // ang advances 0.04 radians per tick, so one lap of the 7-block circle takes about
                // 157 ticks. The goal point sits 7 blocks above the target.
                Vec3 desired = new Vec3(t.getX() + Math.cos(ang) * r, t.getY() + 7.0, t.getZ() + Math.sin(ang) * r);
                Vec3 to = desired.subtract(this.position());
                // The step is 12% of the remaining distance, capped at 0.5, and zero within 0.1
                // blocks so a near-zero vector is never normalized. Blending 70% of the old
                // velocity with 30% of the step eases the motion; at 10 blocks away the step is
                // 0.5, adding 0.15 per tick.
                Vec3 step = to.length() > 0.1 ? to.normalize().scale(Math.min(0.5, to.length() * 0.12)) : Vec3.ZERO;
                this.setDeltaMovement(this.getDeltaMovement().scale(0.7).add(step.scale(0.3)));
                this.getLookControl().setLookAt(t, 30.0F, 30.0F);
            } else {
                // With no target, the boss drifts to a stop while bobbing on a small sine wave.
                this.setDeltaMovement(this.getDeltaMovement().scale(0.85).add(0.0, Math.sin(this.tickCount * 0.1) * 0.02, 0.0));
            }
            // hasImpulse flags the velocity change so it is sent to clients.
            this.hasImpulse = true;
        }
    }

    // ===================== THRESHOLD PHASES =====================
    private void updatePhases() {
        // During a roar only the countdown runs and no threshold is checked. A large hit that
        // crosses two thresholds therefore advances one phase, and the next one 45 ticks later.
        if (this.phaseTransitionTicks > 0) {
            this.phaseTransitionTicks--;
            if (this.level() instanceof ServerLevel s) {
                s.sendParticles(ParticleTypes.SCULK_SOUL, this.getX(), this.getY() + 2.0, this.getZ(), 16, 1.2, 1.4, 1.2, 0.05);
            }
            return;
        }
        float pct = this.getHealth() / this.getMaxHealth();
        // Example at base health: 3600 / 4400 ≈ 0.818 is at or below STAGE_AT[0] = 0.84, so phase
        // 1 becomes phase 2.
        if (this.phase < MAX_STAGE && pct <= STAGE_AT[this.phase - 1]) {
            startTransition(this.phase + 1);
        }
    }

    private void startTransition(int newPhase) {
        this.phase = newPhase;
        this.phaseTransitionTicks = 45;
        // This clears all of the boss's own effects, including tier Strength. Tier Strength is
        // then added back, and phases 5 and up add phase Strength.
        this.removeAllEffects();
        if (this.tier > 0) this.addEffect(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.DAMAGE_BOOST, Integer.MAX_VALUE, this.tier - 1, false, false));
        triggerAnim("attack", "roar");
        this.playSound(SoundEvents.WARDEN_ROAR, 4.0f, 0.8f);
        // The colour comes from barColor. If an Eclipse is raised further down, raiseEclipse then
        // overrides it with blue.
        this.bossEvent.setColor(barColor());
        // each new phase brings the next ward closer
        this.wardCd = Math.min(this.wardCd, 30);

        // Shockwave on every transition: everything within 11 blocks takes 12 void damage, gets
        // Weakness for 100 ticks, and is knocked 1.1 outward with a 0.55 lift.
        for (LivingEntity e : nearbyEnemies(11.0D)) {
            voidHit(e, 12f);
            e.addEffect(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.WEAKNESS, 100, 0));
            Vec3 push = e.position().subtract(this.position()).normalize().scale(1.1);
            e.setDeltaMovement(push.x, 0.55, push.z);
            e.hurtMarked = true;
        }
        // The Eclipse comes at phases 3 and 5, and shieldUses keeps the total to two.
        if ((newPhase == 3 || newPhase == 5) && this.shieldUses < 2) {
            raiseEclipse();
        }
        if (newPhase >= 5) {
            this.addEffect(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.MOVEMENT_SPEED, 999999, newPhase >= 6 ? 1 : 0, false, false));
            this.addEffect(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.DAMAGE_BOOST, 999999, newPhase >= 6 ? 1 : 0, false, false));
        }
        announce(stageAnnounce(newPhase));
        if (this.level() instanceof ServerLevel s) {
            s.sendParticles(ParticleTypes.FLASH, this.getX(), this.getY() + 2.0, this.getZ(), 1, 0, 0, 0, 0);
        }
    }

    /**
     * Maps a phase to its chat line; the § codes set colour and bold.
     */
    private String stageAnnounce(int p) {
        return switch (p) {
            case 2 -> "\u00a75\u00a7lThe dusk thickens \u2014 Umbrael, the Duskbringer.";
            case 3 -> "\u00a75\u00a7lUmbrael, the Spellbane, raises the Eclipse!";
            case 4 -> "\u00a75\u00a7lUmbrael, the Voidcaller \u2014 the sky rains ruin.";
            case 5 -> "\u00a74\u00a7lUmbrael, the Doomwing. The Eclipse rises anew!";
            case 6 -> "\u00a74\u00a7lNIGHTFALLEN. There is no dawn for you.";
            default -> "\u00a75Umbrael shifts.";
        };
    }

    // ===================== THE ECLIPSE SHIELD =====================
    private void raiseEclipse() {
        this.shielded = true;
        this.shieldUses++;
        // The list is cleared before summoning so tickShield sees only this Eclipse's wisps.
        this.wisps.clear();
        LivingEntity t = this.getTarget();
        // The count is 4 + phase / 2 with integer division: 5 wisps at phase 3 and 6 at phase 5.
        // With no target the boss itself is passed, and summonWisps then leaves the wisps' targets
        // unset.
        summonWisps(t != null ? t : this, 4 + this.phase / 2);
        // A blue bar with a darkened sky and fog marks the Eclipse until breakShield reverses all
        // three.
        this.bossEvent.setColor(BossEvent.BossBarColor.BLUE);
        this.bossEvent.setDarkenScreen(true);
        this.bossEvent.setCreateWorldFog(true);
        this.playSound(SoundEvents.WITHER_SPAWN, 3.0f, 1.2f);
        announce("\u00a75\u00a7lThe Eclipse rises \u2014 slay her dusk-wisps to break it!");
    }

    private void tickShield() {
        // Drops wisps that died, despawned or were discarded. The Eclipse breaks on the first tick
        // the list is empty, including when summoning produced no wisps at all.
        this.wisps.removeIf(w -> w == null || !w.isAlive() || w.isRemoved());
        if (this.wisps.isEmpty()) {
            breakShield();
            return;
        }
        // Every 20 ticks, idle wisps are pointed at the boss's current target; wisps that already
        // have a target keep it.
        if (this.tickCount % 20 != 0) return;
        LivingEntity t = this.getTarget();
        if (t != null) {
            for (Vex w : this.wisps) {
                if (w.getTarget() == null) w.setTarget(t);
            }
        }
    }

    private void breakShield() {
        this.shielded = false;
        // barColor now returns a phase colour because shielded was cleared first.
        this.bossEvent.setColor(barColor());
        this.bossEvent.setDarkenScreen(false);
        this.bossEvent.setCreateWorldFog(false);
        this.playSound(SoundEvents.GLASS_BREAK, 3.0f, 0.6f);
        announce("\u00a7d\u00a7lThe Eclipse shatters!");
        if (this.level() instanceof ServerLevel s) {
            s.sendParticles(ParticleTypes.FLASH, this.getX(), this.getY() + 2.0, this.getZ(), 2, 0, 0, 0, 0);
            s.sendParticles(DUSK, this.getX(), this.getY() + 2.0, this.getZ(), 90, 1.6, 1.6, 1.6, 0.25);
        }
    }

    private void summonWisps(LivingEntity target, int count) {
        // Wisps are vanilla vexes placed within 3 blocks on each horizontal axis and one block up,
        // and made to glow so they are easy to find. A null from create skips that slot, so fewer
        // wisps than requested can appear.
        if (!(this.level() instanceof ServerLevel sl)) return;
        for (int i = 0; i < count; i++) {
            Vex wisp = EntityType.VEX.create(sl);
            if (wisp == null) continue;
            double ox = this.getX() + (this.random.nextDouble() - 0.5) * 6;
            double oz = this.getZ() + (this.random.nextDouble() - 0.5) * 6;
            wisp.moveTo(ox, this.getY() + 1, oz, this.random.nextFloat() * 360, 0);
            // finalizeSpawn runs the normal spawn setup before addFreshEntity puts the wisp into
            // the world.
            wisp.finalizeSpawn(sl, sl.getCurrentDifficultyAt(wisp.blockPosition()), MobSpawnType.MOB_SUMMONED, null);
            wisp.addEffect(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.GLOWING, 999999, 0, false, false));
            if (target != null && target != this) wisp.setTarget(target);
            sl.addFreshEntity(wisp);
            this.wisps.add(wisp);
            sl.sendParticles(ParticleTypes.SCULK_SOUL, ox, this.getY() + 1, oz, 12, 0.3, 0.6, 0.3, 0.05);
        }
        this.playSound(SoundEvents.EVOKER_PREPARE_SUMMON, 2.5f, 0.8f);
    }

    // ===================== SHARED HELPERS =====================
    private List<LivingEntity> nearbyEnemies(double r) {
        // Returns every living entity in the inflated box except the boss itself, any other
        // Umbrael and any vex, so wisps never take the boss's area damage. Other mobs are
        // included, not only players, and the box is square rather than round.
        return this.level().getEntitiesOfClass(LivingEntity.class, this.getBoundingBox().inflate(r),
                e -> e != this && e.isAlive() && !(e instanceof UmbraelEntity) && !(e instanceof Vex));
    }

    private void voidHit(LivingEntity t, float dmg) {
        // Strips evasion effects, then clears invulnerableTime so rapid hits are not absorbed by
        // the usual post-damage immunity window. Damage is magic and multiplied by 1.25 from phase
        // 5, so a 12 hit becomes 15.
        pierceShroud(t);
        t.invulnerableTime = 0;
        t.hurt(this.damageSources().magic(), dmg * (this.phase >= 5 ? 1.25f : 1.0f));
    }

    /** Strips shroud / evasion-type immunity effects from the target. */
    private boolean pierceShroud(LivingEntity t) {
        // Effects match by substring of their registry path, so an effect from any namespace
        // containing one of the four words counts. Matches are collected first and removed after
        // the loop, because removing while iterating the live effect collection would throw.
        List<net.minecraft.core.Holder<net.minecraft.world.effect.MobEffect>> remove = null;
        for (var inst : t.getActiveEffects()) {
            String path = inst.getEffect().unwrapKey().map(k -> k.location().getPath()).orElse("");
            if (path.contains("abyssal_shroud") || path.contains("heartstop")
                    || path.contains("ascension") || path.contains("evasion")) {
                if (remove == null) remove = new ArrayList<>();
                remove.add(inst.getEffect());
            }
        }
        // Returns whether anything was removed; aiStep uses this to decide whom to message.
        if (remove == null) return false;
        for (var h : remove) t.removeEffect(h);
        t.invulnerableTime = 0;
        if (this.level() instanceof ServerLevel s) {
            s.sendParticles(ParticleTypes.SQUID_INK, t.getX(), t.getY() + 1, t.getZ(), 12, 0.4, 0.6, 0.4, 0.02);
        }
        return true;
    }

    /** ANTI-MAGE: counters spell damage, heals on hit, stronger when Warded. */
    private float antiMage(DamageSource source, float amount) {
        // Damage counts as spell-like if its type id contains one of three substrings or carries
        // the witch-resistant or projectile tag, so arrows and other projectiles are reduced too.
        String id = source.typeHolder().unwrapKey().map(k -> k.location().toString()).orElse("");
        boolean spellish = id.contains("irons_spellbooks") || id.contains("spell") || id.contains("magic")
                || source.is(net.minecraft.tags.DamageTypeTags.WITCH_RESISTANT_TO)
                || source.is(net.minecraft.tags.DamageTypeTags.IS_PROJECTILE);
        if (!spellish) return amount;

        // The reduction is 50% in phase 1 plus 5% per later phase, capped at 72% (phase 6 would
        // reach 75%), or 95% while warded.
        float reduce = warded() ? 0.95f : Math.min(0.72f, 0.50f + (this.phase - 1) * 0.05f);
        // The heal uses the amount before reduction, up to 45. Example in phase 3, unwarded: a
        // 100-point spell heals 25 and passes on 40, which hurt then caps to 32.
        this.heal(Math.min(amount * 0.25f, 45f)); 
        if (this.level() instanceof ServerLevel s) {
            s.sendParticles(ParticleTypes.ENCHANTED_HIT, this.getX(), this.getY() + 2.0, this.getZ(), 12, 0.9, 1.1, 0.9, 0.1);
            s.sendParticles(ParticleTypes.SCULK_SOUL, this.getX(), this.getY() + 2.2, this.getZ(), 4, 0.6, 0.8, 0.6, 0.02);
        }
        return amount * (1.0f - reduce);
    }

    /**
     * Damage types tagged to bypass invulnerability skip every rule below, including the cap and
     * the second life. Client-side calls defer to vanilla, since the immunity rules run on the
     * server.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            return super.hurt(source, amount);
        }
        if (this.level().isClientSide) return super.hurt(source, amount);
        // Spawn immunity is silent, while transition and shield immunity show sparks.
        if (this.spawnTicks > 0) return false;
        if (this.phaseTransitionTicks > 0) { spark(); return false; }
        if (this.shielded) {
            spark();
            // The block sound plays only on ticks divisible by 8, so a burst of hits does not spam
            // it.
            if (this.tickCount % 8 == 0) this.playSound(SoundEvents.SHIELD_BLOCK, 1f, 1f);
            return false;
        }
        
        amount = antiMage(source, amount);
        // The cap applies after spell reduction, so no single hit deals more than 32.
        amount = Math.min(amount, 32f); 
        
        // The rescue happens once, on the first hit that would kill. Health is set to 40% of max
        // (1760 at tier 0) and the hit itself is cancelled; for example, at 20 health a capped 32
        // hit triggers it.
        if (!this.usedSecondLife && amount >= this.getHealth()) {
            this.usedSecondLife = true;
            this.setHealth(this.getMaxHealth() * 0.40f);
            secondLife();
            return false;
        }
        return super.hurt(source, amount);
    }

    private void spark() {
        if (this.level() instanceof ServerLevel s) {
            s.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, this.getX(), this.getY() + 2, this.getZ(), 8, 0.8, 1.0, 0.8, 0.1);
        }
    }

    /** SECOND LIFE - Nightfallen. */
    private void secondLife() {
        // Jumps straight to phase 6 from any phase and starts a 45-tick roar. Unlike
        // startTransition it keeps existing effects, adds Speed II and Strength II, and starts a
        // 60-tick ward at once.
        this.phase = MAX_STAGE;
        this.phaseTransitionTicks = 45;
        this.bossEvent.setColor(BossEvent.BossBarColor.RED);
        triggerAnim("attack", "roar");
        this.playSound(SoundEvents.ENDER_DRAGON_GROWL, 4.0f, 0.8f);
        this.addEffect(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.MOVEMENT_SPEED, 999999, 1, false, false));
        this.addEffect(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.DAMAGE_BOOST, 999999, 1, false, false));
        this.wardTicks = 60;

        announce("\u00a74\u00a7lTHE DARK DOES NOT DIE. I RISE \u2014 NIGHTFALLEN!");
        // Three heavy strikes land within 4 blocks of the target on each axis after the usual
        // delay; phase is already MAX_STAGE, so each deals 16.
        for (LivingEntity e : nearbyEnemies(14.0D)) {
            voidHit(e, 12f);
            e.addEffect(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.WITHER, 100, 1));
            e.addEffect(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.MOVEMENT_SLOWDOWN, 100, 1));
        }
        LivingEntity t = this.getTarget();
        if (t != null) {
            for (int i = 0; i < 3; i++) {
                queueStrike(t.getX() + (this.random.nextDouble() - 0.5) * 8,
                        t.getY(),
                        t.getZ() + (this.random.nextDouble() - 0.5) * 8, true);
            }
        }
        if (this.level() instanceof ServerLevel s) {
            s.sendParticles(ParticleTypes.FLASH, this.getX(), this.getY() + 2, this.getZ(), 2, 0, 0, 0, 0);
            s.sendParticles(DUSK, this.getX(), this.getY() + 2, this.getZ(), 140, 2.0, 2.0, 2.0, 0.25);
        }
    }

    // ===================== STRIKES =====================
    private record Strike(double x, double y, double z, int[] timer, boolean heavy, double radius, float damage) {}

    /**
     * Strike's timer is a one-element array so the countdown can change inside the otherwise
     * immutable record. By default, heavy strikes wait 22 ticks and deal 12, or 16 from phase 4;
     * light ones wait 16 ticks and deal 9; both use radius 2.
     */
    private void queueStrike(double x, double y, double z, boolean heavy) {
        float dmg = heavy ? (this.phase >= 4 ? 16f : 12f) : 9f;
        this.strikes.add(new Strike(x, y, z, new int[]{heavy ? 22 : 16}, heavy, 2.0D, dmg));
    }

    /**
     * Variant with full control over delay, radius and damage, used by meteors and doom bolts.
     */
    private void queueStrike(double x, double y, double z, boolean heavy, int timer, double radius, float damage) {
        this.strikes.add(new Strike(x, y, z, new int[]{timer}, heavy, radius, damage));
    }

    private void tickStrikes() {
        // Returns early when nothing is queued or when not on the server, since particles and hits
        // need a ServerLevel.
        if (this.strikes.isEmpty() || !(this.level() instanceof ServerLevel sl)) return;
        // removeIf both ticks and prunes. The predicate decrements each timer, shows a warning
        // marker while the timer is positive, and returns true only after detonating.
        this.strikes.removeIf(st -> {
            st.timer()[0]--;
            if (st.timer()[0] > 0) {
                sl.sendParticles(st.heavy() ? ParticleTypes.SCULK_SOUL : ParticleTypes.SMOKE,
                        st.x(), st.y() + 0.2, st.z(), 4, 0.3, 1.6, 0.3, 0.02);
                return false;
            }
            if (st.heavy()) {
                sl.sendParticles(ParticleTypes.SCULK_SOUL, st.x(), st.y() + 1, st.z(), 40, 0.4, 2.2, 0.4, 0.06);
                sl.sendParticles(ParticleTypes.SQUID_INK, st.x(), st.y() + 1, st.z(), 12, 0.6, 1.6, 0.6, 0.02);
                sl.sendParticles(ParticleTypes.FLASH, st.x(), st.y() + 1, st.z(), 1, 0, 0, 0, 0);
                sl.playSound(null, st.x(), st.y(), st.z(), SoundEvents.SCULK_SHRIEKER_SHRIEK, SoundSource.HOSTILE, 1.5f, 0.7f);
            } else {
                sl.sendParticles(DUSK, st.x(), st.y() + 1, st.z(), 24, 0.4, 1.2, 0.4, 0.05);
                sl.playSound(null, st.x(), st.y(), st.z(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.HOSTILE, 1.0f, 0.5f);
            }
            double r = st.radius();
            // The hit box is a square 2r wide, from 1 below to 4 above the strike point, so
            // targets more than 4 blocks up escape it. Damage goes through voidHit, so the phase 5
            // multiplier applies at detonation time.
            AABB box = new AABB(st.x() - r, st.y() - 1, st.z() - r, st.x() + r, st.y() + 4, st.z() + r);
            for (LivingEntity le : sl.getEntitiesOfClass(LivingEntity.class, box,
                    e -> e != this && e.isAlive() && !(e instanceof UmbraelEntity) && !(e instanceof Vex))) {
                voidHit(le, st.damage());
                if (st.heavy()) {
                    le.addEffect(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.WITHER, 80, 0));
                }
            }
            return true;
        });
    }

    // ===================== BAR / TITLE / EVENTS =====================
    private BossEvent.BossBarColor barColor() {
        // The shield colour wins over the phase colour. Tier colours are not considered here, so a
        // phase change replaces the pink or red a tiered boss started with.
        if (this.shielded) return BossEvent.BossBarColor.BLUE;
        if (this.phase >= 6) return BossEvent.BossBarColor.RED;
        if (this.phase >= 4) return BossEvent.BossBarColor.PINK;
        return BossEvent.BossBarColor.PURPLE;
    }

    /**
     * Bar visibility follows entity tracking: a player sees the bar while the boss is tracked for
     * them and loses it when tracking stops.
     */
    @Override
    public void startSeenByPlayer(ServerPlayer player) { super.startSeenByPlayer(player); bossEvent.addPlayer(player); }
    @Override
    public void stopSeenByPlayer(ServerPlayer player) { super.stopSeenByPlayer(player); bossEvent.removePlayer(player); }
    @Override
    public boolean removeWhenFarAway(double d) { return false; }

    @Override
    public void die(DamageSource source) {
        // Drops and cleanup run only on the server. Living wisps are discarded so no vexes outlive
        // the boss.
        super.die(source);
        if (this.level() instanceof ServerLevel s) {
            net.zenvoza.brokentrees.dungeon.DungeonManager.completeDungeonBossDefeat(s, this.getX(), this.getY(), this.getZ());
            for (Vex w : this.wisps) if (w != null && w.isAlive()) w.discard();
            
            // Base drops are a heart at 50% and two plates. Tier 1 adds a corrupted heart, 7
            // plates, a guaranteed heart and 2 shards; tier 2 raises that to 10 plates and 3
            // shards and adds an ascendant heart.
            if (this.random.nextFloat() < 0.50f) this.spawnAtLocation(net.zenvoza.brokentrees.item.ModItems.UMBRAL_HEART.get());
            this.spawnAtLocation(net.zenvoza.brokentrees.item.ModItems.UMBRAL_PLATE.get());
            this.spawnAtLocation(net.zenvoza.brokentrees.item.ModItems.UMBRAL_PLATE.get());

            if (this.tier >= 1) {
                this.spawnAtLocation(net.zenvoza.brokentrees.item.ModItems.CORRUPTED_UMBRAL_HEART.get());
                for (int i = 0; i < 4 + this.tier * 3; i++) this.spawnAtLocation(net.zenvoza.brokentrees.item.ModItems.UMBRAL_PLATE.get());
                this.spawnAtLocation(net.zenvoza.brokentrees.item.ModItems.UMBRAL_HEART.get());
                for (int i = 0; i < 1 + this.tier; i++) this.spawnAtLocation(net.zenvoza.brokentrees.item.ModItems.VOID_SHARD.get());
            }
            if (this.tier >= 2) {
                this.spawnAtLocation(net.zenvoza.brokentrees.item.ModItems.ASCENDANT_UMBRAL_HEART.get());
            }

            s.sendParticles(ParticleTypes.FLASH, this.getX(), this.getY() + 2, this.getZ(), 3, 0, 0, 0, 0);
            s.sendParticles(DUSK, this.getX(), this.getY() + 2, this.getZ(), 160, 2.0, 2.0, 2.0, 0.20);
            announce("\u00a75The Dark Seraph falls. Her shadow lingers in the wreckage.");
        }
    }

    /**
     * Builds titles such as "Corrupted Umbrael, the Spellbane  - Stage 3/6 - WARDED", with a bold
     * coloured name and a grey tail, or a wisp count while shielded.
     */
    private Component barTitle() {
        String name; ChatFormatting c;
        if (this.shielded) { name = "Umbrael \u2014 Eclipse Shielded"; c = ChatFormatting.DARK_PURPLE; }
        else {
            switch (this.phase) {
                case 2 -> { name = "Umbrael, the Duskbringer"; c = ChatFormatting.LIGHT_PURPLE; }
                case 3 -> { name = "Umbrael, the Spellbane"; c = ChatFormatting.LIGHT_PURPLE; }
                case 4 -> { name = "Umbrael, the Voidcaller"; c = ChatFormatting.LIGHT_PURPLE; }
                case 5 -> { name = "Umbrael, the Doomwing"; c = ChatFormatting.RED; }
                case 6 -> { name = "Umbrael, Nightfallen"; c = ChatFormatting.RED; }
                default -> { name = "Umbrael, the Dark Seraph"; c = ChatFormatting.DARK_PURPLE; }
            }
        }
        
        Component tail = this.shielded
                ? Component.literal("  - Wisps: " + this.wisps.size()).withStyle(ChatFormatting.GRAY)
                : Component.literal("  - Stage " + this.phase + "/" + MAX_STAGE + (this.warded() ? " - WARDED" : "")).withStyle(ChatFormatting.GRAY);

        String tierPrefix = this.tier >= 2 ? "Ascended " : (this.tier == 1 ? "Corrupted " : "");
        return Component.literal(tierPrefix + name).withStyle(c, ChatFormatting.BOLD).append(tail);
    }

    private void announce(String raw) {
        Component msg = Component.literal(raw);
        // Sends to players within 48 blocks of the bounding box; false puts the message in chat
        // rather than the action bar.
        for (Player p : this.level().getEntitiesOfClass(Player.class, this.getBoundingBox().inflate(48.0D))) {
            p.displayClientMessage(msg, false);
        }
    }

    @Override protected SoundEvent getAmbientSound() { return SoundEvents.WARDEN_AMBIENT; }
    @Override protected SoundEvent getHurtSound(DamageSource s) { return SoundEvents.ANVIL_LAND; }
    @Override protected SoundEvent getDeathSound() { return SoundEvents.WARDEN_DEATH; }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The movement controller blends over 4 ticks and chooses death, fly or idle on each
        // evaluation.
        controllers.add(new AnimationController<>(this, "move", 4, state -> {
            if (isDeadOrDying()) return state.setAndContinue(DEATH);
            return state.isMoving() ? state.setAndContinue(FLY) : state.setAndContinue(IDLE);
        }));
        // The attack controller has no default clip. It plays only animations triggered by name,
        // and those names must match the ones registered here.
        controllers.add(new AnimationController<>(this, "attack", 0, state -> PlayState.STOP)
                .triggerableAnim("spawn", SPAWN)
                .triggerableAnim("roar", ROAR)
                .triggerableAnim("attack_thrust", THRUST)
                .triggerableAnim("attack_sweep", SWEEP)
                .triggerableAnim("dive", DIVE)
                .triggerableAnim("beam", BEAM));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return this.cache; }

    // ===================== ATTACK GOALS =====================

    /** VOID SMITE */
    class VoidSmiteGoal extends Goal {
        /**
         * In every goal the cooldown counts down once per canUse call, and only after the earlier
         * checks pass, so it pauses during casting, the Eclipse or a too-low phase.
         */
        private int cd = 70;
        public boolean canUse() {
            if (casting() || shielded) return false;
            if (cd > 0) { cd--; return false; }
            LivingEntity t = getTarget();
            // 36-block reach. The heavy strike lands where the target stands now, so a target that
            // moves during the 22-tick delay avoids it.
            return t != null && t.isAlive() && distanceTo(t) < 36.0D;
        }
        public boolean canContinueToUse() { return false; }
        public void start() {
            LivingEntity t = getTarget();
            if (t != null) {
                queueStrike(t.getX(), t.getY(), t.getZ(), true);
                if (phase >= 4) {
                    queueStrike(t.getX() + (random.nextDouble() - 0.5) * 6,
                            t.getY(), t.getZ() + (random.nextDouble() - 0.5) * 6, true);
                }
            }
            playSound(SoundEvents.EVOKER_PREPARE_ATTACK, 2.0f, 0.7f);
            // The cooldown is 110, or 60 from phase 5.
            cd = phase >= 5 ? 60 : 110;
        }
    }

    /** FEATHER VOLLEY */
    class FeatherVolleyGoal extends Goal {
        private int cd = 90;
        public boolean canUse() {
            if (casting() || shielded) return false;
            if (cd > 0) { cd--; return false; }
            LivingEntity t = getTarget();
            return t != null && t.isAlive() && distanceTo(t) < 34.0D;
        }
        public boolean canContinueToUse() { return false; }
        public void start() {
            triggerAnim("attack", "attack_sweep");
            playSound(SoundEvents.EVOKER_CAST_SPELL, 2.0f, 0.7f);
            // Every player within 30 blocks, not just the target, gets 4 light strikes (6 from
            // phase 4) scattered up to 4 blocks around them.
            for (Player p : level().getEntitiesOfClass(Player.class, getBoundingBox().inflate(30.0D))) {
                int count = phase >= 4 ? 6 : 4;
                for (int i = 0; i < count; i++) {
                    double a = random.nextDouble() * Math.PI * 2;
                    double r = random.nextDouble() * 4.0D;
                    queueStrike(p.getX() + Math.cos(a) * r, p.getY(), p.getZ() + Math.sin(a) * r, false);
                }
            }
            cd = phase >= 4 ? 120 : 200;
        }
    }

    /** METEOR */
    class MeteorGoal extends Goal {
        /**
         * Phase 4 and up only. Each player within 34 blocks gets 5 heavy meteors (7 in phase 6)
         * within 9 blocks, each with its own 26–37 tick delay, a 3-block radius and 14 or 18
         * damage.
         */
        private int cd = 160;
        public boolean canUse() {
            if (casting() || shielded || phase < 4) return false;
            if (cd > 0) { cd--; return false; }
            LivingEntity t = getTarget();
            return t != null && t.isAlive() && distanceTo(t) < 40.0D;
        }
        public boolean canContinueToUse() { return false; }
        public void start() {
            triggerAnim("attack", "roar");
            playSound(SoundEvents.WITHER_SHOOT, 3.0f, 0.6f);
            for (Player p : level().getEntitiesOfClass(Player.class, getBoundingBox().inflate(34.0D))) {
                int count = phase >= 6 ? 7 : 5;
                for (int i = 0; i < count; i++) {
                    double a = random.nextDouble() * Math.PI * 2;
                    double r = random.nextDouble() * 9.0D;
                    queueStrike(p.getX() + Math.cos(a) * r, p.getY(), p.getZ() + Math.sin(a) * r, true, 26 + random.nextInt(12), 3.0D, phase >= 6 ? 18f : 14f);
                }
            }
            cd = phase >= 6 ? 130 : 190;
        }
    }

    /** VOID BEAM */
    class VoidBeamGoal extends Goal {
        /**
         * windup starts at 40. Ticks above 20 are the charge, ticks 20 down to 0 fire the beam,
         * and -1 means done, which ends canContinueToUse.
         */
        private int cd = 140;
        private int windup = -1;
        public boolean canUse() {
            if (casting() || shielded || phase < 2) return false;
            if (cd > 0) { cd--; return false; }
            LivingEntity t = getTarget();
            return t != null && t.isAlive() && distanceTo(t) < 30.0D;
        }
        public boolean canContinueToUse() { return windup >= 0; }
        public void start() {
            windup = 40;
            triggerAnim("attack", "beam");
            playSound(SoundEvents.WARDEN_SONIC_CHARGE, 3.0f, 0.7f);
        }
        public void tick() {
            LivingEntity t = getTarget();
            if (t != null) getLookControl().setLookAt(t, 30f, 30f);
            if (windup < 0) return;
            if (windup > 20) { windup--; return; }
            
            // The base yaw is recomputed each tick so the sweep tracks the target. The offset
            // moves from -36° at windup 20 to +36° at windup 0, a 72° arc over 21 ticks, and dx
            // and dz form the unit horizontal direction for that yaw.
            double baseYaw = Math.toRadians(yawTo(t));
            double sweep = Math.toRadians(-36.0D + 72.0D * ((20 - windup) / 20.0D));
            double dx = -Math.sin(baseYaw + sweep);
            double dz = Math.cos(baseYaw + sweep);
            
            if (level() instanceof ServerLevel s) {
                for (int d = 1; d <= 16; d++) {
                    double bx = getX() + dx * d, by = getY() + 1.5, bz = getZ() + dz * d;
                    s.sendParticles(DUSK, bx, by, bz, 2, 0.1, 0.1, 0.1, 0);
                    if (d % 4 == 0) s.sendParticles(ParticleTypes.SCULK_SOUL, bx, by, bz, 1, 0.1, 0.1, 0.1, 0);
                }
                // A target is hit when its horizontal direction from the boss lies within about
                // 10° of the beam (cosine above 0.985). Entities closer than 1 block are skipped
                // so the division never uses a near-zero length.
                for (LivingEntity e : nearbyEnemies(17.0D)) {
                    Vec3 to = e.position().subtract(getX(), 0, getZ());
                    double len = to.horizontalDistance();
                    if (len < 1.0D) continue;
                    double dot = (to.x * dx + to.z * dz) / len;
                    if (dot > 0.985D) voidHit(e, phase >= 5 ? 8f : 6f);
                }
            }
            // Post-decrement: the tick on which windup is 0 sets the cooldown and leaves windup at
            // -1, ending the goal.
            if (windup-- <= 0) cd = phase >= 5 ? 130 : 240;
        }
        private float yawTo(LivingEntity t) {
            // Subtracting 90° converts the atan2 angle to Minecraft's yaw convention; with no
            // target, the body rotation is used.
            return t == null ? yBodyRot : (float) (Math.atan2(t.getZ() - getZ(), t.getX() - getX()) * (180.0D / Math.PI)) - 90.0F;
        }
    }

    /** CURSE NOVA */
    class CurseNovaGoal extends Goal {
        private int cd = 200;
        public boolean canUse() {
            // Phase 5 and up only. It starts within 22 blocks of the target but hits everything
            // within 12 blocks of the boss with 6 damage and a stack of debuffs.
            if (casting() || shielded || phase < 5) return false;
            if (cd > 0) { cd--; return false; }
            LivingEntity t = getTarget();
            return t != null && t.isAlive() && distanceTo(t) < 22.0D;
        }
        public boolean canContinueToUse() { return false; }
        public void start() {
            playSound(SoundEvents.EVOKER_PREPARE_SUMMON, 3.0f, 0.5f);
            for (LivingEntity e : nearbyEnemies(12.0D)) {
                voidHit(e, 6f);
                e.addEffect(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.WITHER, 120, 1));
                e.addEffect(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.WEAKNESS, 160, 1));
                e.addEffect(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.DIG_SLOWDOWN, 160, 1));
                e.addEffect(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.DARKNESS, 120, 0));
                e.addEffect(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.MOVEMENT_SLOWDOWN, 120, 1));
            }
            if (level() instanceof ServerLevel s) {
                s.sendParticles(ParticleTypes.SCULK_SOUL, getX(), getY() + 1, getZ(), 60, 4.0, 1.5, 4.0, 0.10);
                s.sendParticles(ParticleTypes.SQUID_INK, getX(), getY() + 1, getZ(), 30, 4.0, 1.5, 4.0, 0.05);
            }
            cd = phase >= 6 ? 150 : 220;
        }
    }

    /** DIVE */
    class DiveGoal extends Goal {
        /**
         * State 1 is the dash and state 2 the climb out, with timer bounding each stage. The MOVE
         * and LOOK flags keep other goals that use those controls from running during the dive.
         */
        private int cd = 50;
        private int state = 0;
        private int timer = 0; 
        DiveGoal() { setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK)); }
        public boolean canUse() {
            if (casting() || shielded) return false;
            if (cd > 0) { cd--; return false; }
            LivingEntity t = getTarget();
            return t != null && t.isAlive();
        }
        public boolean canContinueToUse() { return diving; }
        public void start() {
            diving = true; state = 1; timer = 40;
            triggerAnim("attack", "dive");
            playSound(SoundEvents.PHANTOM_SWOOP, 3.0f, 0.6f);
        }
        public void tick() {
            LivingEntity t = getTarget();
            // Losing the target clears diving, which ends the goal through canContinueToUse.
            if (t == null) { diving = false; return; }
            
            if (state == 1) {
                Vec3 to = t.position().add(0, 0.5, 0).subtract(position());
                // Dashes at 1.2 blocks per tick toward a point half a block above the target's
                // feet.
                setDeltaMovement(to.normalize().scale(1.2D));
                hasImpulse = true;
                getLookControl().setLookAt(t, 40f, 40f);
                // Impact happens within 3 blocks (squared distance 9) or when the 40-tick timer
                // runs out, so a missed dive still strikes where the boss is.
                if (position().distanceToSqr(t.position()) < 9.0D || timer-- <= 0) {
                    playSound(SoundEvents.PLAYER_ATTACK_SWEEP, 2.0f, 0.5f);
                    for (LivingEntity e : nearbyEnemies(4.0D)) {
                        pierceShroud(e);
                        // Uses mob-attack damage instead of voidHit, so neither the
                        // invulnerableTime reset nor the phase 5 multiplier applies; the 26 or 32
                        // is set here directly.
                        e.hurt(damageSources().mobAttack(UmbraelEntity.this), phase >= 5 ? 32f : 26f);
                        e.addEffect(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.WITHER, 80, 0));
                        e.addEffect(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.WEAKNESS, 80, 0));
                        Vec3 push = e.position().subtract(position()).normalize().scale(1.3);
                        e.setDeltaMovement(push.x, 0.5, push.z);
                        e.hurtMarked = true;
                    }
                    if (level() instanceof ServerLevel s) {
                        s.sendParticles(DUSK, getX(), getY(), getZ(), 50, 2.0, 0.6, 2.0, 0.10);
                    }
                    state = 2; timer = 20;
                }
            } else {
                // Climb: velocity is damped and lifted by 0.5 for 20 ticks. The goal then finishes
                // with a 90-tick cooldown, or 50 from phase 5.
                setDeltaMovement(getDeltaMovement().scale(0.6).add(0, 0.5, 0));
                hasImpulse = true;
                if (timer-- <= 0) { diving = false; state = 0; cd = (phase >= 5 ? 50 : 90); }
            }
        }
        /**
         * Covers an interruption before the climb finished: if no cooldown was set, 70 is used so
         * the dive does not restart at once.
         */
        public void stop() { diving = false; state = 0; if (cd <= 0) cd = 70; }
    }

    /** DOOMBOLTS */
    class DoomBoltsGoal extends Goal {
        private int cd = 120;
        public boolean canUse() {
            if (casting() || shielded || phase < 2) return false;
            if (cd > 0) { cd--; return false; }
            LivingEntity t = getTarget();
            return t != null && t.isAlive() && distanceTo(t) < 40.0D;
        }
        public boolean canContinueToUse() { return false; }
        public void start() {
            playSound(SoundEvents.EVOKER_CAST_SPELL, 2.0f, 1.4f);
            // 4 bolts, or 6 from phase 5, each a light strike within 0.75 blocks of the target
            // with delays of 8, 14, 20 and so on, so they land as a staggered chain.
            int bolts = phase >= 5 ? 6 : 4;
            for (int i = 0; i < bolts; i++) {
                LivingEntity tt = getTarget();
                if (tt == null) break;
                queueStrike(tt.getX() + (random.nextDouble() - 0.5) * 1.5,
                        tt.getY(),
                        tt.getZ() + (random.nextDouble() - 0.5) * 1.5, false,
                        8 + i * 6, 1.6D, phase >= 5 ? 8f : 6f);
            }
            cd = phase >= 5 ? 110 : 170;
        }
    }

    /** GRAVITY WELL - starts the vortex pull */
    class GravityWellGoal extends Goal {
        private int cd = 220;
        public boolean canUse() {
            // Phase 3 and up only, and never while a well is still running. The pull and burst
            // happen in tickVortex, not here.
            if (casting() || shielded || phase < 3 || vortexTicks > 0) return false;
            if (cd > 0) { cd--; return false; }
            LivingEntity t = getTarget();
            return t != null && t.isAlive() && distanceTo(t) < 24.0D;
        }
        public boolean canContinueToUse() { return false; }
        public void start() {
            // Gives 45 ticks of pull, then the burst.
            vortexTicks = 45;
            playSound(SoundEvents.WARDEN_SONIC_CHARGE, 3.0f, 0.5f);
            announce("\u00a75Umbrael opens a Gravity Well!");
            cd = phase >= 5 ? 180 : 260;
        }
    }
}
