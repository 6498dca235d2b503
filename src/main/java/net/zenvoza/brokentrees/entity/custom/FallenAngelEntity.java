/*
 * Implements a boss monster whose fight runs on the server. aiStep drives the boss bar, the
 * health-threshold phase changes, the queued light strikes and a periodic pull-down of airborne
 * players. Seven custom goals cast timed abilities, and they read the shared phase field to unlock
 * themselves and to scale their damage and cooldowns. Windup abilities count down inside their own
 * tick, while Pillar Storm hands its delayed strikes to the strikes list, which tickStrikes
 * drains. Incoming damage passes through hurt, which refuses hits during a transition window, caps
 * each hit and turns the first fatal one into a one-time heal into phase three.
 */
package net.zenvoza.brokentrees.entity.custom;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.ChatFormatting;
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
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Vex;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * The Fallen Angel — a three-phase boss with a one-time second wind: when the killing
 * blow would land, Seraphina heals to 35%, releases a purifying wave, summons vexes
 * and enters the third phase.
 * <p>
 * Damage model:
 * - Most boss abilities set {@link LivingEntity#invulnerableTime} = 0 before hitting,
 * so AoE is not eaten by i-frames.
 * - Incoming hits are clamped to a per-hit maximum.
 * <p>
 * Phases: I) cast out, II) unbound (Judgment, Pillar Storm and summons unlock),
 * III) fallen light (shorter cooldowns, harder hits).
 */
public class FallenAngelEntity extends Monster implements GeoEntity {

    /**
     * Looping idle clip; the single animation controller registered in registerControllers plays
     * it at all times.
     */
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.angel.idle");
    /**
     * Per-instance GeckoLib animation state, handed back through getAnimatableInstanceCache as
     * GeoEntity requires.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /** 1 = cast out, 2 = unbound, 3 = fallen light. */
    private int phase = 1;
    /**
     * Countdown of ticks left in a phase change or second wind. While it is above zero,
     * updatePhases only counts down and hurt refuses ordinary damage. It is not written to save
     * data, so it restarts at 0 after a reload.
     */
    private int phaseTransitionTicks = 0;
    /**
     * Saved to NBT so that a reloaded boss cannot gain a second rebirth.
     */
    private boolean usedSecondWind = false;

    /**
     * Pending Pillar Storm strikes, added by PillarStormGoal.start and removed by tickStrikes once
     * they detonate. They are not saved, so queued strikes do not survive an unload.
     */
    private final List<LightStrike> strikes = new ArrayList<>();
    /**
     * The initial label comes from getDisplayName at construction; phaseTitle replaces it later.
     * Players are attached and detached by startSeenByPlayer and stopSeenByPlayer.
     */
    private final ServerBossEvent bossEvent = new ServerBossEvent(getDisplayName(), BossEvent.BossBarColor.WHITE, BossEvent.BossBarOverlay.NOTCHED_10);

    public FallenAngelEntity(EntityType<? extends FallenAngelEntity> type, Level level) {
        super(type, level);
        // Experience dropped on death.
        this.xpReward = 300;
        // Marks the mob persistent so natural despawn rules skip it; removeWhenFarAway below also
        // returns false.
        this.setPersistenceRequired();
    }

