/*
 * Runs a flying boss mob whose server-side aiStep drives the intro countdown, the orbiting flight,
 * the health-based phase changes, a shield made of summoned orbs and a queue of delayed area
 * strikes. Four attack goals decide when to cast, and they share the boss's fields: phase, diving,
 * shielded and the strike list. hurt checks incoming damage against the intro, transition and
 * shield windows, and turns the first lethal hit into a second life. Smite and the feather volley
 * don't hit directly; they push Strike records that tickStrikes counts down, telegraphs and then
 * resolves as magic damage in a box. A ServerBossEvent mirrors health, phase and shield state for
 * each tracking player, and GeckoLib controllers play looped movement clips plus one-shot clips
 * triggered by name.
 */
package net.zenvoza.brokentrees.entity.custom;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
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
import net.zenvoza.brokentrees.item.ModItems;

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
 * The Stormwing Valkyrie, a flying three-phase boss.
 *   P2 (≤66%) raises a HALO of 5 orbs that blocks all damage until the orbs are killed
 *   P3 (≤33%) stronger and faster attacks
 * Second Life: cheats a killing blow once, returns at 40% health as "STORMRISEN"
 * and calls 3 bolts. Drops Void Shards.
 */
public class ValkyrieEntity extends Monster implements GeoEntity {
    /**
     * Looping clips feed the "move" controller, and PLAY_ONCE clips are registered as triggerable
     * on the "attack" controller. DEATH holds its last frame so the body stays posed while dying.
     */
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation FLY = RawAnimation.begin().thenLoop("fly");
    private static final RawAnimation THRUST = RawAnimation.begin().then("attack_thrust", Animation.LoopType.PLAY_ONCE);
    private static final RawAnimation SWEEP = RawAnimation.begin().then("attack_sweep", Animation.LoopType.PLAY_ONCE);
    private static final RawAnimation DIVE = RawAnimation.begin().then("dive", Animation.LoopType.PLAY_ONCE);
    private static final RawAnimation BEAM = RawAnimation.begin().then("beam", Animation.LoopType.PLAY_ONCE);
    private static final RawAnimation ROAR = RawAnimation.begin().then("roar", Animation.LoopType.PLAY_ONCE);
    private static final RawAnimation SPAWN = RawAnimation.begin().then("spawn", Animation.LoopType.PLAY_ONCE);
    private static final RawAnimation DEATH = RawAnimation.begin().then("death", Animation.LoopType.HOLD_ON_LAST_FRAME);
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Dust colour as RGB floats with particle size 1.4, reused for the ambient trail, the beam
     * line and the burst effects.
     */
    private static final DustParticleOptions STORM =
            new DustParticleOptions(new Vector3f(0.72F, 0.9F, 1.0F), 1.4F);

    /**
     * Runs from 1 to 3 and only rises: updatePhases raises it on health thresholds, and secondLife
     * sets it straight to 3.
     */
    private int phase = 1;
    /**
     * Counts down from 45 during a phase change; while it is above zero, hurt refuses damage and
     * casting() keeps the attack goals idle.
     */
    private int phaseTransitionTicks = 0;
    /**
     * Intro countdown of 48 ticks. It is saved, so a reloaded boss resumes the intro, but the
     * spawn clip only fires when the value is exactly 48.
     */
    private int spawnTicks = 48;
    /**
     * Saved, so the lethal-hit save triggers once per boss even across reloads.
     */
    private boolean usedSecondLife = false;
    /**
     * True while halo orbs are alive; hurt then rejects all non-bypass damage and DiveGoal will
     * not start.
     */
    private boolean shielded = false;
    /**
     * Saved guard that lets raiseHalo run only once.
     */
    private boolean shieldUsed = false;
    /**
     * Shared flag: DiveGoal sets it to claim movement, tickFlight yields while it is set, and the
     * goal keeps running only while it stays true.
     */
    private boolean diving = false;
    /**
     * Live references to summoned Vex orbs; tickShield prunes them, the bar title counts them and
     * die discards them.
     */
    private final List<Vex> orbs = new ArrayList<>();

    /** queued delayed strikes: lightning or holy rings at a location. */
    private record Strike(double x, double y, double z, int[] timer, boolean lightning) {}
    /**
     * Each Strike keeps its countdown in a one-element int array because record components are
     * final, so tickStrikes can decrement timer()[0] in place.
     */
    private final List<Strike> strikes = new ArrayList<>();

    /**
     * Notched into ten segments. The colour tracks phase and shield state, and players are added
     * and removed as they start and stop tracking this entity.
     */
    private final ServerBossEvent bossEvent = new ServerBossEvent(
            getDisplayName(), BossEvent.BossBarColor.WHITE, BossEvent.BossBarOverlay.NOTCHED_10);

