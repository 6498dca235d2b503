/*
 * Defines a large flying monster that fights from range and brings a small escort with it. When it
 * first spawns, it places two or three SkyWyrmlingEntity minions around and above itself. While it
 * has a living target, SpellCasterGoal circles the target on a wobbling orbit. Each cast triggers
 * the "cast" animation and then, a few ticks later, fires a volley of BloodBoltProjectile
 * entities; volleys alternate between a three-bolt slash fan and a five-bolt needle spread. Both
 * aiStep and the goal's hover-point check push the wyrm up and away from lava.
 */
package net.zenvoza.brokentrees.entity.custom;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomFlyingGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.Vec3;
import net.zenvoza.brokentrees.entity.ModEntities;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.Animation;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class SkyWyrmEntity extends Monster implements GeoEntity {

    private static final RawAnimation FLY = RawAnimation.begin().thenLoop("animation.sky_wyrm.fly");
    private static final RawAnimation CAST = RawAnimation.begin().then("animation.sky_wyrm.cast", Animation.LoopType.PLAY_ONCE);

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public SkyWyrmEntity(EntityType<? extends SkyWyrmEntity> type, Level level) {
        super(type, level);
        // Turn limit 20 and hover flag true, so the wyrm holds its altitude instead of sinking
        // whenever it has no wanted position.
        this.moveControl = new FlyingMoveControl(this, 20, true);
        // A negative malus marks lava nodes as impassable, so computed paths never route through
        // lava.
        this.setPathfindingMalus(PathType.LAVA, -1.0f);
        this.xpReward = 30;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
            .add(Attributes.MAX_HEALTH, 200.0)
            .add(Attributes.ATTACK_DAMAGE, 18.0)
            .add(Attributes.FLYING_SPEED, 2.0)
            .add(Attributes.MOVEMENT_SPEED, 0.3)
            .add(Attributes.FOLLOW_RANGE, 64.0)
            .add(Attributes.KNOCKBACK_RESISTANCE, 1.0);
    }

    @Override
    protected PathNavigation createNavigation(Level level) {
        FlyingPathNavigation nav = new FlyingPathNavigation(this, level);
        nav.setCanFloat(true);
        nav.setCanPassDoors(true);
        return nav;
    }

    @Override
    protected void registerGoals() {
        // SpellCasterGoal carries the MOVE flag, so while a target exists it keeps the priority-3
        // random flying goal from running.
        this.goalSelector.addGoal(1, new SpellCasterGoal());
        this.goalSelector.addGoal(3, new WaterAvoidingRandomFlyingGoal(this, 1.0));
        this.goalSelector.addGoal(4, new LookAtPlayerGoal(this, Player.class, 24.0f));
        // The true argument requires line of sight before a player is picked as the target.
        this.targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                        MobSpawnType spawnType, SpawnGroupData spawnGroupData) {
        SpawnGroupData data = super.finalizeSpawn(level, difficulty, spawnType, spawnGroupData);
        // nextInt(2) returns 0 or 1, so each adult spawns with either 2 or 3 wyrmlings.
        int count = 2 + this.random.nextInt(2);
        for (int i = 0; i < count; i++) {
            SkyWyrmlingEntity minion = ModEntities.SKY_WYRMLING.get().create(this.level());
            if (minion != null) {
                // Each minion lands within ±5 blocks horizontally and is stacked by index at 3,
                // 4.5 and 6 blocks above the adult, so the minions don't start inside one another.
                minion.moveTo(this.getX() + (this.random.nextDouble() - 0.5) * 10,
                              this.getY() + 3.0 + i * 1.5,
                              this.getZ() + (this.random.nextDouble() - 0.5) * 10,
                              this.getYRot(), 0f);
                level.addFreshEntity(minion);
            }
        }
        return data;
    }

    @Override
    public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) {
        // Returning false here, and leaving checkFallDamage empty, means the flyer never takes
        // fall damage and skips the base landing bookkeeping.
        return false;
    }

    @Override
    protected void checkFallDamage(double y, boolean onGround, BlockState state, BlockPos pos) {
    }

    @Override
    protected SoundEvent getAmbientSound() { return SoundEvents.ENDER_DRAGON_AMBIENT; }
    @Override
    protected SoundEvent getHurtSound(DamageSource s) { return SoundEvents.ENDER_DRAGON_HURT; }
    @Override
    protected SoundEvent getDeathSound() { return SoundEvents.WARDEN_DEATH; }
    @Override
    public float getVoicePitch() { return 1.1f; }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // "fly" loops for the whole lifetime. "attack" returns STOP on every frame, so it plays
        // nothing until triggerAnim("attack", "cast") starts CAST once.
        controllers.add(new AnimationController<>(this, "fly", 0, state -> state.setAndContinue(FLY)));
        controllers.add(new AnimationController<>(this, "attack", 0, state -> PlayState.STOP)
            .triggerableAnim("cast", CAST));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }

    @Override
    public void aiStep() {
        super.aiStep();
        // Runs after the normal movement step. Lava in its own block, or one or two blocks below,
        // adds 0.35 upward velocity each tick, and this keeps adding up until the wyrm climbs
        // clear.
        if (this.isInLava() || this.level().getFluidState(this.blockPosition().below()).is(FluidTags.LAVA)
            || this.level().getFluidState(this.blockPosition().below(2)).is(FluidTags.LAVA)) {
            this.setDeltaMovement(this.getDeltaMovement().add(0, 0.35, 0));
        }
    }

    class SpellCasterGoal extends Goal {
        /**
         * cooldown counts the ticks to the next wind-up. castDelay is -1 while idle, otherwise it
         * holds the ticks left until the volley fires. nextIsNeedle starts false, so the first
         * volley is a slash. start never resets it, so the alternation carries over between
         * targets.
         */
        private int cooldown;
        private int castDelay;
        private boolean nextIsNeedle;
        private float angle;

        SpellCasterGoal() {
            this.setFlags(EnumSet.of(Goal.Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            // With no canContinueToUse override, the base Goal reuses this check, so the goal ends
            // as soon as the target is gone or dead.
            return SkyWyrmEntity.this.getTarget() != null && SkyWyrmEntity.this.getTarget().isAlive();
        }

        @Override
        public void start() {
            this.cooldown = 10;
            this.castDelay = -1;
            this.angle = SkyWyrmEntity.this.random.nextFloat() * 360f;
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            // Ticking every game tick makes the counters and the angle step count real ticks.
            return true;
        }

        @Override
        public void tick() {
            LivingEntity target = SkyWyrmEntity.this.getTarget();
            if (target == null) return;

            // At 5.5° per tick, one orbit takes about 65 ticks. The radius swings between 7 and 12
            // blocks and the height between 5 and 9 above the target's feet. The different sine
            // rates keep the path from settling into a fixed ring.
            this.angle += 5.5f;
            double rad = Math.toRadians(this.angle);
            double radius = 9.5 + Math.sin(rad * 0.7) * 2.5;
            double height = 7.0 + Math.sin(rad * 0.4) * 2.0;
            Vec3 want = target.position().add(Math.cos(rad) * radius, height, Math.sin(rad) * radius);

            // Raise the hover point above any lava at the wanted position
            BlockPos wantPos = BlockPos.containing(want);
            // Lava is probed every 2 blocks, for at most 12 probes (24 blocks). For example, lava
            // at y 60 and 62 but not at 64 gives lift 4 and a hover height of 64 + 3 = 67. If lava
            // is still present after 24 blocks, the last probed height is used anyway.
            int lift = 0;
            while (lift < 24 && SkyWyrmEntity.this.level().getFluidState(wantPos).is(FluidTags.LAVA)) {
                wantPos = wantPos.above(2);
                lift += 2;
            }
            if (lift > 0) want = new Vec3(want.x, wantPos.getY() + 3.0, want.z);
            SkyWyrmEntity.this.getMoveControl().setWantedPosition(want.x, want.y, want.z, 3.0);
            SkyWyrmEntity.this.getLookControl().setLookAt(target, 30.0f, 30.0f);

            // Traced from start: cooldown falls from 10, and on tick 10 the animation triggers and
            // castDelay becomes 4. castDelay drops below 0 five ticks later, so the first volley
            // fires on tick 15. Cooldown 8 then spaces later volleys 13 ticks apart.
            if (this.castDelay >= 0) {
                if (--this.castDelay < 0) {
                    if (this.nextIsNeedle) fireBloodNeedles(target);
                    else fireBloodSlash(target);
                    this.nextIsNeedle = !this.nextIsNeedle;
                    this.cooldown = 8;
                }
            } else if (--this.cooldown <= 0) {
                SkyWyrmEntity.this.triggerAnim("attack", "cast");
                this.castDelay = 4;
            }
        }

        private Vec3 mouthPos() {
            // The bolts leave from 7 blocks ahead of the wyrm, 1 block above 60% of its height.
            // Only the look vector's raw x and z are used, so a steep pitch shortens the forward
            // offset.
            Vec3 look = SkyWyrmEntity.this.getViewVector(1f);
            return SkyWyrmEntity.this.position()
                .add(look.x * 7.0, SkyWyrmEntity.this.getBbHeight() * 0.6 + 1.0, look.z * 7.0);
        }

        private void fireBloodSlash(LivingEntity target) {
            Vec3 from = mouthPos();
            Vec3 dir = target.getEyePosition().subtract(from).normalize();
            // Three bolts at -12°, 0° and +12° around the aim line, each at speed 1.7.
            for (int i = -1; i <= 1; i++) {
                Vec3 d = rotateY(dir, Math.toRadians(i * 12.0));
                shoot(from, d, 1.7, false);
            }
            SkyWyrmEntity.this.playSound(SoundEvents.PLAYER_ATTACK_SWEEP, 3.0f, 0.5f);
        }

        private void fireBloodNeedles(LivingEntity target) {
            Vec3 from = mouthPos();
            Vec3 dir = target.getEyePosition().subtract(from).normalize();
            for (int i = 0; i < 5; i++) {
                // Each needle gets up to ±6° of yaw jitter and ±0.03 of vertical jitter. The
                // direction is renormalized before scaling, so every needle flies at exactly 2.3.
                double yaw = Math.toRadians((SkyWyrmEntity.this.random.nextDouble() - 0.5) * 12.0);
                Vec3 d = rotateY(dir, yaw).add(0, (SkyWyrmEntity.this.random.nextDouble() - 0.5) * 0.06, 0);
                shoot(from, d.normalize(), 2.3, true);
            }
            SkyWyrmEntity.this.playSound(SoundEvents.EVOKER_CAST_SPELL, 2.5f, 1.4f);
        }

        private void shoot(Vec3 from, Vec3 dir, double speed, boolean needle) {
            BloodBoltProjectile bolt = ModEntities.BLOOD_BOLT.get().create(SkyWyrmEntity.this.level());
            if (bolt != null) {
                bolt.setOwner(SkyWyrmEntity.this);
                bolt.setNeedle(needle);
                // The homing target is read at shot time; it is normally the same entity the
                // volley was aimed at.
                bolt.setHomingTarget(SkyWyrmEntity.this.getTarget());
                bolt.moveTo(from.x, from.y, from.z, 0, 0);
                bolt.setDeltaMovement(dir.scale(speed));
                SkyWyrmEntity.this.level().addFreshEntity(bolt);
            }
        }

        private Vec3 rotateY(Vec3 v, double radians) {
            double cos = Math.cos(radians);
            double sin = Math.sin(radians);
            // Rotates within the x-z plane and keeps y. For example, (1,0,0) rotated by 90°
            // becomes (0,0,1).
            return new Vec3(v.x * cos - v.z * sin, v.y, v.x * sin + v.z * cos);
        }
    }
}