    /**
     * KNOCKBACK_RESISTANCE 1.0 is full immunity to knockback, and STEP_HEIGHT 1.0 lets her walk up
     * full blocks. MAX_HEALTH 2400 is the base for all the percentage thresholds, for example 66%
     * = 1584 and 35% = 840.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 2400.0D)
                .add(Attributes.ATTACK_DAMAGE, 32.0D)
                .add(Attributes.ATTACK_KNOCKBACK, 1.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.33D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0D)
                .add(Attributes.ARMOR, 14.0D)
                .add(Attributes.ARMOR_TOUGHNESS, 8.0D)
                .add(Attributes.FOLLOW_RANGE, 80.0D)
                .add(Attributes.STEP_HEIGHT, 1.0D);
    }

    /**
     * Adds no synced fields, so phase and the countdowns exist only on the server.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Only Phase and UsedSecondWind are persisted.
        tag.putInt("Phase", phase);
        tag.putBoolean("UsedSecondWind", usedSecondWind);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A tag without Phase keeps the default of 1; a missing UsedSecondWind reads as false.
        if (tag.contains("Phase")) phase = tag.getInt("Phase");
        usedSecondWind = tag.getBoolean("UsedSecondWind");
        // Phase 1 keeps the WHITE colour set at construction, so only the later phases restore a
        // colour here.
        if (phase >= 2) this.bossEvent.setColor(phase >= 3 ? BossEvent.BossBarColor.RED : BossEvent.BossBarColor.PURPLE);
        this.bossEvent.setName(phaseTitle(phase));
    }

    @Override
    protected void registerGoals() {
        // A lower number means higher priority. Only SmiteGoal declares a flag (LOOK), so it can
        // displace lower-priority LOOK holders such as the melee goal. The flagless goals do not
        // compete for control slots.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new BlinkGoal());
        this.goalSelector.addGoal(2, new PillarStormGoal());
        this.goalSelector.addGoal(2, new JudgmentGoal());
        this.goalSelector.addGoal(2, new SummonGoal());
        this.goalSelector.addGoal(3, new SmiteGoal());
        this.goalSelector.addGoal(4, new DrainGoal());
        this.goalSelector.addGoal(5, new MeleeAttackGoal(this, 1.1D, true));
        this.goalSelector.addGoal(7, new WaterAvoidingRandomStrollGoal(this, 0.8D));
        this.goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 32.0F));
        this.goalSelector.addGoal(9, new RandomLookAroundGoal(this));

        // Retaliates against whoever hurt her first, then falls back to the nearest player; true
        // requires line of sight.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    // ------------------------------------------------------------------
    // Damage helpers
    // ------------------------------------------------------------------

    /** Applies Wither, Weakness, Blindness and Glowing. */
    private void applyCurses(LivingEntity t, int strength) {
        t.addEffect(new MobEffectInstance(MobEffects.WITHER, 80 + strength * 20, 0));
        t.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 120, strength));
        t.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 60, 0));
        t.addEffect(new MobEffectInstance(MobEffects.GLOWING, 120, 0));
    }

    /** Clears invulnerableTime and deals magic damage (holy magic). */
    private void holyHit(LivingEntity t, float dmg) {
        // Zeroing the hurt cooldown first means this hit counts even if the target was hit moments
        // ago, for example by another ability in the same tick.
        t.invulnerableTime = 0;
        t.hurt(this.damageSources().magic(), dmg);
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // All fight logic is server-side. The bar progress is set before updatePhases, so a
        // transition's heal shows on the next tick.
        if (!this.level().isClientSide) {
            this.bossEvent.setProgress(this.getHealth() / this.getMaxHealth());
            updatePhases();
            tickStrikes();
            // Periodically slam airborne players back down.
            if (this.tickCount % 70 == 0) gravityCrush();
            // keep the boss-bar label in step with the live stage
            if (this.tickCount % 20 == 0) bossEvent.setName(phaseTitle(phase));

            if (this.level() instanceof ServerLevel sl) {
                // Always-on wings of feathered light.
                double yaw = Math.toRadians(this.yBodyRot);
                double rx = Math.cos(yaw), rz = Math.sin(yaw);
                for (int i = 1; i <= 3; i++) {
                    sl.sendParticles(ParticleTypes.END_ROD,
                            this.getX() + rx * i * 0.8, this.getY() + 2.6 + i * 0.2, this.getZ() + rz * i * 0.8,
                            1, 0.04D, 0.04D, 0.04D, 0.0D);
                    sl.sendParticles(ParticleTypes.END_ROD,
                            this.getX() - rx * i * 0.8, this.getY() + 2.6 + i * 0.2, this.getZ() - rz * i * 0.8,
                            1, 0.04D, 0.04D, 0.04D, 0.0D);
                }
                // Aura and halo particles every 6 ticks.
                if (this.tickCount % 6 == 0) {
                    sl.sendParticles(ParticleTypes.SCULK_SOUL, this.getX(), this.getY() + 1.0, this.getZ(),
                            2, 0.8D, 0.6D, 0.8D, 0.0D);
                    sl.sendParticles(ParticleTypes.END_ROD, this.getX(), this.getY() + 3.3, this.getZ(),
                            1, 0.25D, 0.05D, 0.25D, 0.0D);
                }
            }
        }
    }

    // ------------------------------------------------------------------
    // Phases
    // ------------------------------------------------------------------

    private void updatePhases() {
        // While a transition runs, thresholds are not checked, so a second phase change cannot
        // start mid-transition and the boss gets a visible invulnerable window.
        if (phaseTransitionTicks > 0) {
            phaseTransitionTicks--;
            if (this.level() instanceof ServerLevel sl) {
                sl.sendParticles(ParticleTypes.END_ROD, this.getX(), this.getY() + 2D, this.getZ(), 16, 1.2D, 1.4D, 1.2D, 0.05D);
            }
            return;
        }
        // Only one phase step per tick, through the else-if. For example, at 1580 health in phase
        // 1, phase 2 starts and heals to 1780. If health is already at or below 792 once the
        // 50-tick window ends, phase 3 starts right after.
        float pct = this.getHealth() / this.getMaxHealth();
        if (phase == 1 && pct <= 0.66F) startTransition(2);
        else if (phase == 2 && pct <= 0.33F) startTransition(3);
    }

    /**
     * Shared by both threshold crossings; secondWind uses its own sequence instead.
     */
    private void startTransition(int newPhase) {
        phase = newPhase;
        // Opens the 50-tick window in which updatePhases pauses and hurt refuses damage.
        phaseTransitionTicks = 50;
        // Clears every effect on the boss, including any debuffs players applied.
        this.removeAllEffects();
        // A fixed 200 heal, 1/12 of max health, capped at max by heal.
        this.heal(200F);
        this.playSound(SoundEvents.WARDEN_ROAR, 3.0F, 1.4F);
        this.bossEvent.setColor(newPhase >= 3 ? BossEvent.BossBarColor.RED : BossEvent.BossBarColor.PURPLE);
        this.bossEvent.setName(phaseTitle(newPhase));
        // The message key ends in the phase number, giving phase2 or phase3. Phase 3 is shown in
        // dark red instead of gold.
        whisperToNearby("message.brokentrees.seraphina.phase" + newPhase, newPhase >= 3);
        // The shockwave hits everything within 10 blocks of her box except herself and other
        // angels: 12 holy damage plus strength-1 curses.
        for (LivingEntity e : this.level().getEntitiesOfClass(LivingEntity.class, this.getBoundingBox().inflate(10.0),
                x -> x != this && x.isAlive() && !(x instanceof FallenAngelEntity))) {
            holyHit(e, 12F);
            applyCurses(e, 1);
            // Pushes outward 1.2 blocks per tick horizontally and lifts with a fixed 0.6. An
            // entity exactly at her position gets only the lift, since normalize returns zero for
            // a near-zero vector.
            Vec3 push = e.position().subtract(this.position()).normalize().scale(1.2D);
            e.setDeltaMovement(push.x, 0.6D, push.z);
            // hurtMarked makes the server send the new velocity to the client, which players need
            // because their movement is client-driven.
            e.hurtMarked = true;
        }
        if (this.level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.FLASH, this.getX(), this.getY() + 2D, this.getZ(), 1, 0, 0, 0, 0);
        }
    }

    // ------------------------------------------------------------------
    // Damage intake
    // ------------------------------------------------------------------

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Damage that bypasses invulnerability is neither blocked nor capped.
        if (source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return super.hurt(source, amount);
        // Within a transition or second-wind window, every non-bypassing hit is refused and only
        // sparkles are shown.
        if (phaseTransitionTicks > 0) {
            if (this.level() instanceof ServerLevel sl) {
                sl.sendParticles(ParticleTypes.ENCHANTED_HIT, this.getX(), this.getY() + 1.8D, this.getZ(), 8, 0.8D, 0.8D, 0.8D, 0.0D);
            }
            return false;
        }
        // With the 28 cap and 2400 health, killing her takes at least 86 capped hits, not counting
        // heals or the second wind.
        amount = Math.min(amount, 28F); // per-hit ceiling — see class docs
        // The check uses the capped amount before armour is applied, so a hit that armour would
        // reduce below her health still triggers the rebirth. For example, at 20 health a
        // 40-damage hit is capped to 28, and 28 ≥ 20 triggers it.
        if (!usedSecondWind && amount >= this.getHealth() && !this.level().isClientSide) {
            usedSecondWind = true;
            // 35% of 2400, so she returns at 840 health.
            this.setHealth(this.getMaxHealth() * 0.35F);
            secondWind();
            return false; // the fatal blow is consumed by the angel's rebirth
        }
        return super.hurt(source, amount);
    }

    /**
     * Forces phase 3 from any phase and opens a 40-tick refusal window. Unlike startTransition, it
     * neither clears her effects nor sends a chat message.
     */
    private void secondWind() {
        phase = 3;
        phaseTransitionTicks = 40;
        this.bossEvent.setColor(BossEvent.BossBarColor.RED);
        this.playSound(SoundEvents.ENDER_DRAGON_GROWL, 4.0F, 0.7F);
        if (this.level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.FLASH, this.getX(), this.getY() + 2D, this.getZ(), 1, 0, 0, 0, 0);
            sl.sendParticles(ParticleTypes.END_ROD, this.getX(), this.getY() + 2D, this.getZ(), 120, 2D, 2D, 2D, 0.2D);
        }
        // The target is read before the wave so the vexes can be aimed at it afterward.
        LivingEntity target = this.getTarget();
        // A wider 12-block wave: 10 holy damage plus strength-1 curses on each living non-angel.
        for (LivingEntity e : this.level().getEntitiesOfClass(LivingEntity.class, this.getBoundingBox().inflate(12.0),
                x -> x != this && x.isAlive() && !(x instanceof FallenAngelEntity))) {
            holyHit(e, 10F);
            applyCurses(e, 1);
        }
        // With no target, no vexes are summoned.
        if (target != null) summonVexes(target, 4);
    }

    // ------------------------------------------------------------------
    // Gravity crush — slams every airborne non-creative player back down,
    // ends their flight and removes slow-fall / levitation.
    // ------------------------------------------------------------------

    private void gravityCrush() {
        if (!(this.level() instanceof ServerLevel sl)) return;
        boolean hitAny = false;
        // Players within 34 blocks of her box. Creative and spectator players are skipped, and so
        // is anyone standing on ground.
        for (Player p : this.level().getEntitiesOfClass(Player.class, this.getBoundingBox().inflate(34.0))) {
            if (p.isCreative() || p.isSpectator()) continue;
            if (p.onGround()) continue;
            hitAny = true;
            // Switches off active ability flight and syncs it with onUpdateAbilities so the client
            // stops flying too. mayfly stays set, so flight can be toggled on again.
            if (p instanceof ServerPlayer sp && sp.getAbilities().mayfly && sp.getAbilities().flying) {
                sp.getAbilities().flying = false;
                sp.onUpdateAbilities();
            }
            // Removes the two effects that would cancel the fall.
            p.removeEffect(MobEffects.SLOW_FALLING);
            p.removeEffect(MobEffects.LEVITATION);
            Vec3 m = p.getDeltaMovement();
            // Halves horizontal speed and sets a fixed downward speed of 1.6 blocks per tick.
            p.setDeltaMovement(m.x * 0.5D, -1.6D, m.z * 0.5D);
            p.hurtMarked = true;
            p.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 50, 1), this);
            // Unlike holyHit, this does not reset invulnerableTime, so a recent hit can cancel
            // these 6 damage.
            p.hurt(this.damageSources().magic(), 6F);
            sl.sendParticles(ParticleTypes.END_ROD, p.getX(), p.getY() + 1D, p.getZ(), 20, 0.4D, 0.8D, 0.4D, 0.1D);
        }
        // The sound plays only if at least one player was crushed.
        if (hitAny) this.playSound(SoundEvents.WARDEN_SONIC_BOOM, 2.5F, 1.6F);
    }

    /**
     * Each vex appears within ±3 blocks of the target horizontally and 2 blocks above its feet. A
     * failed create skips that vex, so fewer than count may appear.
     */
    private void summonVexes(LivingEntity target, int count) {
        if (!(this.level() instanceof ServerLevel sl)) return;
        for (int i = 0; i < count; i++) {
            Vex vex = EntityType.VEX.create(sl);
            if (vex == null) continue;
            double ox = target.getX() + (this.random.nextDouble() - 0.5D) * 6D;
            double oz = target.getZ() + (this.random.nextDouble() - 0.5D) * 6D;
            vex.moveTo(ox, target.getY() + 2D, oz, this.random.nextFloat() * 360F, 0F);
            // Runs the normal summoned-mob spawn setup; the target is set before the vex enters
            // the world.
            vex.finalizeSpawn(sl, sl.getCurrentDifficultyAt(vex.blockPosition()), MobSpawnType.MOB_SUMMONED, null);
            vex.setTarget(target);
            sl.addFreshEntity(vex);
            sl.sendParticles(ParticleTypes.END_ROD, ox, target.getY() + 2D, oz, 12, 0.3D, 0.6D, 0.3D, 0.05D);
        }
    }

    private void tickStrikes() {
        // The early return skips the removeIf pass when nothing is queued.
        if (strikes.isEmpty() || !(this.level() instanceof ServerLevel sl)) return;
        // A strike is dropped by returning true on the tick it detonates.
        strikes.removeIf(s -> {
            // The record's fields are final, so the one-element array serves as the mutable timer.
            // Starting at 20, a strike shows 19 telegraph ticks and detonates on the 20th pass.
            s.timer[0]--;
            if (s.timer[0] > 0) {
                sl.sendParticles(ParticleTypes.END_ROD, s.x, s.y + 0.2D, s.z, 4, 0.3D, 1.5D, 0.3D, 0.02D);
                return false;
            }
            sl.sendParticles(ParticleTypes.FLASH, s.x, s.y + 1D, s.z, 1, 0, 0, 0, 0);
            sl.playSound(null, s.x, s.y, s.z, SoundEvents.LIGHTNING_BOLT_IMPACT, SoundSource.HOSTILE, 1.0F, 1.2F);
            // The blast column is 3.6 blocks wide, reaching from half a block below the strike
            // point to 4 above.
            AABB box = new AABB(s.x - 1.8, s.y - 0.5, s.z - 1.8, s.x + 1.8, s.y + 4.0, s.z + 1.8);
            for (LivingEntity le : sl.getEntitiesOfClass(LivingEntity.class, box,
                    e -> e != this && e.isAlive() && !(e instanceof FallenAngelEntity) && !(e instanceof Vex))) {
                // Damage is read at detonation, so a strike queued in phase 2 does 12 if phase 3
                // starts before it lands.
                holyHit(le, phase >= 3 ? 12F : 9F);
                le.addEffect(new MobEffectInstance(MobEffects.GLOWING, 60, 0));
            }
            return true;
        });
    }

    // ------------------------------------------------------------------
    // Rendering / sound / gecko
    // ------------------------------------------------------------------

    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        super.startSeenByPlayer(player);
        // Boss bar membership follows entity tracking, so only players whose clients track her see
        // the bar.
        this.bossEvent.addPlayer(player);
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        this.bossEvent.removePlayer(player);
    }

    @Override
    public boolean removeWhenFarAway(double distance) { return false; }

    @Override
    protected SoundEvent getAmbientSound() { return SoundEvents.WARDEN_AMBIENT; }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) { return SoundEvents.WARDEN_HURT; }

    @Override
    protected SoundEvent getDeathSound() { return SoundEvents.WARDEN_DEATH; }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The controller named "idle" blends over 5 ticks and always plays IDLE.
        controllers.add(new AnimationController<>(this, "idle", 5, state -> state.setAndContinue(IDLE)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }

    /** Boss-bar label escalating with the fight's stages. */
    private Component phaseTitle(int stage) {
        // Any stage other than 2 or 3, including 1, falls to the Cast Out title.
        String title = switch (stage) {
            case 2 -> "Seraphina, Unbound";
            case 3 -> "Seraphina, the Fallen Light";
            default -> "Seraphina, Cast Out";
        };
        // Phase accent colour.
        ChatFormatting color = switch (stage) {
            case 2 -> ChatFormatting.LIGHT_PURPLE;
            case 3 -> ChatFormatting.RED;
            default -> ChatFormatting.GOLD;
        };
        // Stage 2, for example, renders as bold light-purple "Seraphina, Unbound" followed by grey
        // "  - Stage 2/3".
        return Component.literal(title).withStyle(color, ChatFormatting.BOLD)
                .append(Component.literal("  - Stage " + stage + "/3").withStyle(ChatFormatting.GRAY));
    }

    /** Sends a translated phase message to players within 48 blocks. */
    private void whisperToNearby(String key, boolean shout) {
        // Reaches players within 48 blocks of her box. false puts the message in chat, not the
        // action bar.
        Component msg = Component.translatable(key).withStyle(shout ? ChatFormatting.DARK_RED : ChatFormatting.GOLD, ChatFormatting.ITALIC);
        for (Player p : this.level().getEntitiesOfClass(Player.class, this.getBoundingBox().inflate(48.0))) {
            p.displayClientMessage(msg, false);
        }
    }

    // ======================================================================
    // Goals
    // ======================================================================

    /** Teleports next to the target when it is far away, occasionally at random. */
    class BlinkGoal extends Goal {
        /**
         * Like the other goals' cd fields, this counts canUse calls made while the goal is idle,
         * not game ticks.
         */
        private int cd = 100;

        @Override
        public boolean canUse() {
            if (cd > 0) { cd--; return false; }
            LivingEntity t = getTarget();
            // Blinks when the target is over 18 blocks away, and otherwise with a 1-in-140 chance
            // per check.
            return t != null && t.isAlive() && (distanceTo(t) > 18.0D || random.nextInt(140) == 0);
        }

        /**
         * A one-shot goal: start does all the work and the goal ends right away.
         */
        @Override
        public boolean canContinueToUse() { return false; }

        @Override
        public void start() {
            LivingEntity t = getTarget();
            if (t == null) return;
            // The landing point is within ±2 blocks of the target. randomTeleport may reject it
            // and leave her in place, and then no sound plays.
            double tx = t.getX() + (random.nextDouble() - 0.5D) * 4D;
            double tz = t.getZ() + (random.nextDouble() - 0.5D) * 4D;
            if (FallenAngelEntity.this.level() instanceof ServerLevel sl) {
                // Particles mark the departure point, since they are sent before she moves.
                sl.sendParticles(ParticleTypes.END_ROD, getX(), getY() + 1.5D, getZ(), 40, 0.6D, 1.0D, 0.6D, 0.2D);
            }
            if (randomTeleport(tx, t.getY(), tz, true)) {
                playSound(SoundEvents.ENDERMAN_TELEPORT, 1.5F, 1.2F);
            }
            // The cooldown resets whether or not the teleport succeeded.
            cd = 120;
        }
    }

    /** Close-range life-drain: hurts and curses nearby entities and heals her. */
    class DrainGoal extends Goal {
        private int cd = 30;
        /**
         * -1 means idle; canContinueToUse keeps the goal alive while it is 0 or more.
         */
        private int impact = -1;

        @Override
        public boolean canUse() {
            if (cd > 0) { cd--; return false; }
            LivingEntity t = getTarget();
            return t != null && t.isAlive() && distanceTo(t) < 6.5D;
        }

        @Override
        public boolean canContinueToUse() { return impact >= 0; }

        @Override
        public void start() {
            // With the post-decrement in tick, the drain fires on the ninth tick call, when impact
            // reads 0, and then ends at -1.
            impact = 8;
            playSound(SoundEvents.WARDEN_ROAR, 1.5F, 0.6F);
        }

        @Override
        public void tick() {
            LivingEntity t = getTarget();
            if (t != null) getLookControl().setLookAt(t, 30.0F, 30.0F);
            // It fires even if the target has died, because only the look depends on it.
            if (impact-- == 0) {
                float healed = 0F;
                // The hit radius is 5 blocks around her box, though canUse only requires the
                // target within 6.5 blocks.
                for (LivingEntity e : level().getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(5.0D),
                        x -> x != FallenAngelEntity.this && x.isAlive() && !(x instanceof FallenAngelEntity) && !(x instanceof Vex))) {
                    // This is a plain mob attack, not holyHit, so existing hurt cooldowns can
                    // block it.
                    e.hurt(damageSources().mobAttack(FallenAngelEntity.this), phase >= 2 ? 24F : 20F);
                    applyCurses(e, 0);
                    // Each entity in range adds 6 to the heal whether or not its hurt succeeded.
                    // Three players give 18, and twelve entities would give 72, capped to 60.
                    healed += 6F;
                }
                if (healed > 0) heal(Math.min(healed, 60F));
                if (level() instanceof ServerLevel sl) {
                    sl.sendParticles(ParticleTypes.SCULK_SOUL, getX(), getY() + 1D, getZ(), 30, 2D, 1D, 2D, 0.05D);
                }
                cd = 45;
            }
        }
    }

    /** Focused strike from above on the target after a 14-tick windup. */
    class SmiteGoal extends Goal {
        private int cd = 50;
        private int windup = -1;

        SmiteGoal() {
            // LOOK lets this goal own her head during the windup against lower-priority LOOK
            // users.
            this.setFlags(EnumSet.of(Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            if (cd > 0) { cd--; return false; }
            LivingEntity t = getTarget();
            if (t == null || !t.isAlive()) return false;
            double d = distanceTo(t);
            // Works only between 6 and 40 blocks away, with a clear line of sight.
            return d > 6.0D && d < 40.0D && hasLineOfSight(t);
        }

        @Override
        public boolean canContinueToUse() { return windup >= 0; }

        @Override
        public void start() {
            windup = 14;
            // Stopping navigation roots her for the windup.
            getNavigation().stop();
            playSound(SoundEvents.EVOKER_PREPARE_ATTACK, 2.0F, 1.4F);
        }

        @Override
        public void tick() {
            LivingEntity t = getTarget();
            // Losing the target aborts the cast without setting a cooldown, so the goal can start
            // again at its next check.
            if (t == null) { windup = -1; return; }
            getLookControl().setLookAt(t, 30.0F, 30.0F);
            // Fires on the fifteenth tick call, when windup reads 0. The damage and cooldown use
            // the phase at that moment.
            if (windup-- == 0) {
                holyHit(t, phase >= 3 ? 22F : 16F);
                t.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 80, 0));
                playSound(SoundEvents.WARDEN_SONIC_BOOM, 2.5F, 1.4F);
                if (level() instanceof ServerLevel sl) {
                    sl.sendParticles(ParticleTypes.END_ROD, t.getX(), t.getY() + 3D, t.getZ(), 40, 0.2D, 2D, 0.2D, 0.05D);
                    sl.sendParticles(ParticleTypes.FLASH, t.getX(), t.getY() + 1D, t.getZ(), 1, 0, 0, 0, 0);
                }
                cd = phase >= 3 ? 40 : 70;
            }
        }
    }

    /** Queues delayed light strikes around every nearby player. */
    class PillarStormGoal extends Goal {
        /**
         * This and the other phase-gated goals decrement cd before checking phase, so the cooldown
         * is often already spent when phase 2 begins.
         */
        private int cd = 160;

        @Override
        public boolean canUse() {
            if (cd > 0) { cd--; return false; }
            LivingEntity t = getTarget();
            return phase >= 2 && t != null && t.isAlive() && distanceTo(t) < 28.0D;
        }

        @Override
        public boolean canContinueToUse() { return false; }

        @Override
        public void start() {
            playSound(SoundEvents.WARDEN_ROAR, 2.5F, 1.6F);
            // Every player within 28 blocks is targeted, not just the current target. For example,
            // two players in phase 3 queue 12 strikes.
            for (Player p : level().getEntitiesOfClass(Player.class, getBoundingBox().inflate(28.0))) {
                int count = phase >= 3 ? 6 : 4;
                for (int i = 0; i < count; i++) {
                    double a = random.nextDouble() * Math.PI * 2;
                    // Each strike lands at a random angle up to 4 blocks from the player's
                    // position at queue time, so moving away avoids it.
                    double r = random.nextDouble() * 4.0D;
                    strikes.add(new LightStrike(p.getX() + Math.cos(a) * r, p.getY(), p.getZ() + Math.sin(a) * r, new int[]{20}));
                }
            }
            cd = phase >= 3 ? 220 : 300;
        }
    }

    /** Telegraphed column of light that strikes the target's recent position after a windup. */
    class JudgmentGoal extends Goal {
        /**
         * jx, jy and jz hold the impact point, which follows the target early in the windup and
         * then freezes.
         */
        private int cd = 120;
        private int windup = -1;
        private double jx, jy, jz;

        @Override
        public boolean canUse() {
            if (cd > 0) { cd--; return false; }
            LivingEntity t = getTarget();
            return phase >= 2 && t != null && t.isAlive() && distanceTo(t) < 32.0D && hasLineOfSight(t);
        }

        @Override
        public boolean canContinueToUse() { return windup >= 0; }

        @Override
        public void start() {
            LivingEntity t = getTarget();
            // canUse has already checked that the target is not null, so reading its position here
            // needs no guard.
            windup = 28;
            jx = t.getX(); jy = t.getY(); jz = t.getZ();
            getNavigation().stop();
            playSound(SoundEvents.EVOKER_PREPARE_ATTACK, 3.0F, 0.5F);
        }

        @Override
        public void tick() {
            LivingEntity t = getTarget();
            if (t != null) {
                getLookControl().setLookAt(t, 30.0F, 30.0F);
                // Lock onto the player only briefly — then the strike is committed, so moving
                // during the final readable ticks lets it be sidestepped.
                if (windup > 18) {
                    // Tracking lasts while windup is 28 down to 19, ten tick calls. The last 19
                    // ticks aim at a fixed spot.
                    jx = t.getX(); jy = t.getY(); jz = t.getZ();
                }
            }
            // The column is drawn on every even windup value above 0.
            if (level() instanceof ServerLevel sl && windup > 0 && windup % 2 == 0) {
                // telegraphed column of light over the impact point
                sl.sendParticles(ParticleTypes.END_ROD, jx, jy + 0.2D, jz, 5, 0.35D, 3.0D, 0.35D, 0.02D);
            }
            // windup-- runs before the level check, so the countdown always reaches -1 and the
            // goal ends.
            if (windup-- == 0 && level() instanceof ServerLevel sl) {
                sl.sendParticles(ParticleTypes.FLASH, jx, jy + 1D, jz, 2, 0, 0, 0, 0);
                sl.sendParticles(ParticleTypes.END_ROD, jx, jy + 2D, jz, 120, 0.5D, 4D, 0.5D, 0.1D);
                sl.playSound(null, jx, jy, jz, SoundEvents.LIGHTNING_BOLT_IMPACT, SoundSource.HOSTILE, 1.5F, 0.8F);
                // A 5-block-wide blast, reaching from 1 block below the impact point to 5 above.
                AABB box = new AABB(jx - 2.5, jy - 1.0, jz - 2.5, jx + 2.5, jy + 5.0, jz + 2.5);
                for (LivingEntity le : level().getEntitiesOfClass(LivingEntity.class, box,
                        e -> e != FallenAngelEntity.this && e.isAlive() && !(e instanceof FallenAngelEntity) && !(e instanceof Vex))) {
                    holyHit(le, phase >= 3 ? 26F : 18F);
                    le.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 80, 0));
                    // Adds 0.6 upward to the current velocity and syncs it to clients through
                    // hurtMarked.
                    le.setDeltaMovement(le.getDeltaMovement().add(0, 0.6D, 0));
                    le.hurtMarked = true;
                }
                cd = phase >= 3 ? 140 : 200;
            }
        }
    }

    /** Summons vexes around the target from phase 2 on. */
    class SummonGoal extends Goal {
        private int cd = 240;

        @Override
        public boolean canUse() {
            if (cd > 0) { cd--; return false; }
            LivingEntity t = getTarget();
            return phase >= 2 && t != null && t.isAlive();
        }

        @Override
        public boolean canContinueToUse() { return false; }

        @Override
        public void start() {
            LivingEntity t = getTarget();
            playSound(SoundEvents.EVOKER_PREPARE_SUMMON, 2.5F, 0.8F);
            // Three vexes in phase 2, five in phase 3. The cooldown below is set even when no
            // target is present.
            if (t != null) summonVexes(t, phase >= 3 ? 5 : 3);
            cd = phase >= 3 ? 360 : 500;
        }
    }

    /**
     * A queued strike point. timer is a one-element array because record components cannot be
     * reassigned.
     */
    private record LightStrike(double x, double y, double z, int[] timer) {}
}
