/*
 * Defines the small flying minion that escorts SkyWyrmEntity. Its only target goal reacts to being
 * hurt, so every 10 ticks customServerAiStep also copies the living target of the nearest adult
 * within 48 blocks. With a target, MiniSwoopGoal alternates between circling the target and diving
 * into it for contact damage. Without one, FollowAdultGoal keeps it at a fixed slot around an
 * adult, with the slot derived from its entity id. findAdult is shared by the target copying and
 * the follow goal.
 */
package net.zenvoza.brokentrees.entity.custom;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomFlyingGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class SkyWyrmlingEntity extends Monster implements GeoEntity {

    private static final RawAnimation FLY = RawAnimation.begin().thenLoop("animation.sky_wyrm.fly");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public SkyWyrmlingEntity(EntityType<? extends SkyWyrmlingEntity> type, Level level) {
        super(type, level);
        // Hover flag true, so the wyrmling holds its altitude instead of sinking when it has no
        // wanted position.
        this.moveControl = new FlyingMoveControl(this, 20, true);
        this.xpReward = 5;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
            .add(Attributes.MAX_HEALTH, 30.0)
            .add(Attributes.ATTACK_DAMAGE, 5.0)
            .add(Attributes.FLYING_SPEED, 2.0)
            .add(Attributes.MOVEMENT_SPEED, 0.3)
            .add(Attributes.FOLLOW_RANGE, 48.0);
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
        // Both custom goals use the MOVE flag, and FollowAdultGoal refuses to run while a target
        // exists. The random flying goal only moves the wyrmling when neither custom goal is
        // active.
        this.goalSelector.addGoal(1, new MiniSwoopGoal());
        this.goalSelector.addGoal(2, new FollowAdultGoal());
        this.goalSelector.addGoal(4, new WaterAvoidingRandomFlyingGoal(this, 1.0));
        this.goalSelector.addGoal(5, new LookAtPlayerGoal(this, Player.class, 12.0f));
        // Damage dealt by adult wyrms or other wyrmlings is ignored, so a hit from its own swarm
        // never turns it against the swarm.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this, SkyWyrmEntity.class, SkyWyrmlingEntity.class));
    }

    /* ====================== SWARM TACTICS ====================== */

    @Override
    public void customServerAiStep() {
        super.customServerAiStep();
        // Only checked every 10th tick and only while the wyrmling has no target. This is how
        // spawned minions join a fight their adult has started.
        if (this.tickCount % 10 == 0 && this.getTarget() == null) {
            SkyWyrmEntity adult = findAdult();
            if (adult != null && adult.getTarget() != null && adult.getTarget().isAlive()) {
                this.setTarget(adult.getTarget());
            }
        }
    }

    private SkyWyrmEntity findAdult() {
        // Searches a box grown 48 blocks in every direction and keeps the smallest squared
        // distance. Among equally close adults the first one found wins, and the method returns
        // null when there are none.
        List<SkyWyrmEntity> adults = this.level().getEntitiesOfClass(
            SkyWyrmEntity.class, this.getBoundingBox().inflate(48.0));
        SkyWyrmEntity best = null;
        double bestDist = Double.MAX_VALUE;
        for (SkyWyrmEntity a : adults) {
            double d = this.distanceToSqr(a);
            if (d < bestDist) {
                bestDist = d;
                best = a;
            }
        }
        return best;
    }

    /* ====================== MOVEMENT + SOUND ====================== */

    @Override
    public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) {
        // Together with the empty checkFallDamage, landing or dropping never causes fall damage.
        return false;
    }

    @Override
    protected void checkFallDamage(double y, boolean onGround, BlockState state, BlockPos pos) {
    }

    @Override
    protected SoundEvent getAmbientSound() { return SoundEvents.PHANTOM_AMBIENT; }
    @Override
    protected SoundEvent getHurtSound(DamageSource s) { return SoundEvents.PHANTOM_HURT; }
    @Override
    protected SoundEvent getDeathSound() { return SoundEvents.PHANTOM_DEATH; }
    @Override
    public float getVoicePitch() { return 1.8f; }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "fly", 0, state -> state.setAndContinue(FLY)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }

    /** Mini-swoop: when it has a target, it briefly circles the player then swoops in. */
    class MiniSwoopGoal extends Goal {
        /**
         * The angle is never reset after a dive, so circling resumes where it left off.
         */
        private boolean swooping;
        private int circleTicks;
        private int diveTicks;
        private float angle;

        MiniSwoopGoal() {
            this.setFlags(EnumSet.of(Goal.Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            return SkyWyrmlingEntity.this.getTarget() != null && SkyWyrmlingEntity.this.getTarget().isAlive();
        }

        @Override
        public void start() {
            this.swooping = false;
            // The first circling phase lasts 30 to 54 ticks.
            this.circleTicks = 30 + SkyWyrmlingEntity.this.random.nextInt(25);
            this.angle = SkyWyrmlingEntity.this.random.nextFloat() * 360f;
        }

        @Override
        public boolean requiresUpdateEveryTick() { return true; }

        @Override
        public void tick() {
            LivingEntity target = SkyWyrmlingEntity.this.getTarget();
            if (target == null) return;

            if (!this.swooping) {
                // At 4° per tick a full circle takes 90 ticks, at a radius of 5.5 and 4.5 blocks
                // above the target, so one circling phase covers roughly a third to two thirds of
                // the loop.
                this.angle += 4.0f;
                double rad = Math.toRadians(this.angle);
                Vec3 want = target.position().add(Math.cos(rad) * 5.5, 4.5, Math.sin(rad) * 5.5);
                SkyWyrmlingEntity.this.getMoveControl().setWantedPosition(want.x, want.y, want.z, 1.5);
                if (--this.circleTicks <= 0) { this.swooping = true; this.diveTicks = 0; }
            } else {
                // The dive aims at the target's mid-height at speed 2.0.
                Vec3 aim = target.position().add(0, target.getBbHeight() * 0.5, 0);
                SkyWyrmlingEntity.this.getMoveControl().setWantedPosition(aim.x, aim.y, aim.z, 2.0);
                this.diveTicks++;
                // Grows the hitbox by 0.6 on each side, so close contact counts as a hit.
                // doHurtTarget applies the ATTACK_DAMAGE attribute (5).
                boolean hit = SkyWyrmlingEntity.this.getBoundingBox().inflate(0.6)
                    .intersects(target.getBoundingBox());
                if (hit) SkyWyrmlingEntity.this.doHurtTarget(target);
                // The dive ends on a hit, after 81 dive ticks (the counter increments before this
                // check), or when the target is over 40 blocks away (1600 squared). After that the
                // wyrmling circles for 35 to 64 ticks.
                if (hit || this.diveTicks > 80
                    || SkyWyrmlingEntity.this.distanceToSqr(target) > 40 * 40) {
                    this.swooping = false;
                    this.circleTicks = 35 + SkyWyrmlingEntity.this.random.nextInt(30);
                }
            }
        }
    }

    /** Stays loosely near the adult when it has no target. */
    class FollowAdultGoal extends Goal {
        /**
         * Set by canUse; tick relies on it being non-null.
         */
        private SkyWyrmEntity adult;

        FollowAdultGoal() {
            this.setFlags(EnumSet.of(Goal.Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            if (SkyWyrmlingEntity.this.getTarget() != null) return false;
            this.adult = SkyWyrmlingEntity.this.findAdult();
            return this.adult != null;
        }

        @Override
        public boolean canContinueToUse() {
            // Never searches again, so the wyrmling stays with the same adult while it lives, even
            // if another adult is closer or this one flies far off.
            return SkyWyrmlingEntity.this.getTarget() == null
                && this.adult != null && this.adult.isAlive();
        }

        @Override
        public boolean requiresUpdateEveryTick() { return true; }

        @Override
        public void tick() {
            // The slot is fixed per entity. For example, id 5 gives 485 % 360 = 125° and a height
            // of 3.5 + (5 % 3) × 1.5 = 6.5. Different ids spread siblings around the 8-block ring.
            double slotAngle = Math.toRadians((SkyWyrmlingEntity.this.getId() * 97) % 360);
            double radius = 8.0;
            Vec3 slot = this.adult.position().add(
                Math.cos(slotAngle) * radius,
                3.5 + (SkyWyrmlingEntity.this.getId() % 3) * 1.5,
                Math.sin(slotAngle) * radius);
            double dist = SkyWyrmlingEntity.this.distanceToSqr(slot.x, slot.y, slot.z);
            // Both thresholds are squared. The wyrmling only moves when it is more than about 2.45
            // blocks from its slot, and it switches to speed 2.2 beyond about 15.8 blocks.
            if (dist > 6.0) {
                SkyWyrmlingEntity.this.getMoveControl()
                    .setWantedPosition(slot.x, slot.y, slot.z, dist > 250.0 ? 2.2 : 1.6);
            }
        }
    }
}
