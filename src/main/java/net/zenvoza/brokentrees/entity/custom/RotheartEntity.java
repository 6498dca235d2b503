/*
 * Runs a multi-phase boss monster on the server. `aiStep` drives a health-based phase machine, the
 * bloom/wither stance cycle, the arena leash, several healing sources, blight block spreading and
 * ambient particles. `hurt` filters every incoming hit through spawn, transition, ascension and
 * shield invulnerability, a per-hit cap, a one-time second wind and a final heart escape that
 * replaces this entity with a separate heart entity. The inner Goal classes read and write the
 * outer fields (phase, shielded, the casting timers, diving), so one timer such as
 * `phaseTransitionTicks` pauses most abilities at once. `setTier` and `setArena` are meant to be
 * called after construction and before the fight. Save data keeps phase, tier, the one-shot flags
 * and the arena, but not the shield, parasites, saplings, stance or timers.
 */
package net.zenvoza.brokentrees.entity.custom;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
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
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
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
import net.minecraft.world.entity.monster.Silverfish;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.zenvoza.brokentrees.effect.ModEffects;
import net.zenvoza.brokentrees.entity.ModEntities;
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

/*
 *  The Blight-Tyrant world boss.
 *  Heart shield at 66% with parasite adds, ascension at 33%, second wind on a
 *  lethal hit and the heart fleeing below 15%.
 *  Saplings, blight spread, sculk poison, stance cycle, arena leash.
 */
public class RotheartEntity extends Monster implements GeoEntity {

/*
 *  GeckoLib
 */

    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("walk");
    /**
     * PLAY_ONCE clips only play when `triggerAnim` fires them on the "attack" controller. The
     * looped clips are picked anew by the "move" controller predicate.
     */
    private static final RawAnimation SLAM = RawAnimation.begin().then("attack_slam", Animation.LoopType.PLAY_ONCE);
    private static final RawAnimation SWEEP = RawAnimation.begin().then("attack_sweep", Animation.LoopType.PLAY_ONCE);
    private static final RawAnimation ROAR = RawAnimation.begin().then("roar", Animation.LoopType.PLAY_ONCE);
    private static final RawAnimation SPAWN = RawAnimation.begin().then("spawn", Animation.LoopType.PLAY_ONCE);
    /**
     * HOLD_ON_LAST_FRAME keeps the corpse in the final death pose instead of letting it fall back
     * to the idle loop while the death timer runs.
     */
    private static final RawAnimation DEATH = RawAnimation.begin().then("death", Animation.LoopType.HOLD_ON_LAST_FRAME);
    private static final RawAnimation FLY = RawAnimation.begin().thenLoop("fly");
    /**
     * Registered as the triggerable "ascend" on the attack controller and fired once from
     * `ascend()`.
     */
    private static final RawAnimation ASCEND = RawAnimation.begin().then("ascend", Animation.LoopType.PLAY_ONCE);

    /**
     * GeoEntity needs this per-entity cache. `getAnimatableInstanceCache` returns it unchanged.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /*
     *  Heart glow particle
     */

    private static final DustParticleOptions HEART_DUST = new DustParticleOptions(new Vector3f(0.86f, 0.12f, 0.46f), 1.6f);

    /*
     *  State
     */

    private int phase = 1;
    /**
     * Counts down in `updatePhases`. While it is positive, `casting()` is true and `hurt` refuses
     * damage. `startTransition` sets it to 45 and `secondWind` sets it to 40.
     */
    private int phaseTransitionTicks = 0;
    /**
     * Starts at 46 so the `== 46` check in `aiStep` fires the spawn animation on the first server
     * tick. `hurt` ignores all non-bypassing damage until it reaches zero. A reload forces it to
     * 0.
     */
    private int spawnTicks = 46;
    /**
     * One-shot flag. Once set, a lethal hit goes to `heartFlees` instead of `secondWind`.
     */
    private boolean usedSecondWind = false;
    /**
     * True from `sealHeart` until `breakShield`. It is not saved, so a reloaded boss is never
     * shielded.
     */
    private boolean shielded = false;
    /**
     * Set together with `shielded` and saved. It stops `startTransition` from sealing the heart a
     * second time.
     */
    private boolean shieldUsed = false;
    /**
     * Set only after `heartFlees` has created the heart entity, so a failed creation lets the flee
     * be retried.
     */
    private boolean heartFled = false;
    /**
     * Holds only the silverfish summoned with `trackForShield`. `tickShield` prunes it, and an
     * empty list breaks the shield.
     */
    private final List<Silverfish> parasites = new ArrayList<>();

    /*
     *  Difficulty tier; stats are scaled when above 0.
     */
    private int tier = 0;

    //  Arena: center + radius it must stay near.
    private boolean hasArena = false;
    /**
     * Only meaningful once `setArena` or a load has set `hasArena`. The leash and the heart
     * hand-off read them.
     */
    private double arenaX, arenaZ;
    /**
     * The 14.0 default is used even without an arena: `sculkPoison` takes it as its player search
     * radius.
     */
    private double arenaR = 14.0;

    //  Stance: 0 = bloom, 1 = wither, alternating.
    private int stance = 0;
    /**
     * Ticks left in the current stance. Each stance lasts 200 counted ticks, and the countdown
     * freezes while `casting()` is true.
     */
    private int stanceTicks = 200;

    //  Living Heartwood: rooted saplings {x,y,z,life}.
    private final List<int[]> saplings = new ArrayList<>();

