/*
 * A flying boss monster whose server AI step drives the whole fight. Each tick it counts down
 * cooldowns, raises the phase from the health fraction, and advances pending void strikes, void
 * zones and the aegis. It then either continues the running attack state or picks a new one
 * through chooseAttack. Phase, attack state, shield and emerge flags are synced entity data that
 * clients read for visuals, while cooldowns, strike and zone lists stay in server-only fields
 * shared by each attack's start and tick methods. The hurt override filters damage through the
 * shield, a per-hit cap, a phase-3 multiplier and a one-time second wind, and tickDeath stages a
 * timed death that awards the experience.
 */
package com.example.eldritch.entity;

import com.example.eldritch.EldritchBossMod;
import com.example.eldritch.registry.ModEntities;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.BossEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Nyx'aroth &mdash; a flying boss with three health phases, a rotating attack pool and a boss bar.
 *
 * <p>Attack states (unlocked by phase): {@link #STATE_SLAM} and {@link #STATE_BOLTS} from the
 * start; {@link #STATE_NOVA}, {@link #STATE_SUMMON} and {@link #STATE_GAZE} from phase 2;
 * {@link #STATE_STORM} and {@link #STATE_BEAM} in phase 3; {@link #STATE_BLINK} when the target
 * is far away.
 *
 * <p>Every hit is capped at {@link #DAMAGE_CAP_PER_HIT} and reduced further in phase 3; the first
 * lethal hit triggers a one-time second wind. Frenzy stacks grow over the fight, and gravity
 * crush, void tether, void zones and the aegis add pressure between attacks.
 */
public class NyxarothEntity extends Monster {

    // ---- Tunables ----
    public static final float MAX_HEALTH = 1200.0F;

    /**
     * hurt clamps each incoming amount to this before the phase-3 multiplier, so a phase-3 hit is
     * at most 18 × 0.8 = 14.4 before armor is applied in super.hurt.
     */
    public static final float DAMAGE_CAP_PER_HIT = 18.0F;
    /**
     * Applied after the cap while the phase is 3 or more; a 10-damage hit becomes 8 and a
     * 30-damage hit becomes 18 then 14.4.
     */
    public static final float PHASE3_DAMAGE_MULT = 0.80F;

    // ---- Attack-state ids ----
    public static final int STATE_IDLE = 0, STATE_SLAM = 1, STATE_BOLTS = 2, STATE_NOVA = 3,
            STATE_SUMMON = 4, STATE_GAZE = 5, STATE_STORM = 6, STATE_BLINK = 7, STATE_BEAM = 8;

    /**
     * Players are added as they start tracking the entity and removed as they stop; progress is
     * refreshed from health every server AI step, and the name is replaced by phaseTitle unless
     * the boss has a custom name.
     */
    private final ServerBossEvent bossEvent = new ServerBossEvent(getDisplayName(),
            BossEvent.BossBarColor.PURPLE, BossEvent.BossBarOverlay.PROGRESS);

    /**
     * Phase 1 to 3, starting at 1; during a fight it only moves upward, through enterPhase or
     * secondWind, and loading clamps a saved value to at least 1.
     */
    private static final EntityDataAccessor<Integer> DATA_PHASE =
            SynchedEntityData.defineId(NyxarothEntity.class, EntityDataSerializers.INT);
    /**
     * Stored as a byte; setAttackState narrows the int state ids, which all lie between 0 and 8.
     */
    private static final EntityDataAccessor<Byte> DATA_ATTACK_STATE =
            SynchedEntityData.defineId(NyxarothEntity.class, EntityDataSerializers.BYTE);
    /** Ward flag: while set, ordinary damage is blocked (phase change, summon ritual, aegis). */
    private static final EntityDataAccessor<Boolean> DATA_SHIELDED =
            SynchedEntityData.defineId(NyxarothEntity.class, EntityDataSerializers.BOOLEAN);

    /** True while the boss emerges after spawning (spawn cutscene). */
    private static final EntityDataAccessor<Boolean> DATA_EMERGING =
            SynchedEntityData.defineId(NyxarothEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Length of the spawn cutscene in ticks; emergeTicks counts down from here, and the boss takes
     * no damage and does not attack until it reaches zero.
     */
    public static final int EMERGE_TICKS = 80;

    /**
     * Ticks spent in the current attack state; setAttackState resets it to 0 and the AI step
     * increments it before each tick method runs, so the first call sees 1.
     */
    private int stateTicks;
    /**
     * Starts at 40, and is only counted down after the emerge cutscene, so the first attack comes
     * at least 40 ticks after emerging.
     */
    private int globalCooldown = 40;
    /**
     * Per-attack cooldowns, each dropping by one per fight tick; chooseAttack only starts an
     * attack whose counter is zero, and each attack sets its own counter when it ends. The slam
     * has none.
     */
    private int cdBolts, cdNova, cdSummon, cdGaze, cdStorm, cdBlink, cdBeam;
    /**
     * When this counts down to zero the synced shield flag is cleared; setting it to 1 drops the
     * shield on the next tick, while setting it to 0 directly skips that clearing step.
     */
    private int shieldTicks;
    /** Counts ticks with no line of sight to the target. */
    private int sightlessTicks;
    /** Short lockout after an evasive teleport, to stop repeated blinking. */
    private int teleportLockout;
    /** Damage accumulated recently; a large burst triggers an evasive blink. */
    private float recentDamage;

    /**
     * Length of the death sequence; when deathTime reaches this the boss explodes, pays its last
     * experience and is removed.
     */
    public static final int DEATH_TICKS = 100;
    /**
     * A fresh spawn starts the cutscene; readAdditionalSaveData overwrites this, so a reloaded
     * boss resumes from the saved remainder.
     */
    private int emergeTicks = EMERGE_TICKS;

    /**
     * Angle in radians around the target, advanced by 0.45 to 0.65 at each reposition; it is never
     * wrapped, which cos and sin tolerate.
     */
    private float orbitAngle;
    /**
     * Pending storm strikes; they outlive the storm state because tickStrikes runs every fight
     * tick whether or not an attack is active.
     */
    private final List<VoidStrike> strikes = new ArrayList<>();

    // ---- Aegis (shield held until its adds die) ----
    private boolean aegisActive = false;
    /**
     * Ticks before the first aegis may arm, counted only while no aegis is active; once an aegis
     * breaks it is reset to 700.
     */
    private int aegisCooldown = 400;
    /**
     * The adds raised by the current aegis; dead ones are pruned each tick, and the ward breaks
     * when the list is empty.
     */
    private final List<VoidSpawnEntity> aegisAdds = new ArrayList<>();

    // ---- Persistent void zones ----
    private final List<VoidZone> zones = new ArrayList<>();

    // ---- Frenzy ----
    private int fightTicks = 0;
    /**
     * Frenzy stacks: +1 every 300 fight ticks up to 8, and +3 on second wind without that limit;
     * applyFrenzy clamps the stacks it applies at 8. Saved to NBT.
     */
    private int frenzy = 0;

    // ---- Second wind ----
    private boolean usedSecondWind = false;

    /**
     * Position plus a one-element array used as a mutable countdown, since record fields are
     * final; tickStrikes decrements timer[0] in place.
     */
    private record VoidStrike(double x, double y, double z, int[] timer) {}
    /**
     * Same shape as VoidStrike, with life[0] as the remaining ticks that tickZones counts down.
     */
    private record VoidZone(double x, double y, double z, int[] life) {}

    public static final float BOLT_DAMAGE = 9.0F;
    /**
     * Dealt once to each living entity in the nova's 9.5-block inflated box, except the boss and
     * Void Spawn, when the nova detonates.
     */
    public static final float NOVA_DAMAGE = 13.0F;
    /**
     * Dealt by each storm strike when its 16-tick warning runs out.
     */
    public static final float STORM_DAMAGE = 8.0F;
    /**
     * Dealt by the gaze bite on tick 44, only if the target is still in sight and within 7.5
     * blocks.
     */
    public static final float GAZE_BITE_DAMAGE = 14.0F;

    /**
     * Compared against every Void Spawn within 40 blocks; it gates summon starts, each summoned
     * add and the phase-entry adds, while aegis and second-wind adds do not check it.
     */
    public static final int MAX_MINIONS = 6;
    /**
     * Only a quarter of this, 250, is awarded by the final explosion; the rest of the payout comes
     * from the fixed drips in tickDeath.
     */
    public static final int TOTAL_XP = 1000;

    /**
     * Entity event ids that handleEntityEvent turns into client-side particle bursts; any other id
     * goes to the superclass.
     */
    private static final byte EVT_ROAR = 61;
    private static final byte EVT_BLINK_OUT = 62;
    private static final byte EVT_BLINK_IN = 63;
    private static final byte EVT_SUMMON_PUFF = 64;
    private static final byte EVT_SHIELD_HIT = 65;

    public NyxarothEntity(EntityType<? extends NyxarothEntity> type, Level level) {
        super(type, level);
        // Flying movement with a maximum turn of 20 degrees that hovers in place instead of
        // falling when it has no move target.
        this.moveControl = new FlyingMoveControl(this, 20, true);
        this.setNoGravity(true);
        // Marked persistent so the world never despawns it on its own.
        this.setPersistenceRequired();
        // XP is granted over the death sequence instead (see tickDeath).
        this.xpReward = 0;
        // Players on the boss bar get a darkened sky and world fog for as long as they see it.
        this.bossEvent.setDarkenScreen(true);
        this.bossEvent.setCreateWorldFog(true);
    }

    /**
     * Monster defaults plus boss values; MAX_HEALTH uses the tunable, so the phase thresholds are
     * fractions of 1200, and FOLLOW_RANGE 80 lets the targeting goals search that far.
     */
    public static AttributeSupplier.Builder createNyxarothAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, MAX_HEALTH)
                .add(Attributes.ARMOR, 20.0)
                .add(Attributes.ARMOR_TOUGHNESS, 12.0)
                .add(Attributes.ATTACK_DAMAGE, 18.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                .add(Attributes.FOLLOW_RANGE, 80.0)
                .add(Attributes.MOVEMENT_SPEED, 0.42)
                .add(Attributes.FLYING_SPEED, 0.55);
    }

    /**
     * Movement and attacks are driven from customServerAiStep rather than goals, so the goal
     * selector only handles looking around.
     */
    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 32.0F));
        this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        // Retaliation comes first, then the nearest player; the false argument means the player
        // does not need to be in sight to be targeted.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, false));
    }

    /** Flying navigation so paths can lead through the air. */
    @Override
    protected PathNavigation createNavigation(Level level) {
        // Flying navigation builds paths through the air, so moveTo calls in the AI step can aim
        // at points above the ground.
        FlyingPathNavigation nav = new FlyingPathNavigation(this, level);
        nav.setCanOpenDoors(false);
        nav.setCanFloat(true);
        nav.setCanPassDoors(true);
        return nav;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Defaults for a new boss: phase 1, idle, unshielded, and emerging, so hurt blocks damage
        // from the first tick until the cutscene ends.
        builder.define(DATA_PHASE, 1);
        builder.define(DATA_ATTACK_STATE, (byte) 0);
        builder.define(DATA_SHIELDED, false);
        builder.define(DATA_EMERGING, true);
    }

    // ---- Accessors ----
    public int getPhase() { return entityData.get(DATA_PHASE); }
    /**
     * Read from synced data, so these accessors give the same answer on the server and on clients,
     * for example in the client tick's phase-3 particles.
     */
    public int getAttackState() { return entityData.get(DATA_ATTACK_STATE); }
    public boolean isShielded() { return entityData.get(DATA_SHIELDED); }
    public boolean isEmerging() { return entityData.get(DATA_EMERGING); }
    /**
     * Resetting stateTicks here is what lets every attack's tick method count its timings from
     * zero.
     */
    private void setAttackState(int s) { entityData.set(DATA_ATTACK_STATE, (byte) s); stateTicks = 0; }
    /**
     * The cast assumes the server level; every caller in this class is reached from server-only
     * paths.
     */
    private ServerLevel serverLevel() { return (ServerLevel) this.level(); }

    // ---- Server AI ----
    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // A dying boss is handled by tickDeath, so the fight logic stops here.
        if (!this.isAlive()) return;
        // Reasserted every tick so nothing elsewhere can leave the boss falling.
        this.setNoGravity(true);
        bossEvent.setProgress(this.getHealth() / this.getMaxHealth());
        // The title is refreshed once per 20 ticks from the current phase, which also catches
        // phase changes made by secondWind; a custom name is never overwritten here.
        if (this.tickCount % 20 == 0 && !this.hasCustomName()) {
            bossEvent.setName(phaseTitle(getPhase()));
        }

        // ---- Spawn cutscene: emerge before the fight begins ----
        if (emergeTicks > 0) {
            // Ticked down before the checks below, so the first emerge tick sees EMERGE_TICKS - 1
            // and the last sees 0.
            emergeTicks--;
            // Held in place for the whole cutscene.
            this.setDeltaMovement(Vec3.ZERO);
            ServerLevel sl = serverLevel();
            // Sound and chat message play once, on the first cutscene tick.
            if (emergeTicks == EMERGE_TICKS - 1) {
                this.playSound(SoundEvents.WARDEN_EMERGE, 5.0F, 0.55F);
                whisperToNearby("message.eldritch.nyxaroth.emerge", false);
            }
            sl.sendParticles(ParticleTypes.PORTAL, this.getX(), this.getY() + 2.0, this.getZ(),
                    10, 1.4, 1.8, 1.4, 0.5);
            sl.sendParticles(ParticleTypes.SCULK_CHARGE_POP, this.getX(), this.getY() + 0.2, this.getZ(),
                    4, 1.2, 0.1, 1.2, 0.02);
            // Last cutscene tick: clear the synced flag so hurt accepts damage, set the phase-1
            // title and knock back everything within 8 blocks.
            if (emergeTicks == 0) {
                entityData.set(DATA_EMERGING, false);
                if (!this.hasCustomName()) bossEvent.setName(phaseTitle(1));
                roar(1.4F, true);
            }
            // Returning here skips cooldowns, phase checks, strikes, zones, the aegis and attacks
            // for every cutscene tick.
            return;
        }

        // Cooldowns only run once the fight has begun, not during the cutscene.
        if (globalCooldown > 0) globalCooldown--;
        if (cdBolts > 0) cdBolts--;
        if (cdNova > 0) cdNova--;
        if (cdSummon > 0) cdSummon--;
        if (cdGaze > 0) cdGaze--;
        if (cdStorm > 0) cdStorm--;
        if (cdBlink > 0) cdBlink--;
        if (cdBeam > 0) cdBeam--;
        // Blocks another evasive blink for a while after the last one.
        if (teleportLockout > 0) teleportLockout--;
        // Damage bursts fade, so an evasive blink needs fresh damage rather than accumulation
        // over a long fight.
        if (recentDamage > 0) recentDamage = Math.max(0, recentDamage - 0.6F);
        // Pre-decrement clears the shield on exactly the tick the counter reaches zero; a counter
        // already at 0 leaves the flag alone.
        if (shieldTicks > 0 && --shieldTicks == 0) {
            entityData.set(DATA_SHIELDED, false);
        }

        // ---- Phase transitions (strictly ordered) ----
        float hpFrac = this.getHealth() / this.getMaxHealth();
        // Health fraction above 0.66 means phase 1, above 0.33 phase 2, otherwise 3; for example
        // 800/1200 = 0.667 is phase 1, 790/1200 = 0.658 is phase 2, and 390/1200 = 0.325 is phase
        // 3.
        int wantPhase = hpFrac > 0.66F ? 1 : (hpFrac > 0.33F ? 2 : 3);
        // Only moves forward, so healing never lowers the phase; a single large drop from phase 1
        // goes straight to enterPhase(3).
        if (wantPhase > getPhase()) {
            enterPhase(wantPhase);
        }

        // Strikes, zones and the aegis advance every fight tick, even without a target.
        tickStrikes();
        tickZones();
        updateAegis();

        // The remaining fight logic needs a living target; otherwise the boss idles and
        // regenerates.
        LivingEntity target = this.getTarget();
        if (target != null && target.isAlive()) {
            this.getLookControl().setLookAt(target, 30.0F, 30.0F);

            // Frenzy: every 300 ticks of fighting it grows faster and stronger (up to 8 stacks).
            fightTicks++;
            // fightTicks only grows while a living target exists; stack 1 arrives at 300 ticks and
            // stack 8 at 2400, with each growl pitched 0.04 higher per stack.
            if (fightTicks % 300 == 0 && frenzy < 8) {
                frenzy++;
                applyFrenzy();
                this.playSound(SoundEvents.ENDER_DRAGON_GROWL, 3.0F, 0.7F + frenzy * 0.04F);
                serverBurst(ParticleTypes.SCULK_SOUL, 20, 2.0, 0.15);
            }
            // Phase 2+: leave void zones around the target.
            if (getPhase() >= 2 && this.tickCount % 90 == 0) {
                // A zone every 90 ticks with a 160-tick life means at most two zones exist at
                // once.
                spawnZone(target);
            }
            // Rip airborne players out of the sky and drop them.
            if (this.tickCount % 80 == 0) gravityCrush();
            // Void tether: drags distant players back toward the boss.
            if (this.tickCount % 15 == 0) voidTether();

            // Evasive blink if it can't see the target, or the fight has drifted far.
            if (!this.hasLineOfSight(target)) {
                // Also incremented by tickGaze, which reads the same counter for its abort check.
                sightlessTicks++;
            } else {
                sightlessTicks = 0;
            }
            // Also passed to chooseAttack, which uses it for the melee and blink range checks.
            double dist = this.distanceTo(target);
            // Blinks after more than 100 ticks without sight or beyond 42 blocks, only while idle
            // and not locked out; if blinkNear finds no free spot nothing is reset, so it retries
            // next tick.
            if ((sightlessTicks > 100 || dist > 42.0) && teleportLockout <= 0
                    && getAttackState() == STATE_IDLE && blinkNear(target)) {
                sightlessTicks = 0;
                // A successful evasive blink clears the sight counter and locks out further blinks
                // for 80 ticks.
                teleportLockout = 80;
            }

            // Circle the target at range, or close in when slamming or already near.
            if (getAttackState() != STATE_GAZE && getAttackState() != STATE_SUMMON
                    && getAttackState() != STATE_BEAM && (this.tickCount % 10 == 0 || this.getNavigation().isDone())) {
                // Repositions every 10 ticks or when the path ends, and never during gaze, summon
                // or beam, which hold still. Closing uses a 2-block radius 1 block above the
                // target; otherwise 9 blocks out and 3.5 up.
                boolean closing = getAttackState() == STATE_SLAM || dist < 7.0;
                double radius = closing ? 2.0 : 9.0;
                orbitAngle += 0.45F + this.random.nextFloat() * 0.2F;
                double px = target.getX() + Math.cos(orbitAngle) * radius;
                double pz = target.getZ() + Math.sin(orbitAngle) * radius;
                double py = target.getY() + (closing ? 1.0 : 3.5);
                // Phase 3 moves at 1.25 times the navigation speed.
                this.getNavigation().moveTo(px, py, pz, getPhase() >= 3 ? 1.25 : 1.0);
            }

            // Phase 2+: darkness for nearby players the boss can see.
            if (getPhase() >= 2 && this.tickCount % 60 == 0) {
                // Every 60 ticks, 50 ticks of darkness for each player within 10 blocks whom the
                // boss can see.
                for (Player p : this.level().getEntitiesOfClass(Player.class, this.getBoundingBox().inflate(10.0))) {
                    if (this.hasLineOfSight(p)) {
                        p.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 50, 0), this);
                    }
                }
            }

            // Currently executing an attack — keep ticking it until it ends.
            if (getAttackState() != STATE_IDLE) {
                // Incremented before dispatch, so each tick method sees stateTicks starting from
                // 1.
                stateTicks++;
                switch (getAttackState()) {
                    case STATE_SLAM -> tickSlam(target);
                    case STATE_BOLTS -> tickBolts(target);
                    case STATE_NOVA -> tickNova();
                    case STATE_SUMMON -> tickSummon(target);
                    case STATE_GAZE -> tickGaze(target);
                    case STATE_STORM -> tickStorm();
                    case STATE_BLINK -> tickBlink(target);
                    case STATE_BEAM -> tickBeam(target);
                    // An unknown state id falls back to idle instead of stalling.
                    default -> setAttackState(STATE_IDLE);
                }
                // Returning here means no new attack is chosen while one runs; globalCooldown then
                // delays the next choice after endAttack.
                return;
            }
            if (globalCooldown <= 0) chooseAttack(target, dist);
        } else {
            // No target: drift slowly and regenerate.
            setAttackState(STATE_IDLE);
            // Without a target, setAttackState(STATE_IDLE) above cancels any running attack each
            // tick, and the boss regains 2 health every 20 ticks.
            if (this.tickCount % 20 == 0) this.heal(2.0F);
            if (this.tickCount % 50 == 0) {
                // Random drift within 5 blocks horizontally and 1.5 vertically, at a slow speed,
                // every 50 ticks.
                this.getNavigation().moveTo(this.getX() + (this.random.nextDouble() - 0.5) * 10,
                        this.getY() + (this.random.nextDouble() - 0.5) * 3,
                        this.getZ() + (this.random.nextDouble() - 0.5) * 10, 0.6);
            }
        }
    }

    /**
     * Picks the next attack from range, phase, cooldowns, minion count and line of sight, using
     * one random roll for every branch.
     */
    private void chooseAttack(LivingEntity target, double dist) {
        int phase = getPhase();
        // The same roll is tested against rising thresholds down the chain, so an unready attack
        // falls through to the next; with everything ready in phase 3, roll 0.4 skips storm (<
        // 0.30) and starts beam (< 0.5). Bolts need no roll, and when nothing qualifies a 10-tick
        // cooldown retries soon.
        float roll = this.random.nextFloat();

        // On top of the target = melee pressure.
        if (dist < 6.0) {
            // Within 6 blocks: from phase 2, a 35% chance of nova when ready; otherwise a slam.
            if (phase >= 2 && cdNova <= 0 && roll < 0.35F) startNova();
            else startSlam();
            return;
        }
        // Priority order (phase-gated): storm > beam > summon > gaze > bolts > blink.
        if (phase >= 3 && cdStorm <= 0 && roll < 0.30F) startStorm();
        else if (phase >= 3 && cdBeam <= 0 && dist > 6.0 && roll < 0.5F) startBeam();
        else if (phase >= 2 && cdSummon <= 0 && roll < 0.55F && countMinions() < MAX_MINIONS) startSummon();
        else if (phase >= 2 && cdGaze <= 0 && roll < 0.75F && hasLineOfSight(target)) startGaze();
        else if (cdBolts <= 0 && hasLineOfSight(target)) startBolts();
        else if (cdBlink <= 0 && dist > 14.0 && roll < 0.5F) startBlink();
        else globalCooldown = 10;
    }

    /**
     * Ends any attack and sets a pause before the next that shrinks with the phase: 46, 32, then
     * 18 ticks.
     */
    private void endAttack() {
        setAttackState(STATE_IDLE);
        globalCooldown = switch (getPhase()) { case 1 -> 46; case 2 -> 32; default -> 18; };
    }

    // ---- Melee slam ----
    private void startSlam() { setAttackState(STATE_SLAM); }
    /**
     * Chases the target throughout, swings on tick 6, strikes on tick 10 and ends on tick 16.
     */
    private void tickSlam(LivingEntity target) {
        this.getNavigation().moveTo(target, 1.3);
        if (stateTicks == 6) this.swing(InteractionHand.MAIN_HAND);
        // Impact
        if (stateTicks == 10) {
            // Reach is under 6.5 blocks horizontally (6.5² = 42.25) and under 5.5 blocks
            // vertically.
            double dx = target.getX() - this.getX(), dz = target.getZ() - this.getZ();
            boolean inReach = (dx * dx + dz * dz) < 42.25 && Math.abs(target.getY() - this.getY()) < 5.5;
            if (inReach) {
                // Read from the attribute so frenzy's damage modifier applies; at 8 stacks 18 ×
                // 1.8 = 32.4 before armor.
                float dmg = (float) this.getAttributeValue(Attributes.ATTACK_DAMAGE);
                // The follow-up knockback, lift, darkness, heal and shield stun all happen only if
                // the hit lands.
                if (target.hurt(this.damageSources().mobAttack(this), dmg)) {
                    target.knockback(2.2, this.getX() - target.getX(), this.getZ() - target.getZ());
                    target.setDeltaMovement(target.getDeltaMovement().add(0, 0.45, 0));
                    target.hurtMarked = true;
                    target.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 60, 0), this);
                    heal(8.0F);   // heals on every connect
                    // Shield-stun: a blocking player's shield goes on cooldown.
                    if (target instanceof Player p && p.isBlocking()) {
                        // Puts a blocking player's shield on a 100-tick cooldown and lowers it.
                        p.getCooldowns().addCooldown(Items.SHIELD, 100);
                        p.stopUsingItem();
                        this.level().broadcastEntityEvent(p, (byte) 30); // shield-break visuals
                    }
                    this.playSound(SoundEvents.WARDEN_ATTACK_IMPACT, 2.0F, 0.6F);
                }
            }
        }
        // Keeps blink on cooldown for at least 20 ticks after a slam.
        if (stateTicks >= 16) {
            cdBlink = Math.max(cdBlink, 20);
            endAttack();
        }
    }

    // ---- Void bolts ----
    private void startBolts() { setAttackState(STATE_BOLTS); this.playSound(SoundEvents.EVOKER_PREPARE_ATTACK, 2.5F, 0.5F); }
    /**
     * Fires one bolt every 6 ticks from tick 12: ticks 12, 18 and 24 for 3 volleys, or 12 through
     * 36 in phase 3. The state ends at 14 + volleys × 6, which is tick 32 or 44.
     */
    private void tickBolts(LivingEntity target) {
        int volleys = getPhase() >= 3 ? 5 : 3;
        if (stateTicks >= 12 && stateTicks <= 12 + (volleys - 1) * 6 && (stateTicks - 12) % 6 == 0) {
            // Each bolt aims at the target's eyes at the moment it is fired; it spawns 1.8 blocks
            // along that line and moves at 0.6 per tick along it.
            Vec3 look = target.getEyePosition().subtract(this.getEyePosition()).normalize();
            VoidBoltEntity bolt = new VoidBoltEntity(this.level(), this, target);
            bolt.setPos(this.getX() + look.x * 1.8, this.getEyeY() - 0.4 + look.y * 1.8, this.getZ() + look.z * 1.8);
            bolt.setDeltaMovement(look.scale(0.6));
            this.level().addFreshEntity(bolt);
            this.playSound(SoundEvents.SHULKER_SHOOT, 1.6F, 0.55F + this.random.nextFloat() * 0.2F);
        }
        // Bolt cooldown shrinks with the phase: 60, 45, then 30 ticks.
        if (stateTicks >= 14 + volleys * 6) { cdBolts = getPhase() >= 3 ? 30 : (getPhase() == 2 ? 45 : 60); endAttack(); }
    }

    // ---- Void nova ----
    private void startNova() { setAttackState(STATE_NOVA); this.playSound(SoundEvents.WARDEN_ROAR, 4.0F, 0.7F); }
    /**
     * Charges with inward-moving particles, detonates on tick 25 and ends on tick 34.
     */
    private void tickNova() {
        ServerLevel sl = serverLevel();
        // stateTicks starts at 1, so the charge pulses on even ticks 2 to 22: 11 pulses of 4
        // particles, each placed 5 blocks out and moving toward the boss.
        if (stateTicks < 24 && stateTicks % 2 == 0) {
            for (int i = 0; i < 4; i++) {
                double a = this.random.nextDouble() * Math.PI * 2, r = 5.0;
                sl.sendParticles(ParticleTypes.PORTAL,
                        this.getX() + Math.cos(a) * r, this.getY() + 2.5 + (this.random.nextDouble() - 0.5) * 2,
                        this.getZ() + Math.sin(a) * r, 1, -Math.cos(a) * 0.8, 0, -Math.sin(a) * 0.8, 0.6);
            }
        }
        if (stateTicks == 25) {
            this.playSound(SoundEvents.WARDEN_SONIC_BOOM, 4.0F, 0.6F);
            // Rings at radii 1, 3, 5, 7 and 9 carry 5, 15, 25, 35 and 45 particles, evenly spaced.
            for (int ring = 1; ring <= 9; ring += 2) {
                for (int i = 0; i < ring * 5; i++) {
                    double a = (Math.PI * 2 / (ring * 5)) * i;
                    sl.sendParticles(ParticleTypes.SONIC_BOOM, this.getX() + Math.cos(a) * ring, this.getY() + 1.8,
                            this.getZ() + Math.sin(a) * ring, 1, 0, 0, 0, 0);
                }
            }
            int fed = 0;
            // The hit area is the bounding box grown by 9.5 blocks, a box rather than a sphere;
            // Void Spawn and the boss itself are excluded.
            for (LivingEntity le : this.level().getEntitiesOfClass(LivingEntity.class, this.getBoundingBox().inflate(9.5),
                    e -> e != this && !(e instanceof VoidSpawnEntity))) {
                if (le.hurt(this.damageSources().sonicBoom(this), NOVA_DAMAGE)) {
                    Vec3 away = le.position().subtract(this.position()).normalize();
                    // Overwrites the victim's velocity: 2 blocks per tick away horizontally plus
                    // 0.8 up.
                    le.setDeltaMovement(away.x * 2.0, 0.8, away.z * 2.0);
                    le.hurtMarked = true;
                    le.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 120, 0), this);
                    fed++;
                }
            }
            // fed counts only hits that landed; three victims heal 9.
            heal(3.0F * fed);   // heals per victim hit
        }
        if (stateTicks >= 34) { cdNova = 160; endAttack(); }
    }

    // ---- Summon ----
    private void startSummon() {
        // Channels in place behind a shield of at least 60 ticks, without cutting a longer shield
        // short.
        setAttackState(STATE_SUMMON);
        shieldTicks = Math.max(shieldTicks, 60);
        entityData.set(DATA_SHIELDED, true);
        this.setDeltaMovement(Vec3.ZERO);
        this.getNavigation().stop();
        this.playSound(SoundEvents.EVOKER_PREPARE_SUMMON, 3.0F, 0.55F);
    }
    /**
     * Raises one add every 14 ticks (3 in phases 1 and 2, 4 in phase 3), skipping any that would
     * exceed MAX_MINIONS, then ends on tick 58.
     */
    private void tickSummon(LivingEntity target) {
        this.setDeltaMovement(Vec3.ZERO);
        int perPhase = getPhase() >= 3 ? 4 : 3;
        if (stateTicks % 14 == 0 && stateTicks > 0 && stateTicks <= perPhase * 14 && countMinions() < MAX_MINIONS) {
            VoidSpawnEntity spawn = ModEntities.VOID_SPAWN.get().create(this.level());
            if (spawn != null) {
                // Each add appears 3 to 6 blocks from the boss at a random angle, half a block
                // above its feet.
                double a = this.random.nextDouble() * Math.PI * 2, r = 3.0 + this.random.nextDouble() * 3.0;
                spawn.moveTo(this.getX() + Math.cos(a) * r, this.getY() + 0.5, this.getZ() + Math.sin(a) * r,
                        this.random.nextFloat() * 360F, 0);
                // Finalized as a summoned mob and pointed at the boss's target before entering the
                // world.
                spawn.finalizeSpawn(this.serverLevel(), this.serverLevel().getCurrentDifficultyAt(this.blockPosition()),
                        MobSpawnType.MOB_SUMMONED, null);
                spawn.setTarget(target);
                this.serverLevel().addFreshEntity(spawn);
                serverBurst(ParticleTypes.SCULK_CHARGE_POP, 20, 2.0, 0.1);
                this.playSound(SoundEvents.SCULK_SHRIEKER_SHRIEK, 1.2F, 1.4F);
            }
        }
        // Without an active aegis, shieldTicks of 1 drops the summon shield next tick; with one,
        // the aegis keeps it.
        if (stateTicks >= 58) { if (!aegisActive) shieldTicks = 1; cdSummon = 320; endAttack(); }
    }

    // ---- Maelstrom gaze ----

    /**
     * Anchor in place and pull the target in along a beam; if they are still close when it
     * ends, bite them.
     */
    private void startGaze() {
        // Navigation stops so the repositioning in the AI step, which skips this state, leaves the
        // boss anchored.
        setAttackState(STATE_GAZE);
        this.getNavigation().stop();
        this.playSound(SoundEvents.ELDER_GUARDIAN_CURSE, 3.0F, 0.8F);
    }

    private void tickGaze(LivingEntity target) {
        // Turns much faster than the 30 degrees used elsewhere so the beam stays on a moving
        // target.
        this.getLookControl().setLookAt(target, 90.0F, 90.0F);
        // Anchored: bleed off momentum.
        this.setDeltaMovement(this.getDeltaMovement().scale(0.6));
        boolean los = hasLineOfSight(target);
        // customServerAiStep already counts this same field earlier in the tick, so each unseen
        // tick adds two here, and the gaze aborts after roughly five ticks out of sight, with a
        // shorter 120-tick cooldown.
        if (!los) sightlessTicks++; else sightlessTicks = 0;
        if (sightlessTicks > 8) { cdGaze = 120; endAttack(); return; }

        // The beam pulls only while in sight and before tick 44.
        if (los && stateTicks < 44) {
            // Beam particles from the eyes to the target
            Vec3 from = this.getEyePosition().add(0, -0.2, 0);
            // Six particles between the boss's eyes and the target's eyes, at sevenths of the
            // distance.
            Vec3 to = target.getEyePosition();
            for (int i = 1; i <= 6; i++) {
                Vec3 p = from.lerp(to, i / 7.0);
                serverLevel().sendParticles(ParticleTypes.PORTAL, p.x, p.y, p.z, 1, 0.05, 0.05, 0.05, 0);
            }
            // ...and the beam actually pulls the target toward the boss, slightly upward.
            Vec3 pull = this.position().add(0, 2.0, 0).subtract(target.position()).normalize().scale(0.09);
            // A 0.09 push toward a point 2 blocks above the boss, with the vertical part halved
            // plus a 0.015 lift; slowness II and darkness are refreshed each tick.
            target.push(pull.x, pull.y * 0.5 + 0.015, pull.z);
            target.hurtMarked = true;
            target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 25, 1), this);
            target.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 40, 0), this);
        }
        // The maw opens; a meaningful bite if the beam held them.
        if (stateTicks == 44 && los && this.distanceTo(target) < 7.5
                && target.hurt(this.damageSources().mobAttack(this), GAZE_BITE_DAMAGE)) {
            // The bite needs sight and a distance under 7.5 on tick 44; blindness, the heal and
            // the sound follow only if the damage lands.
            target.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 80, 0), this);
            this.heal(6.0F);   // heals when the bite connects
            this.playSound(SoundEvents.PHANTOM_BITE, 2.5F, 0.5F);
        }
        // Ends on tick 50 with a 200-tick cooldown.
        if (stateTicks >= 50) { cdGaze = 200; endAttack(); }
    }

    // ---- Void storm (rapid-fire strikes around every nearby player) ----
    private void startStorm() { setAttackState(STATE_STORM); this.playSound(SoundEvents.WARDEN_ROAR, 3.5F, 1.3F); whisperToNearby("message.eldritch.nyxaroth.storm", true); }
    /**
     * Every 6 ticks from 6 to 48, eight waves in all, each player within 28 blocks gets one strike
     * within 3 blocks of their feet, due in 16 ticks; ends on tick 56.
     */
    private void tickStorm() {
        if (stateTicks % 6 == 0 && stateTicks <= 48) {
            for (Player p : this.level().getEntitiesOfClass(Player.class, this.getBoundingBox().inflate(28.0))) {
                double a = this.random.nextDouble() * Math.PI * 2, r = this.random.nextDouble() * 3.0;
                strikes.add(new VoidStrike(p.getX() + Math.cos(a) * r, p.getY(), p.getZ() + Math.sin(a) * r, new int[]{16}));
            }
        }
        if (stateTicks >= 56) { cdStorm = 220; endAttack(); }
    }

    /**
     * Counts down each pending strike and, on the tick it reaches zero, detonates it and removes
     * it from the list.
     */
    private void tickStrikes() {
        if (strikes.isEmpty()) return;
        ServerLevel sl = serverLevel();
        strikes.removeIf(s -> {
            s.timer[0]--;
            // While time remains, only a warning column marks the spot.
            if (s.timer[0] > 0) {
                sl.sendParticles(ParticleTypes.REVERSE_PORTAL, s.x, s.y + 0.1, s.z, 3, 0.35, 0.9, 0.35, 0.02);
                return false;
            }
            sl.sendParticles(ParticleTypes.SCULK_SOUL, s.x, s.y + 0.4, s.z, 14, 0.3, 0.6, 0.3, 0.03);
            sl.sendParticles(ParticleTypes.SONIC_BOOM, s.x, s.y + 1.0, s.z, 1, 0, 0, 0, 0);
            sl.playSound(null, s.x, s.y, s.z, SoundEvents.DRAGON_FIREBALL_EXPLODE, SoundSource.HOSTILE, 1.2F, 0.5F);
            // The blast box spans 3.8 × 3.5 × 3.8 blocks, from half a block below the strike point
            // to 3 above.
            AABB box = new AABB(s.x - 1.9, s.y - 0.5, s.z - 1.9, s.x + 1.9, s.y + 3.0, s.z + 1.9);
            for (LivingEntity le : sl.getEntitiesOfClass(LivingEntity.class, box,
                    e -> e != this && !(e instanceof VoidSpawnEntity))) {
                if (le.hurt(this.damageSources().indirectMagic(this, this), STORM_DAMAGE)) {
                    le.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 80, 0), this);
                    // Adds a small upward kick to current movement rather than replacing it.
                    le.setDeltaMovement(le.getDeltaMovement().add(0, 0.35, 0));
                    le.hurtMarked = true;
                }
            }
            return true;
        });
    }

    // ---- Evasive blink ----
    private void startBlink() { setAttackState(STATE_BLINK); }
    /**
     * Shows a particle cue on tick 4, teleports on tick 6 and ends on tick 10 with an 80-tick
     * blink cooldown and a short 8-tick pause instead of endAttack's phase pause.
     */
    private void tickBlink(LivingEntity target) {
        // Particle cue just before the teleport.
        if (stateTicks == 4) { serverBurst(ParticleTypes.REVERSE_PORTAL, 50, 1.4, 0.4); }
        if (stateTicks == 6) blinkNear(target);
        if (stateTicks >= 10) { cdBlink = 80; setAttackState(STATE_IDLE); globalCooldown = 8; }
    }
    /** Teleport to a free spot 4–9 blocks from the target; false if 16 tries find none. */
    private boolean blinkNear(LivingEntity target) {
        // Each try picks an angle, a radius of 4 to 9 blocks and a height 1.5 to 4 blocks above
        // the target, then checks the boss's box moved to that spot for collisions.
        for (int attempt = 0; attempt < 16; attempt++) {
            double a = this.random.nextDouble() * Math.PI * 2, r = 4.0 + this.random.nextDouble() * 5.0;
            double tx = target.getX() + Math.cos(a) * r;
            double ty = target.getY() + 1.5 + this.random.nextDouble() * 2.5;
            double tz = target.getZ() + Math.sin(a) * r;
            AABB at = this.getBoundingBox().move(tx - this.getX(), ty - this.getY(), tz - this.getZ());
            if (this.level().noCollision(this, at)) {
                serverBurst(ParticleTypes.REVERSE_PORTAL, 50, 1.4, 0.4);
                this.playSound(SoundEvents.ENDERMAN_TELEPORT, 3.0F, 0.45F);
                // Particles appear both before and after the teleport; navigation is stopped
                // because the old path led from the previous position.
                this.teleportTo(tx, ty, tz);
                this.getNavigation().stop();
                serverBurst(ParticleTypes.REVERSE_PORTAL, 50, 1.4, 0.4);
                return true;
            }
        }
        return false;
    }

    // ---- Collapsar beam (phase 3) ----
    /** Charge, then sweep a void lance across an 84° arc. Punishes standing in the open. */
    private void startBeam() { setAttackState(STATE_BEAM); this.getNavigation().stop(); this.playSound(SoundEvents.WARDEN_SONIC_CHARGE, 3.0F, 0.6F); }
    /**
     * Charges for ticks 1 to 15, sweeps the lance on ticks 16 to 52, then ends with a 240-tick
     * cooldown, with navigation and momentum suppressed throughout.
     */
    private void tickBeam(LivingEntity target) {
        this.getNavigation().stop();
        this.setDeltaMovement(this.getDeltaMovement().scale(0.5));
        this.getLookControl().setLookAt(target, 60.0F, 60.0F);
        ServerLevel sl = serverLevel();
        if (stateTicks < 16) {   // charge — telegraphed
            Vec3 eye = this.getEyePosition();
            for (int i = 0; i < 4; i++) {
                double a = this.random.nextDouble() * Math.PI * 2;
                sl.sendParticles(ParticleTypes.REVERSE_PORTAL, eye.x + Math.cos(a) * 3.0, eye.y + (this.random.nextDouble() - 0.5) * 2,
                        eye.z + Math.sin(a) * 3.0, 1, -Math.cos(a) * 0.6, 0, -Math.sin(a) * 0.6, 0.5);
            }
            if (stateTicks == 15) this.playSound(SoundEvents.WARDEN_SONIC_BOOM, 4.0F, 0.7F);
            return;
        }
        if (stateTicks > 52) { cdBeam = 240; endAttack(); return; }
        // Sweep: rotate the aim direction from -42° to +42° over the sweep window.
        Vec3 from = this.getEyePosition();
        // t runs from 0 on tick 16 to 1 on tick 52, so the angle goes from -42° through 0° on tick
        // 34 (aimed straight at the target) to +42°.
        Vec3 toTarget = target.getEyePosition().subtract(from);
        double t = (stateTicks - 16) / 36.0;
        double ang = Math.toRadians(-42 + t * 84);
        double cos = Math.cos(ang), sin = Math.sin(ang);
        // Rotates only the horizontal part of the aim around the vertical axis; the vertical part
        // is kept, then the whole vector is normalized.
        Vec3 dir = new Vec3(toTarget.x * cos - toTarget.z * sin, toTarget.y, toTarget.x * sin + toTarget.z * cos).normalize();
        // Trace damage along the lance (sampled every 0.6 blocks out to 26).
        Set<Integer> struck = new HashSet<>();
        // About 41 samples from 1.5 to 25.5 blocks; the struck set is rebuilt each tick, so it
        // only stops one entity being hit twice within a single tick's trace.
        for (double r = 1.5; r <= 26.0; r += 0.6) {
            Vec3 p = from.add(dir.scale(r));
            sl.sendParticles(ParticleTypes.REVERSE_PORTAL, p.x, p.y, p.z, 1, 0.05, 0.05, 0.05, 0);
            // r × 10 runs 15, 21, 27 and so on, whose remainders by 12 alternate 3 and 9, so
            // roughly every other sample also gets a soul particle.
            if ((int) (r * 10) % 12 < 6) sl.sendParticles(ParticleTypes.SCULK_SOUL, p.x, p.y, p.z, 1, 0.03, 0.03, 0.03, 0);
            for (LivingEntity le : sl.getEntitiesOfClass(LivingEntity.class,
                    new AABB(p.x - 1.4, p.y - 1.4, p.z - 1.4, p.x + 1.4, p.y + 1.4, p.z + 1.4),
                    e -> e != this && !(e instanceof VoidSpawnEntity) && !(e instanceof NyxarothEntity))) {
                if (struck.add(le.getId())) {
                    // Every entity struck also gets 80 ticks of darkness, whether or not the
                    // damage lands.
                    le.hurt(this.damageSources().indirectMagic(this, this), 8.0F);
                    le.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 80, 0), this);
                }
            }
        }
    }

    // ---- Phases / boss bar ----

    /** Boss bar title for each phase. */
    private Component phaseTitle(int phase) {
        // Any phase other than 2 or 3 uses the phase-1 title and color.
        String title = switch (phase) {
            case 2 -> "Nyx'aroth, Unraveling";
            case 3 -> "Nyx'aroth, the Hollow Hunger";
            default -> "Nyx'aroth, Stirring";
        };
        ChatFormatting color = switch (phase) {
            case 2 -> ChatFormatting.DARK_AQUA;
            case 3 -> ChatFormatting.DARK_RED;
            default -> ChatFormatting.DARK_PURPLE;
        };
        // Bold colored title followed by a gray stage marker such as "Stage 2/3".
        return Component.literal(title).withStyle(color, ChatFormatting.BOLD)
                .append(Component.literal("  - Stage " + phase + "/3").withStyle(ChatFormatting.GRAY));
    }

    /**
     * Sets the phase, roars with stronger knockback in phase 3, raises a 40-tick shield, sends the
     * phase message, retitles and recolors the bar, spawns adds up to the cap, and applies phase
     * stats.
     */
    private void enterPhase(int phase) {
        entityData.set(DATA_PHASE, phase);
        this.roar(phase >= 3 ? 1.8F : 1.2F, false);
        shieldTicks = 40;
        entityData.set(DATA_SHIELDED, true);
        // The message key is built from the phase number, and phase 3 is sent in red as a shout.
        whisperToNearby("message.eldritch.nyxaroth.phase" + phase, phase >= 3);
        if (!this.hasCustomName()) bossEvent.setName(phaseTitle(phase));
        // The bar starts purple and switches to blue in phase 2 and red in phase 3.
        bossEvent.setColor(phase >= 3 ? BossEvent.BossBarColor.RED : BossEvent.BossBarColor.BLUE);

        if (phase >= 3) {
            this.playSound(SoundEvents.ENDER_DRAGON_GROWL, 4.0F, 0.5F);
        }
        // Scatter spawns around the boss: two entering phase 2, three entering phase 3.
        int extraSpawns = phase == 2 ? 2 : 3;
        // Stops early once MAX_MINIONS Void Spawn are nearby; the adds take the boss's current
        // target, which may be null.
        for (int i = 0; i < extraSpawns; i++) {
            if (countMinions() >= MAX_MINIONS) break;
            VoidSpawnEntity spawn = ModEntities.VOID_SPAWN.get().create(this.level());
            if (spawn != null) {
                double a = this.random.nextDouble() * Math.PI * 2;
                spawn.moveTo(this.getX() + Math.cos(a) * 3.5, this.getY() + 0.5, this.getZ() + Math.sin(a) * 3.5,
                        this.random.nextFloat() * 360F, 0);
                spawn.finalizeSpawn(this.serverLevel(), this.serverLevel().getCurrentDifficultyAt(this.blockPosition()),
                        MobSpawnType.MOB_SUMMONED, null);
                spawn.setTarget(this.getTarget());
                this.serverLevel().addFreshEntity(spawn);
            }
        }
        // Called after the phase is stored so applyPhaseStats sees the new phase.
        applyPhaseStats();
    }

    /** Phase 3 enrage: +30% flying speed. */
    private void applyPhaseStats() {
        // The modifier is keyed by id, so repeated calls from enterPhase and loading replace it
        // instead of stacking. Total-multiplied modifiers multiply: 0.55 × 1.3 × 1.48 with 8
        // frenzy stacks gives about 1.06.
        AttributeInstance fly = this.getAttribute(Attributes.FLYING_SPEED);
        if (fly != null && getPhase() >= 3) {
            fly.addOrUpdateTransientModifier(new AttributeModifier(
                    EldritchBossMod.id("enrage_speed"), 0.30,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
    }

    /**
     * Pushes every living entity within 8 blocks, except the boss and Void Spawn, away at strength
     * blocks per tick horizontally and 0.5 up.
     */
    private void roar(float strength, boolean fromEmerge) {
        this.playSound(SoundEvents.WARDEN_ROAR, 4.0F, fromEmerge ? 0.5F : 0.65F);
        serverBurst(ParticleTypes.SONIC_BOOM, 8, 1.2, 0);
        serverBurst(ParticleTypes.PORTAL, 40, 1.6, 0.5);
        for (LivingEntity le : this.level().getEntitiesOfClass(LivingEntity.class,
                this.getBoundingBox().inflate(8.0), e -> e != this && !(e instanceof VoidSpawnEntity))) {
            Vec3 away = le.position().subtract(this.position()).normalize();
            le.setDeltaMovement(away.x * strength, 0.5, away.z * strength);
            le.hurtMarked = true;
        }
    }

    /** Sends a translated, italic chat message to players within 48 blocks. */
    private void whisperToNearby(String key, boolean shout) {
        // The shout flag only picks dark red over dark purple; the message goes to chat, not the
        // action bar.
        Component msg = Component.translatable(key).withStyle(
                shout ? ChatFormatting.DARK_RED : ChatFormatting.DARK_PURPLE, ChatFormatting.ITALIC);
        for (Player p : this.level().getEntitiesOfClass(Player.class, this.getBoundingBox().inflate(48.0))) {
            p.displayClientMessage(msg, false);
        }
    }

    /**
     * Counts every Void Spawn within 40 blocks, including any this boss did not raise.
     */
    private int countMinions() {
        return this.level().getEntitiesOfClass(VoidSpawnEntity.class, this.getBoundingBox().inflate(40.0)).size();
    }

    // ---- Aegis: from phase 2, shield the boss behind a wave of Void Spawn until they are all dead ----

    /** Drive the aegis: drop it once its adds are gone; otherwise count down and re-arm when idle. */
    private void updateAegis() {
        // Aegis state is not written to NBT, so a reloaded boss starts with it inactive and the
        // 400-tick initial cooldown.
        if (isEmerging()) return;
        if (aegisActive) {
            aegisAdds.removeIf(e -> e == null || !e.isAlive());
            // Visible telegraph: a steady soul-wisp pulse while the aegis stands.
            if (this.tickCount % 6 == 0) serverBurst(ParticleTypes.SCULK_SOUL, 6, 1.6, 0.04);
            // Empty after pruning means every add is dead, or none was created; either way the
            // ward breaks and rearms no sooner than 700 ticks later.
            if (aegisAdds.isEmpty()) {
                // Adds cleared -> break the ward.
                aegisActive = false;
                entityData.set(DATA_SHIELDED, false);
                shieldTicks = 0;
                aegisCooldown = 700;
                this.playSound(SoundEvents.SCULK_BLOCK_BREAK, 2.5F, 0.5F);
                serverBurst(ParticleTypes.REVERSE_PORTAL, 50, 2.0, 0.3);
            }
        } else {
            // The countdown and the arming check never run on the same tick.
            if (aegisCooldown > 0) { aegisCooldown--; return; }
            LivingEntity t = this.getTarget();
            // Arms only from phase 2, against a living target, while idle and not already
            // shielded.
            if (getPhase() >= 2 && t != null && t.isAlive() && getAttackState() == STATE_IDLE && !isShielded()) {
                startAegis();
            }
        }
    }

    /**
     * Raises the ward with a 1200-tick shield and spawns 3 adds, or 5 in phase 3, at the boss's
     * height 3 to 6 blocks out, ignoring MAX_MINIONS; only adds actually created are tracked.
     */
    private void startAegis() {
        aegisActive = true;
        entityData.set(DATA_SHIELDED, true);
        shieldTicks = 1200;
        this.playSound(SoundEvents.ELDER_GUARDIAN_CURSE, 3.0F, 0.7F);
        serverBurst(ParticleTypes.REVERSE_PORTAL, 40, 2.0, 0.3);
        LivingEntity t = this.getTarget();
        int count = getPhase() >= 3 ? 5 : 3;
        for (int i = 0; i < count; i++) {
            VoidSpawnEntity spawn = ModEntities.VOID_SPAWN.get().create(this.level());
            if (spawn == null) continue;
            double a = this.random.nextDouble() * Math.PI * 2, r = 3.0 + this.random.nextDouble() * 3.0;
            spawn.moveTo(this.getX() + Math.cos(a) * r, this.getY(), this.getZ() + Math.sin(a) * r,
                    this.random.nextFloat() * 360F, 0);
            spawn.finalizeSpawn(this.serverLevel(), this.serverLevel().getCurrentDifficultyAt(this.blockPosition()),
                    MobSpawnType.MOB_SUMMONED, null);
            if (t != null) spawn.setTarget(t);
            this.serverLevel().addFreshEntity(spawn);
            aegisAdds.add(spawn);
        }
    }

    // ---- Void zones ----
    private void spawnZone(LivingEntity target) {
        // Places a 160-tick zone within 2.5 blocks of the target, at the target's height.
        double a = this.random.nextDouble() * Math.PI * 2, r = this.random.nextDouble() * 2.5;
        zones.add(new VoidZone(target.getX() + Math.cos(a) * r, target.getY(),
                target.getZ() + Math.sin(a) * r, new int[]{160}));
    }
    /**
     * Each zone ticks down its life, draws a ring, pulls and damages the living entities in its
     * box, and is removed when its life reaches zero.
     */
    private void tickZones() {
        if (zones.isEmpty()) return;
        ServerLevel sl = serverLevel();
        zones.removeIf(z -> {
            z.life()[0]--;
            // Ring pattern on the ground
            for (int i = 0; i < 3; i++) {
                double a = this.random.nextDouble() * Math.PI * 2;
                sl.sendParticles(ParticleTypes.SCULK_SOUL, z.x() + Math.cos(a) * 2.5, z.y() + 0.2,
                        z.z() + Math.sin(a) * 2.5, 1, 0, 0.02, 0, 0);
            }
            sl.sendParticles(ParticleTypes.REVERSE_PORTAL, z.x(), z.y() + 0.1, z.z(), 2, 1.8, 0.1, 1.8, 0.01);
            // The effect box is 5.6 blocks wide, from 1 block below the zone to 2.5 above.
            AABB box = new AABB(z.x() - 2.8, z.y() - 1.0, z.z() - 2.8, z.x() + 2.8, z.y() + 2.5, z.z() + 2.8);
            for (LivingEntity le : sl.getEntitiesOfClass(LivingEntity.class, box,
                    e -> e != this && !(e instanceof VoidSpawnEntity) && !(e instanceof NyxarothEntity))) {
                // Pull gently inward
                Vec3 pull = new Vec3(z.x() - le.getX(), 0, z.z() - le.getZ());
                // Entities already within 0.2 blocks of the center (0.2² = 0.04) are not pushed,
                // which also avoids normalizing a near-zero vector.
                if (pull.lengthSqr() > 0.04) {
                    pull = pull.normalize().scale(0.10);
                    le.push(pull.x, 0, pull.z);
                    le.hurtMarked = true;
                }
                // Damage follows the boss's tickCount, so every entity in any zone takes 3 on the
                // same ticks, every 10 ticks.
                if (this.tickCount % 10 == 0) {
                    le.hurt(this.damageSources().indirectMagic(this, this), 3.0F);
                    le.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 60, 0), this);
                }
            }
            return z.life()[0] <= 0;
        });
    }

    // ---- Frenzy ----
    private void applyFrenzy() {
        // Rebuilds both frenzy modifiers from the stack count; the ids mean each call replaces the
        // previous amounts. At 8 stacks flying speed is ×1.48 and attack damage ×1.8.
        int stacks = Math.min(frenzy, 8);
        AttributeInstance spd = this.getAttribute(Attributes.FLYING_SPEED);
        if (spd != null) {
            spd.addOrUpdateTransientModifier(new AttributeModifier(
                    EldritchBossMod.id("frenzy_speed"), 0.06 * stacks,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
        AttributeInstance dmg = this.getAttribute(Attributes.ATTACK_DAMAGE);
        if (dmg != null) {
            dmg.addOrUpdateTransientModifier(new AttributeModifier(
                    EldritchBossMod.id("frenzy_damage"), 0.1 * stacks,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
    }

    // ---- Second wind ----
    private void secondWind() {
        // Jump straight to the end stage: everything Stage 3 does, plus a surge.
        entityData.set(DATA_PHASE, 3);
        // Sets the synced phase directly rather than through enterPhase; frenzy can pass 8 here,
        // but applyFrenzy clamps the stacks it applies.
        frenzy += 3;
        applyFrenzy();
        // A brief 30-tick shield covers the surge.
        shieldTicks = 30;
        entityData.set(DATA_SHIELDED, true);
        roar(1.8F, false);
        this.playSound(SoundEvents.WARDEN_DEATH, 4.0F, 1.5F);
        this.playSound(SoundEvents.ENDER_DRAGON_GROWL, 4.0F, 0.5F);
        whisperToNearby("message.eldritch.nyxaroth.secondwind", true);
        serverBurst(ParticleTypes.SONIC_BOOM, 12, 2.5, 0);
        serverBurst(ParticleTypes.SCULK_SOUL, 80, 2.5, 0.3);
        LivingEntity target = this.getTarget();
        // The four adds spawn only when a target exists, and ignore MAX_MINIONS.
        if (target != null) {
            for (int i = 0; i < 4; i++) {
                VoidSpawnEntity spawn = ModEntities.VOID_SPAWN.get().create(this.level());
                if (spawn != null) {
                    double a = this.random.nextDouble() * Math.PI * 2;
                    spawn.moveTo(this.getX() + Math.cos(a) * 3.0, this.getY(), this.getZ() + Math.sin(a) * 3.0,
                            0, 0);
                    spawn.finalizeSpawn(this.serverLevel(), this.serverLevel().getCurrentDifficultyAt(this.blockPosition()),
                            MobSpawnType.MOB_SUMMONED, null);
                    spawn.setTarget(target);
                    this.serverLevel().addFreshEntity(spawn);
                }
            }
        }
    }

    // ---- Gravity crush (aerial pressure: fly up, get slammed down and slowed) ----
    private void gravityCrush() {
        // Every 80 ticks, for airborne players within 32 blocks who are not in creative or
        // spectator mode; the sound plays once if anyone was hit.
        ServerLevel sl = serverLevel();
        boolean hit = false;
        for (Player p : this.level().getEntitiesOfClass(Player.class, this.getBoundingBox().inflate(32.0))) {
            if (p.isCreative() || p.isSpectator() || p.onGround()) continue;
            hit = true;
            // Strip ability flight, slow falling and levitation, then slam them down.
            if (p instanceof ServerPlayer sp
                    && (sp.getAbilities().mayfly && sp.getAbilities().flying)) {
                // Ability flight is switched off and onUpdateAbilities sends the change to the
                // client.
                sp.getAbilities().flying = false;
                sp.onUpdateAbilities();
            }
            p.removeEffect(MobEffects.SLOW_FALLING);
            p.removeEffect(MobEffects.LEVITATION);
            Vec3 m = p.getDeltaMovement();
            // Halves horizontal speed and forces a 1.6 downward velocity, then adds slowness II
            // for 50 ticks and 5 magic damage.
            p.setDeltaMovement(m.x * 0.5, -1.6, m.z * 0.5);
            p.hurtMarked = true;
            p.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 50, 1), this);
            p.hurt(this.damageSources().indirectMagic(this, this), 5.0F);
            sl.sendParticles(ParticleTypes.REVERSE_PORTAL, p.getX(), p.getY() + 1.0, p.getZ(), 24, 0.4, 0.8, 0.4, 0.15);
        }
        if (hit) {
            this.playSound(SoundEvents.WARDEN_SONIC_BOOM, 2.5F, 1.4F);
        }
    }

    // ---- Void tether (drag distant/fleeing players back into the fight) ----
    private void voidTether() {
        // Every 15 ticks, pulls each player between 16 and 48 blocks away toward a point 1 block
        // above the boss, with a particle line marking the pull.
        ServerLevel sl = serverLevel();
        for (Player p : this.level().getEntitiesOfClass(Player.class, this.getBoundingBox().inflate(48.0))) {
            if (p.isCreative() || p.isSpectator()) continue;
            double d = this.distanceTo(p);
            if (d < 16.0) continue;
            Vec3 toBoss = this.position().add(0, 1.0, 0).subtract(p.position()).normalize().scale(0.45);
            // A 0.45 push whose vertical part is scaled by 0.45 plus a 0.05 lift, so players slide
            // back more than they rise.
            p.push(toBoss.x, toBoss.y * 0.45 + 0.05, toBoss.z);
            p.hurtMarked = true;
            p.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 25, 0), this);
            // Tendrils of force reaching for them
            Vec3 from = this.getEyePosition();
            Vec3 to = p.getEyePosition();
            for (int i = 1; i <= 8; i++) {
                Vec3 q = from.lerp(to, i / 9.0);
                sl.sendParticles(ParticleTypes.SCULK_CHARGE_POP, q.x, q.y, q.z, 1, 0, 0, 0, 0);
            }
        }
    }

    // ---- Hit gating & damage cap ----
    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Checked first, so listed immunities win even while the shield is down.
        if (this.isInvulnerableTo(source)) return false;
        // Damage that bypasses invulnerability ignores the shield and the cap.
        if (source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return super.hurt(source, amount);
        // The shield and the cutscene both block damage; the feedback only fires when the boss's
        // tickCount is a multiple of 5, so rapid hits don't spam effects.
        if (isEmerging() || isShielded()) {
            if (!this.level().isClientSide && this.tickCount % 5 == 0) {
                this.playSound(SoundEvents.SCULK_CLICKING, 1.5F, 0.5F);
                serverBurst(ParticleTypes.WITCH, 10, 1.2, 0.2);
            }
            return false;
        }
        // Cap then multiplier: a 30-damage hit in phase 3 becomes 18, then 14.4.
        amount = Math.min(amount, DAMAGE_CAP_PER_HIT);
        if (getPhase() >= 3) amount *= PHASE3_DAMAGE_MULT;
        // Second wind: the first lethal hit is cancelled; health resets to 30% and it surges.
        if (!usedSecondWind && amount >= this.getHealth() && !this.level().isClientSide) {
            // Since the capped amount is at most 18, this triggers only when health is at or below
            // that amount; health resets to 360 of 1200 and the hit is cancelled.
            usedSecondWind = true;
            this.setHealth(this.getMaxHealth() * 0.3F);
            secondWind();
            return false;
        }
        boolean did = super.hurt(source, amount);
        if (did && !this.level().isClientSide) {
            // recentDamage sums the capped amounts and loses 0.6 per tick; four 18-damage hits in
            // quick succession give 72, which passes the 70 threshold below.
            recentDamage += amount;
            // Attackers within 4.5 blocks sometimes get darkness.
            if (source.getEntity() instanceof LivingEntity attacker && this.distanceTo(attacker) < 4.5
                    && this.random.nextFloat() < 0.25F) {
                // Only attackers within 4.5 blocks, with a 25% chance per landed hit.
                attacker.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 40, 0), this);
            }
            // Heavy recent damage (> 70) triggers an evasive blink.
            if (recentDamage > 70.0F && teleportLockout <= 0 && this.getTarget() != null
                    && blinkNear(this.getTarget())) {
                // A successful blink clears the damage burst and locks out further blinks for 100
                // ticks.
                recentDamage = 0;
                teleportLockout = 100;
            }
        }
        return did;
    }

    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        // Adds immunity to falling, fire, freezing, suffocation, drowning, cramming and falling
        // blocks on top of the superclass rules.
        return super.isInvulnerableTo(source)
                || source.is(DamageTypeTags.IS_FALL)
                || source.is(DamageTypeTags.IS_FIRE)
                || source.is(DamageTypeTags.IS_FREEZING)
                || source.is(DamageTypes.IN_WALL)
                || source.is(DamageTypes.DROWN)
                || source.is(DamageTypes.CRAMMING)
                || source.is(DamageTypes.FALLING_BLOCK)
                || source.is(DamageTypes.FALLING_STALACTITE);
    }

    /** Immune to wither, poison, levitation and slowness. */
    @Override
    public boolean canBeAffected(MobEffectInstance effect) {
        // Rejecting slowness and levitation means no effect can slow the boss or lift it off its
        // flight path.
        if (effect.is(MobEffects.WITHER) || effect.is(MobEffects.POISON)
                || effect.is(MobEffects.LEVITATION) || effect.is(MobEffects.MOVEMENT_SLOWDOWN)) {
            return false;
        }
        return super.canBeAffected(effect);
    }

    /** A boss isn't shoved around by the crowd or by water — it keeps its ground. */
    @Override
    public boolean isPushable() { return false; }
    /**
     * Does nothing when touching other entities, so it never shoves the crowd either.
     */
    @Override
    protected void doPush(Entity entity) { }
    @Override
    public boolean isPushedByFluid() { return false; }
    /**
     * No fall damage is ever taken, on top of the fall immunity in isInvulnerableTo.
     */
    @Override
    public boolean causeFallDamage(float dist, float mult, DamageSource source) { return false; }

    /** Never despawns. */
    @Override
    public boolean removeWhenFarAway(double dist) { return false; }

    @Override
    public boolean isAlliedTo(Entity other) {
        // Void Spawn and other bosses of this type count as allies, in addition to any superclass
        // rule.
        return other instanceof VoidSpawnEntity || other instanceof NyxarothEntity || super.isAlliedTo(other);
    }

    // ============================================================================
    // Client-side visuals.
    // ============================================================================

    @Override
    public void tick() {
        // The particles below run only on clients and cost the server nothing.
        super.tick();
        // Ambient client-only particles around the body.
        if (this.level().isClientSide) {
            // About every other tick a portal particle drifts down from a random point inside the
            // bounding box.
            if (this.random.nextInt(2) == 0) {
                AABB bb = this.getBoundingBox();
                this.level().addParticle(ParticleTypes.PORTAL,
                        bb.minX + this.random.nextDouble() * bb.getXsize(),
                        bb.minY + this.random.nextDouble() * bb.getYsize(),
                        bb.minZ + this.random.nextDouble() * bb.getZsize(),
                        (this.random.nextDouble() - 0.5) * 0.3, -0.2, (this.random.nextDouble() - 0.5) * 0.3);
            }
            // Roughly once every 6 ticks a witch particle rises 3.4 to 4.4 blocks above the feet.
            if (this.random.nextInt(6) == 0) {
                this.level().addParticle(ParticleTypes.WITCH,
                        this.getX() + (this.random.nextDouble() - 0.5) * 2.0,
                        this.getY() + 3.4 + this.random.nextDouble(),
                        this.getZ() + (this.random.nextDouble() - 0.5) * 2.0,
                        0, 0.02, 0);
            }
            // Phase 3: soul particles rise off the body.
            if (getPhase() >= 3 && this.random.nextInt(3) == 0) {
                // Reads the synced phase, so clients show these only in phase 3.
                this.level().addParticle(ParticleTypes.SCULK_SOUL,
                        this.getX() + (this.random.nextDouble() - 0.5) * 2.5,
                        this.getY() + this.random.nextDouble() * 3.0,
                        this.getZ() + (this.random.nextDouble() - 0.5) * 2.5,
                        0, 0.08, 0);
            }
        }
    }

    // ---- Client reactions, keyed by entity events ----

    @Override
    public void handleEntityEvent(byte id) {
        // Runs on clients when the matching event id arrives; any other id falls through to
        // vanilla handling.
        switch (id) {
            case EVT_ROAR -> { burst(ParticleTypes.SONIC_BOOM, 8, 2.5, 0); burst(ParticleTypes.PORTAL, 40, 2.0, 0.8); }
            case EVT_BLINK_OUT, EVT_BLINK_IN -> { burst(ParticleTypes.REVERSE_PORTAL, 50, 1.6, 0.4); }
            case EVT_SUMMON_PUFF -> burst(ParticleTypes.SCULK_CHARGE_POP, 20, 2.5, 0.1);
            case EVT_SHIELD_HIT -> burst(ParticleTypes.WITCH, 10, 1.8, 0.2);
            default -> super.handleEntityEvent(id);
        }
    }

    /** Server-side particle burst around the body, sent to nearby clients. */
    private void serverBurst(SimpleParticleType type, int count, double spread, double speed) {
        // Does nothing on a client, so hurt can call it on either side.
        if (this.level() instanceof ServerLevel sl) {
            // Centered 2 blocks above the feet, with the same spread on every axis.
            sl.sendParticles(type, this.getX(), this.getY() + 2.0, this.getZ(),
                    count, spread, spread, spread, speed);
        }
    }

    /** Client-side particle burst around the body. */
    private void burst(SimpleParticleType type, int count, double spread, double speed) {
        // Client particles centered 2 blocks above the feet; horizontal spread is double the
        // vertical.
        for (int i = 0; i < count; i++) {
            this.level().addParticle(type,
                    this.getX() + (this.random.nextDouble() - 0.5) * spread * 2,
                    this.getY() + 2.0 + (this.random.nextDouble() - 0.5) * spread,
                    this.getZ() + (this.random.nextDouble() - 0.5) * spread * 2,
                    (this.random.nextDouble() - 0.5) * speed,
                    (this.random.nextDouble() - 0.5) * speed,
                    (this.random.nextDouble() - 0.5) * speed);
        }
    }

    // ---- Death ----
    @Override
    protected void tickDeath() {
        // deathTime counts the ticks since death began, and the boss bobs gently instead of
        // falling.
        deathTime++;
        this.setDeltaMovement(0, Math.sin(deathTime * 0.1) * 0.02, 0);
        if (!this.level().isClientSide) {
            ServerLevel sl = serverLevel();
            if (deathTime == 1) {
                this.playSound(SoundEvents.WARDEN_DEATH, 5.0F, 0.5F);
                whisperToNearby("message.eldritch.nyxaroth.death", false);
            }
            // Drop XP every 9 ticks from tick 18 on; a final pile comes with the explosion.
            if (deathTime % 9 == 0 && deathTime >= 18 && deathTime < DEATH_TICKS) {
                // Drips land on ticks 18, 27 and so on through 99: ten awards of 83 make 830, and
                // the final 250 brings the total to 1080. The drip sound rises in pitch as
                // deathTime grows.
                ExperienceOrb.award(sl, this.position().add(0, 2.0, 0), 83);
                this.playSound(SoundEvents.SCULK_BLOCK_BREAK, 2.0F, 0.5F + deathTime / 100.0F);
            }
            // The removed check keeps the explosion and final award from repeating after removal.
            if (deathTime >= DEATH_TICKS && !isRemoved()) {
                sl.sendParticles(ParticleTypes.EXPLOSION_EMITTER, this.getX(), this.getY() + 2, this.getZ(), 2, 0, 0, 0, 0);
                sl.sendParticles(ParticleTypes.SCULK_SOUL, this.getX(), this.getY() + 2, this.getZ(), 60, 1.5, 1.5, 1.5, 0.25);
                sl.playSound(null, this.getX(), this.getY(), this.getZ(),
                        SoundEvents.GENERIC_EXPLODE, SoundSource.HOSTILE, 4.0F, 0.5F);
                // Weather is then set to clear for 6000 ticks, with no rain or thunder.
                ExperienceOrb.award(sl, this.position().add(0, 1.0, 0), TOTAL_XP / 4);
                // Clear weather for 6000 ticks once it falls.
                sl.setWeatherParameters(6000, 0, false, false);
                this.remove(Entity.RemovalReason.KILLED);
            }
        } else {
            for (int i = 0; i < 4; i++) {
                double a = this.random.nextDouble() * Math.PI * 2;
                // The spiral radius shrinks from about 4.0 near the start to 0.5 at tick 100, and
                // each particle moves inward.
                double r = 3.5 * (1 - deathTime / (double) DEATH_TICKS) + 0.5;
                this.level().addParticle(ParticleTypes.PORTAL,
                        this.getX() + Math.cos(a) * r, this.getY() + 2 + (this.random.nextDouble() - 0.5) * 3,
                        this.getZ() + Math.sin(a) * r, -Math.cos(a) * 0.5, 0, -Math.sin(a) * 0.5);
            }
            if (this.random.nextInt(3) == 0) {
                this.level().addParticle(ParticleTypes.SCULK_SOUL, this.getX(), this.getY() + 2, this.getZ(), 0, 0.15, 0);
            }
        }
    }

    // ---- Boss bar ----
    @Override
    public void startSeenByPlayer(ServerPlayer player) { super.startSeenByPlayer(player); bossEvent.addPlayer(player); }
    /**
     * The boss bar follows entity tracking: players are added when they start seeing the boss and
     * removed when they stop.
     */
    @Override
    public void stopSeenByPlayer(ServerPlayer player) { super.stopSeenByPlayer(player); bossEvent.removePlayer(player); }
    /**
     * Mirrors a custom name onto the bar; the 20-tick title refresh skips custom-named bosses, so
     * the name stays.
     */
    @Override
    public void setCustomName(@Nullable Component name) { super.setCustomName(name); bossEvent.setName(this.getDisplayName()); }

    // ---- NBT ----
    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Only phase, cutscene progress, second wind and frenzy are saved; cooldowns, attack
        // state, shield, strikes and zones start fresh after loading.
        tag.putInt("Phase", getPhase());
        tag.putInt("EmergeTicks", emergeTicks);
        tag.putBoolean("UsedSecondWind", usedSecondWind);
        tag.putInt("Frenzy", frenzy);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // An absent key reads as 0, which is clamped to phase 1.
        entityData.set(DATA_PHASE, Math.max(1, tag.getInt("Phase")));
        // An absent key also reads as 0, so such a boss loads as already emerged.
        emergeTicks = tag.getInt("EmergeTicks");
        entityData.set(DATA_EMERGING, emergeTicks > 0);
        usedSecondWind = tag.getBoolean("UsedSecondWind");
        frenzy = tag.getInt("Frenzy");
        // The frenzy and phase modifiers are added as transient, so they are rebuilt here from the
        // saved counts.
        applyFrenzy();
        applyPhaseStats();
        // Restores a custom name to the bar; otherwise the 20-tick refresh sets the phase title.
        if (this.hasCustomName()) bossEvent.setName(this.getDisplayName());
    }

    // ---- Sounds ----
    @Override protected SoundEvent getAmbientSound() { return SoundEvents.WARDEN_AMBIENT; }
    @Override protected SoundEvent getHurtSound(DamageSource source) { return SoundEvents.WARDEN_HURT; }
    @Override protected SoundEvent getDeathSound() { return SoundEvents.WARDEN_DEATH; }
    /**
     * A fixed low pitch for the ambient, hurt and death sounds.
     */
    @Override public float getVoicePitch() { return 0.55F; }
    /**
     * Every sound played through the entity's own voice uses volume 3.
     */
    @Override protected float getSoundVolume() { return 3.0F; }
}