    /**
     * Marked persistent and gravity-free at creation; aiStep and tickFlight also re-assert no
     * gravity every tick.
     */
    public ValkyrieEntity(EntityType<? extends ValkyrieEntity> type, Level level) {
        super(type, level);
        xpReward = 350;
        setPersistenceRequired();
        setNoGravity(true);
    }

    /**
     * Base monster attributes plus boss stats. Knockback resistance 1.0 cancels knockback
     * entirely, and the follow range of 80 lets targeting reach distant players.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 3200.0D)
                .add(Attributes.ATTACK_DAMAGE, 28.0D)
                .add(Attributes.ATTACK_KNOCKBACK, 1.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.30D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0D)
                .add(Attributes.ARMOR, 16.0D)
                .add(Attributes.ARMOR_TOUGHNESS, 8.0D)
                .add(Attributes.FOLLOW_RANGE, 80.0D);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
    }

    /**
     * Writes the phase and the one-shot flags, so the thresholds, the halo and the second life are
     * not replayed after a reload.
     */
    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("Phase", phase);
        tag.putBoolean("UsedSecondLife", usedSecondLife);
        tag.putBoolean("ShieldUsed", shieldUsed);
        tag.putInt("SpawnTicks", spawnTicks);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Missing keys keep the field defaults (phase 1, 48 intro ticks), and the boolean getters
        // read false when a key is absent.
        if (tag.contains("Phase")) phase = tag.getInt("Phase");
        usedSecondLife = tag.getBoolean("UsedSecondLife");
        shieldUsed = tag.getBoolean("ShieldUsed");
        if (tag.contains("SpawnTicks")) spawnTicks = tag.getInt("SpawnTicks");
        // The bar colour isn't saved, so it is rebuilt from the phase: yellow for 2, red for 3,
        // and the white default for 1.
        if (phase >= 2) bossEvent.setColor(phase >= 3 ? BossEvent.BossBarColor.RED : BossEvent.BossBarColor.YELLOW);
    }

    @Override
    protected void registerGoals() {
        // Lower numbers win when goals contend for the same flags. Of the attack goals only
        // DiveGoal declares flags (MOVE and LOOK), so a dive holds off the look goals at 8 and 9.
        // The flagless beam, volley and smite goals can run alongside the dive and each other.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new JudgmentBeamGoal());
        goalSelector.addGoal(2, new DiveGoal());
        goalSelector.addGoal(3, new FeatherVolleyGoal());
        goalSelector.addGoal(3, new SmiteGoal());
        goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 32.0F));
        goalSelector.addGoal(9, new RandomLookAroundGoal(this));
        // Whoever last damaged the boss becomes the target first. Otherwise the nearest player
        // within follow range is chosen, with line of sight required by the true argument.
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    /**
     * True during the intro or a phase transition; every attack goal checks it first.
     */
    private boolean casting() {
        return spawnTicks > 0 || phaseTransitionTicks > 0;
    }

    @Override
    public void aiStep() {
        super.aiStep();
        setNoGravity(true);
        // Everything below changes server-side state, so clients only run the vanilla step.
        if (level().isClientSide) return;

        // Intro: play the spawn animation and hold still
        if (spawnTicks > 0) {
            // The == 48 test fires the spawn clip only on the first intro tick.
            if (spawnTicks == 48) triggerAnim("attack", "spawn");
            // Navigation is stopped every intro tick so no path is followed while the clip plays.
            getNavigation().stop();
            spawnTicks--;
        } else {
            tickFlight();
        }

        // Progress is refreshed every tick, while the title is rebuilt only every 20 ticks.
        bossEvent.setProgress(getHealth() / getMaxHealth());
        if (tickCount % 20 == 0) bossEvent.setName(barTitle());

        // Order matters here. A phase change can raise the halo, so tickShield on the same tick
        // already sees the new orbs, and strikes resolve last.
        updatePhases();
        if (shielded) tickShield();
        tickStrikes();

        // ambient storm trail
        if (level() instanceof ServerLevel s) {
            // A trail puff goes out every third tick, and extra sparks every other tick while
            // shielded. sendParticles broadcasts them to nearby clients.
            if (tickCount % 3 == 0) {
                s.sendParticles(STORM, getX(), getY() + 3.2, getZ(), 1, 1.4, 0.6, 1.4, 0);
                s.sendParticles(ParticleTypes.END_ROD, getX(), getY() + 2.0, getZ(), 1, 1.2, 1.2, 1.2, 0);
            }
            if (shielded && tickCount % 2 == 0) {
                s.sendParticles(ParticleTypes.ELECTRIC_SPARK, getX(), getY() + 2.0, getZ(), 4, 1.2, 1.4, 1.2, 0);
            }
        }
    }

    // ----- flight: orbit circling target 7 above -----

    private void tickFlight() {
        // Orbits at radius 7 and height 7 above the target. The angle advances 0.04 rad per tick,
        // so a full lap takes about 157 ticks (2π/0.04).
        setNoGravity(true);
        // Stops pathfinding so that only the velocity set here moves the boss.
        getNavigation().stop();
        if (diving) return; // dive goal owns movement
        LivingEntity t = getTarget();
        if (t != null) {
            double ang = tickCount * 0.04D;
            double r = 7.0D;
            Vec3 desired = new Vec3(t.getX() + Math.cos(ang) * r, t.getY() + 7.0D, t.getZ() + Math.sin(ang) * r);
            Vec3 to = desired.subtract(position());
            // Speed toward the orbit point is 12% of the distance, capped at 0.5. For example, 10
            // blocks away gives 1.2, capped to 0.5, and 2 blocks gives 0.24. Inside 0.1 the step
            // is zero, so a near-zero vector is never normalised.
            Vec3 step = to.length() > 0.1 ? to.normalize().scale(Math.min(0.5, to.length() * 0.12)) : Vec3.ZERO;
            // Keeps 70% of the old velocity and adds 30% of the step. With a constant step s, the
            // velocity settles at s, since v = 0.7v + 0.3s.
            setDeltaMovement(getDeltaMovement().scale(0.7).add(step.scale(0.3)));
            getLookControl().setLookAt(t, 30F, 30F);
        } else {
            // With no target the boss slows to a stop and bobs on a small sine lift.
            setDeltaMovement(getDeltaMovement().scale(0.85).add(0, Math.sin(tickCount * 0.1) * 0.02, 0));
        }
        // Flags the velocity change so it is sent to clients.
        hasImpulse = true;
    }

    // ----- phases + shield + second life -----

    private void updatePhases() {
        // The health check is skipped during a transition, so one phase change cannot chain into
        // the next until the 45 ticks pass.
        if (phaseTransitionTicks > 0) {
            phaseTransitionTicks--;
            if (level() instanceof ServerLevel s) {
                s.sendParticles(ParticleTypes.END_ROD, getX(), getY() + 2.0, getZ(), 16, 1.2, 1.4, 1.2, 0.05);
            }
            return;
        }
        // With 3200 max health the thresholds fall at 2112 (66%) and 1056 (33%). Only one step
        // happens per call: a boss dropping from phase 1 below 33% enters phase 2 first, then
        // phase 3 once that transition ends.
        float pct = getHealth() / getMaxHealth();
        if (phase == 1 && pct <= 0.66F) startTransition(2);
        else if (phase == 2 && pct <= 0.33F) startTransition(3);
    }

    /**
     * Sets the new phase before anything else, so holyHit and the bar colour already use it.
     * removeAllEffects strips every effect on the boss.
     */
    private void startTransition(int newPhase) {
        phase = newPhase;
        phaseTransitionTicks = 45;
        removeAllEffects();
        triggerAnim("attack", "roar");
        playSound(SoundEvents.LIGHTNING_BOLT_THUNDER, 4.0F, 1.2F);
        bossEvent.setColor(newPhase >= 3 ? BossEvent.BossBarColor.RED : BossEvent.BossBarColor.YELLOW);
        // wingbeat shove
        for (LivingEntity e : nearbyEnemies(11.0)) {
            holyHit(e, 12f);
            Vec3 push = e.position().subtract(position()).normalize().scale(1.1);
            e.setDeltaMovement(push.x, 0.55, push.z);
            e.hurtMarked = true;
        }
        // The halo rises only on entering phase 2 and only once per boss, because shieldUsed is
        // saved.
        if (newPhase == 2 && !shieldUsed) {
            raiseHalo();
        }
        if (level() instanceof ServerLevel s) {
            s.sendParticles(ParticleTypes.FLASH, getX(), getY() + 2.0, getZ(), 1, 0, 0, 0, 0);
        }
    }

    /**
     * Orbs get the boss's current target, or none if it has no target, since summonOrbs skips
     * setTarget when given this; tickShield later hands idle orbs a target.
     */
    private void raiseHalo() {
        shielded = true;
        shieldUsed = true;
        orbs.clear();
        LivingEntity t = getTarget();
        summonOrbs(t != null ? t : this, 5);
        // The blue bar, darkened screen and fog mark the halo, and breakShield undoes all three.
        bossEvent.setColor(BossEvent.BossBarColor.BLUE);
        bossEvent.setDarkenScreen(true);
        bossEvent.setCreateWorldFog(true);
        playSound(SoundEvents.BEACON_ACTIVATE, 4.0F, 1.4F);
        // The § codes are legacy chat formatting read by the client.
        announce("§b§lHer halo blazes — strike down the light-orbs to break it!");
    }

    /** Halo active: drop dead orbs and break the halo once none are left. */
    private void tickShield() {
        // Drops null, dead and removed orbs; once the list is empty, the halo breaks on this same
        // tick.
        orbs.removeIf(o -> o == null || !o.isAlive() || o.isRemoved());
        if (orbs.isEmpty()) {
            breakShield();
        } else if (tickCount % 20 == 0) {
            // keep orbs hunting
            LivingEntity t = getTarget();
            // Every 20 ticks, orbs with no target are pointed at the boss's target; orbs that
            // already have one keep it.
            if (t != null) for (Vex o : orbs) {
                if (o.getTarget() == null) o.setTarget(t);
            }
        }
    }

    private void breakShield() {
        shielded = false;
        // Restores the phase colour, so a halo broken after reaching phase 3 shows red.
        bossEvent.setColor(phase >= 3 ? BossEvent.BossBarColor.RED : BossEvent.BossBarColor.YELLOW);
        bossEvent.setDarkenScreen(false);
        bossEvent.setCreateWorldFog(false);
        playSound(SoundEvents.GLASS_BREAK, 3.0F, 0.7F);
        announce("§e§lThe halo shatters!");
        if (level() instanceof ServerLevel s) {
            s.sendParticles(ParticleTypes.FLASH, getX(), getY() + 2.0, getZ(), 2, 0, 0, 0, 0);
            s.sendParticles(STORM, getX(), getY() + 2.0, getZ(), 90, 1.6, 1.6, 1.6, 0.25);
        }
    }

    /**
     * Each orb is a vanilla Vex placed within ±3 blocks horizontally and one block above the boss.
     * It is finalised as MOB_SUMMONED and glows for 999999 ticks with no particles before joining
     * the world and the orbs list. A null create skips that slot, so fewer than count orbs can
     * exist.
     */
    private void summonOrbs(LivingEntity target, int count) {
        if (!(level() instanceof ServerLevel sl)) return;
        for (int i = 0; i < count; i++) {
            Vex orb = EntityType.VEX.create(sl);
            if (orb == null) continue;
            double ox = getX() + (random.nextDouble() - 0.5) * 6.0;
            double oz = getZ() + (random.nextDouble() - 0.5) * 6.0;
            orb.moveTo(ox, getY() + 1.0, oz, random.nextFloat() * 360f, 0f);
            orb.finalizeSpawn(sl, sl.getCurrentDifficultyAt(orb.blockPosition()), MobSpawnType.MOB_SUMMONED, null);
            orb.addEffect(new MobEffectInstance(MobEffects.GLOWING, 999999, 0, false, false));
            if (target != null && target != this) orb.setTarget(target);
            sl.addFreshEntity(orb);
            orbs.add(orb);
            sl.sendParticles(ParticleTypes.END_ROD, ox, getY() + 1.0, oz, 12, 0.3, 0.6, 0.3, 0.05);
        }
        playSound(SoundEvents.EVOKER_PREPARE_SUMMON, 2.5F, 1.4F);
    }

    /**
     * Searches the hitbox inflated by r, so reach is measured from the box edge rather than the
     * centre. Every Vex, not only halo orbs, and every other Valkyrie are excluded from the area
     * abilities that use this list.
     */
    private List<LivingEntity> nearbyEnemies(double r) {
        return level().getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(r),
                e -> e != this && e.isAlive() && !(e instanceof ValkyrieEntity)
                        && !(e instanceof Vex));
    }

    // ----- damage: holy hits, invulnerable windows, damage cap -----

    private void holyHit(LivingEntity t, float dmg) {
        // Zeroing invulnerableTime lets back-to-back holy hits all land within the usual hurt
        // cooldown. Phase 3 scales damage by 1.25, so 12 becomes 15.
        t.invulnerableTime = 0;
        t.hurt(damageSources().magic(), dmg * (phase >= 3 ? 1.25f : 1.0f));
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // The order of the checks matters. Damage tagged as bypassing invulnerability goes
        // straight to vanilla, skipping every gate, the cap and the second life.
        if (source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return super.hurt(source, amount);
        // Client-side calls defer to vanilla; the gates below apply only on the server.
        if (level().isClientSide) return super.hurt(source, amount);
        // During the intro all other damage is refused without any effect.
        if (spawnTicks > 0) return false;
        if (phaseTransitionTicks > 0) { spark(); return false; }
        if (shielded) { spark(); if (tickCount % 8 == 0) playSound(SoundEvents.SHIELD_BLOCK, 1F, 1.3F); return false; }
        // The cap of 30 applies before armor is taken off in super.hurt. The second-life test
        // compares this capped, pre-armor value with current health.
        amount = Math.min(amount, 30.0F);
        // At 25 health, a 40-damage hit is capped to 30, and since 30 >= 25 the save triggers.
        // Health becomes 1280 (40% of 3200) and the hit is refused; a later lethal hit kills
        // normally.
        if (!usedSecondLife && amount >= getHealth()) {
            usedSecondLife = true;
            setHealth(getMaxHealth() * 0.4F);
            secondLife();
            return false;
        }
        return super.hurt(source, amount);
    }

    private void spark() {
        if (level() instanceof ServerLevel s) {
            s.sendParticles(ParticleTypes.ELECTRIC_SPARK, getX(), getY() + 2.0, getZ(), 8, 0.8, 1.0, 0.8, 0.1);
        }
    }

    /**
     * Jumps straight to phase 3 and reuses the 45-tick transition window, so hurt refuses damage
     * and the attacks pause while the roar plays. Speed II and Strength II last 1200 ticks.
     */
    private void secondLife() {
        phase = 3;
        phaseTransitionTicks = 45;
        bossEvent.setColor(BossEvent.BossBarColor.RED);
        triggerAnim("attack", "roar");
        playSound(SoundEvents.ENDER_DRAGON_GROWL, 4.0F, 1.3F);
        addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 1200, 1, false, false));
        addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 1200, 1, false, false));
        announce("§4§lTHE STORM DOES NOT DIE. I RISE — STORMRISEN!");
        // Enemies within 14 blocks take 15 magic damage (12 scaled for phase 3) and Slowness II
        // for 100 ticks.
        for (LivingEntity e : nearbyEnemies(14.0)) {
            holyHit(e, 12f);
            e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 100, 1));
        }
        LivingEntity t = getTarget();
        if (t != null) {
            // Three lightning strikes land at random points within ±4 blocks of where the target
            // stands now, after the 22-tick telegraph.
            for (int i = 0; i < 3; i++) {
                queueStrike(t.getX() + (random.nextDouble() - 0.5) * 8.0, t.getY(),
                        t.getZ() + (random.nextDouble() - 0.5) * 8.0, true);
            }
        }
        if (level() instanceof ServerLevel s) {
            s.sendParticles(ParticleTypes.FLASH, getX(), getY() + 2.0, getZ(), 2, 0, 0, 0, 0);
            s.sendParticles(STORM, getX(), getY() + 2.0, getZ(), 140, 2.0, 2.0, 2.0, 0.25);
        }
    }

    // ----- delayed strikes (visual-only lightning) -----

    private void queueStrike(double x, double y, double z, boolean lightning) {
        // Lightning waits 22 ticks and holy rings wait 16.
        strikes.add(new Strike(x, y, z, new int[]{ lightning ? 22 : 16 }, lightning));
    }

    private void tickStrikes() {
        if (strikes.isEmpty() || !(level() instanceof ServerLevel sl)) return;
        strikes.removeIf(st -> {
            // The timer drops before the test, so a lightning strike telegraphs for 21 ticks and
            // resolves on its 22nd.
            st.timer()[0]--;
            if (st.timer()[0] > 0) {
                // telegraph ring
                sl.sendParticles(st.lightning() ? ParticleTypes.ELECTRIC_SPARK : ParticleTypes.END_ROD,
                        st.x(), st.y() + 0.2, st.z(), 4, 0.3, 1.6, 0.3, 0.02);
                return false;
            }
            // The bolt is visual-only, so vanilla lightning does no damage and starts no fire; the
            // damage comes from the box below.
            if (st.lightning()) {
                LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(sl);
                if (bolt != null) {
                    bolt.moveTo(st.x(), st.y(), st.z());
                    bolt.setVisualOnly(true);
                    sl.addFreshEntity(bolt);
                }
                sl.sendParticles(ParticleTypes.FLASH, st.x(), st.y() + 1.0, st.z(), 1, 0, 0, 0, 0);
            } else {
                sl.sendParticles(ParticleTypes.END_ROD, st.x(), st.y() + 1.0, st.z(), 30, 0.4, 1.2, 0.4, 0.05);
                sl.playSound(null, st.x(), st.y(), st.z(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.HOSTILE, 1f, 0.8f);
            }
            // damage column
            AABB box = new AABB(st.x() - 2, st.y() - 1, st.z() - 2, st.x() + 2, st.y() + 4, st.z() + 2);
            // The box is 4 blocks wide and runs from 1 below to 4 above the point. Lightning deals
            // 12, or 16 in phase 3, which holyHit scales to 20. Rings deal 9, or 11.25 in phase 3.
            // Returning true removes the resolved strike.
            for (LivingEntity le : sl.getEntitiesOfClass(LivingEntity.class, box,
                    e -> e != this && e.isAlive() && !(e instanceof ValkyrieEntity)
                            && !(e instanceof Vex))) {
                holyHit(le, st.lightning() ? (phase >= 3 ? 16f : 12f) : 9f);
            }
            return true;
        });
    }

    // ----- boss plumbing -----

    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        super.startSeenByPlayer(player);
        // A player is added to the boss bar when they start tracking the entity and removed when
        // they stop.
        bossEvent.addPlayer(player);
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        bossEvent.removePlayer(player);
    }

    @Override
    public boolean removeWhenFarAway(double d) {
        // The boss never despawns by distance, which matches setPersistenceRequired.
        return false;
    }

    @Override
    public void die(DamageSource source) {
        // super.die runs first, and the cleanup and drops below happen only on the server.
        super.die(source);
        if (!(level() instanceof ServerLevel s)) return;
        // dismiss any remaining orbs
        for (Vex o : orbs) if (o != null && o.isAlive()) o.discard();
        // The bound 2 + nextInt(2) is re-rolled on each loop test. i=0 and i=1 always pass, i=2
        // passes only when the roll is 1, and i=3 never passes, so 2 or 3 shards drop with even
        // odds.
        for (int i = 0; i < 2 + random.nextInt(2); i++) {
            spawnAtLocation(ModItems.VOID_SHARD.get());
        }
        s.sendParticles(ParticleTypes.FLASH, getX(), getY() + 2.0, getZ(), 3, 0, 0, 0, 0);
        s.sendParticles(STORM, getX(), getY() + 2.0, getZ(), 160, 2.0, 2.0, 2.0, 0.2);
        announce("§fThe Stormwing falls. The sky goes quiet.");
    }

    /**
     * The halo state overrides the phase name. Phase 2 unshielded gives "Valkyrie, the Tempest" in
     * bold yellow followed by a gray "  - Stage 2/3". While shielded, the tail shows the live orb
     * count instead.
     */
    private Component barTitle() {
        String name;
        ChatFormatting c;
        if (shielded) {
            name = "Valkyrie — Halo Shielded";
            c = ChatFormatting.AQUA;
        } else {
            switch (phase) {
                case 2 -> { name = "Valkyrie, the Tempest"; c = ChatFormatting.YELLOW; }
                case 3 -> { name = "Valkyrie, Stormrisen"; c = ChatFormatting.RED; }
                default -> { name = "Valkyrie, the Stormwing"; c = ChatFormatting.WHITE; }
            }
        }
        Component tail = shielded
                ? Component.literal("  - Orbs: " + orbs.size()).withStyle(ChatFormatting.GRAY)
                : Component.literal("  - Stage " + phase + "/3").withStyle(ChatFormatting.GRAY);
        return Component.literal(name).withStyle(c, ChatFormatting.BOLD).append(tail);
    }

    private void announce(String raw) {
        Component msg = Component.literal(raw);
        // Sends a chat message (false means chat, not the action bar) to players within 48 blocks
        // of the hitbox, whether or not they see the boss bar.
        for (Player p : level().getEntitiesOfClass(Player.class, getBoundingBox().inflate(48.0))) {
            p.displayClientMessage(msg, false);
        }
    }

    @Override protected SoundEvent getAmbientSound() { return SoundEvents.WARDEN_AMBIENT; }
    @Override protected SoundEvent getHurtSound(DamageSource s) { return SoundEvents.ANVIL_LAND; }
    @Override protected SoundEvent getDeathSound() { return SoundEvents.ENDER_DRAGON_DEATH; }

    // ----- attacks -----

    /** DIVE: charges at the target, storm burst + AoE on impact, then climbs back up. */
    class DiveGoal extends Goal {
        /**
         * Cooldowns in these goals count down only when canUse is polled and returns early, not on
         * every tick. The starting 50 delays the first dive.
         */
        private int cd = 50;
        private int state = 0;
        private int timer = 0;
        /**
         * The MOVE and LOOK flags pause other goals that claim them while the dive runs.
         */
        DiveGoal() { setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK)); }

        @Override
        public boolean canUse() {
            // No dive starts during the intro, a transition, or while the halo is up.
            if (casting() || shielded) return false;
            if (cd > 0) { cd--; return false; }
            LivingEntity t = getTarget();
            return t != null && t.isAlive();
        }

        /**
         * Runs until diving turns false, which happens on losing the target or at the end of the
         * climb.
         */
        @Override public boolean canContinueToUse() { return diving; }

        @Override
        public void start() {
            // State 1 is the charge with a 40-tick limit; state 2 is the climb.
            diving = true;
            state = 1;
            timer = 40;
            triggerAnim("attack", "dive");
            playSound(SoundEvents.PHANTOM_SWOOP, 3.0F, 0.8F);
        }

        @Override
        public void tick() {
            LivingEntity t = getTarget();
            if (t == null) { diving = false; return; }
            if (state == 1) {
                // Aims half a block above the target's feet at a fixed speed of 1.2 per tick.
                Vec3 to = t.position().add(0, 0.5, 0).subtract(position());
                setDeltaMovement(to.normalize().scale(1.2));
                hasImpulse = true;
                getLookControl().setLookAt(t, 40F, 40F);
                // Impact comes when within 3 blocks (squared distance 9) or when the 40-tick limit
                // runs out. Because of short-circuit evaluation, the timer only counts down on
                // ticks where the distance test fails.
                if (position().distanceToSqr(t.position()) < 9.0 || timer-- <= 0) {
                    // impact
                    playSound(SoundEvents.PLAYER_ATTACK_SWEEP, 2.0F, 0.7F);
                    for (LivingEntity e : nearbyEnemies(4.0)) {
                        // Within 4 blocks, enemies take 24 melee-sourced damage (30 in phase 3).
                        // It is not scaled by holyHit and respects normal invulnerability frames,
                        // and each victim is shoved 1.3 outward and 0.5 up.
                        e.hurt(damageSources().mobAttack(ValkyrieEntity.this), phase >= 3 ? 30f : 24f);
                        Vec3 push = e.position().subtract(position()).normalize().scale(1.3);
                        e.setDeltaMovement(push.x, 0.5, push.z);
                        e.hurtMarked = true;
                    }
                    if (level() instanceof ServerLevel s) {
                        s.sendParticles(STORM, getX(), getY(), getZ(), 50, 2.0, 0.6, 2.0, 0.1);
                    }
                    state = 2;
                    timer = 20;
                }
            } else {
                // climb back up (bail timer)
                setDeltaMovement(getDeltaMovement().scale(0.6).add(0, 0.5, 0));
                hasImpulse = true;
                // During the climb, velocity keeps 60% and gains 0.5 upward each tick for 21 ticks
                // (timer 20 down to 0). Then the dive ends with a 90-tick cooldown, or 55 in phase
                // 3.
                if (timer-- <= 0) {
                    diving = false;
                    state = 0;
                    cd = phase >= 3 ? 55 : 90;
                }
            }
        }

        @Override
        public void stop() {
            diving = false;
            state = 0;
            // Keeps a cooldown already set by a finished climb. An interrupted dive, whose cd is
            // still 0 from canUse, gets 70.
            if (cd <= 0) cd = 70;
        }
    }

    /** FEATHER VOLLEY: delayed holy strikes scattered around every nearby player. */
    class FeatherVolleyGoal extends Goal {
        /**
         * Flagless, so it can fire during a dive. canContinueToUse is false, making it a
         * single-tick cast whose effect lives on in the strike queue.
         */
        private int cd = 90;
        FeatherVolleyGoal() { }

        @Override
        public boolean canUse() {
            if (casting()) return false;
            if (cd > 0) { cd--; return false; }
            LivingEntity t = getTarget();
            // The range test uses the target, but the rings fall on every player in range below.
            return t != null && t.isAlive() && distanceTo(t) < 34.0;
        }

        @Override public boolean canContinueToUse() { return false; }

        @Override
        public void start() {
            triggerAnim("attack", "attack_sweep");
            playSound(SoundEvents.EVOKER_CAST_SPELL, 2.0F, 1.2F);
            // Each player within 30 blocks of the hitbox gets 4 rings, or 6 in phase 3, at a
            // random angle and a radius up to 4. Picking the radius uniformly puts more rings
            // close to the player than near the edge.
            for (Player p : level().getEntitiesOfClass(Player.class, getBoundingBox().inflate(30.0))) {
                int count = phase >= 3 ? 6 : 4;
                for (int i = 0; i < count; i++) {
                    double a = random.nextDouble() * Math.PI * 2.0;
                    double r = random.nextDouble() * 4.0;
                    queueStrike(p.getX() + Math.cos(a) * r, p.getY(), p.getZ() + Math.sin(a) * r, false);
                }
            }
            // The volley then waits 200 polls, or 130 in phase 3.
            cd = (phase >= 3) ? 130 : 200;
        }
    }

    /** SMITE: a delayed lightning bolt on the target, plus a second nearby one in phase 3. */
    class SmiteGoal extends Goal {
        private int cd = 70;
        SmiteGoal() { }

        @Override
        public boolean canUse() {
            if (casting()) return false;
            if (cd > 0) { cd--; return false; }
            LivingEntity t = getTarget();
            return t != null && t.isAlive() && distanceTo(t) < 36.0;
        }

        @Override public boolean canContinueToUse() { return false; }

        @Override
        public void start() {
            // Strikes are pinned to where the target stands at cast time, and the bolt lands 22
            // ticks later, so moving away avoids it.
            LivingEntity t = getTarget();
            if (t != null) {
                queueStrike(t.getX(), t.getY(), t.getZ(), true);
                if (phase >= 3) {
                    // In phase 3 a second bolt lands within ±3 blocks of the first.
                    queueStrike(t.getX() + (random.nextDouble() - 0.5) * 6, t.getY(),
                            t.getZ() + (random.nextDouble() - 0.5) * 6, true);
                }
            }
            playSound(SoundEvents.EVOKER_PREPARE_ATTACK, 2.0F, 1.2F);
            // Smite then waits 110 polls, or 60 in phase 3.
            cd = (phase >= 3) ? 60 : 110;
        }
    }

    /** JUDGMENT BEAM (p2+): 1s wind-up, then a line of holy damage sweeping across the target. */
    class JudgmentBeamGoal extends Goal {
        /**
         * windup is -1 while idle; canContinueToUse keys off it being 0 or more.
         */
        private int cd = 140;
        private int windup = -1;
        JudgmentBeamGoal() { }

        @Override
        public boolean canUse() {
            // The beam is only available from phase 2 on.
            if (casting() || phase < 2) return false;
            if (cd > 0) { cd--; return false; }
            LivingEntity t = getTarget();
            return t != null && t.isAlive() && distanceTo(t) < 30.0;
        }

        @Override public boolean canContinueToUse() { return windup >= 0; }

        @Override
        public void start() {
            // Ticks 40 down to 21 are the charge (20 ticks). Firing runs while windup goes from 20
            // to 0, for 21 ticks in all.
            windup = 40;
            triggerAnim("attack", "beam");
            playSound(SoundEvents.BEACON_POWER_SELECT, 3.0F, 0.6F);
        }

        @Override
        public void tick() {
            LivingEntity t = getTarget();
            if (t != null) getLookControl().setLookAt(t, 30F, 30F);
            if (windup < 0) return;
            if (windup > 20) { windup--; return; }

            // fire: line aimed at the target, sweeping from -36° to +36°
            final double baseYaw = Math.toRadians(yawTo(t));
            // The sweep rises linearly: windup 20 gives -36°, 10 gives 0° and 0 gives +36°. The
            // base yaw is recomputed every tick, so the fan follows a moving target.
            final double sweep = Math.toRadians(-36 + 72.0 * ((20.0 - windup) / 20.0));
            // Uses the yaw convention where the direction is (-sin yaw, cos yaw), so a yaw of -90°
            // points along +X.
            final double dx = -Math.sin(baseYaw + sweep);
            final double dz = Math.cos(baseYaw + sweep);
            if (level() instanceof ServerLevel s) {
                // Draws the beam as 16 one-block steps at 1.5 above the feet, with an end rod
                // every 4 blocks.
                for (int d = 1; d <= 16; d++) {
                    double bx = getX() + dx * d;
                    double by = getY() + 1.5;
                    double bz = getZ() + dz * d;
                    s.sendParticles(STORM, bx, by, bz, 2, 0.1, 0.1, 0.1, 0);
                    if (d % 4 == 0) s.sendParticles(ParticleTypes.END_ROD, bx, by, bz, 1, 0.1, 0.1, 0.1, 0);
                }
                // Enemies within 17 blocks are hit when their horizontal bearing is within about
                // 10° of the beam (cos 10° ≈ 0.985). Each firing tick deals 6 damage, or 8 scaled
                // to 10 in phase 3. Height is ignored, and those within 1 block horizontally are
                // skipped, which also avoids dividing by a tiny length.
                for (LivingEntity e : nearbyEnemies(17.0)) {
                    Vec3 to = e.position().subtract(getX(), 0, getZ());
                    double len = to.horizontalDistance();
                    if (len < 1) continue;
                    double dot = (to.x * dx + to.z * dz) / len;
                    if (dot > 0.985) holyHit(e, phase >= 3 ? 8f : 6f);
                }
            }
            // At windup 0 the cooldown is set (240, or 150 in phase 3), and the post-decrement
            // leaves -1, which ends the goal.
            if (windup-- <= 0) {
                cd = (phase >= 3) ? 150 : 240;
            }
        }

        /**
         * Turns the atan2 bearing into yaw. A target straight along +X gives atan2 of 0, so the
         * yaw is -90°; -sin(-90°) = 1 and cos(-90°) = 0 then aim the beam at +X. Without a target,
         * the body rotation is used.
         */
        private float yawTo(LivingEntity t) {
            if (t == null) return yBodyRot;
            return (float) (Math.atan2(t.getZ() - getZ(), t.getX() - getX()) * (180D / Math.PI)) - 90f;
        }
    }

    // ----- geo -----

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The "move" controller blends over 4 ticks; death takes precedence over flying, and
        // flying over idle.
        controllers.add(new AnimationController<>(this, "move", 4, state -> {
            if (isDeadOrDying()) return state.setAndContinue(DEATH);
            if (state.isMoving()) return state.setAndContinue(FLY);
            return state.setAndContinue(IDLE);
        }));
        // This predicate always stops, so the controller plays only clips started through
        // triggerAnim. The names given to triggerAnim across the class must match the names
        // registered here.
        controllers.add(new AnimationController<>(this, "attack", 0, state -> PlayState.STOP)
                .triggerableAnim("spawn", SPAWN)
                .triggerableAnim("roar", ROAR)
                .triggerableAnim("attack_thrust", THRUST)
                .triggerableAnim("attack_sweep", SWEEP)
                .triggerableAnim("dive", DIVE)
                .triggerableAnim("beam", BEAM));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        // The cache is built once per entity by GeckoLibUtil and returned on every call.
        return cache;
    }
}