    //  Ascension / aerial.
    private static final EntityDataAccessor<Boolean> DATA_ASCENDED =
            SynchedEntityData.defineId(RotheartEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Set to 50 by `ascend()`. While positive, `aiStep` holds the boss weightless with navigation
     * stopped, and `hurt` deflects every non-bypassing hit.
     */
    private int ascendTicks = 0;
    /**
     * Shared between `DiveBombGoal` and `tickFlight`. While true, `tickFlight` returns early so it
     * does not overwrite the dive velocity.
     */
    private boolean diving = false;

    /**
     * Built from the display name at field initialisation. `aiStep` replaces the name with
     * `barTitle()` every 20 ticks.
     */
    private final ServerBossEvent bossEvent = new ServerBossEvent(
            this.getDisplayName(), BossEvent.BossBarColor.GREEN, BossEvent.BossBarOverlay.NOTCHED_10);

    /**
     * Awards 350 XP at tier 0 and requires persistence. Together with `removeWhenFarAway`
     * returning false, the boss never despawns.
     */
    public RotheartEntity(EntityType<? extends RotheartEntity> type, Level level) {
        super(type, level);
        this.xpReward = 350;
        this.setPersistenceRequired();
    }

    /**
     * Tier-0 base stats. `scaleForTier` later overwrites the base values of MAX_HEALTH,
     * ATTACK_DAMAGE and ARMOR from these same constants.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 3000.0)
                .add(Attributes.ATTACK_DAMAGE, 26.0)
                .add(Attributes.ATTACK_KNOCKBACK, 2.0)
                .add(Attributes.MOVEMENT_SPEED, 0.26)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                .add(Attributes.ARMOR, 18.0)
                .add(Attributes.ARMOR_TOUGHNESS, 10.0)
                .add(Attributes.FOLLOW_RANGE, 80.0)
                .add(Attributes.STEP_HEIGHT, 1.5);
    }

    /*
     *  Tier scaling.
     */
    public void setTier(int t) {
        // Negative tiers clamp to 0, and tier 0 leaves the registered attributes untouched.
        // Because scaling always starts from the constants, calling `setTier` twice does not
        // compound.
        this.tier = Math.max(0, t);
        if (this.tier > 0) scaleForTier();
    }

    public int getTier() { return this.tier; }

    /**
     * Worked example for tier 2: max health 3000 × 2.6 = 7800, attack 26 × 1.6 = 41.6, armor 18 +
     * 10 = 28, XP 750, and an endless Strength effect with amplifier 1.
     */
    private void scaleForTier() {
        AttributeInstance hp = this.getAttribute(Attributes.MAX_HEALTH);
        if (hp != null) hp.setBaseValue(3000.0 * (1.0 + this.tier * 0.8));
        AttributeInstance dmg = this.getAttribute(Attributes.ATTACK_DAMAGE);
        if (dmg != null) dmg.setBaseValue(26.0 * (1.0 + this.tier * 0.3));
        AttributeInstance ar = this.getAttribute(Attributes.ARMOR);
        if (ar != null) ar.setBaseValue(18.0 + this.tier * 5.0);
        // Health must be refilled after raising max health. Otherwise a freshly tiered boss would
        // start at 3000 out of 7800.
        this.setHealth(this.getMaxHealth());
        this.xpReward = 350 + this.tier * 200;
        // The amplifier is tier − 1, so tier 1 gives level I. `startTransition` clears all effects
        // and re-adds this same effect.
        this.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, Integer.MAX_VALUE, this.tier - 1, false, false));
    }

    /*
     *  Synced data and arena.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // The ascended flag is synced so the client-side "move" controller can switch to the FLY
        // loop. It must be defined here before `isAscended` is first read.
        builder.define(DATA_ASCENDED, false);
    }

    public boolean isAscended() { return this.entityData.get(DATA_ASCENDED); }
    public void setAscended(boolean v) { this.entityData.set(DATA_ASCENDED, v); }

    /**
     * Turns on `tickArenaLeash` every tick. `heartFlees` passes the same centre and radius on to
     * the heart.
     */
    public void setArena(double x, double z, double r) {
        this.hasArena = true;
        this.arenaX = x; this.arenaZ = z; this.arenaR = r;
    }

    /*
     *  Goals
     */

    @Override
    protected void registerGoals() {
        // RoarGoal, TanglerootGoal, BlightwaveGoal, SporePlagueGoal, SummonParasitesGoal and
        // RootSnareGoal set no control flags, so they can run at the same time as movement goals.
        // Only SlamGoal and DiveBombGoal claim MOVE and LOOK, and those flags let them take over
        // from the lower-priority melee and stroll goals.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new RoarGoal());
        this.goalSelector.addGoal(2, new SlamGoal());
        this.goalSelector.addGoal(2, new BlightwaveGoal());
        this.goalSelector.addGoal(2, new DiveBombGoal());
        this.goalSelector.addGoal(3, new TanglerootGoal());
        this.goalSelector.addGoal(3, new RootSnareGoal());
        this.goalSelector.addGoal(3, new SporePlagueGoal());
        this.goalSelector.addGoal(4, new SummonParasitesGoal());
        this.goalSelector.addGoal(5, new MeleeAttackGoal(this, 1.0, true));
        this.goalSelector.addGoal(7, new WaterAvoidingRandomStrollGoal(this, 0.7));
        this.goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 32.0f));
        this.goalSelector.addGoal(9, new RandomLookAroundGoal(this));

        // Retaliation against the last attacker comes first. Otherwise the boss picks the nearest
        // player it can see.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    /**
     * True while spawning, during a phase transition or while rising. Nearly every ability, heal
     * and the stance timer check it.
     */
    private boolean casting() {
        return this.spawnTicks > 0 || this.phaseTransitionTicks > 0 || this.ascendTicks > 0;
    }

    private boolean isWither() { return this.stance == 1; }
    /**
     * The 1.3 multiplier applies only to damage routed through `blightHit`. For example, the
     * 12-damage transition blast deals 15.6 in wither stance. Slam, dive and grasping-root damage
     * bypass it.
     */
    private float dmgMult() { return this.isWither() ? 1.3f : 1.0f; }

    @Override
    public void aiStep() {
        // `super.aiStep` runs on both sides. Everything after the client-side return is server
        // logic.
        super.aiStep();
        if (this.level().isClientSide) return;

        if (this.spawnTicks > 0) {
            // The check comes before the decrement, so the spawn animation fires exactly once, on
            // the tick when `spawnTicks` is still 46.
            if (this.spawnTicks == 46) this.triggerAnim("attack", "spawn");
            this.getNavigation().stop();
            this.spawnTicks--;
        }

        // Ascension flight: freeze grounding, dive bombs handle descent.
        if (this.ascendTicks > 0) {
            // When this reaches 0, the else branch takes over on the next tick, because
            // `isAscended` stays true for the rest of the fight.
            this.ascendTicks--;
            this.setNoGravity(true);
            this.getNavigation().stop();
        } else if (this.isAscended()) {
            this.tickFlight();
        }

        // Arena tether: pull back inside the arena.
        if (this.hasArena) this.tickArenaLeash();

        this.bossEvent.setProgress(this.getHealth() / this.getMaxHealth());
        // The name refreshes once a second, so the parasite count and stage in the title can lag
        // by up to 20 ticks.
        if (this.tickCount % 20 == 0) this.bossEvent.setName(this.barTitle());

        // Phases update before the shield tick. If `sealHeart` could not create any parasite, the
        // list is empty and `tickShield` breaks the shield on that same tick.
        this.updatePhases();

        if (this.shielded) this.tickShield();

        // Below 15% the heart tears free and the husk is removed.
        if (!this.heartFled && !casting() && this.getTarget() != null
                && this.getHealth() < this.getMaxHealth() * 0.15f) {
            // A target is required, so a wounded boss with no target stays. If `heartFlees` cannot
            // create the heart, `heartFled` stays false, the return still skips the rest of this
            // tick, and the check repeats on the next tick.
            this.heartFlees();
            return;
        }

        if (!casting()) {
            // Every 80 ticks airborne players within 32 blocks are dragged down. Transitions,
            // spawning and rising skip it.
            if (this.tickCount % 80 == 0) this.graspingRoots();
        }

        // Draw health from soil contact.
        if (!this.shielded && !casting() && this.tickCount % 20 == 0) this.drawFromSoil();

        // Blight features.
        this.tickBlightFeatures();

        // Ambient blight: spores rising and a glowing heart-light at the chest.
        if (this.level() instanceof ServerLevel s) {
            // Spores every fourth tick. The heart light below is positioned each tick from the
            // body yaw.
            if (this.tickCount % 4 == 0) {
                s.sendParticles(ParticleTypes.CRIMSON_SPORE, this.getX(), this.getY() + 2.0,
                        this.getZ(), 3, 1.4, 2.0, 1.4, 0.0);
                s.sendParticles(ParticleTypes.WARPED_SPORE, this.getX(), this.getY() + 1.0,
                        this.getZ(), 2, 1.6, 0.6, 1.6, 0.0);
            }
            // Yaw 0 faces +Z, so forward is (−sin, cos). At 90° that gives (−1, 0), and the heart
            // point sits 0.6 blocks that way at chest height.
            double yaw = Math.toRadians(this.yBodyRot);
            double fx = -Math.sin(yaw), fz = Math.cos(yaw);
            double hx = this.getX() + fx * 0.6, hz = this.getZ() + fz * 0.6;
            // While sealed, the heart point shows sculk pops instead of the pink dust and souls.
            if (this.shielded) {
                // Heart-light sealed behind the root shell.
                if (this.tickCount % 3 == 0)
                    s.sendParticles(ParticleTypes.SCULK_CHARGE_POP, hx, this.getY() + 2.2, hz,
                            2, 0.4, 0.4, 0.4, 0.0);
            } else {
                if (this.tickCount % 2 == 0) {
                    s.sendParticles(HEART_DUST, hx, this.getY() + 2.25, hz,
                            2, 0.18, 0.22, 0.18, 0.0);
                    s.sendParticles(ParticleTypes.SCULK_SOUL, hx, this.getY() + 2.25, hz,
                            1, 0.12, 0.18, 0.12, 0.0);
                }
            }
        }
    }

    /*
     *  Contact healing
     */

    private void drawFromSoil() {
        // Only heals while standing on the ground and below max health. The call in `aiStep` runs
        // every 20 ticks, giving 3 HP per second.
        if (!this.onGround() || this.getHealth() >= this.getMaxHealth()) return;
        var below = this.level().getBlockState(this.blockPosition().below());
        // Dirt, moss-replaceable and leaf blocks count as soil. This heal stacks with the 4 HP
        // bloom heal and the 3 HP per sapling on the same 20-tick beat.
        if (below.is(BlockTags.DIRT) || below.is(BlockTags.MOSS_REPLACEABLE) || below.is(BlockTags.LEAVES)) {
            this.heal(3.0f);
            if (this.level() instanceof ServerLevel s) {
                s.sendParticles(ParticleTypes.HAPPY_VILLAGER, this.getX(), this.getY() + 0.2,
                        this.getZ(), 6, 0.8, 0.2, 0.8, 0.0);
            }
        }
    }

    /*
     *  Phases
     */

    private void updatePhases() {
        // While counting down, this returns early, so thresholds are not checked mid-transition
        // and only one transition runs at a time.
        if (this.phaseTransitionTicks > 0) {
            this.phaseTransitionTicks--;
            if (this.level() instanceof ServerLevel s)
                s.sendParticles(ParticleTypes.CRIMSON_SPORE, this.getX(), this.getY() + 2.0,
                        this.getZ(), 18, 1.4, 1.6, 1.4, 0.05);
            return;
        }
        // Phases only move forward, and healing above a threshold never reverts them. A boss in
        // phase 1 that is already below 33% first enters phase 2, then phase 3 on the first check
        // after the 45-tick transition ends.
        float pct = this.getHealth() / this.getMaxHealth();
        if (this.phase == 1 && pct <= 0.66f) {
            this.startTransition(2);
        } else if (this.phase == 2 && pct <= 0.33f) {
            this.startTransition(3);
        }
    }

    private void startTransition(int newPhase) {
        // The phase is set at once, so goals that read phase switch to their phase-3 values and
        // cooldowns during the transition.
        this.phase = newPhase;
        this.phaseTransitionTicks = 45;

        // Clears every effect on the boss, including the wither-stance speed, then restores the
        // tier Strength.
        this.removeAllEffects();
        // `removeAllEffects` also strips the tier Strength, so it is re-added with the same
        // amplifier. The stance field itself is not reset.
        if (this.tier > 0)
            this.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, Integer.MAX_VALUE, this.tier - 1, false, false));
        this.playSound(SoundEvents.WARDEN_ROAR, 3.0f, 0.6f);
        this.triggerAnim("attack", "roar");
        // This colour can be overwritten in the same call: `sealHeart` turns the bar blue and
        // `ascend` turns it purple.
        this.bossEvent.setColor(newPhase >= 3 ? BossEvent.BossBarColor.RED : BossEvent.BossBarColor.YELLOW);

        // Everything in the 11-block box around the boss takes the blast, except other bosses and
        // silverfish (see `nearbyEnemies`).
        for (LivingEntity e : this.nearbyEnemies(11.0)) {
            this.blightHit(e, 12.0f);
            e.addEffect(new MobEffectInstance(MobEffects.POISON, 100, 1));
            // Knockback points away from the boss at 1.1 horizontal speed, with a fixed 0.55
            // upward velocity.
            Vec3 push = e.position().subtract(this.position()).normalize().scale(1.1);
            e.setDeltaMovement(push.x, 0.55, push.z);
            // `hurtMarked` makes the server push the new velocity to the client. Without it, a
            // player's own client would ignore the knockback.
            e.hurtMarked = true;
        }

        if (this.level() instanceof ServerLevel s) {
            s.sendParticles(ParticleTypes.SCULK_SOUL, this.getX(), this.getY() + 1.5,
                    this.getZ(), 80, 2.2, 1.5, 2.2, 0.1);
        }

        // 66%: seal the heart behind parasites.
        if (newPhase == 2 && !this.shieldUsed) this.sealHeart();
        // 33%: take to the sky for the final phase.
        if (newPhase >= 3) this.ascend();
    }

    /*
     *  66% heart shield
     */

    private void sealHeart() {
        // `shieldUsed` is set here, so even if the shield breaks quickly the heart can never be
        // sealed again.
        this.shielded = true;
        this.shieldUsed = true;
        // Clears the list before summoning so that only these six parasites hold the shield.
        this.parasites.clear();

        int count = 6;
        LivingEntity t = this.getTarget();
        // Falls back to the boss itself when there is no target. `summonParasites` then assigns no
        // target, because it skips `target == this`.
        this.summonParasites(t != null ? t : this, count, true);

        // Blue bar, darkened screen and fog mark the sealed state. `breakShield` turns all three
        // back off.
        this.bossEvent.setColor(BossEvent.BossBarColor.BLUE);
        this.bossEvent.setDarkenScreen(true);
        this.bossEvent.setCreateWorldFog(true);
        this.playSound(SoundEvents.SCULK_SHRIEKER_SHRIEK, 4.0f, 0.7f);
        // The message text carries § formatting codes inside a literal component. `announce` sends
        // it to every player within 48 blocks.
        this.announce("§b§lThe heart seals — slay the blight parasites to break it!");
    }

    private void tickShield() {
        // A parasite that was discarded, killed or is null drops from the list, and any of these
        // counts toward breaking the shield.
        parasites.removeIf(pp -> pp == null || !pp.isAlive() || pp.isRemoved());
        // All tracked parasites gone ends the shield. The return skips the retargeting below on
        // that tick.
        if (parasites.isEmpty()) {
            this.breakShield();
            return;
        }
        // Parasites need to actually fight.
        if (this.tickCount % 20 == 0) {
            // Every 20 ticks, parasites without a target take the boss's target. Parasites that
            // already chose a target keep it.
            LivingEntity t = this.getTarget();
            if (t != null) {
                for (Silverfish p : parasites) {
                    if (p.getTarget() == null) p.setTarget(t);
                }
            }
        }
    }

    private void breakShield() {
        this.shielded = false;
        // The bar colour returns to red in phase 3 and to yellow otherwise.
        this.bossEvent.setColor(this.phase >= 3 ? BossEvent.BossBarColor.RED : BossEvent.BossBarColor.YELLOW);
        this.bossEvent.setDarkenScreen(false);
        this.bossEvent.setCreateWorldFog(false);
        this.playSound(SoundEvents.WARDEN_SONIC_BOOM, 3.0f, 0.8f);
        this.announce("§c§lThe heart lies bare!");
        if (this.level() instanceof ServerLevel s) {
            // Vivid heart flare + dust when the shell breaks.
            s.sendParticles(ParticleTypes.FLASH, this.getX(), this.getY() + 2.2,
                    this.getZ(), 2, 0.0, 0.0, 0.0, 0.0);
            s.sendParticles(HEART_DUST, this.getX(), this.getY() + 2.2,
                    this.getZ(), 90, 1.4, 1.4, 1.4, 0.25);
        }
    }

    /*
     *  Shared helpers
     */

    private List<LivingEntity> nearbyEnemies(double r) {
        // The search area is the boss's bounding box grown by r on each side, so it is a box
        // measured from the hitbox edges, not a sphere. Every silverfish is excluded, wild ones as
        // well as parasites, and so is any other RotheartEntity.
        return this.level().getEntitiesOfClass(LivingEntity.class,
                this.getBoundingBox().inflate(r),
                e -> e != this && e.isAlive() && !(e instanceof RotheartEntity)
                        && !(e instanceof Silverfish));
    }

    private void blightHit(LivingEntity t, float dmg) {
        // Resetting the hurt cooldown first means a `blightHit` lands even if the target was hit
        // moments ago, or by another blight hit in the same tick.
        t.invulnerableTime = 0;
        // Magic damage scaled by the stance multiplier, so 10 becomes 13 in wither stance.
        t.hurt(this.damageSources().magic(), dmg * this.dmgMult());
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // /kill and void always connect.
        if (source.is(DamageTypeTags.BYPASSES_INVULNERABILITY))
            return super.hurt(source, amount);
        // On the client the hit goes straight to the superclass. All of the gating below runs only
        // on the server.
        if (this.level().isClientSide) return super.hurt(source, amount);
        // During the spawn animation hits are refused silently, without the spark effect.
        if (this.spawnTicks > 0) return false;

        // Rising: bark-sparks only.
        if (this.ascendTicks > 0) { this.sparkDeflect(); return false; }

        // Invulnerable during transitions.
        if (this.phaseTransitionTicks > 0) {
            // Phase-transition and second-wind invulnerability. The spark burst shows the hit was
            // deflected.
            this.sparkDeflect();
            return false;
        }

        // Heart shielded: only bypassing damage gets through.
        if (this.shielded) {
            // Sealed: every hit that does not bypass invulnerability is refused. The wood sound
            // only plays on ticks divisible by 8 to limit sound spam.
            this.sparkDeflect();
            if (this.tickCount % 8 == 0)
                this.playSound(SoundEvents.WOOD_PLACE, 1.0f, 0.6f);
            return false;
        }

        // Fire deals extra damage.
        if (source.is(DamageTypeTags.IS_FIRE)) amount *= 1.35f;

        // Cap the damage of a single hit.
        amount = Math.min(amount, 32.0f);

        // Second wind: survive the first lethal hit at 25% health.
        if (!this.usedSecondWind && amount >= this.getHealth()) {
            // The fire bonus and the 32 cap apply first, so only a boss at 32 HP or less can take
            // a "lethal" hit. For example, at 20 HP a 45-damage fire hit becomes 60.75, is capped
            // to 32, and since 32 ≥ 20 the boss is set to 25% of max (750 at tier 0) and the hit
            // is discarded.
            this.usedSecondWind = true;
            this.setHealth(this.getMaxHealth() * 0.25f);
            this.secondWind();
            return false;
        }
        // A later lethal hit makes the heart tear free; the husk is removed.
        if (!this.heartFled && amount >= this.getHealth()) {
            // After the second wind, any hit reaching current health calls `heartFlees` instead of
            // killing, and the hit itself is never applied.
            this.heartFlees();
            return false;
        }
        // The modified amount goes through normal damage handling, where armor and effects still
        // reduce it.
        return super.hurt(source, amount);
    }

    /**
     * Shared feedback for every refused hit: a crit particle burst at chest height.
     */
    private void sparkDeflect() {
        if (this.level() instanceof ServerLevel s)
            s.sendParticles(ParticleTypes.CRIT, this.getX(), this.getY() + 2.0,
                    this.getZ(), 8, 0.8, 1.0, 0.8, 0.1);
    }

    /*
     *  Second wind
     */

    private void secondWind() {
        // Jumps straight to phase 3 without `startTransition`. A second wind taken in phase 1
        // therefore skips the phase-2 shield entirely, since `updatePhases` only acts on phases 1
        // and 2.
        this.phase = 3;
        // Forty invulnerable ticks, counted down by `updatePhases` just like a normal transition.
        this.phaseTransitionTicks = 40;
        this.usedSecondWind = true;
        this.bossEvent.setColor(BossEvent.BossBarColor.RED);
        this.playSound(SoundEvents.ENDER_DRAGON_GROWL, 4.0f, 0.5f);
        this.triggerAnim("attack", "roar");
        this.announce("§4§lROOTS OF THE OLD WORLD — I DO NOT FALL!");

        // A 13-block blast with poison and weakness, both level II for 140 ticks.
        for (LivingEntity e : this.nearbyEnemies(13.0)) {
            this.blightHit(e, 10.0f);
            e.addEffect(new MobEffectInstance(MobEffects.POISON, 140, 1));
            e.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 140, 1));
        }
        LivingEntity t = this.getTarget();
        // These four parasites are untracked, so they do not count toward any shield.
        this.summonParasites(t != null ? t : this, 4, false);

        if (this.level() instanceof ServerLevel s) {
            s.sendParticles(ParticleTypes.SCULK_SOUL, this.getX(), this.getY() + 1.5,
                    this.getZ(), 120, 2.0, 2.0, 2.0, 0.2);
        }
        // `ascend` returns immediately if the boss is already flying, for example when the second
        // wind happens in phase 3.
        this.ascend();
    }

    /*
     *  Grasping roots: drag airborne players down
     */

    private void graspingRoots() {
        // Needs a ServerLevel for the particles, so it never runs on the client.
        if (!(this.level() instanceof ServerLevel sl)) return;
        boolean hitAny = false;
        for (Player p : this.level().getEntitiesOfClass(Player.class, this.getBoundingBox().inflate(32.0))) {
            // Creative, spectator and grounded players are skipped. Anyone jumping or falling
            // counts as airborne.
            if (p.isCreative() || p.isSpectator() || p.onGround()) continue;
            hitAny = true;
            // Stop ability-based flight first.
            if (p instanceof ServerPlayer sp
                    && sp.getAbilities().mayfly && sp.getAbilities().flying) {
                // Ability flight is turned off and `onUpdateAbilities` sends the change to the
                // client. Without that call the client would keep flying.
                sp.getAbilities().flying = false;
                sp.onUpdateAbilities();
            }
            // Slow Falling and Levitation are removed so they cannot cancel the downward pull.
            p.removeEffect(MobEffects.SLOW_FALLING);
            p.removeEffect(MobEffects.LEVITATION);
            var m = p.getDeltaMovement();
            // Horizontal speed is cut to 40% while vertical speed is forced to −1.4, a hard
            // downward yank.
            p.setDeltaMovement(m.x * 0.4, -1.4, m.z * 0.4);
            p.hurtMarked = true;
            // Slowness III for 60 ticks, credited to the boss as the source.
            p.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 2), this);
            // Five magic damage through plain `hurt`, so there is no stance multiplier and no
            // cooldown reset as in `blightHit`.
            p.hurt(this.damageSources().magic(), 5.0f);
            sl.sendParticles(ParticleTypes.SPORE_BLOSSOM_AIR, p.getX(), p.getY(), p.getZ(),
                    24, 0.5, 1.0, 0.5, 0.0);
        }
        // One sound per sweep, and only when at least one player was yanked.
        if (hitAny) this.playSound(SoundEvents.SCULK_BLOCK_SPREAD, 2.5f, 0.6f);
    }

    /*
     *  Ascension
     */

    private void ascend() {
        // Ascension happens at most once per boss. The synced flag also survives reloads through
        // the save data.
        if (this.isAscended()) return;
        this.setAscended(true);
        // Fifty ticks of invulnerable rising before `tickFlight` and `DiveBombGoal` take over.
        this.ascendTicks = 50;
        this.setNoGravity(true);
        this.triggerAnim("attack", "ascend");
        this.bossEvent.setColor(BossEvent.BossBarColor.PURPLE);
        this.playSound(SoundEvents.ENDER_DRAGON_FLAP, 5.0f, 0.6f);
        this.playSound(SoundEvents.WARDEN_ROAR, 4.0f, 0.5f);
        this.announce("§5§lRotheart sheds its bark and TAKES TO THE SKY!");
        // 0.9 upward velocity. `hasImpulse` makes sure the motion change is sent to clients.
        this.setDeltaMovement(0, 0.9, 0);
        this.hasImpulse = true;

        // Knocks back everything within 8 blocks away from the take-off point, with 8 blight
        // damage.
        for (LivingEntity e : this.nearbyEnemies(8.0)) {
            this.blightHit(e, 8.0f);
            Vec3 push = e.position().subtract(this.position()).normalize().scale(1.0);
            e.setDeltaMovement(push.x, 0.4, push.z);
            e.hurtMarked = true;
        }
        if (this.level() instanceof ServerLevel s) {
            s.sendParticles(ParticleTypes.EXPLOSION_EMITTER, this.getX(), this.getY() + 2.0,
                    this.getZ(), 1, 0.0, 0.0, 0.0, 0.0);
            s.sendParticles(ParticleTypes.CRIMSON_SPORE, this.getX(), this.getY() + 2.0,
                    this.getZ(), 200, 2.5, 3.0, 2.5, 0.2);
            s.sendParticles(ParticleTypes.SCULK_SOUL, this.getX(), this.getY() + 2.0,
                    this.getZ(), 120, 2.5, 3.0, 2.5, 0.15);
        }
    }

    /**
     * Flight control while ascended: gravity stays off and ground navigation is stopped every
     * tick.
     */
    private void tickFlight() {
        this.setNoGravity(true);
        this.getNavigation().stop();
        if (this.diving) return; // dive bomb takes over control
        LivingEntity t = this.getTarget();
        if (t != null) {
            // The orbit angle advances 0.045 rad per tick, so one lap around the target takes
            // about 140 ticks at radius 6, hovering 6 blocks above the target.
            double ang = this.tickCount * 0.045;
            double r = 6.0;
            Vec3 desired = new Vec3(t.getX() + Math.cos(ang) * r, t.getY() + 6.0,
                    t.getZ() + Math.sin(ang) * r);
            Vec3 to = desired.subtract(this.position());
            // Step speed is min(0.45, distance × 0.12). At 10 blocks that gives 1.2, capped to
            // 0.45. At 2 blocks it gives 0.24. Within 0.1 blocks the step is zero to avoid jitter.
            Vec3 step = to.length() > 0.1 ? to.normalize().scale(Math.min(0.45, to.length() * 0.12)) : Vec3.ZERO;
            // Velocity is blended 70% old and 30% step. Held steady, v = 0.7v + 0.3s settles at v
            // = s, so the boss eases toward the orbit point.
            this.setDeltaMovement(this.getDeltaMovement().scale(0.7).add(step.scale(0.3)));
            this.getLookControl().setLookAt(t, 30.0f, 30.0f);
        } else {
            // With no target, speed decays by 15% per tick and a ±0.03 sine bob keeps the boss
            // hovering.
            double bob = Math.sin(this.tickCount * 0.1) * 0.03;
            this.setDeltaMovement(this.getDeltaMovement().scale(0.85).add(0, bob, 0));
        }
        this.hasImpulse = true;
        if (this.level() instanceof ServerLevel s && this.tickCount % 3 == 0)
            s.sendParticles(ParticleTypes.WARPED_SPORE, this.getX(), this.getY() + 1.0,
                    this.getZ(), 4, 1.6, 1.6, 1.6, 0.0);
    }

    /*
     *  Arena tether
     */

    private void tickArenaLeash() {
        // Only horizontal distance matters. Altitude is never leashed.
        double dx = this.getX() - arenaX, dz = this.getZ() - arenaZ;
        // Worked example: with the centre at (0, 0) and r = 14, a boss at (15, 0) gives 225 > 196,
        // so back = (−0.45, 0), and x velocity becomes 0.3·vx − 0.45 each tick until it is inside
        // again.
        if (dx * dx + dz * dz > arenaR * arenaR) {
            Vec3 v = this.getDeltaMovement();
            Vec3 back = new Vec3(arenaX - this.getX(), 0, arenaZ - this.getZ())
                    .normalize().scale(0.45);
            this.setDeltaMovement(v.x * 0.3 + back.x, v.y, v.z * 0.3 + back.z);
            this.hasImpulse = true;
        }
    }

    /*
     *  Blight features
     */

    private void tickBlightFeatures() {
        // Called every tick, even while casting. Each feature below checks `casting()` itself,
        // apart from sapling ticking.
        this.tickStance();
        // Stance 0 = bloom: the bark knits itself shut.
        if (this.stance == 0 && !this.shielded && !casting() && this.tickCount % 20 == 0)
            this.heal(4.0f);
        // Blight spreads every 25 ticks and the sculk poison check runs every 20.
        if (!casting() && this.tickCount % 25 == 0) this.spreadBlight();
        if (!casting() && this.tickCount % 20 == 0) this.sculkPoison();
        // Saplings start in phase 2, one batch every 400 ticks, but never while the heart is
        // sealed.
        if (this.phase >= 2 && !this.shielded && !casting() && this.tickCount % 400 == 0) this.plantSaplings();
        // Saplings keep ticking during transitions and while rising, so they still heal, grant
        // Resistance and bloom.
        this.tickSaplings();
    }

    /*
     *  Stance cycle
     */

    private void tickStance() {
        // Casting freezes the countdown, so one stance can last longer than 200 ticks.
        if (casting()) return;
        this.stanceTicks--;
        if (this.stanceTicks <= 0) {
            // Alternates bloom and wither, each for 200 counted ticks.
            this.stance = (this.stance == 0) ? 1 : 0;
            this.stanceTicks = 200;
            // The Speed effect lasts 220 ticks to cover the 200-tick wither window. Going back to
            // bloom removes it explicitly. A phase transition's `removeAllEffects` can strip it
            // early while stance stays wither.
            if (this.stance == 1) {
                // Wither stance: faster, and blight hits deal more damage.
                this.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 220, 0, false, false));
                this.playSound(SoundEvents.SCULK_SHRIEKER_SHRIEK, 2.0f, 0.6f);
                this.announce("§8§lRotheart withers — its blows turn deadly.");
            } else {
                this.removeEffect(MobEffects.MOVEMENT_SPEED);
                this.playSound(SoundEvents.BONE_MEAL_USE, 2.0f, 0.6f);
                this.announce("§2§lRotheart blooms — its rot knits shut.");
            }
            // Soul particles mark wither and green sparkles mark bloom.
            if (this.level() instanceof ServerLevel s)
                s.sendParticles(this.stance == 1 ? ParticleTypes.SCULK_SOUL : ParticleTypes.HAPPY_VILLAGER,
                        this.getX(), this.getY() + 2.0, this.getZ(), 60, 1.6, 1.6, 1.6, 0.1);
        }
    }

    /*
     *  Blight spread
     */

    private void spreadBlight() {
        // Block changes require a ServerLevel.
        if (!(this.level() instanceof ServerLevel s)) return;
        // The spread radius starts at 6 and grows by 1 every 200 ticks of entity age, capped at 16
        // once `tickCount` reaches 2000.
        double spread = Math.min(16.0, 6.0 + this.tickCount / 200.0);
        for (int i = 0; i < 4; i++) {
            // The random offset lies in (−spread, spread) and the int cast truncates toward zero.
            // For example, with spread 6 a roll of 0.9 gives 4.8, which becomes 4.
            int ox = Mth.floor(this.getX()) + (int)((this.random.nextDouble() * 2 - 1) * spread);
            int oz = Mth.floor(this.getZ()) + (int)((this.random.nextDouble() * 2 - 1) * spread);
            // The heightmap returns the first free Y above the surface, so subtracting 1 selects
            // the topmost solid block itself.
            int oy = s.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, ox, oz) - 1;
            BlockPos bp = new BlockPos(ox, oy, oz);
            var st = s.getBlockState(bp);
            // Only dirt-like, grass, stone and moss-replaceable surfaces convert. Other blocks are
            // left as they are.
            if (st.is(BlockTags.DIRT) || st.is(Blocks.GRASS_BLOCK)
                    || st.is(Blocks.STONE) || st.is(BlockTags.MOSS_REPLACEABLE)) {
                // One roll picks the block: below 0.45 podzol (45%), below 0.8 rooted dirt (35%),
                // otherwise sculk (20%).
                double r = this.random.nextDouble();
                BlockState corrupt = r < 0.45
                        ? Blocks.PODZOL.defaultBlockState()
                        : r < 0.8 ? Blocks.ROOTED_DIRT.defaultBlockState()
                        : Blocks.SCULK.defaultBlockState();
                // Flag 2 sends the change to clients without notifying neighbouring blocks.
                s.setBlock(bp, corrupt, 2);
                s.sendParticles(ParticleTypes.SCULK_SOUL, ox + 0.5, oy + 1.0, oz + 0.5,
                        2, 0.3, 0.3, 0.3, 0.0);
            }
        }
    }

    /*
     *  Sculk poison
     */

    private void sculkPoison() {
        // Falls back to 16 only when the radius is not positive. Otherwise the arena radius, by
        // default 14, sets the search box.
        double r = arenaR > 0 ? arenaR : 16.0;
        for (Player p : this.level().getEntitiesOfClass(Player.class, this.getBoundingBox().inflate(r))) {
            if (p.isCreative() || p.isSpectator()) continue;
            if (this.level().getBlockState(p.blockPosition().below()).is(Blocks.SCULK)) {
                p.addEffect(new MobEffectInstance(MobEffects.POISON, 60, 0));
                p.addEffect(new MobEffectInstance(MobEffects.HUNGER, 60, 0));
            }
        }
    }

    /*
     *  Living Heartwood saplings
     */

    private void plantSaplings() {
        if (!(this.level() instanceof ServerLevel s)) return;
        LivingEntity target = this.getTarget();
        // Two saplings in phase 2 and three in phase 3. This is an upper bound, because blocked
        // spots are skipped.
        int count = this.phase >= 3 ? 3 : 2;
        for (int i = 0; i < count; i++) {
            double a = this.random.nextDouble() * Math.PI * 2;
            // Each sapling goes on a ring 5 to 11 blocks from the target, or from the boss when
            // there is no target.
            double rr = 5.0 + this.random.nextDouble() * 6.0;
            int x = Mth.floor((target != null ? target.getX() : this.getX()) + Math.cos(a) * rr);
            int z = Mth.floor((target != null ? target.getZ() : this.getZ()) + Math.sin(a) * rr);
            // The heightmap Y is the first free block above the surface, so the catalyst sits on
            // top of the ground.
            int y = s.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            BlockPos bp = new BlockPos(x, y, z);
            // The spot must be air or replaceable. Otherwise this sapling is skipped, not moved
            // elsewhere.
            if (!s.getBlockState(bp).isAir() && !s.getBlockState(bp).canBeReplaced()) continue;
            s.setBlock(bp, Blocks.SCULK_CATALYST.defaultBlockState(), 3);
            // Each entry is {x, y, z, life}. Life 300 means the sapling blooms after 300 calls of
            // `tickSaplings`, about 15 seconds.
            this.saplings.add(new int[]{x, y, z, 300});
            s.sendParticles(ParticleTypes.SCULK_SOUL, x + 0.5, y + 0.5, z + 0.5, 30, 0.4, 0.4, 0.4, 0.05);
        }
        // The sound and message play even when every spot was blocked.
        this.playSound(SoundEvents.SCULK_CATALYST_BLOOM, 2.0f, 0.8f);
        this.announce("§2Heartwood saplings erupt — cut them down before they bloom!");
    }

    private void tickSaplings() {
        // Returns early with no saplings, or off the server.
        if (this.saplings.isEmpty() || !(this.level() instanceof ServerLevel s)) return;
        var it = this.saplings.iterator();
        boolean any = false;
        while (it.hasNext()) {
            int[] sap = it.next();
            BlockPos bp = new BlockPos(sap[0], sap[1], sap[2]);
            // A sapling counts as cut down once its block is no longer a sculk catalyst. Its entry
            // is dropped with no bloom.
            if (!s.getBlockState(bp).is(Blocks.SCULK_CATALYST)) { it.remove(); continue; }
            any = true;
            sap[3]--;
            // Living saplings feed Rotheart.
            if (this.tickCount % 20 == 0) {
                // Each standing sapling heals 3 HP every 20 ticks, so three saplings add 9 HP per
                // second.
                this.heal(3.0f);
                s.sendParticles(ParticleTypes.HAPPY_VILLAGER, sap[0] + 0.5, sap[1] + 1.0,
                        sap[2] + 0.5, 4, 0.3, 0.3, 0.3, 0.0);
            }
            // When a sapling's life runs out, the block is cleared and it spawns two untracked
            // parasites at the boss, not at the sapling.
            if (sap[3] <= 0) {
                // Bloom: the sapling bursts into parasites.
                s.setBlock(bp, Blocks.AIR.defaultBlockState(), 2);
                // With no current target the parasites are left without one.
                this.summonParasites(this.getTarget(), 2, false);
                s.sendParticles(ParticleTypes.SCULK_CHARGE_POP, sap[0] + 0.5, sap[1] + 1.0,
                        sap[2] + 0.5, 20, 0.5, 0.5, 0.5, 0.1);
                it.remove();
            }
        }
        // While any sapling stands, the boss keeps resistance.
        if (any && this.tickCount % 20 == 0) {
            this.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 30, 0, false, false));
        }
    }

    /*
     *  The heart tears free and burrows away
     */

    private void heartFlees() {
        // Runs at most once. On the client it does nothing.
        if (this.heartFled || !(this.level() instanceof ServerLevel s)) return;
        var heart = ModEntities.ROTHEART_HEART.get().create(s);
        // If creation fails, `heartFled` stays false so later ticks or hits can try again.
        if (heart == null) return;
        this.heartFled = true;
        // The heart appears 2 blocks above the husk's feet, facing the same way.
        heart.moveTo(this.getX(), this.getY() + 2.0, this.getZ(), this.getYRot(), 0);
        // The heart is tiered only for tier above 0, matching `setTier`'s own rule.
        if (this.tier > 0) heart.setTier(this.tier);
        // `finalizeSpawn` runs before `addFreshEntity`, so the heart is fully set up when it
        // enters the world.
        heart.finalizeSpawn(s, s.getCurrentDifficultyAt(heart.blockPosition()),
                MobSpawnType.MOB_SUMMONED, null);
        if (this.getTarget() != null) heart.setTarget(this.getTarget());
        // Target and arena carry over, so the fight continues inside the same bounds.
        if (this.hasArena) heart.setArena(this.arenaX, this.arenaZ, this.arenaR);
        s.addFreshEntity(heart);

        this.announce("§5§lThe heart tears free and burrows into the earth — the husk crumbles!");
        this.playSound(SoundEvents.WARDEN_DEATH, 4.0f, 0.7f);
        s.sendParticles(ParticleTypes.EXPLOSION_EMITTER, this.getX(), this.getY() + 1.5,
                this.getZ(), 1, 0.0, 0.0, 0.0, 0.0);
        s.sendParticles(ParticleTypes.CRIMSON_SPORE, this.getX(), this.getY() + 1.5,
                this.getZ(), 200, 2.5, 2.5, 2.5, 0.2);
        s.sendParticles(ParticleTypes.SCULK_SOUL, this.getX(), this.getY() + 1.5,
                this.getZ(), 140, 2.5, 2.5, 2.5, 0.15);
        // Players are dropped from the bar explicitly. `discard` removes the husk without dying,
        // so `die()` does not run: no void shard drops and no parasite cleanup.
        this.bossEvent.removeAllPlayers();
        this.discard();
    }

    /*
     *  Parasite minions
     */

    private void summonParasites(LivingEntity target, int count, boolean trackForShield) {
        // Spawning requires a ServerLevel.
        if (!(this.level() instanceof ServerLevel sl)) return;
        for (int i = 0; i < count; i++) {
            Silverfish bug = EntityType.SILVERFISH.create(sl);
            // A failed creation skips that parasite, so fewer than `count` may appear.
            if (bug == null) continue;
            // Spread ±3 blocks in X and Z around the boss, half a block above its feet.
            double ox = this.getX() + (this.random.nextDouble() - 0.5) * 6.0;
            double oz = this.getZ() + (this.random.nextDouble() - 0.5) * 6.0;
            bug.moveTo(ox, this.getY() + 0.5, oz, this.random.nextFloat() * 360, 0);
            bug.finalizeSpawn(sl, sl.getCurrentDifficultyAt(bug.blockPosition()),
                    MobSpawnType.MOB_SUMMONED, null);
            // Speed II for 999999 ticks, which lasts for practically the whole fight.
            bug.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 999999, 1, false, false));
            // The boss itself is never assigned as a target. `sealHeart` passes `this` when there
            // is no target.
            if (target != null && target != this) bug.setTarget(target);
            sl.addFreshEntity(bug);
            // Only shield parasites go into `parasites`. Others are fire-and-forget.
            if (trackForShield) parasites.add(bug);
            sl.sendParticles(ParticleTypes.WARPED_SPORE, ox, this.getY() + 0.5, oz, 18, 0.4, 0.4, 0.4, 0.02);
        }
        this.playSound(SoundEvents.SILVERFISH_HURT, 2.0f, 0.7f);
    }

    /*
     *  Death, boss bar, saving
     */

    @Override
    public void die(DamageSource source) {
        super.die(source);
        if (!(this.level() instanceof ServerLevel s)) return;
        // Only tracked parasites are discarded. The list is cleared by `breakShield`'s pruning, so
        // this matters only for a death while sealed, and untracked parasites outlive the boss.
        for (Silverfish p : parasites) if (p != null && p.isAlive()) p.discard();
        // Two or three void shards: `nextInt(2)` adds 0 or 1.
        int drops = 2 + this.random.nextInt(2);
        for (int i = 0; i < drops; i++) this.spawnAtLocation(ModItems.VOID_SHARD.get());
        s.sendParticles(ParticleTypes.SCULK_SOUL, this.getX(), this.getY() + 1.5, this.getZ(), 140, 2.0, 2.0, 2.0, 0.15);
        s.sendParticles(ParticleTypes.CRIMSON_SPORE, this.getX(), this.getY() + 1.0, this.getZ(), 120, 2.5, 1.5, 2.5, 0.0);
        this.announce("§2The Blight-Tyrant crumbles to rot.");
    }

    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        super.startSeenByPlayer(player);
        // The boss bar follows visibility: players see it while they track the entity.
        this.bossEvent.addPlayer(player);
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        this.bossEvent.removePlayer(player);
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        // Distance never despawns the boss.
        return false;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        // Shield state, parasites, saplings, stance and all timers are not written, so a reload
        // resumes with these reset.
        super.addAdditionalSaveData(tag);
        tag.putInt("Phase", this.phase);
        tag.putInt("BtTier", this.tier);
        tag.putBoolean("Ascended", this.isAscended());
        tag.putBoolean("ShieldUsed", this.shieldUsed);
        tag.putBoolean("SecondWind", this.usedSecondWind);
        tag.putBoolean("HeartFled", this.heartFled);
        tag.putBoolean("HasArena", this.hasArena);
        tag.putDouble("ArenaX", this.arenaX);
        tag.putDouble("ArenaZ", this.arenaZ);
        tag.putDouble("ArenaR", this.arenaR);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.phase = tag.getInt("Phase");
        this.tier = tag.getInt("BtTier");
        // Attributes come from the superclass's saved data. `scaleForTier` is not rerun here, so
        // health is not refilled on load, but the XP reward has to be recomputed.
        this.xpReward = 350 + this.tier * 200;
        // `shieldUsed` can be true while `shielded` restarts as false, so a boss saved mid-shield
        // loads unsealed and never reseals.
        this.shieldUsed = tag.getBoolean("ShieldUsed");
        this.usedSecondWind = tag.getBoolean("SecondWind");
        this.heartFled = tag.getBoolean("HeartFled");
        this.hasArena = tag.getBoolean("HasArena");
        this.arenaX = tag.getDouble("ArenaX");
        this.arenaZ = tag.getDouble("ArenaZ");
        this.arenaR = tag.getDouble("ArenaR");
        // A missing or non-positive radius falls back to the 14-block default.
        if (this.arenaR <= 0) this.arenaR = 14.0;
        // Zeroing the spawn timer stops a reloaded boss from replaying its spawn animation and
        // spawn invulnerability.
        this.spawnTicks = 0;
        // The synced flag and no-gravity are restored. `ascendTicks` stays 0, so `tickFlight`
        // takes over at once without another rise.
        if (tag.getBoolean("Ascended")) {
            this.setAscended(true);
            this.setNoGravity(true);
        }
    }

    /**
     * The title depends on state. The shield overrides the phase name, and unknown phases fall to
     * the default tier-1 style name.
     */
    private Component barTitle() {
        String name;
        ChatFormatting c;
        if (this.shielded) {
            name = "Rotheart — Heart Sealed";
            c = ChatFormatting.AQUA;
        } else {
            switch (this.phase) {
                case 2 -> { name = "Rotheart, the Festering"; c = ChatFormatting.YELLOW; }
                case 3 -> { name = "Rotheart, the Blight Unbound"; c = ChatFormatting.DARK_RED; }
                default -> { name = "Rotheart, the Blight-Tyrant"; c = ChatFormatting.DARK_GREEN; }
            }
        }
        // While sealed, the tail shows the parasites left in the tracked list. Otherwise it shows
        // "Stage n/3".
        Component tail = this.shielded
                ? Component.literal("  - Parasites: " + this.parasites.size()).withStyle(ChatFormatting.GRAY)
                : Component.literal("  - Stage " + this.phase + "/3").withStyle(ChatFormatting.GRAY);
        // Tier 2 and above get the "Ascended " prefix, tier 1 gets "Corrupted ", and tier 0 gets
        // none.
        String pre = this.tier >= 2 ? "Ascended " : this.tier == 1 ? "Corrupted " : "";
        return Component.literal(pre + name).withStyle(c, ChatFormatting.BOLD).append(tail);
    }

    /**
     * Sends to every player within the 48-block box around the boss, not only those tracking the
     * boss bar.
     */
    private void announce(String raw) {
        Component msg = Component.literal(raw);
        for (Player p : this.level().getEntitiesOfClass(Player.class,
                this.getBoundingBox().inflate(48.0))) {
            p.displayClientMessage(msg, false);
        }
    }

    /*
     *  Sounds + animations
     */

    @Override
    protected SoundEvent getAmbientSound() { return SoundEvents.WARDEN_AMBIENT; }
    @Override
    protected SoundEvent getHurtSound(DamageSource source) { return SoundEvents.WOOD_BREAK; }
    @Override
    protected SoundEvent getDeathSound() { return SoundEvents.WARDEN_DEATH; }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A 4-tick blend. Priority is death, then flight, then walk or idle, so an ascended boss
        // never shows the walk loop.
        controllers.add(new AnimationController<>(this, "move", 4, state -> {
            if (this.isDeadOrDying()) return state.setAndContinue(DEATH);
            if (this.isAscended()) return state.setAndContinue(FLY);
            return state.isMoving() ? state.setAndContinue(WALK) : state.setAndContinue(IDLE);
        }));
        // The predicate always stops, so this controller plays only the triggered clips. The keys
        // here must match the strings passed to `triggerAnim`.
        controllers.add(new AnimationController<>(this, "attack", 0, state -> PlayState.STOP)
                .triggerableAnim("spawn", SPAWN)
                .triggerableAnim("ascend", ASCEND)
                .triggerableAnim("roar", ROAR)
                .triggerableAnim("attack_slam", SLAM)
                .triggerableAnim("attack_sweep", SWEEP));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    /*
     *  Goals: Slam, Roar, Tangleroot, Blightwave, Spore Plague,
     *  Summon Parasites, Root Snare, Dive Bomb
     */

    class SlamGoal extends Goal {
        /**
         * Cooldown counts down once per `canUse` poll and only while not casting or flying, so it
         * is not a count of game ticks.
         */
        private int cd = 40;
        /**
         * −1 means idle. `canContinueToUse` keeps the goal running until the windup falls below 0.
         */
        private int windup = -1;

        /**
         * Claims MOVE and LOOK so melee and stroll cannot steer the boss during the windup.
         */
        SlamGoal() { this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK)); }

        @Override
        public boolean canUse() {
            // Grounded only. Once ascended, DiveBombGoal replaces the slam.
            if (casting() || isAscended()) return false;
            if (cd > 0) { cd--; return false; }
            LivingEntity t = getTarget();
            // Fires only with a living target closer than 6.5 blocks.
            return t != null && t.isAlive() && distanceTo(t) < 6.5;
        }

        @Override public boolean canContinueToUse() { return windup >= 0; }

        @Override
        public void start() {
            // A windup of 12 means the impact lands on the 13th call of `tick()`, after the
            // animation has built up.
            windup = 12;
            getNavigation().stop();
            triggerAnim("attack", "attack_slam");
            playSound(SoundEvents.RAVAGER_ROAR, 2.0f, 0.7f);
        }

        @Override
        public void tick() {
            LivingEntity t = getTarget();
            if (t != null) getLookControl().setLookAt(t, 30f, 30f);
            // The post-decrement tests the old value. The impact fires when `windup` was 0 and
            // leaves it at −1, which ends the goal.
            if (windup-- == 0) {
                playSound(SoundEvents.GENERIC_EXPLODE.value(), 2.0f, 0.5f);
                double yaw = Math.toRadians(yBodyRot);
                double fx = -Math.sin(yaw), fz = Math.cos(yaw);
                // The impact box is centred 3 blocks in front of the body: 7 wide, 7 deep, and
                // from 1.5 below to 3.5 above the feet.
                double cx = getX() + fx * 3.0, cz = getZ() + fz * 3.0;
                AABB box = new AABB(cx - 3.5, getY() - 1.5, cz - 3.5, cx + 3.5, getY() + 3.5, cz + 3.5);
                for (LivingEntity e : level().getEntitiesOfClass(LivingEntity.class, box,
                        x -> x != RotheartEntity.this && x.isAlive() && !(x instanceof RotheartEntity) && !(x instanceof Silverfish))) {
                    // Mob-attack damage of 24, or 30 in phase 3, through plain `hurt`, so the
                    // wither multiplier does not apply and the hurt cooldown is not reset.
                    e.hurt(damageSources().mobAttack(RotheartEntity.this), phase >= 3 ? 30.0f : 24.0f);
                    // Only x and z of the push are used, scaled to 1.6 away from the impact
                    // centre, with a fixed 0.7 upward velocity.
                    Vec3 push = e.position().subtract(cx, 0, cz).normalize().scale(1.6);
                    e.setDeltaMovement(push.x, 0.7, push.z);
                    e.hurtMarked = true;
                    e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 50, 2));
                }
                if (level() instanceof ServerLevel s) {
                    s.sendParticles(ParticleTypes.EXPLOSION, cx, getY() + 0.3, cz, 4, 1.5, 0.2, 1.5, 0.0);
                    s.sendParticles(ParticleTypes.CRIMSON_SPORE, cx, getY() + 0.3, cz, 60, 2.5, 0.6, 2.5, 0.1);
                }
                // The cooldown restarts only after an impact: 70 polls, or 45 in phase 3.
                cd = phase >= 3 ? 45 : 70;
            }
        }
    }

    class RoarGoal extends Goal {
        /**
         * The first roar can come only after 200 non-casting polls.
         */
        private int cd = 200;
        private int windup = -1;

        @Override
        public boolean canUse() {
            if (casting()) return false;
            if (cd > 0) { cd--; return false; }
            LivingEntity t = getTarget();
            // In range, each poll has a 1-in-3 chance, so the roar's timing varies.
            return t != null && t.isAlive() && distanceTo(t) < 12.0 && random.nextInt(3) == 0;
        }

        @Override public boolean canContinueToUse() { return windup >= 0; }

        @Override
        public void start() {
            // Same post-decrement pattern as the slam: the shout lands on the 17th call.
            windup = 16;
            getNavigation().stop();
            triggerAnim("attack", "roar");
            playSound(SoundEvents.WARDEN_ROAR, 3.0f, 0.7f);
        }

        @Override
        public void tick() {
            if (windup-- == 0) {
                for (LivingEntity e : nearbyEnemies(8.0)) {
                    // Six blight damage plus Weakness II and Slowness II, then a 1.0 horizontal
                    // knockback with 0.45 upward velocity.
                    blightHit(e, 6.0f);
                    e.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 120, 1));
                    e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 80, 1));
                    Vec3 push = e.position().subtract(RotheartEntity.this.position()).normalize().scale(1.0);
                    e.setDeltaMovement(push.x, 0.45, push.z);
                    e.hurtMarked = true;
                }
                if (level() instanceof ServerLevel s) {
                    s.sendParticles(ParticleTypes.SONIC_BOOM, getX(), getY() + 2.0, getZ(), 1, 0, 0, 0, 0);
                }
                // Phase 3 shortens the cooldown from 280 to 180 polls.
                cd = phase >= 3 ? 180 : 280;
            }
        }
    }

    class TanglerootGoal extends Goal {
        private int cd = 240;
        private int windup = -1;

        @Override
        public boolean canUse() {
            if (casting()) return false;
            if (cd > 0) { cd--; return false; }
            LivingEntity t = getTarget();
            // Starts with a target up to 26 blocks away, though the pull itself only reaches
            // players in the 20-block box.
            return t != null && t.isAlive() && distanceTo(t) < 26.0;
        }

        @Override public boolean canContinueToUse() { return windup >= 0; }

        @Override
        public void start() {
            // A 26-call windup gives players time to see the spore telegraph before the pull.
            windup = 26;
            getNavigation().stop();
            triggerAnim("attack", "roar");
            playSound(SoundEvents.SCULK_BLOCK_SPREAD, 2.5f, 0.5f);
            announce("§2Tangleroots erupt — you're being dragged in!");
        }

        @Override
        public void tick() {
            // During the windup, every third value marks each player within 20 blocks with spores.
            if (level() instanceof ServerLevel s && windup > 0 && windup % 3 == 0) {
                for (Player p : level().getEntitiesOfClass(Player.class, getBoundingBox().inflate(20.0))) {
                    s.sendParticles(ParticleTypes.SPORE_BLOSSOM_AIR, p.getX(), p.getY(), p.getZ(), 6, 0.3, 0.5, 0.3, 0.0);
                }
            }
            if (windup-- == 0) {
                for (Player p : level().getEntitiesOfClass(Player.class, getBoundingBox().inflate(20.0))) {
                    if (p.isCreative() || p.isSpectator()) continue;
                    // The pull vector runs from the player to the boss. Players within 2.5 blocks
                    // are not moved, only slowed.
                    Vec3 pull = position().subtract(p.position());
                    double d = pull.length();
                    if (d > 2.5) {
                        // Pull speed is min(2.2, distance × 0.25). At 4 blocks that gives 1.0. At
                        // 12 blocks it gives 3.0, capped to 2.2. A 0.2 lift lets the pull clear
                        // uneven ground.
                        pull = pull.normalize().scale(Math.min(2.2, d * 0.25));
                        p.setDeltaMovement(pull.x, 0.2, pull.z);
                        p.hurtMarked = true;
                    }
                    p.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 2));
                }
                // The pull only sets velocities, and positions update later, so this 6-block hit
                // catches only entities that were already close.
                for (LivingEntity e : nearbyEnemies(6.0)) {
                    blightHit(e, phase >= 3 ? 14.0f : 10.0f);
                    e.addEffect(new MobEffectInstance(MobEffects.POISON, 100, 1));
                }
                if (level() instanceof ServerLevel s)
                    s.sendParticles(ParticleTypes.SCULK_SOUL, getX(), getY() + 1.0, getZ(), 60, 2.0, 1.0, 2.0, 0.1);
                playSound(SoundEvents.SCULK_SHRIEKER_SHRIEK, 3.0f, 0.7f);
                // Phase 3 shortens the cooldown from 360 to 260 polls.
                cd = phase >= 3 ? 260 : 360;
            }
        }
    }

    class BlightwaveGoal extends Goal {
        private int cd = 120;
        private int windup = -1;

        @Override
        public boolean canUse() {
            // Phase 3 only. Its cooldown also counts down only while the boss is in phase 3 and
            // not casting.
            if (casting() || phase < 3) return false;
            if (cd > 0) { cd--; return false; }
            LivingEntity t = getTarget();
            return t != null && t.isAlive() && distanceTo(t) < 14.0;
        }

        @Override public boolean canContinueToUse() { return windup >= 0; }

        @Override
        public void start() {
            windup = 22;
            getNavigation().stop();
            triggerAnim("attack", "attack_sweep");
            playSound(SoundEvents.WARDEN_ROAR, 3.0f, 0.5f);
        }

        @Override
        public void tick() {
            LivingEntity t = getTarget();
            if (t != null) getLookControl().setLookAt(t, 30f, 30f);
            double yaw = Math.toRadians(yBodyRot);
            // The forward vector is recomputed each call, so the telegraph line turns with the
            // body.
            double fx = -Math.sin(yaw), fz = Math.cos(yaw);
            // Telegraph spores along the sweep line during the windup.
            if (level() instanceof ServerLevel s && windup > 0 && windup % 2 == 0) {
                // Telegraph spores every 2 blocks from 2 to 12 blocks ahead, on even windup
                // values.
                for (int d = 2; d <= 12; d += 2)
                    s.sendParticles(ParticleTypes.WARPED_SPORE, getX() + fx * d,
                            getY() + 1.0, getZ() + fz * d, 6, 1.2, 0.6, 1.2, 0.02);
            }
            if (windup-- == 0) {
                playSound(SoundEvents.SCULK_SHRIEKER_SHRIEK, 3.0f, 0.8f);
                for (LivingEntity e : nearbyEnemies(13.0)) {
                    Vec3 to = e.position().subtract(getX(), 0, getZ()).normalize();
                    // Entities whose unit direction gives a dot product below 0.35 with the
                    // forward vector are spared. This leaves a frontal cone inside the 13-block
                    // box.
                    if (to.x * fx + to.z * fz < 0.35) continue;
                    // Twenty-two blight damage (28.6 in wither stance) plus Wither II and Nausea.
                    blightHit(e, 22.0f);
                    e.addEffect(new MobEffectInstance(MobEffects.WITHER, 120, 1));
                    e.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 140, 0));
                }
                if (level() instanceof ServerLevel s) {
                    for (int d = 2; d <= 12; d++)
                        s.sendParticles(ParticleTypes.SCULK_SOUL, getX() + fx * d, getY() + 0.8,
                                getZ() + fz * d, 10, 1.6, 0.8, 1.6, 0.05);
                }
                cd = phase >= 3 ? 150 : 220;
            }
        }
    }

    class SporePlagueGoal extends Goal {
        private int cd = 140;
        /**
         * −1 means idle. The plague runs while the counter is zero or above.
         */
        private int ticks = -1;

        @Override
        public boolean canUse() {
            if (casting()) return false;
            if (cd > 0) { cd--; return false; }
            LivingEntity t = getTarget();
            return t != null && t.isAlive() && distanceTo(t) < 20.0;
        }

        @Override public boolean canContinueToUse() { return ticks >= 0; }

        @Override
        public void start() {
            ticks = 50;
            playSound(SoundEvents.SNIFFER_SNIFFING, 2.0f, 0.5f);
        }

        @Override
        public void tick() {
            // Runs for 50 calls. On the 51st, `ticks` goes from 0 to −1, the cooldown is set, and
            // `canContinueToUse` fails.
            if (ticks-- <= 0) {
                cd = phase >= 3 ? 160 : 240;
                return;
            }
            // The radius grows from 6.12 on the first call (ticks 49) to 12.0 on the last (ticks
            // 0).
            double radius = 6.0 + (50 - ticks) * 0.12;
            if (level() instanceof ServerLevel s && ticks % 3 == 0) {
                for (int i = 0; i < 20; i++) {
                    double a = random.nextDouble() * Math.PI * 2;
                    double r = random.nextDouble() * radius;
                    s.sendParticles(ParticleTypes.WARPED_SPORE, getX() + Math.cos(a) * r, getY() + 0.4,
                            getZ() + Math.sin(a) * r, 1, 0.0, 0.2, 0.0, 0.0);
                }
            }
            // Effects pulse when `ticks` is 40, 30, 20, 10 and 0, five pulses with radii 7.2, 8.4,
            // 9.6, 10.8 and 12.
            if (ticks % 10 == 0) {
                for (LivingEntity e : nearbyEnemies(radius)) {
                    // Poison II, or Poison III in phase 3, alongside Nausea and Hunger II.
                    e.addEffect(new MobEffectInstance(MobEffects.POISON, 80, phase >= 3 ? 2 : 1));
                    e.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 120, 0));
                    e.addEffect(new MobEffectInstance(MobEffects.HUNGER, 120, 1));
                }
            }
        }
    }

    class SummonParasitesGoal extends Goal {
        private int cd = 260;

        @Override
        public boolean canUse() {
            // Needs phase 2 or later and no active shield, so it never adds to the parasites that
            // hold the shield.
            if (casting() || shielded || phase < 2) return false;
            if (cd > 0) { cd--; return false; }
            LivingEntity t = getTarget();
            return t != null && t.isAlive();
        }

        /**
         * A one-shot goal: `start` does all the work and the goal ends right away.
         */
        @Override public boolean canContinueToUse() { return false; }

        @Override
        public void start() {
            LivingEntity t = getTarget();
            // Two untracked parasites, or four in phase 3. A null target leaves them without one.
            summonParasites(t, phase >= 3 ? 4 : 2, false);
            cd = phase >= 3 ? 320 : 460;
        }
    }

    /*
     *  Root Snare: roots a distant target in place and hurts it.
     */
    class RootSnareGoal extends Goal {
        private int cd = 80;

        @Override
        public boolean canUse() {
            if (casting()) return false;
            if (cd > 0) { cd--; return false; }
            LivingEntity t = getTarget();
            // Only for targets between 5 and 30 blocks, to punish players keeping their distance.
            return t != null && t.isAlive() && distanceTo(t) > 5.0 && distanceTo(t) < 30.0;
        }

        @Override public boolean canContinueToUse() { return false; }

        @Override
        public void start() {
            LivingEntity t = getTarget();
            if (t == null) return;
            // Long-range root attack: slows the target and takes its jump away.
            t.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, phase >= 3 ? 90 : 60, 5));
            // Mining Fatigue III alongside Slowness VI. Both last 90 ticks in phase 3 and 60
            // otherwise.
            t.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, phase >= 3 ? 90 : 60, 2));
            // The mod's ROOTED effect, applied for 60 ticks at the lowest amplifier.
            t.addEffect(new MobEffectInstance(ModEffects.ROOTED, 60, 0));
            // Five blight damage, or 8 in phase 3, scaled by stance.
            blightHit(t, phase >= 3 ? 8.0f : 5.0f);
            playSound(SoundEvents.SCULK_BLOCK_SPREAD, 2.0f, 0.5f);
            if (level() instanceof ServerLevel s) {
                s.sendParticles(ParticleTypes.SPORE_BLOSSOM_AIR, t.getX(), t.getY(), t.getZ(), 30, 0.4, 1.2, 0.4, 0.0);
                s.sendParticles(ParticleTypes.CRIMSON_SPORE, t.getX(), t.getY() + 0.2, t.getZ(), 30, 0.4, 0.4, 0.4, 0.02);
            }
            // Phase 3 shortens the cooldown from 170 to 110 polls.
            cd = phase >= 3 ? 110 : 170;
        }
    }

    /*
     *  Dive Bomb (ascended): plummet onto the target, then climb back up.
     */

    class DiveBombGoal extends Goal {
        /**
         * Active only while ascended. Its cooldown counts down only after the 50-tick rise ends.
         */
        private int cd = 70;
        /**
         * 1 means plunging and 2 means climbing back. `stop` resets to 0.
         */
        private int state = 0; // 0 inactive, 1 diving, 2 recover
        private int timer = 0;

        DiveBombGoal() { this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK)); }

        @Override
        public boolean canUse() {
            // Waits for `ascendTicks` to finish so the dive cannot start during the invulnerable
            // rise.
            if (!isAscended() || ascendTicks > 0) return false;
            if (cd > 0) { cd--; return false; }
            LivingEntity t = getTarget();
            return t != null && t.isAlive();
        }

        /**
         * The goal lasts exactly as long as `diving`, which also keeps `tickFlight` from steering.
         */
        @Override public boolean canContinueToUse() { return diving; }

        @Override
        public void start() {
            diving = true;
            state = 1;
            // Forty calls is the longest the dive may chase before it triggers the impact anyway.
            timer = 40;
            triggerAnim("attack", "attack_slam");
            playSound(SoundEvents.ENDER_DRAGON_FLAP, 3.0f, 0.7f);
            playSound(SoundEvents.WARDEN_ROAR, 3.0f, 1.2f);
        }

        @Override
        public void tick() {
            LivingEntity t = getTarget();
            // Losing the target ends the dive. `stop` then resets the state and applies a fallback
            // cooldown.
            if (t == null) { diving = false; return; }
            if (state == 1) {
                // Aims 0.4 above the target's feet and sets speed to a flat 1.15 every call,
                // replacing the current velocity.
                Vec3 to = t.position().add(0, 0.4, 0).subtract(position());
                setDeltaMovement(to.normalize().scale(1.15));
                hasImpulse = true;
                getLookControl().setLookAt(t, 40f, 40f);
                // Short-circuit: the timer only counts down while the boss is still more than 3
                // blocks away (squared distance 9).
                if (distanceToSqr(t) < 9.0 || timer-- <= 0) {
                    // Impact.
                    playSound(SoundEvents.GENERIC_EXPLODE.value(), 3.0f, 0.6f);
                    // Everything within 5 blocks takes 22 mob-attack damage (28 in phase 3),
                    // knockback at 1.4 with 0.5 upward velocity, and Poison II.
                    for (LivingEntity e : nearbyEnemies(5.0)) {
                        e.hurt(damageSources().mobAttack(RotheartEntity.this), phase >= 3 ? 28.0f : 22.0f);
                        Vec3 push = e.position().subtract(position()).normalize().scale(1.4);
                        e.setDeltaMovement(push.x, 0.5, push.z);
                        e.hurtMarked = true;
                        e.addEffect(new MobEffectInstance(MobEffects.POISON, 120, 1));
                    }
                    if (level() instanceof ServerLevel s) {
                        s.sendParticles(ParticleTypes.EXPLOSION, getX(), getY(), getZ(), 6, 2.0, 0.5, 2.0, 0.0);
                        s.sendParticles(ParticleTypes.CRIMSON_SPORE, getX(), getY(), getZ(), 90, 3.0, 1.0, 3.0, 0.1);
                    }
                    // Switches to a 22-call climb before flight control returns.
                    state = 2;
                    timer = 22;
                }
            } else {
                // Recover: climb back up.
                setDeltaMovement(getDeltaMovement().scale(0.6).add(0, 0.45, 0));
                hasImpulse = true;
                // The finished climb releases `diving` and sets the cooldown to 130, or 90 in
                // phase 3.
                if (timer-- <= 0) {
                    diving = false;
                    state = 0;
                    cd = phase >= 3 ? 90 : 130;
                }
            }
        }

        @Override
        public void stop() { diving = false; state = 0; if (cd <= 0) cd = 90; }
    }
}
