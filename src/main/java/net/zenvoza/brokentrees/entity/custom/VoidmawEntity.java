/*
 * A three-phase boss monster with a boss bar, GeckoLib animations and five cooldown-driven ability
 * goals. On every server tick, aiStep updates the bar's progress and checks health thresholds.
 * Crossing 66% or 33% health starts a 50-tick transition that heals, blasts nearby entities and
 * makes hurt reject most damage. The phase field is saved to NBT, and the goals read it to scale
 * damage, summon counts and cooldowns. Abilities play one-shot animations by name on the "attack"
 * controller, so every name passed to triggerAnim must match one registered in
 * registerControllers.
 */
package net.zenvoza.brokentrees.entity.custom;

import java.util.EnumSet;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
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
import net.minecraft.world.entity.monster.Endermite;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.Animation;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class VoidmawEntity extends Monster implements GeoEntity {
    /**
     * IDLE loops without end on its own controller; the other four play once and run only when
     * triggered by name.
     */
    private static final RawAnimation IDLE   = RawAnimation.begin().thenLoop("animation.voidmaw.idle");
    private static final RawAnimation SLAM   = RawAnimation.begin().then("animation.voidmaw.slam", Animation.LoopType.PLAY_ONCE);
    private static final RawAnimation CAST   = RawAnimation.begin().then("animation.voidmaw.cast", Animation.LoopType.PLAY_ONCE);
    private static final RawAnimation SUMMON = RawAnimation.begin().then("animation.voidmaw.summon", Animation.LoopType.PLAY_ONCE);
    private static final RawAnimation SCREECH= RawAnimation.begin().then("animation.voidmaw.screech", Animation.LoopType.PLAY_ONCE);
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Only startTransition raises this, one step at a time (1 to 2, then 2 to 3);
     * readAdditionalSaveData restores it on load.
     */
    private int phase = 1; // 1, 2 or 3
    /**
     * Counts down once per server tick in updatePhases. While it is above zero, hurt rejects
     * ordinary damage and no new threshold check runs.
     */
    private int phaseTransitionTicks = 0;
    /**
     * The colour tracks the phase: purple in phase 1 from this initial value, blue in phase 2, red
     * in phase 3. The name is read once here and refreshed in setCustomName.
     */
    private final ServerBossEvent bossEvent = new ServerBossEvent(getDisplayName(), BossEvent.BossBarColor.PURPLE, BossEvent.BossBarOverlay.NOTCHED_10);

    public VoidmawEntity(EntityType<? extends VoidmawEntity> type, Level level) {
        super(type, level);
        this.xpReward = 200;
        // Together with removeWhenFarAway returning false, this keeps the boss from despawning
        // when players leave.
        this.setPersistenceRequired();
    }

    public static AttributeSupplier.Builder createAttributes() {
        // With 1500 max health, phase 2 starts at 990 health or less (0.66 × 1500) and phase 3 at
        // 495 or less (0.33 × 1500).
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 1500.0D)
                .add(Attributes.ATTACK_DAMAGE, 30.0D)
                .add(Attributes.ATTACK_KNOCKBACK, 1.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.32D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0D)
                .add(Attributes.ARMOR, 8.0D)
                .add(Attributes.ARMOR_TOUGHNESS, 6.0D)
                .add(Attributes.FOLLOW_RANGE, 64.0D)
                .add(Attributes.STEP_HEIGHT, 1.0D);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Only the phase is stored; phaseTransitionTicks is not, so after a reload it starts at
        // zero and any transition shield is gone.
        tag.putInt("Phase", this.phase);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("Phase")) {
            this.phase = tag.getInt("Phase");
            // Restores the bar colour that startTransition would have set; phase 1 keeps the
            // purple from the field initialiser.
            if (this.phase >= 2) {
                bossEvent.setColor(this.phase >= 3 ? BossEvent.BossBarColor.RED : BossEvent.BossBarColor.BLUE);
            }
        }
    }

    @Override
    protected void registerGoals() {
        // Lower numbers win. Only VoidLanceGoal declares a flag (LOOK), so the other custom goals
        // share no flag with the movement and look goals and can run alongside them.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new BlinkGoal());
        this.goalSelector.addGoal(2, new MindShatterGoal());
        // Shares priority 2 with MindShatterGoal; each has its own cooldown, so both can fire
        // close together.
        this.goalSelector.addGoal(2, new SummonHorrorsGoal());
        this.goalSelector.addGoal(3, new VoidLanceGoal());
        this.goalSelector.addGoal(4, new TentacleSlamGoal());
        this.goalSelector.addGoal(5, new MeleeAttackGoal(this, 1.0D, true));
        this.goalSelector.addGoal(7, new WaterAvoidingRandomStrollGoal(this, 0.8D));
        this.goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 32.0F));
        this.goalSelector.addGoal(9, new RandomLookAroundGoal(this));

        // Retaliation against whatever hurt the boss outranks picking the nearest player.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    // ========================= Abilities =========================
    private void applyCurses(LivingEntity t, int strength) {
        int dur = 80 + strength * 20;
        t.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, dur, 0));
        t.addEffect(new MobEffectInstance(MobEffects.DARKNESS, dur + 20, 0));
        t.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 7 * 20, 0));
        t.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 6 * 20, strength));
        t.addEffect(new MobEffectInstance(MobEffects.WITHER, dur, 0));
    }

    private void voidHit(LivingEntity t, float dmg) {
        // Clearing the hurt cooldown lets this hit land even if the target was damaged a moment
        // ago, such as in the same transition blast. The magic source ignores armour in vanilla.
        t.invulnerableTime = 0;
        t.hurt(damageSources().magic(), dmg);
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (!this.level().isClientSide) {
            // Health as a 0 to 1 fraction, which is the range the boss bar expects.
            bossEvent.setProgress(this.getHealth() / this.getMaxHealth());
            updatePhases();

            // Emits ambient particles every 60 ticks.
            if (this.tickCount % 60 == 0 && this.level() instanceof ServerLevel s) {
                s.sendParticles(ParticleTypes.SCULK_SOUL, getX(), getY() + 2.4, getZ(), 6, 0.8, 0.8, 0.8, 0.01);
            }
        }
    }

    private void updatePhases() {
        // No threshold check runs during a transition, so at most one phase step happens per 50
        // ticks. For example, one hit taking 1000 health to 400 (0.27) starts phase 2. The heal
        // then brings it to 520 (0.347), so phase 3 waits until health falls to 495 again.
        if (phaseTransitionTicks > 0) {
            phaseTransitionTicks--;
            if (this.level() instanceof ServerLevel s) {
                s.sendParticles(ParticleTypes.REVERSE_PORTAL, getX(), getY() + 2.0, getZ(), 12, 1.2, 1.4, 1.2, 0.05);
            }
        } else {
            float pct = this.getHealth() / this.getMaxHealth();
            // The else-if limits each check to one step, so phase 3 always follows phase 2.
            if (phase == 1 && pct <= 0.66f) startTransition(2);
            else if (phase == 2 && pct <= 0.33f) startTransition(3);
        }
    }

    private void startTransition(int newPhase) {
        // The phase is set first so that goals reading it during the same tick already see the new
        // value.
        this.phase = newPhase;
        this.phaseTransitionTicks = 50;
        this.triggerAnim("attack", "screech");
        // Cleanse and heal
        this.removeAllEffects();
        // The 120 heal can lift health back above the next threshold; see the example in
        // updatePhases.
        this.heal(120.0F);
        // Blast anyone nearby, knock them back
        this.playSound(SoundEvents.WARDEN_ROAR, 3.0F, 0.6F);
        bossEvent.setColor(newPhase >= 3 ? BossEvent.BossBarColor.RED : BossEvent.BossBarColor.BLUE);
        // The box extends 10 blocks past each side of the boss's hitbox. Other Voidmaw entities
        // are excluded, so several bosses never blast one another.
        for (LivingEntity e : this.level().getEntitiesOfClass(LivingEntity.class, this.getBoundingBox().inflate(10.0), ex -> ex != this && ex.isAlive() && !(ex instanceof VoidmawEntity))) {
            voidHit(e, 10.0F);
            applyCurses(e, 1);
            // The knockback points horizontally away from the boss at 1.2, with a fixed 0.6
            // upward. Vec3.normalize returns zero for a zero-length vector, so an entity at the
            // boss's exact position gets only the upward push.
            Vec3 push = e.position().subtract(this.position()).normalize().scale(1.2);
            e.setDeltaMovement(push.x, 0.6, push.z);
            // Marks the velocity change so the server sends it to clients.
            e.hurtMarked = true;
        }
        if (this.level() instanceof ServerLevel s) {
            s.sendParticles(ParticleTypes.SONIC_BOOM, getX(), getY()+2.0, getZ(), 1, 0,0,0, 0);
        }
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Damage tagged to bypass invulnerability, such as the void or kill commands, always goes
        // through, even during the transition shield.
        if (source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return super.hurt(source, amount);
        if (phaseTransitionTicks > 0) {
            // Shell while transitioning
            if (this.level() instanceof ServerLevel s) {
                s.sendParticles(ParticleTypes.ENCHANTED_HIT, getX(), getY()+1.8, getZ(), 8, 0.8,0.8,0.8, 0.0);
            }
            // Returning false means no damage was taken and no hurt reaction runs.
            return false;
        }
        return super.hurt(source, amount);
    }

    // Boss bar visibility
    @Override public void startSeenByPlayer(ServerPlayer player) { super.startSeenByPlayer(player); bossEvent.addPlayer(player); }
    @Override public void stopSeenByPlayer(ServerPlayer player) { super.stopSeenByPlayer(player); bossEvent.removePlayer(player); }
    /**
     * Keeps the bar title in step with a name tag or rename.
     */
    @Override public void setCustomName(Component name) { super.setCustomName(name); bossEvent.setName(getDisplayName()); }

    // ===================== Sounds =====================
    @Override public boolean removeWhenFarAway(double distanceToClosestPlayer) { return false; }
    @Override protected SoundEvent getAmbientSound() { return SoundEvents.WARDEN_AMBIENT; }
    @Override protected SoundEvent getHurtSound(DamageSource damageSource) { return SoundEvents.WARDEN_HURT; }
    @Override protected SoundEvent getDeathSound() { return SoundEvents.WARDEN_DEATH; }

    // ===================== Animations =====================
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The 5-tick transition blends back into idle after a triggered animation.
        controllers.add(new AnimationController<>(this, "idle", 5, state -> state.setAndContinue(IDLE)));
        // The default state returns STOP, so this controller plays nothing unless triggerAnim
        // fires one of these four names.
        controllers.add(new AnimationController<>(this, "attack", 0, state -> PlayState.STOP)
                .triggerableAnim("slam", SLAM)
                .triggerableAnim("cast", CAST)
                .triggerableAnim("summon", SUMMON)
                .triggerableAnim("screech", SCREECH));
    }
    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }

    // ===================== Goals =====================

    class BlinkGoal extends Goal {
        /**
         * Cooldowns in these goals count calls to canUse, not game ticks, and tick down only while
         * the goal is idle.
         */
        private int cooldown = 100;
        @Override public boolean canUse() {
            if (cooldown > 0) { cooldown--; return false; }
            LivingEntity t = getTarget();
            // Fires when the target is more than 18 blocks away, or else on a 1-in-120 chance per
            // check.
            return t != null && t.isAlive() && (distanceTo(t) > 18.0 || random.nextInt(120) == 0);
        }
        /**
         * Each of these one-shot goals does its work in start and then stops at once.
         */
        @Override public boolean canContinueToUse() { return false; }
        @Override public void start() {
            LivingEntity t = getTarget();
            if (t != null) {
                // The landing spot is within 2 blocks of the target on X and Z, at the target's Y.
                double tx = t.getX() + (random.nextDouble()-0.5)*4.0;
                double tz = t.getZ() + (random.nextDouble()-0.5)*4.0;
                double ty = t.getY();
                if (VoidmawEntity.this.level() instanceof ServerLevel s) {
                    s.sendParticles(ParticleTypes.PORTAL, VoidmawEntity.this.getX(), VoidmawEntity.this.getY()+1.5, VoidmawEntity.this.getZ(), 40, 0.6,1.0,0.6, 0.2);
                }
                // randomTeleport returns false when no valid spot exists; the cooldown is reset
                // either way.
                if (randomTeleport(tx, ty, tz, true)) {
                    VoidmawEntity.this.playSound(SoundEvents.ENDERMAN_TELEPORT, 1.5F, 0.7F);
                    if (VoidmawEntity.this.level() instanceof ServerLevel s2) {
                        s2.sendParticles(ParticleTypes.PORTAL, VoidmawEntity.this.getX(), VoidmawEntity.this.getY()+1.5, VoidmawEntity.this.getZ(), 40, 0.6,1.0,0.6, 0.2);
                    }
                }
                // If the target was lost between canUse and start, the cooldown stays at zero and
                // the goal retries on the next check.
                cooldown = 120;
            }
        }
    }

    class MindShatterGoal extends Goal {
        private int cooldown = 120;
        @Override public boolean canUse() {
            if (cooldown > 0) { cooldown--; return false; }
            LivingEntity t = getTarget();
            // Its range is the complement of BlinkGoal's 18-block distance trigger.
            return t != null && t.isAlive() && distanceTo(t) < 18.0;
        }
        @Override public boolean canContinueToUse() { return false; }
        @Override public void start() {
            VoidmawEntity.this.triggerAnim("attack", "screech");
            VoidmawEntity.this.playSound(SoundEvents.WARDEN_ROAR, 2.5F, 1.0F);
            var list = VoidmawEntity.this.level().getEntitiesOfClass(LivingEntity.class, VoidmawEntity.this.getBoundingBox().inflate(12.0),
                    e -> e != VoidmawEntity.this && e.isAlive() && !(e instanceof VoidmawEntity));
            for (LivingEntity e : list) {
                // From phase 2 onward, the curses use strength 1, with longer effects and weakness
                // II.
                applyCurses(e, phase >= 2 ? 1 : 0);
                e.addEffect(new MobEffectInstance(MobEffects.LEVITATION, 40, 0));
                voidHit(e, 6.0F);
            }
            if (VoidmawEntity.this.level() instanceof ServerLevel s) {
                s.sendParticles(ParticleTypes.SONIC_BOOM, getX(), getY()+2.2, getZ(), 1, 0,0,0, 0);
            }
            // Phase 3 shortens the cooldown from 400 to 300 canUse checks.
            cooldown = (phase >= 3 ? 300 : 400);
        }
    }

    class SummonHorrorsGoal extends Goal {
        private int cooldown = 200;

        @Override public boolean canUse() {
            if (cooldown > 0) {
                cooldown--;
                return false;
            }
            LivingEntity t = getTarget();
            return t != null && t.isAlive();
        }

        @Override public boolean canContinueToUse() {
            return false;
        }

        @Override
        public void start() {
            LivingEntity t = getTarget();

            VoidmawEntity.this.triggerAnim("attack", "summon");
            VoidmawEntity.this.playSound(SoundEvents.WARDEN_NEARBY_CLOSEST, 2.0F, 0.8F);

            if (t != null) {
                if (VoidmawEntity.this.level() instanceof ServerLevel s) {
                    // Summons 4 endermites in phases 1 and 2, and 6 in phase 3.
                    int count = (phase >= 3 ? 6 : 4);
                    for (int i = 0; i < count; i++) {
                        Endermite m = EntityType.ENDERMITE.create(s);
                        // A failed create is skipped, so fewer endermites may appear.
                        if (m != null) {
                            // Each endermite lands within 3 blocks of the target on X and Z, half
                            // a block above its feet, with a random yaw.
                            double ox = t.getX() + (random.nextDouble()-0.5)*6.0;
                            double oz = t.getZ() + (random.nextDouble()-0.5)*6.0;
                            m.moveTo(ox, t.getY()+0.5, oz, random.nextFloat()*360f, 0);
                            m.setPersistenceRequired();
                            m.setTarget(t);
                            s.addFreshEntity(m);
                            s.sendParticles(ParticleTypes.REVERSE_PORTAL, ox, t.getY()+0.5, oz, 14, 0.3,0.6,0.3, 0.06);
                        }
                    }
                }
            }
            // The cooldown is reset even when nothing was summoned because the target was missing.
            cooldown = (phase >= 3 ? 360 : 500);
        }
    }

    class TentacleSlamGoal extends Goal {
        private int cooldown = 30;
        /**
         * -1 means idle. start sets a countdown, and canContinueToUse keeps the goal running until
         * the strike drives it below zero.
         */
        private int impact = -1;

        @Override
        public boolean canUse() {
            if (cooldown > 0) { cooldown--; return false; }
            LivingEntity t = getTarget();
            // This 6.5-block range overlaps VoidLanceGoal's lower limit of 6, so both goals can
            // qualify between 6 and 6.5 blocks.
            return t != null && t.isAlive() && distanceTo(t) < 6.5;
        }

        @Override
        public boolean canContinueToUse() { return impact >= 0; }

        @Override public void start() {
            impact = 8;
            VoidmawEntity.this.triggerAnim("attack", "slam");
            VoidmawEntity.this.playSound(SoundEvents.RAVAGER_ROAR, 2.0F, 0.7F);
        }

        @Override
        public void tick() {
            LivingEntity t = getTarget();
            if (t != null) VoidmawEntity.this.getLookControl().setLookAt(t, 30.0F, 30.0F);

            // The post-decrement sees 8, 7 … 0, so the strike lands on the ninth tick call. The
            // counter then reaches -1, which ends the goal.
            if (impact-- == 0) {
                // The point 3 blocks ahead is used only to place the particles. The hit area is
                // the boss's hitbox inflated by 5 in every direction.
                Vec3 center = VoidmawEntity.this.position().add(VoidmawEntity.this.getViewVector(1.0F).scale(3.0));
                var list = VoidmawEntity.this.level().getEntitiesOfClass(LivingEntity.class, VoidmawEntity.this.getBoundingBox().inflate(5.0),
                        e -> e != VoidmawEntity.this && e.isAlive() && !(e instanceof VoidmawEntity));
                for (LivingEntity e : list) {
                    // Unlike voidHit, this uses a mob-attack source and does not clear the
                    // target's hurt cooldown. It deals 22 damage, or 26 from phase 2.
                    e.hurt(damageSources().mobAttack(VoidmawEntity.this), 22.0F + (phase>=2?4.0F:0F));
                    applyCurses(e, 0);
                    // Pulls targets toward the boss at 0.8 horizontally, with a small 0.2 lift.
                    Vec3 pull = VoidmawEntity.this.position().subtract(e.position()).normalize().scale(0.8);
                    e.setDeltaMovement(pull.x, 0.2, pull.z);
                    e.hurtMarked = true;
                }
                if (VoidmawEntity.this.level() instanceof ServerLevel s) {
                    s.sendParticles(ParticleTypes.SCULK_SOUL, center.x, center.y+0.5, center.z, 30, 1.6, 0.8, 1.6, 0.05);
                }
                // The cooldown is set only when the strike actually happens.
                cooldown = 45;
            }
        }
    }

    class VoidLanceGoal extends Goal {
        private int cooldown = 60;
        private int windup = -1;

        VoidLanceGoal() {
            // The LOOK flag lets this goal take over from the lower-priority look-at-player and
            // look-around goals during the windup.
            this.setFlags(EnumSet.of(Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            if (cooldown > 0) { cooldown--; return false; }
            LivingEntity t = getTarget();

            if (t != null && t.isAlive()) {
                double d = distanceTo(t);
                // Needs a target between 6 and 40 blocks away and in sight. Sight is not checked
                // again when the lance fires.
                return d > 6.0 && d < 40.0 && VoidmawEntity.this.hasLineOfSight(t);
            }

            else {
                return false;
            }
        }

        @Override public boolean canContinueToUse() { return windup >= 0; }

        @Override public void start() {
            // The windup counts 14 down to 0 through the same post-decrement as the slam, so the
            // lance fires on the fifteenth tick call. Navigation is stopped once here.
            windup = 14;
            VoidmawEntity.this.getNavigation().stop();
            VoidmawEntity.this.triggerAnim("attack", "cast");
            VoidmawEntity.this.playSound(SoundEvents.WARDEN_SONIC_CHARGE, 2.0F, 1.2F);
        }

        @Override public void tick() {
            LivingEntity t = getTarget();
            // Losing the target cancels the cast without setting a cooldown, so the goal can try
            // again on its next check.
            if (t == null) { windup = -1; return; }
            VoidmawEntity.this.getLookControl().setLookAt(t, 30.0F, 30.0F);

            if (windup-- == 0) {
                // Deals 16 magic damage, or 22 in phase 3, through voidHit, so armour and the hurt
                // cooldown don't blunt it.
                VoidmawEntity.this.voidHit(t, (phase >= 3 ? 22.0F : 16.0F));
                t.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 80, 0));
                t.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 100, 0));
                VoidmawEntity.this.playSound(SoundEvents.WARDEN_SONIC_BOOM, 2.5F, 1.0F);
                if (VoidmawEntity.this.level() instanceof ServerLevel s) {
                    Vec3 from = VoidmawEntity.this.getEyePosition();
                    Vec3 to = t.getEyePosition();
                    // Places 12 particles, each 1/12 of the eye-to-eye distance apart, starting at
                    // the boss's eyes. At 24 blocks they fall every 2 blocks, from 0 to 22 blocks.
                    Vec3 step = to.subtract(from).scale(1/12.0);
                    Vec3 p = from;
                    for (int i=0;i<12;i++) { s.sendParticles(ParticleTypes.SCULK_CHARGE_POP, p.x,p.y,p.z, 1, 0.05,0.05,0.05, 0); p = p.add(step); }
                }
                // The cooldown is 80 canUse checks, or 50 in phase 3, and is set only after the
                // lance fires.
                cooldown = (phase >= 3 ? 50 : 80);
            }
        }
    }
}
