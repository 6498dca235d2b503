package net.zenvoza.brokentrees.entity.custom;

import java.util.EnumSet;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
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
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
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
 * The Dread Knight, a heavily armoured melee boss. Between plain sword blows it winds up a
 * cleave that hits everything in an arc in front of it and throws it back.
 */
public class DreadKnightEntity extends Monster implements GeoEntity {
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.dread_knight.idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("animation.dread_knight.walk");
    private static final RawAnimation CLEAVE = RawAnimation.begin().then("animation.dread_knight.cleave", Animation.LoopType.PLAY_ONCE);
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    private final ServerBossEvent bossEvent = new ServerBossEvent(getDisplayName(), BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.NOTCHED_10);

    public DreadKnightEntity(EntityType<? extends DreadKnightEntity> type, Level level) {
        super(type, level);
        this.xpReward = 250;
        // Together with removeWhenFarAway returning false, this keeps the knight from despawning.
        this.setPersistenceRequired();
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 1200.0D)
                .add(Attributes.ATTACK_DAMAGE, 24.0D)
                .add(Attributes.ATTACK_KNOCKBACK, 1.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.30D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0D)
                .add(Attributes.ARMOR, 20.0D)
                .add(Attributes.ARMOR_TOUGHNESS, 10.0D)
                .add(Attributes.FOLLOW_RANGE, 64.0D)
                .add(Attributes.STEP_HEIGHT, 1.0D);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // CleaveGoal holds MOVE and LOOK, so while it winds up the knight stands still instead of
        // chasing with the melee goal.
        this.goalSelector.addGoal(2, new CleaveGoal());
        this.goalSelector.addGoal(3, new MeleeAttackGoal(this, 1.1D, true));
        this.goalSelector.addGoal(7, new WaterAvoidingRandomStrollGoal(this, 0.8D));
        this.goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 32.0F));
        this.goalSelector.addGoal(9, new RandomLookAroundGoal(this));

        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // The boss-bar fill follows the health fraction; it is only set on the server.
        if (!this.level().isClientSide) this.bossEvent.setProgress(this.getHealth() / this.getMaxHealth());
    }

    // Boss bar visibility
    @Override public void startSeenByPlayer(ServerPlayer player) { super.startSeenByPlayer(player); bossEvent.addPlayer(player); }
    @Override public void stopSeenByPlayer(ServerPlayer player) { super.stopSeenByPlayer(player); bossEvent.removePlayer(player); }
    @Override public void setCustomName(Component name) { super.setCustomName(name); bossEvent.setName(getDisplayName()); }

    @Override public boolean removeWhenFarAway(double distanceToClosestPlayer) { return false; }
    @Override protected SoundEvent getAmbientSound() { return SoundEvents.WITHER_SKELETON_AMBIENT; }
    @Override protected SoundEvent getHurtSound(DamageSource source) { return SoundEvents.WITHER_SKELETON_HURT; }
    @Override protected SoundEvent getDeathSound() { return SoundEvents.WITHER_SKELETON_DEATH; }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "move", 5,
                state -> state.isMoving() ? state.setAndContinue(WALK) : state.setAndContinue(IDLE)));
        // This controller plays nothing unless triggered; "cleave" is the name CleaveGoal uses.
        controllers.add(new AnimationController<>(this, "attack", 0, state -> PlayState.STOP)
                .triggerableAnim("cleave", CLEAVE));
    }

    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }

    /** Wide sword arc: after a 10-tick windup, hits everything up to 4 blocks in front. */
    class CleaveGoal extends Goal {
        /** Counts canUse checks while the goal is idle, not game ticks. */
        private int cooldown = 60;
        private int windup = -1;

        CleaveGoal() {
            this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            if (cooldown > 0) { cooldown--; return false; }
            LivingEntity t = getTarget();
            return t != null && t.isAlive() && distanceTo(t) < 5.0D;
        }

        @Override
        public boolean canContinueToUse() { return windup >= 0; }

        @Override
        public void start() {
            windup = 10;
            getNavigation().stop();
            DreadKnightEntity.this.triggerAnim("attack", "cleave");
            playSound(SoundEvents.PLAYER_ATTACK_SWEEP, 2.0F, 0.6F);
        }

        @Override
        public void tick() {
            LivingEntity t = getTarget();
            if (t != null) getLookControl().setLookAt(t, 30.0F, 30.0F);
            // Post-decrement: the blow lands on the call that sees 0 and leaves -1, which ends
            // the goal.
            if (windup-- == 0) {
                // The hit box is 5 wide and 3 tall, centred 2 blocks ahead of the knight.
                Vec3 look = getViewVector(1.0F);
                Vec3 c = position().add(look.x * 2.0D, 0.0D, look.z * 2.0D);
                AABB box = new AABB(c.x - 2.5D, c.y, c.z - 2.5D, c.x + 2.5D, c.y + 3.0D, c.z + 2.5D);
                float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
                for (LivingEntity e : level().getEntitiesOfClass(LivingEntity.class, box,
                        x -> x != DreadKnightEntity.this && x.isAlive() && !(x instanceof DreadKnightEntity))) {
                    e.hurt(damageSources().mobAttack(DreadKnightEntity.this), damage);
                    // knockback pushes against the direction it is given, so victim-to-knight
                    // throws the victim away from the knight.
                    e.knockback(1.2D, getX() - e.getX(), getZ() - e.getZ());
                }
                if (level() instanceof ServerLevel sl) {
                    sl.sendParticles(ParticleTypes.SWEEP_ATTACK, c.x, c.y + 1.2D, c.z, 3, 1.0D, 0.2D, 1.0D, 0.0D);
                }
                cooldown = 80;
            }
        }
    }
}
