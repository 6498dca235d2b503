/*
 * Defines a flying boss monster with a 1200-health pool, a server boss bar and GeckoLib
 * animations. Its fight is driven by five inner goal classes that share its target, its area-hit
 * helpers and its health state. Each of the four attack goals winds up, triggers a clip on the
 * shared "attack" controller, then hits through holyStrike, which deals damage, marks the victim
 * with glowing and heals the boss. Falling below half health flips isEnraged, which shortens
 * cooldowns and raises damage. The first drop to half also starts a one-off ascension: a knockback
 * pulse, a heal and 50 ticks of damage immunity, with the ascended flag saved so it never replays.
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

public class SeraphinaEntity extends Monster implements GeoEntity {
    /**
     * Looping clips feed the "move" controller; the PLAY_ONCE clips below only play when
     * triggerAnim fires them on the "attack" controller.
     */
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.seraphina.idle");
    private static final RawAnimation FLY = RawAnimation.begin().thenLoop("animation.seraphina.fly");
    private static final RawAnimation ATTACK = RawAnimation.begin().then("animation.seraphina.attack", Animation.LoopType.PLAY_ONCE);
    private static final RawAnimation CAST = RawAnimation.begin().then("animation.seraphina.cast", Animation.LoopType.PLAY_ONCE);
    private static final RawAnimation NOVA = RawAnimation.begin().then("animation.seraphina.nova", Animation.LoopType.PLAY_ONCE);
    private static final RawAnimation GUST = RawAnimation.begin().then("animation.seraphina.gust", Animation.LoopType.PLAY_ONCE);

    /**
     * Fixed ids let aiStep test hasModifier, so each enrage bonus is added once instead of
     * stacking a new modifier every tick.
     */
    private static final ResourceLocation ENRAGE_SPEED_ID = ResourceLocation.fromNamespaceAndPath("brokentrees", "seraphina_enrage_speed");
    private static final ResourceLocation ENRAGE_DAMAGE_ID = ResourceLocation.fromNamespaceAndPath("brokentrees", "seraphina_enrage_damage");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Set on the first drop to half health and written to save data; it guards startAscension so
     * the phase runs once per entity.
     */
    private boolean ascended;
    /**
     * Ticks of ascension left; while above zero, hurt rejects ordinary damage and aiStep halts
     * navigation.
     */
    private int ascensionTicks;
    /**
     * The bar's name is read from getDisplayName at construction, which is why setCustomName has
     * to refresh it.
     */
    private final ServerBossEvent bossEvent = new ServerBossEvent(getDisplayName(), BossEvent.BossBarColor.WHITE, BossEvent.BossBarOverlay.NOTCHED_12);

    public SeraphinaEntity(EntityType<? extends SeraphinaEntity> type, Level level) {
        super(type, level);
        // Turn rate 24 with hover-in-place on; paired with the flying navigation below so goals
        // can steer in three dimensions.
        this.moveControl = new FlyingMoveControl(this, 24, true);
        // A malus of -1 marks lava and water cells as impassable for path finding.
        this.setPathfindingMalus(PathType.LAVA, -1.0F);
        this.setPathfindingMalus(PathType.WATER, -1.0F);
        this.xpReward = 150;
        // Together with removeWhenFarAway returning false, this keeps the boss from despawning.
        this.setPersistenceRequired();
    }

    /**
     * Base stats for the entity type; knockback resistance 1.0 cancels knockback fully, and the
     * 72-block follow range bounds how far targets are tracked.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 1200.0)
                .add(Attributes.ATTACK_DAMAGE, 26.0)
                .add(Attributes.ATTACK_KNOCKBACK, 1.0)
                .add(Attributes.MOVEMENT_SPEED, 0.28)
                .add(Attributes.FLYING_SPEED, 1.6)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                .add(Attributes.ARMOR, 16.0)
                .add(Attributes.ARMOR_TOUGHNESS, 10.0)
                .add(Attributes.FOLLOW_RANGE, 72.0);
    }

    @Override protected PathNavigation createNavigation(Level level) {
        FlyingPathNavigation nav = new FlyingPathNavigation(this, level);
        nav.setCanFloat(true);
        nav.setCanPassDoors(true);
        return nav;
    }

    /**
     * Strictly below half: with 1200 max health, 599.9 is enraged and exactly 600 is not. It is
     * read fresh on every call, so goals switch damage, cooldowns and speed as soon as health
     * crosses the line.
     */
    public boolean isEnraged() { return getHealth() < getMaxHealth() * 0.5F; }

    /**
     * Lower numbers win when goals want the same flag: the nova (1) can take MOVE and LOOK from
     * the thrust and hover goals, while the volley and gust share priority 2 and LOOK, so
     * whichever starts first keeps it.
     */
    @Override protected void registerGoals() {
        this.goalSelector.addGoal(1, new RadiantNovaGoal());
        this.goalSelector.addGoal(2, new LightSpearVolleyGoal());
        this.goalSelector.addGoal(2, new WingGustGoal());
        this.goalSelector.addGoal(3, new SpearThrustGoal());
        this.goalSelector.addGoal(4, new HoverChaseGoal());
        this.goalSelector.addGoal(8, new WaterAvoidingRandomFlyingGoal(this, 1.0));
        this.goalSelector.addGoal(9, new LookAtPlayerGoal(this, Player.class, 28.0F));
        // Retaliation ranks first, so whatever last hurt the boss, player or not, replaces the
        // nearest-player pick.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    private List<LivingEntity> targetsInBox(AABB box) {
        // Excludes self, any other SeraphinaEntity, dead entities and spectator or creative
        // players. Every other living entity counts, not just players.
        return this.level().getEntitiesOfClass(LivingEntity.class, box, e -> e != this && !(e instanceof SeraphinaEntity) && e.isAlive()
                && !(e instanceof Player p && (p.isSpectator() || p.isCreative())));
    }

    /**
     * Applies up to two hits, a melee-sourced one and then a magic one; zeroing invulnerableTime
     * between them keeps the hurt cooldown from the first from swallowing the second. Every call
     * also adds 5 seconds of glowing and heals the boss by 15% of physical plus pierce, capped at
     * 8, whether or not the hits landed: a thrust of 24 + 10 heals 5.1, and an area attack heals
     * once per entity caught.
     */
    private void holyStrike(LivingEntity hit, float physical, float pierce) {
        if (physical > 0.0F) hit.hurt(damageSources().mobAttack(this), physical);
        if (pierce > 0.0F) {
            hit.invulnerableTime = 0;
            hit.hurt(damageSources().magic(), pierce);
        }
        hit.addEffect(new MobEffectInstance(MobEffects.GLOWING, 100, 0));
        this.heal(Math.min((physical + pierce) * 0.15F, 8.0F));
    }

    /**
     * Only a server level sends particles; on the client this does nothing. The totem burst uses
     * half the count, rounded down by integer division, so n = 18 gives 9.
     */
    private void holyParticles(double x, double y, double z, int n, double spread) {
        if (this.level() instanceof ServerLevel s) {
            s.sendParticles(ParticleTypes.END_ROD, x, y, z, n, spread, spread, spread, 0.03);
            s.sendParticles(ParticleTypes.TOTEM_OF_UNDYING, x, y, z, n / 2, spread, spread, spread, 0.08);
            s.sendParticles(ParticleTypes.FLASH, x, y, z, 1, 0.0, 0.0, 0.0, 0.0);
        }
    }

    /**
     * Point 62% up the body and two blocks ahead along the look direction, used as the start of
     * each volley spear's particle line.
     */
    private Vec3 spearTip() {
        return this.position().add(0.0, this.getBbHeight() * 0.62, 0.0).add(this.getViewVector(1.0F).scale(2.0));
    }

    @Override public void aiStep() {
        super.aiStep();
        // All boss logic below runs server side; clients only see the results.
        if (!this.level().isClientSide) {
            // The fixed-id checks keep each bonus from being added more than once. Nothing in this
            // class removes them, so they remain even if healing lifts health back over half.
            if (isEnraged()) {
                AttributeInstance spd = this.getAttribute(Attributes.MOVEMENT_SPEED);
                if (spd != null && !spd.hasModifier(ENRAGE_SPEED_ID)) {
                    // ADD_MULTIPLIED_BASE adds 25% of the base value: speed 0.28 becomes 0.35.
                    spd.addTransientModifier(new AttributeModifier(ENRAGE_SPEED_ID, 0.25, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
                }
                AttributeInstance dmg = this.getAttribute(Attributes.ATTACK_DAMAGE);
                if (dmg != null && !dmg.hasModifier(ENRAGE_DAMAGE_ID)) {
                    // Likewise 40% of base damage 26 adds 10.4, giving 36.4.
                    dmg.addTransientModifier(new AttributeModifier(ENRAGE_DAMAGE_ID, 0.4, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
                }
                if (this.tickCount % 6 == 0 && this.level() instanceof ServerLevel s) {
                    s.sendParticles(ParticleTypes.END_ROD, this.getX(), this.getY() + 2.2, this.getZ(), 5, 1.1, 1.3, 1.1, 0.01);
                }
            }
            // Uses <= while isEnraged uses <, so at exactly 600 health ascension starts before
            // enrage. The 120 heal inside startAscension can lift health back above half.
            if (!ascended && this.getHealth() <= this.getMaxHealth() * 0.5F) {
                startAscension();
            }
            // Also runs on the tick ascension starts, so the 50 includes that tick; horizontal
            // motion is halved every tick while vertical motion is left alone.
            if (ascensionTicks > 0) {
                this.getNavigation().stop();
                this.setDeltaMovement(this.getDeltaMovement().multiply(0.5, 1.0, 0.5));
                if (this.level() instanceof ServerLevel s && this.tickCount % 3 == 0) {
                    s.sendParticles(ParticleTypes.END_ROD, this.getX(), this.getY() + 1.6, this.getZ(), 18, 1.6, 1.2, 1.6, 0.05);
                }
                ascensionTicks--;
            }
            // Softens descent: any fall faster than 0.05 per tick while airborne gets 0.04 pushed
            // back up, so the boss sinks slowly instead of dropping.
            if (this.getDeltaMovement().y < -0.05 && !this.onGround()) {
                this.setDeltaMovement(this.getDeltaMovement().add(0.0, 0.04, 0.0));
            }
        }
    }

    @Override public void customServerAiStep() {
        super.customServerAiStep();
        // Progress is the health fraction; with the NOTCHED_12 overlay each of the 12 notches
        // marks 100 health.
        bossEvent.setProgress(this.getHealth() / this.getMaxHealth());
    }

    @Override public boolean hurt(DamageSource source, float amount) {
        // Damage tagged to bypass invulnerability skips the ascension shield entirely.
        if (source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            return super.hurt(source, amount);
        }
        // Returning false reports that no damage was taken, so the hit is dropped. The block sound
        // and particles only play when the hit lands on a tick count divisible by 5, which thins
        // feedback under rapid hits.
        if (ascensionTicks > 0) {
            if (this.level() instanceof ServerLevel s && this.tickCount % 5 == 0) {
                s.sendParticles(ParticleTypes.END_ROD, this.getX(), this.getY() + 2.2, this.getZ(), 8, 0.8, 1.0, 0.8, 0.0);
                this.playSound(SoundEvents.SHIELD_BLOCK, 0.8F, 1.4F);
            }
            return false;
        }
        return super.hurt(source, amount);
    }

    /**
     * Runs once, guarded by ascended. Effects are cleared, the shared nova clip plays, health
     * rises by 120 and the bar turns yellow. Every entity within 8 blocks horizontally and 5
     * vertically of the box then takes 12 magic damage and is thrown outward; these hits go
     * straight through hurt rather than holyStrike, so they give no heal.
     */
    private void startAscension() {
        this.ascended = true;
        this.ascensionTicks = 50;
        this.removeAllEffects();
        this.triggerAnim("attack", "nova");
        this.playSound(SoundEvents.BEACON_ACTIVATE, 4.0F, 0.9F);
        this.heal(120.0F);
        bossEvent.setColor(BossEvent.BossBarColor.YELLOW);
        for (LivingEntity hit : targetsInBox(this.getBoundingBox().inflate(8.0, 5.0, 8.0))) {
            hit.hurt(damageSources().magic(), 12.0F);
            // Horizontal unit vector away from the boss, scaled to 1.6; an entity straight above
            // or below normalizes to zero and is only lifted by the fixed 0.7.
            Vec3 push = hit.position().subtract(this.position()).multiply(1.0, 0.0, 1.0).normalize().scale(1.6);
            hit.setDeltaMovement(push.x, 0.7, push.z);
            // Flags the entity so its new velocity is sent to its client, which lets players see
            // the throw.
            hit.hurtMarked = true;
            hit.addEffect(new MobEffectInstance(MobEffects.GLOWING, 120, 0));
        }
        holyParticles(this.getX(), this.getY() + 1.5, this.getZ(), 60, 3.0);
    }

    @Override public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Persisting the flag stops the half-health check from replaying the ascension after the
        // entity reloads.
        tag.putBoolean("Ascended", this.ascended);
    }

    @Override public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.ascended = tag.getBoolean("Ascended");
        // The bar starts white at construction, so the yellow phase colour must be restored here.
        if (this.ascended) bossEvent.setColor(BossEvent.BossBarColor.YELLOW);
    }

    /**
     * Bar membership follows entity tracking: a player gets the bar while their client tracks the
     * boss and loses it when tracking ends.
     */
    @Override public void startSeenByPlayer(ServerPlayer player) { super.startSeenByPlayer(player); bossEvent.addPlayer(player); }
    @Override public void stopSeenByPlayer(ServerPlayer player)  { super.stopSeenByPlayer(player); bossEvent.removePlayer(player); }
    @Override public void setCustomName(Component name) { super.setCustomName(name); bossEvent.setName(getDisplayName()); }

    @Override public boolean removeWhenFarAway(double distanceToClosestPlayer) { return false; }
    /**
     * Fall damage is cancelled twice over: this returns false, and the empty checkFallDamage skips
     * the landing handling.
     */
    @Override public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) { return false; }
    @Override protected void checkFallDamage(double y, boolean onGround, BlockState state, BlockPos pos) {}

    @Override protected SoundEvent getAmbientSound() { return SoundEvents.ALLAY_AMBIENT_WITHOUT_ITEM; }
    @Override protected SoundEvent getHurtSound(DamageSource source) { return SoundEvents.VEX_HURT; }
    @Override protected SoundEvent getDeathSound() { return SoundEvents.EVOKER_DEATH; }
    @Override public float getVoicePitch() { return 1.2F; }

    /**
     * The "move" controller blends over 5 ticks between the flying and idle loops based on whether
     * the model moves. The "attack" controller returns STOP, so it stays idle until a goal or
     * startAscension calls triggerAnim("attack", name) with one of the four names registered here;
     * callers pass these names, not the clip names.
     */
    @Override public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "move", 5,
                state -> state.isMoving() ? state.setAndContinue(FLY) : state.setAndContinue(IDLE)));
        controllers.add(new AnimationController<>(this, "attack", 0, state -> PlayState.STOP)
                .triggerableAnim("attack", ATTACK)
                .triggerableAnim("cast", CAST)
                .triggerableAnim("nova", NOVA)
                .triggerableAnim("gust", GUST));
    }

    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }

    // melee spear lunge
    class SpearThrustGoal extends Goal {
        /**
         * Counts down once per canUse check rather than per tick, and only while a living target
         * exists, because the target test returns first.
         */
        private int cooldown;
        /**
         * -1 means idle; start sets it to 7, and the goal keeps running until tick drives it below
         * zero.
         */
        private int strikeDelay = -1;

        SpearThrustGoal() { this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK)); }

        @Override public boolean canUse() {
            LivingEntity t = SeraphinaEntity.this.getTarget();
            if (t == null || !t.isAlive()) return false;
            if (cooldown > 0) { cooldown--; return false; }
            return SeraphinaEntity.this.distanceTo(t) < 6.0;
        }

        @Override public boolean requiresUpdateEveryTick() { return true; }

        @Override public void start() {
            strikeDelay = 7;
            SeraphinaEntity.this.triggerAnim("attack", "attack");
            SeraphinaEntity.this.playSound(SoundEvents.PLAYER_ATTACK_SWEEP, 1.8F, 1.2F);
            SeraphinaEntity.this.swing(InteractionHand.MAIN_HAND);
        }

        @Override public boolean canContinueToUse() { return strikeDelay >= 0; }

        @Override public void tick() {
            LivingEntity t = SeraphinaEntity.this.getTarget();
            if (t != null) SeraphinaEntity.this.getLookControl().setLookAt(t, 30.0F, 30.0F);
            // Pre-decrement puts the strike on the eighth tick after start: seven ticks take 7
            // down to 0, and the eighth takes it to -1, which also ends canContinueToUse.
            if (strikeDelay >= 0 && --strikeDelay < 0) {
                // Hit centre is 2.6 blocks ahead and 1 up; the box reaches 3 sideways and 2.6
                // vertically from it, so entities beside the target can be caught too.
                Vec3 c = SeraphinaEntity.this.position().add(SeraphinaEntity.this.getViewVector(1.0F).scale(2.6)).add(0.0, 1.0, 0.0);
                for (LivingEntity hit : SeraphinaEntity.this.targetsInBox(new AABB(c, c).inflate(3.0, 2.6, 3.0))) {
                    SeraphinaEntity.this.holyStrike(hit, SeraphinaEntity.this.isEnraged() ? 32.0F : 24.0F, 10.0F);
                    // The direction is given from target toward the boss, which knockback turns
                    // into a push away from the boss.
                    hit.knockback(1.0, SeraphinaEntity.this.getX() - hit.getX(), SeraphinaEntity.this.getZ() - hit.getZ());
                }
                SeraphinaEntity.this.holyParticles(c.x, c.y, c.z, 18, 1.2);
                SeraphinaEntity.this.playSound(SoundEvents.AMETHYST_BLOCK_CHIME, 1.0F, 1.5F);
                // Set only when the strike fires.
                cooldown = SeraphinaEntity.this.isEnraged() ? 16 : 26;
            }
        }
    }

    // telegraphed burst of spears
    class LightSpearVolleyGoal extends Goal {
        /**
         * Starts at 60 so the volley cannot open the fight at once; it counts canUse checks, and
         * here it drops even when there is no target.
         */
        private int cooldown = 60;
        private int windup;
        private int shots;
        private int shotTimer;
        /**
         * Captured at start so the whole burst follows one entity even if getTarget changes
         * mid-burst.
         */
        private LivingEntity target;

        LightSpearVolleyGoal() { this.setFlags(EnumSet.of(Flag.LOOK)); }

        @Override public boolean canUse() {
            if (cooldown > 0) { cooldown--; return false; }
            LivingEntity t = SeraphinaEntity.this.getTarget();
            if (t == null || !t.isAlive()) return false;
            double d = SeraphinaEntity.this.distanceTo(t);
            // The 5–30 range band leaves close range to the thrust; line of sight is checked only
            // here, not per shot.
            return d >= 5.0 && d <= 30.0 && SeraphinaEntity.this.hasLineOfSight(t);
        }

        @Override public boolean canContinueToUse() { return windup > 0 || shots > 0; }
        @Override public boolean requiresUpdateEveryTick() { return true; }

        @Override public void start() {
            windup = 8;
            shots = SeraphinaEntity.this.isEnraged() ? 6 : 4;
            shotTimer = 0;
            target = SeraphinaEntity.this.getTarget();
            SeraphinaEntity.this.triggerAnim("attack", "cast");
            SeraphinaEntity.this.playSound(SoundEvents.EVOKER_CAST_SPELL, 2.0F, 1.6F);
        }

        @Override public void tick() {
            if (target == null) return;
            SeraphinaEntity.this.getLookControl().setLookAt(target, 30.0F, 30.0F);
            // With 4 shots: eight windup ticks, then shots on ticks 9, 14, 19 and 24, since
            // shotTimer 4 leaves four idle ticks between shots; 6 enraged shots end on tick 34.
            if (windup > 0) { windup--; return; }
            if (shots <= 0) return;
            if (shotTimer <= 0) {
                fireSpear(target);
                shots--;
                shotTimer = 4;
            } else {
                shotTimer--;
            }
        }

        /**
         * The particle line is only visual: holyStrike is called on the target directly, with no
         * ray test deciding the hit.
         */
        private void fireSpear(LivingEntity t) {
            if (SeraphinaEntity.this.level() instanceof ServerLevel s) {
                Vec3 tip = SeraphinaEntity.this.spearTip();
                Vec3 to = t.getEyePosition();
                Vec3 dir = to.subtract(tip).normalize();
                // One particle per block, capped at 34: a target 10.3 blocks away gives (int) 11.3
                // = 11 steps.
                int steps = (int) Math.min(34.0, tip.distanceTo(to) + 1.0);
                for (int i = 1; i <= steps; i++) {
                    Vec3 p = tip.add(dir.scale(i));
                    s.sendParticles(ParticleTypes.END_ROD, p.x, p.y, p.z, 1, 0.02, 0.02, 0.02, 0.0);
                }
                SeraphinaEntity.this.holyStrike(t, 5.0F, 8.0F);
                SeraphinaEntity.this.playSound(SoundEvents.TRIDENT_THROW.value(), 1.2F, 1.7F);
            }
        }

        /**
         * The cooldown only starts counting once the burst ends or is interrupted.
         */
        @Override public void stop() { cooldown = SeraphinaEntity.this.isEnraged() ? 36 : 70; target = null; }
    }

    // close-range AoE + self heal
    class RadiantNovaGoal extends Goal {
        /**
         * Long opening cooldown of 220 checks; this goal needs no target, only bodies nearby.
         */
        private int cooldown = 220;
        private int windup;

        RadiantNovaGoal() { this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK)); }

        @Override public boolean canUse() {
            if (cooldown > 0) { cooldown--; return false; }
            int near = SeraphinaEntity.this.targetsInBox(SeraphinaEntity.this.getBoundingBox().inflate(5.0)).size();
            // Counts every living entity targetsInBox accepts within 5 blocks, not only the
            // target: two nearby, or one once enraged, is enough.
            return near >= 2 || (SeraphinaEntity.this.isEnraged() && near >= 1);
        }

        @Override public boolean canContinueToUse() { return windup > 0; }
        @Override public boolean requiresUpdateEveryTick() { return true; }

        @Override public void start() {
            windup = 12;
            SeraphinaEntity.this.getNavigation().stop();
            SeraphinaEntity.this.triggerAnim("attack", "nova");
            SeraphinaEntity.this.playSound(SoundEvents.BEACON_POWER_SELECT, 2.6F, 0.9F);
        }

        @Override public void tick() {
            // Fires once, on the twelfth tick, when the pre-decrement reaches 0; that same 0 then
            // ends canContinueToUse.
            if (--windup != 0) return;
            // The blast box (7 horizontal, 4 vertical) is larger than the 5-block trigger box, so
            // entities just outside the trigger range are also hit.
            for (LivingEntity hit : SeraphinaEntity.this.targetsInBox(SeraphinaEntity.this.getBoundingBox().inflate(7.0, 4.0, 7.0))) {
                SeraphinaEntity.this.holyStrike(hit, SeraphinaEntity.this.isEnraged() ? 18.0F : 13.0F, 8.0F);
                Vec3 push = hit.position().subtract(SeraphinaEntity.this.position()).multiply(1.0, 0.0, 1.0).normalize().scale(2.0);
                hit.setDeltaMovement(push.x, 0.7, push.z);
                hit.hurtMarked = true;
                hit.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 60, 0));
            }
            // Flat 40 heal on top of holyStrike's per-hit heals, given even when nothing was
            // caught.
            SeraphinaEntity.this.heal(40.0F);
            SeraphinaEntity.this.holyParticles(SeraphinaEntity.this.getX(), SeraphinaEntity.this.getY() + 1.5, SeraphinaEntity.this.getZ(), 50, 3.0);
        }

        @Override public void stop() { cooldown = SeraphinaEntity.this.isEnraged() ? 150 : 240; }
    }

    // wing gust that shoves + slows
    class WingGustGoal extends Goal {
        /**
         * Opening cooldown of 160 checks, counted down even when there is no target.
         */
        private int cooldown = 160;
        private int windup;

        WingGustGoal() { this.setFlags(EnumSet.of(Flag.LOOK)); }

        @Override public boolean canUse() {
            if (cooldown > 0) { cooldown--; return false; }
            LivingEntity t = SeraphinaEntity.this.getTarget();
            if (t == null || !t.isAlive()) return false;
            int near = SeraphinaEntity.this.targetsInBox(SeraphinaEntity.this.getBoundingBox().inflate(6.0)).size();
            // Any living entity within 6 counts toward near, but the current target must also be
            // under 8 blocks away.
            return near >= 1 && SeraphinaEntity.this.distanceTo(t) < 8.0;
        }

        @Override public boolean canContinueToUse() { return windup > 0; }
        @Override public boolean requiresUpdateEveryTick() { return true; }

        @Override public void start() {
            windup = 10;
            SeraphinaEntity.this.triggerAnim("attack", "gust");
            SeraphinaEntity.this.playSound(SoundEvents.ENDER_DRAGON_FLAP, 2.6F, 0.9F);
        }

        @Override public void tick() {
            // Same pre-decrement pattern as the nova: the gust lands on the tenth tick and the
            // goal then ends.
            if (--windup != 0) return;
            for (LivingEntity hit : SeraphinaEntity.this.targetsInBox(SeraphinaEntity.this.getBoundingBox().inflate(8.0, 4.0, 8.0))) {
                SeraphinaEntity.this.holyStrike(hit, SeraphinaEntity.this.isEnraged() ? 10.0F : 7.0F, 4.0F);
                // Pushes harder than the nova (2.4 against 2.0) with a lower lift of 0.6;
                // amplifier 1 on the slowness below means level II for 60 ticks.
                Vec3 push = hit.position().subtract(SeraphinaEntity.this.position()).multiply(1.0, 0.0, 1.0).normalize().scale(2.4);
                hit.setDeltaMovement(push.x, 0.6, push.z);
                hit.hurtMarked = true;
                hit.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 1));
            }
            SeraphinaEntity.this.holyParticles(SeraphinaEntity.this.getX(), SeraphinaEntity.this.getY() + 1.5, SeraphinaEntity.this.getZ(), 30, 2.5);
        }

        @Override public void stop() { cooldown = SeraphinaEntity.this.isEnraged() ? 110 : 180; }
    }

    // orbits the target, constantly repositions
    class HoverChaseGoal extends Goal {
        /**
         * Orbit angle in degrees, kept across runs so the circle resumes where it left off.
         */
        private float angle;

        HoverChaseGoal() { this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK)); }

        @Override public boolean canUse() {
            LivingEntity t = SeraphinaEntity.this.getTarget();
            return t != null && t.isAlive();
        }

        @Override public boolean requiresUpdateEveryTick() { return true; }

        @Override public void tick() {
            LivingEntity t = SeraphinaEntity.this.getTarget();
            if (t == null) return;
            // 3 degrees per tick completes a circle every 120 ticks, or every 80 at 4.5 when
            // enraged, while the radius tightens from 6.5 to 4.5.
            angle += SeraphinaEntity.this.isEnraged() ? 4.5F : 3.0F;
            double rad = Math.toRadians(angle);
            double radius = SeraphinaEntity.this.isEnraged() ? 4.5 : 6.5;
            // Height sways between 1.7 and 4.3 above the target's feet; because it uses half the
            // angle, one rise and fall spans two orbits.
            double height = 3.0 + Math.sin(rad * 0.5) * 1.3;
            Vec3 want = t.position().add(Math.cos(rad) * radius, height, Math.sin(rad) * radius);
            // The goal point goes straight to the move control with no path finding; the enraged
            // speed factor of 1.3 scales the approach.
            SeraphinaEntity.this.getMoveControl().setWantedPosition(want.x, want.y, want.z, SeraphinaEntity.this.isEnraged() ? 1.3 : 1.0);
            SeraphinaEntity.this.getLookControl().setLookAt(t, 30.0F, 30.0F);
        }
    }
}
