package net.zenvoza.brokentrees.entity.custom;

import net.minecraft.ChatFormatting;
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
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Silverfish;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.zenvoza.brokentrees.item.ModItems;

import org.joml.Vector3f;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Rotheart's Heart — a boss that alternates between two phases.
 * <ul>
 *   <li><b>Exposed</b> above ground: hovers, orbits its target, sheds spores and periodically
 *       casts a sonic nova that damages, poisons and shoves everything nearby.</li>
 *   <li><b>Burrowed</b> just under the surface: no collision, chases its target and takes only
 *       a fraction of incoming damage. Enough banked damage digs it out early.</li>
 * </ul>
 * Killing it drops Void Shards, Heartwood and, on higher tiers, Corrupted/Ascendant Heartwood.
 *
 * <p><b>Animation:</b> GeoEntity + {@link #registerControllers}. Two states: {@code pulse}
 * (exposed) and {@code spin} (burrowed).</p>
 */
public class RotheartHeartEntity extends Monster implements GeoEntity {

    // ------------------------------------------------------------------
    // GeckoLib
    // ------------------------------------------------------------------
    /** Everything cycles forever — the Heart should always look ALIVE. */
    private static final RawAnimation PULSE = RawAnimation.begin().thenLoop("pulse");
    private static final RawAnimation SPIN  = RawAnimation.begin().thenLoop("spin");
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /** Pink eye glow — drawn while exposed. */
    private static final DustParticleOptions HEART_DUST =
        new DustParticleOptions(new Vector3f(0.86f, 0.12f, 0.46f), 1.4f);

    /** The Heart's current phase, synced client-side so the model can swap with it. */
    private static final EntityDataAccessor<Byte> DATA_STATE =
        SynchedEntityData.defineId(RotheartHeartEntity.class, EntityDataSerializers.BYTE);
    /** Damage banked while burrowed that forces it to the surface early. */
    private static final float BREAK_THRESHOLD = 70f;

    // ------------------------------------------------------------------
    // State machine
    // ------------------------------------------------------------------
    /** Ticks left in the current phase (exposed↔burrowed). */
    private int stateTicks = 60;
    /** Damage banked this burrow; reaching the threshold surfaces it early. */
    private float burrowDamage = 0f;
    /** Optional arena the Heart is leashed to. */
    private boolean hasArena = false;
    private double arenaX, arenaZ, arenaR = 16.0;

    /** Set the arena centre and radius the Heart is pulled back into. */
    public void setArena(double x, double z, double r) {
        this.hasArena = true;
        this.arenaX = x; this.arenaZ = z; this.arenaR = r;
    }
    /** Upgrade tier — higher tiers hit harder and drop more. */
    private int tier = 0;

    /**
     * Players are added and removed in startSeenByPlayer/stopSeenByPlayer, so the bar shows only
     * to players tracking this entity.
     */
    private final ServerBossEvent bossEvent = new ServerBossEvent(
        this.getDisplayName(), BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.NOTCHED_6);

    public RotheartHeartEntity(EntityType<? extends RotheartHeartEntity> type, Level level) {
        super(type, level);
        this.xpReward = 200;
        // Together with removeWhenFarAway returning false, keeps the boss from despawning.
        this.setPersistenceRequired();
        this.setNoGravity(true);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
            .add(Attributes.MAX_HEALTH, 600.0)
            .add(Attributes.ATTACK_DAMAGE, 12.0)
            .add(Attributes.MOVEMENT_SPEED, 0.3)
            .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
            .add(Attributes.ARMOR, 6.0)
            .add(Attributes.FOLLOW_RANGE, 64.0);
    }

    /**
     * Set the summon tier (0 base · 1 corrupted · 2+ ascendant). Scales the Heart up — health,
     * damage, armour — and the bigger kill bonus in {@code die()}.
     */
    public void setTier(int value) {
        // Negative tiers clamp to 0. Tier 0 leaves the base attributes untouched.
        this.tier = Math.max(0, value);
        if (this.tier > 0) scaleForTier();
    }

    public int getTier() { return tier; }

    /** Buff HP / attack / armour to match the tier. Idempotent from base stats. */
    private void scaleForTier() {
        // Each tier: +80% HP, +30% damage, +5 armour.
        AttributeInstance hp = this.getAttribute(Attributes.MAX_HEALTH);
        // Each value is computed from a fixed base, so repeated calls don't compound. Tier 1 gives
        // 1080 HP, 15.6 damage and 11 armour. Tier 2 gives 1560 HP, 19.2 damage and 16 armour.
        if (hp != null) hp.setBaseValue(600.0 * (1.0 + this.tier * 0.8));
        AttributeInstance dmg = this.getAttribute(Attributes.ATTACK_DAMAGE);
        if (dmg != null) dmg.setBaseValue(12.0 * (1.0 + this.tier * 0.3));
        AttributeInstance ar = this.getAttribute(Attributes.ARMOR);
        if (ar != null) ar.setBaseValue(6.0 + this.tier * 5.0);
        // Must follow the MAX_HEALTH change so the Heart starts at its new full health.
        this.setHealth(this.getMaxHealth());
        // 350 XP at tier 1, 500 at tier 2. Tier 0 keeps the constructor's 200.
        this.xpReward = 200 + this.tier * 150;
        // Persistent Strength, one level per tier above the first.
        this.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, Integer.MAX_VALUE, this.tier - 1, false, false));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // A fresh Heart starts exposed.
        builder.define(DATA_STATE, (byte) 1); // 1 = exposed (hovering), 0 = burrowed (spinning/hunting)
    }

    /**
     * Only 0 means burrowed; any other byte reads as exposed.
     */
    public boolean isBurrowed() { return entityData.get(DATA_STATE) == 0; }
    private void setBurrowed(boolean burrowed) { entityData.set(DATA_STATE, (byte) (burrowed ? 0 : 1)); }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // The true flag requires line of sight before a player can be picked.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    // A boss: it never despawns.
    @Override
    public boolean removeWhenFarAway(double distance) { return false; }

    /**
     * Keeps other entities from shoving the boss off its steering path.
     */
    @Override
    public boolean isPushable() { return false; }

    // ------------------------------------------------------------------
    // Persistence
    // ------------------------------------------------------------------
    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("Burrowed", isBurrowed());
        tag.putInt("BtTier", tier);
        tag.putInt("StateTicks", stateTicks);
        tag.putBoolean("HasArena", hasArena);
        tag.putDouble("ArenaX", arenaX);
        tag.putDouble("ArenaZ", arenaZ);
        tag.putDouble("ArenaR", arenaR);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        setBurrowed(tag.getBoolean("Burrowed"));
        // Restored directly rather than through setTier, so attributes are not rescaled and
        // Strength is not re-added here.
        tier = tag.getInt("BtTier");
        this.xpReward = 200 + tier * 150;
        // A missing or zero value would end the current phase on the very first tick.
        stateTicks = tag.getInt("StateTicks");
        if (stateTicks <= 0) stateTicks = 60;
        hasArena = tag.getBoolean("HasArena");
        arenaX = tag.getDouble("ArenaX");
        arenaZ = tag.getDouble("ArenaZ");
        arenaR = tag.getDouble("ArenaR");
        // A missing tag reads as 0, which would put every position outside the arena. Fall back to
        // the default 16.
        if (arenaR <= 0) arenaR = 16.0;
    }

    // ------------------------------------------------------------------
    // Flight / dig steering
    // ------------------------------------------------------------------
    /** Heightmap surface Y under this column (the point the Heart burrows and bubbles at). */
    private double groundY() {
        // Uses the column under the floored X/Z. Leaves are ignored, so the surface is the ground
        // rather than a canopy.
        return this.level().getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
            Mth.floor(this.getX()), Mth.floor(this.getZ()));
    }

    /** Steer toward a target point at up to {@code speed}, damping the previous motion. */
    private void steerTo(double tx, double ty, double tz, double speed) {
        Vec3 to = new Vec3(tx - this.getX(), ty - this.getY(), tz - this.getZ());
        double len = to.length();
        // Within 0.1 blocks no new step is added, so a near-zero vector is never normalised. The
        // step is capped at a quarter of the remaining distance, so it eases in: 1 block away with
        // speed 0.42, the step is 0.25.
        Vec3 step = len > 0.1 ? to.normalize().scale(Math.min(speed, len * 0.25)) : Vec3.ZERO;
        // Keeping 60% of the old motion makes a constant step settle at 2.5 times its size. A 0.42
        // step approaches 1.05 blocks per tick.
        this.setDeltaMovement(this.getDeltaMovement().scale(0.6).add(step));
        this.hasImpulse = true;
    }

    /** Keep the Heart inside its arena: if it drifts past the radius, nudge it back. */
    private void tickArenaLeash() {
        double dx = this.getX() - arenaX;
        double dz = this.getZ() - arenaZ;
        // Comparing squared distances avoids a square root.
        if (dx * dx + dz * dz > arenaR * arenaR) {
            // Pull back only if it's actually outside the arena.
            Vec3 v = this.getDeltaMovement();
            // Only reached when the Heart is outside a positive radius, so this direction is never
            // zero. It is horizontal only; vertical motion is left to the steering.
            Vec3 back = new Vec3(arenaX - this.getX(), 0, arenaZ - this.getZ()).normalize().scale(0.5);
            // Runs after the phase steering, so it has the last word on this tick's horizontal
            // motion. It keeps 30% of the old motion and adds 0.5 toward the centre.
            this.setDeltaMovement(v.x * 0.3 + back.x, v.y, v.z * 0.3 + back.z);
            this.hasImpulse = true;
        }
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Reapplied every tick so the Heart keeps hovering even if the flag gets cleared
        // elsewhere.
        this.setNoGravity(true); // a thing of the Void, mostly

        if (!this.level().isClientSide) {
            // Read once per tick. A surface or burrow later in this tick only changes which branch
            // runs on the next tick.
            boolean burrowed = isBurrowed();
            // No collision while burrowed.
            this.noPhysics = burrowed;

            // Frenzied below 15% — burrows faster, stays under longer and regenerates.
            boolean desperate = getHealth() < getMaxHealth() * 0.15f;

            bossEvent.setProgress(getHealth() / getMaxHealth());
            // The title is rebuilt once every 20 ticks; progress is pushed every tick.
            if (this.tickCount % 20 == 0) bossEvent.setName(barTitle(burrowed, desperate));

            LivingEntity target = getTarget();
            double gy = groundY();

            // Frenzied means below 15% of max health, i.e. under 90 of the base 600. A frenzied
            // Heart heals 2 HP every 20 ticks, only while burrowed.
            if (burrowed) {
                // Skim just under the surface toward the target.
                double dy = gy - 0.7;
                if (target != null) {
                    // With the 0.6 damping these speeds settle near 1.4 and 1.05 blocks per tick
                    // at most.
                    steerTo(target.getX(), dy, target.getZ(), desperate ? 0.55 : 0.42);
                    getLookControl().setLookAt(target, 30f, 30f);
                } else {
                    steerTo(this.getX(), dy, this.getZ(), 0.2);
                }

                // Frenzied: regenerates while burrowed.
                if (desperate && this.tickCount % 20 == 0) heal(2f);

                if (this.level() instanceof ServerLevel server && this.tickCount % 2 == 0) {
                    server.sendParticles(ParticleTypes.CRIMSON_SPORE, this.getX(), gy + 0.1, this.getZ(), 5, 0.4, 0.1, 0.4, 0.02);
                    server.sendParticles(ParticleTypes.WARPED_SPORE, this.getX(), gy + 0.1, this.getZ(), 3, 0.5, 0.1, 0.5, 0.02);
                    if (this.tickCount % 8 == 0) // ground stirring
                        server.sendParticles(ParticleTypes.SCULK_CHARGE_POP, this.getX(), gy + 0.2, this.getZ(), 2, 0.3, 0.1, 0.3, 0.0);
                }

                // The decrement always runs because it is evaluated first. Banked damage is only
                // checked here, so a dig-out takes effect on the tick after the hit. If the timer
                // and the threshold both trip on one tick, it still counts as a dig-out.
                if (--stateTicks <= 0 || burrowDamage >= BREAK_THRESHOLD) surface(burrowDamage >= BREAK_THRESHOLD);
            } else {
                // Orbit the target just above the ground; nova every 35 ticks.
                double dy = gy + 0.6;
                if (target != null) {
                    // Advances 0.05 radians per tick, so one lap of the 3-block circle takes about
                    // 126 ticks.
                    double ang = this.tickCount * 0.05;
                    steerTo(target.getX() + Math.cos(ang) * 3.0, dy, target.getZ() + Math.sin(ang) * 3.0, 0.3);
                    getLookControl().setLookAt(target, 30f, 30f);
                } else {
                    steerTo(this.getX(), dy, this.getZ(), 0.1);
                }

                if (this.level() instanceof ServerLevel server && this.tickCount % 2 == 0) {
                    server.sendParticles(HEART_DUST, this.getX(), this.getY() + 0.4, this.getZ(), 2, 0.2, 0.2, 0.2, 0.0);
                    server.sendParticles(ParticleTypes.SCULK_SOUL, this.getX(), this.getY() + 0.4, this.getZ(), 1, 0.2, 0.2, 0.2, 0.0);
                }

                // Timed from the entity's tickCount, not from the phase start, so the first nova
                // after surfacing lands anywhere within 35 ticks. A 70-tick exposure usually gets
                // two.
                if (this.tickCount % 35 == 0) nova();

                if (--stateTicks <= 0) burrow(desperate);
            }

            // Stay in the designated arena.
            if (hasArena) tickArenaLeash();
        }
    }

    /** Resurface — stays exposed longer if the player dug it out. */
    private void surface(boolean tunnelBreak) {
        setBurrowed(false);
        this.noPhysics = false;
        // A dig-out leaves it exposed for 90 ticks instead of 70.
        stateTicks = tunnelBreak ? 90 : 70;
        // Reset on both transitions, and hurt only banks while burrowed, so damage taken while
        // exposed never counts.
        burrowDamage = 0f;
        bossEvent.setColor(BossEvent.BossBarColor.RED);
        this.playSound(SoundEvents.WARDEN_EMERGE, 2.5f, 1.4f);
        if (tunnelBreak) announce("§eThe heart is dug out — strike now!");
        if (this.level() instanceof ServerLevel server) {
            double gy = groundY();
            server.sendParticles(ParticleTypes.EXPLOSION, this.getX(), gy + 0.3, this.getZ(), 3, 0.5, 0.2, 0.5, 0.0);
            server.sendParticles(ParticleTypes.CRIMSON_SPORE, this.getX(), gy + 0.3, this.getZ(), 50, 1.5, 0.5, 1.5, 0.1);
        }
    }

    /** Dive underground; when frenzied it stays under longer. */
    private void burrow(boolean desperate) {
        setBurrowed(true);
        this.noPhysics = true;
        // 130 ticks under when frenzied at the moment of diving, 85 otherwise.
        stateTicks = desperate ? 130 : 85;
        burrowDamage = 0f;
        // Bar colour tracks the phase: red exposed, blue burrowed, purple for a frenzied burrow.
        bossEvent.setColor(desperate ? BossEvent.BossBarColor.PURPLE : BossEvent.BossBarColor.BLUE);
        this.playSound(SoundEvents.SCULK_BLOCK_SPREAD, 2.5f, 0.5f);
        if (this.level() instanceof ServerLevel server) {
            server.sendParticles(ParticleTypes.SCULK_SOUL, this.getX(), this.getY() + 0.3, this.getZ(), 40, 0.8, 0.5, 0.8, 0.1);
        }
    }

    /** Sonic shock pulse: damage, poison, nausea and a shove for everything near the exposed Heart. */
    private void nova() {
        this.playSound(SoundEvents.SCULK_SHRIEKER_SHRIEK, 2.0f, 1.2f);
        // inflate(5) grows the box by 5 on every side, so reach is measured from the box edge
        // rather than the centre. The Heart itself, other Hearts, Rotheart and Silverfish are
        // spared.
        for (LivingEntity entity : this.level().getEntitiesOfClass(
                LivingEntity.class, this.getBoundingBox().inflate(5), x ->
                x != this && x.isAlive() && !(x instanceof RotheartHeartEntity)
                    && !(x instanceof RotheartEntity) && !(x instanceof Silverfish))) {
            // Zeroing the cooldown lets the 9 damage land even on something hit moments ago.
            entity.invulnerableTime = 0; // the pulse ignores invulnerability frames
            entity.hurt(this.damageSources().magic(), 9f);
            entity.addEffect(new MobEffectInstance(MobEffects.POISON, 100, 1));
            entity.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 100, 0));
            // An entity exactly at the Heart's position normalises to zero and gets only the
            // upward push.
            Vec3 push = entity.position().subtract(this.position()).normalize().scale(0.6);
            entity.setDeltaMovement(push.x, 0.35, push.z);
            // Flags the new velocity so it is sent to the client; without it, players would not
            // actually be shoved.
            entity.hurtMarked = true;
        }
        if (this.level() instanceof ServerLevel server) {
            server.sendParticles(ParticleTypes.SONIC_BOOM, this.getX(), this.getY() + 0.5, this.getZ(), 1, 0.0, 0.0, 0.0, 0.0);
        }
    }

    // ------------------------------------------------------------------
    // Damage
    // ------------------------------------------------------------------
    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Damage that bypasses invulnerability is applied untouched.
        if (source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return super.hurt(source, amount);
        // Client side: no adjustments.
        if (this.level().isClientSide) return super.hurt(source, amount);

        // Fire deals 30% extra.
        if (source.is(DamageTypeTags.IS_FIRE)) amount *= 1.3f;

        // Cap any single hit.
        amount = Math.min(amount, 45f);

        if (isBurrowed()) {
            // The full capped amount is banked, but only 18% reaches health, or 10% below 15%
            // health. Example: a capped 45 hit banks 45 and deals 8.1 (4.5 when frenzied) before
            // armour. Two such hits pass the 70 threshold.
            // The full amount counts toward digging it out, but only a fraction reaches its health.
            float reduced = amount * (getHealth() < getMaxHealth() * 0.15f ? 0.10f : 0.18f);
            if (this.level() instanceof ServerLevel server) {
                server.sendParticles(ParticleTypes.CRIT, this.getX(), this.getY() + 0.4, this.getZ(), 4, 0.3, 0.3, 0.3, 0.05);
            }
            boolean hit = super.hurt(source, reduced);
            if (hit) burrowDamage += amount;
            return hit;
        }

        // Exposed: the capped damage applies in full.
        return super.hurt(source, amount);
    }

    @Override
    public void die(DamageSource source) {
        // Rewards and effects run only on the server, after the vanilla death handling.
        super.die(source);
        if (this.level() instanceof ServerLevel server) {
            // A Void Shard is guaranteed; base Heartwood is a 50% roll.
            this.spawnAtLocation(ModItems.VOID_SHARD.get());
            if (this.random.nextFloat() < 0.5f) this.spawnAtLocation(ModItems.HEARTWOOD.get());
            // Upgrade tiers only add rewards ON TOP of the base drops.
            if (tier >= 1) {
                // These extras come on top of the base drops. Tier 1 adds 2 Corrupted Heartwood, 3
                // Heartwood and 1 Void Shard. Tier 2 and above add 2 Ascendant Heartwood, 1 +
                // 2×tier Heartwood and one Void Shard per tier (5 and 2 at tier 2).
                if (tier >= 2) { // ascendant
                    this.spawnAtLocation(ModItems.ASCENDANT_HEARTWOOD.get());
                    this.spawnAtLocation(ModItems.ASCENDANT_HEARTWOOD.get());
                } else { // corrupted
                    this.spawnAtLocation(ModItems.CORRUPTED_HEARTWOOD.get());
                    this.spawnAtLocation(ModItems.CORRUPTED_HEARTWOOD.get());
                }
                // Reward scales with tier.
                for (int i = 0; i < 1 + tier * 2; i++) this.spawnAtLocation(ModItems.HEARTWOOD.get());
                for (int i = 0; i < tier; i++) this.spawnAtLocation(ModItems.VOID_SHARD.get());
            }
            server.sendParticles(ParticleTypes.EXPLOSION_EMITTER, this.getX(), this.getY() + 0.5, this.getZ(), 1, 0.0, 0.0, 0.0, 0.0);
            server.sendParticles(ParticleTypes.SCULK_SOUL, this.getX(), this.getY() + 0.5, this.getZ(), 160, 2.0, 2.0, 2.0, 0.2);
            server.sendParticles(ParticleTypes.CRIMSON_SPORE, this.getX(), this.getY() + 0.5, this.getZ(), 120, 2.0, 1.5, 2.0, 0.0);
            announce("§2Rotheart's heart is destroyed — the blight is undone.");
        }
    }

    // ------------------------------------------------------------------
    // Helpers
    // ------------------------------------------------------------------

    /** The boss-bar title for the Heart's current phase. */
    private Component barTitle(boolean burrowed, boolean desperate) {
        String n; ChatFormatting c;
        if      (desperate) { n = "Rotheart's Heart — Frenzied"; c = ChatFormatting.DARK_RED; }
        else if (burrowed)  { n = "Rotheart's Heart — Burrowed (dig it out!)"; c = ChatFormatting.AQUA; }
        else                { n = "Rotheart's Heart — Exposed!"; c = ChatFormatting.LIGHT_PURPLE; }
        // Every tier from 2 up shares the Ascended prefix.
        String pre = tier >= 2 ? "Ascended " : tier == 1 ? "Corrupted " : "";
        return Component.literal(pre + n).withStyle(c, ChatFormatting.BOLD);
    }

    /**
     * Reaches players within 48 blocks of the bounding box. § codes in the text set its colour.
     */
    private void announce(String raw) {
        Component msg = Component.literal(raw);
        for (Player player : this.level().getEntitiesOfClass(Player.class, this.getBoundingBox().inflate(48))) {
            player.displayClientMessage(msg, false);
        }
    }

    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        super.startSeenByPlayer(player);
        bossEvent.addPlayer(player);
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        bossEvent.removePlayer(player);
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) { return SoundEvents.SCULK_BLOCK_BREAK; }

    @Override
    protected SoundEvent getDeathSound() { return SoundEvents.WARDEN_DEATH; }

    // ------------------------------------------------------------------
    // GeckoLib — ONE controller; branch on the synced state so a burrowed
    // Heart spins and an exposed one pulses.
    // ------------------------------------------------------------------
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // One controller with a 4-tick blend. Both animations loop, so a phase change just swaps
        // one loop for the other.
        controllers.add(new AnimationController<>(this, "move", 4, state ->
            isBurrowed() ? state.setAndContinue(SPIN) : state.setAndContinue(PULSE)
        ));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
}
