/*
 * An owned worker mob that, on the server, runs its own schedule from aiStep. It rechecks housing,
 * food and morale every 100 ticks, walks to a bed at night, helps any nearby active blueprint, and
 * otherwise runs its numbered job. Morale sets efficiency, and a random roll against it decides
 * whether a gather or haul step runs on a given 10-tick pass. Gathering scans around workCenter()
 * for blocks that match the job, breaks them, and deposits the drops through findWarehouse,
 * findChest and insert. setup (or loading saved data) must supply an owner first, because aiStep
 * does nothing while ownerUUID is null.
 */
package net.zenvoza.brokentrees.entity.custom;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.Tags;
import net.zenvoza.brokentrees.block.custom.GuildHouseBlock;
import net.zenvoza.brokentrees.block.custom.GuildWorkstationBlock;
import net.zenvoza.brokentrees.block.entity.GuildBlueprintBlockEntity;
import net.zenvoza.brokentrees.block.entity.GuildGranaryBlockEntity;
import net.zenvoza.brokentrees.block.entity.GuildWarehouseBlockEntity;
import net.zenvoza.brokentrees.guild.Guild;
import net.zenvoza.brokentrees.guild.GuildBankData;
import net.zenvoza.brokentrees.guild.GuildManager;

/**
 * A hired, guild-themed villager owned by a player. Has a <em>job</em>, cycled by
 * its owner right-clicking it: Idle, Lumberjack, Miner, Farmer, Hauler.
 *
 * Working jobs scan near the work center and gather blocks. The Lumberjack
 * fells a whole tree from its base. Harvested items are deposited into
 * a nearby Guild Warehouse or a nearby container.
 *
 * Workers have needs (housing, food) that drive their morale, and they only
 * work on a share of ticks set by {@link #efficiency}.
 */
public class GuildWorkerEntity extends PathfinderMob {

    /**
     * Synced guild index into Guild.ALL; getGuild reads it through floorMod so any stored int maps
     * to an entry, and the raw value is what Idle workers pass to GuildBankData.add.
     */
    private static final EntityDataAccessor<Integer> DATA_GUILD =
            SynchedEntityData.defineId(GuildWorkerEntity.class, EntityDataSerializers.INT);

    /**
     * The job field indexes this array, and aiStep and isJobBlock switch on the raw numbers (1 to
     * 3 gather, 4 hauls, anything else idles), so reordering entries changes behaviour, not just
     * labels.
     */
    public static final String[] JOBS = {"Idle", "Lumberjack", "Miner", "Farmer", "Hauler"};

    /**
     * Stays null until setup or a save with an "Owner" key provides it; aiStep returns early and
     * mobInteract ignores every player while it is null.
     */
    private UUID ownerUUID = null;
    private int job = 0;
    /**
     * Cached block the worker is walking to; cleared on job change, on harvest, or when the block
     * there no longer matches isJobBlock.
     */
    private BlockPos jobTarget = null;
    /**
     * Non-null means bound to a workstation; it then becomes the center for every area scan, and
     * clicking the worker unbinds instead of cycling the job.
     */
    private BlockPos workPos = null;

    // --- needs & morale ---
    private int morale = 70;
    /**
     * Both flags are recomputed only by evaluateNeeds; either being false adds the warning marker
     * to the name and lowers the morale target.
     */
    private boolean housed = false;
    private boolean fed = true;
    /**
     * Decremented by 100 per needs check, so the first meal attempt comes after 12 checks (1200
     * ticks); later meals come every 2400 ticks.
     */
    private int hungerTimer = 1200; // ticks until next meal check

    // --- citizen identity ---
    private String citizenName = "";
    /**
     * Index into the three parallel personality arrays (five entries each), always read through
     * floorMod so a bad saved value still lands in range.
     */
    private int personality = 0;
    private net.minecraft.core.BlockPos homePos = null; // bed the worker walks to at night

    public static final String[] PERSONALITIES = {"Cheerful", "Hardworking", "Curious", "Grumpy", "Lazy"};
    /** Morale bonus/penalty each personality brings, and an efficiency nudge. */
    private static final int[] PERSONALITY_MORALE = {+12, +0, +4, -8, -4};
    /**
     * Added to the morale-based efficiency before the result is clamped to 0.3 to 1.1.
     */
    private static final double[] PERSONALITY_EFF = {0.0, +0.10, 0.0, 0.0, -0.12};

    /**
     * Drawn at random in setup with no uniqueness check, so two workers can share a name.
     */
    private static final String[] CITIZEN_NAMES = {
            "Bjorn", "Astrid", "Cedric", "Mara", "Tobias", "Elsa", "Gunnar", "Rowan",
            "Ingrid", "Soren", "Wren", "Magnus", "Freya", "Aldric", "Nessa", "Dax",
            "Lena", "Otto", "Sif", "Halvar", "Petra", "Roald", "Yara", "Finn",
            "Greta", "Lars", "Maeve", "Osric", "Tilda", "Viggo"
    };

    /**
     * Persistence keeps hired workers from despawning; loot pickup is off so they do not grab the
     * items the Hauler job moves by hand.
     */
    public GuildWorkerEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        this.setPersistenceRequired();
        this.setCanPickUpLoot(false);
    }

    /**
     * Base attributes; MOVEMENT_SPEED scales every navigation speed factor used later (0.55 to
     * 0.95).
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 20.0)
                .add(Attributes.MOVEMENT_SPEED, 0.30)
                .add(Attributes.ATTACK_DAMAGE, 1.0);
    }

    /**
     * Default guild index 0, which getGuild maps to the first entry of Guild.ALL.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_GUILD, 0);
    }

    /**
     * Lower numbers win: floating, then fleeing monsters within 8 blocks, then wandering and
     * looking; job movement is issued directly from aiStep rather than through a goal.
     */
    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(1, new FloatGoal(this));
        this.goalSelector.addGoal(2, new AvoidEntityGoal<>(this, Monster.class, 8.0F, 1.0, 1.2));
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.6));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
    }

    /**
     * Returning false means fall damage is never applied.
     */
    @Override
    public boolean causeFallDamage(float distance, float mult, DamageSource source) {
        return false;
    }

    /**
     * No ambient sound from the default system; aiStep plays villager chatter itself with a
     * randomized pitch.
     */
    @Override
    protected SoundEvent getAmbientSound() { return null; }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) { return SoundEvents.VILLAGER_HURT; }

    @Override
    protected SoundEvent getDeathSound() { return SoundEvents.VILLAGER_DEATH; }

    /**
     * Only the owner, on the server, gets custom handling: sneaking dismisses, a bound worker is
     * unbound to Idle, otherwise the job cycles; everyone else falls through to the default
     * interaction.
     */
    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        if (!level().isClientSide && player.getUUID().equals(this.ownerUUID)) {
            if (player.isShiftKeyDown()) {
                GuildManager.msg(player, "Dismissed a worker.", ChatFormatting.YELLOW);
                // discard removes the entity outright rather than killing it, so no death handling
                // runs.
                this.discard();
            } else if (this.workPos != null) {
                // Bound to a station: clicking unbinds it instead of cycling the job.
                this.workPos = null;
                this.job = 0;
                this.jobTarget = null;
                updateName();
                GuildManager.msg(player, "Worker unassigned from its station.", ChatFormatting.YELLOW);
            } else {
                // Wraps at the end, e.g. Hauler (4) becomes (4 + 1) % 5 = 0, Idle.
                this.job = (this.job + 1) % JOBS.length;
                this.jobTarget = null;
                updateName();
                GuildManager.msg(player, "Worker assigned: " + JOBS[job] + ".", ChatFormatting.GREEN);
            }
            // This branch runs only on the server, so false is passed as the client flag.
            return InteractionResult.sidedSuccess(false);
        }
        return super.mobInteract(player, hand);
    }

    public String getGuild() {
        // floorMod keeps the index in range even for negative or oversized synced values loaded
        // from NBT.
        return Guild.ALL[Math.floorMod(this.entityData.get(DATA_GUILD), Guild.ALL.length)];
    }

    public UUID getOwner() { return this.ownerUUID; }

    public int getJob() { return this.job; }

    /** Whether this worker is bound to a guild workstation. */
    public boolean isBound() {
        return this.workPos != null;
    }

    /** Bind this worker to operate a guild workstation at {@code pos}, doing {@code newJob}. */
    public void assignTo(BlockPos pos, int newJob) {
        // immutable() keeps a caller's MutableBlockPos from later moving the station; the target
        // is cleared so a block chosen for the old job is not reused.
        this.workPos = pos.immutable();
        this.job = newJob;
        this.jobTarget = null;
        updateName();
    }

    /** Center of this worker's work area: its workstation when bound, else its current position. */
    private BlockPos workCenter() {
        // Unbound workers scan around wherever they stand, so their work area moves with them.
        return this.workPos != null ? this.workPos : this.blockPosition();
    }

    /** Assigns guild, owner, name, personality and tool to a newly hired worker. */
    public void setup(String guild, UUID owner) {
        // Linear match by name; an unknown guild leaves index 0, and if names repeated the last
        // match would win.
        int gi = 0;
        for (int i = 0; i < Guild.ALL.length; i++) {
            if (Guild.ALL[i].equals(guild)) gi = i;
        }
        this.entityData.set(DATA_GUILD, gi);
        this.ownerUUID = owner;
        this.citizenName = CITIZEN_NAMES[getRandom().nextInt(CITIZEN_NAMES.length)];
        this.personality = getRandom().nextInt(PERSONALITIES.length);
        // The pickaxe is passed as the tool to every Block.getDrops call in harvest and fellTree;
        // zero drop chance keeps it from dropping on death.
        this.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_PICKAXE));
        this.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
        this.setHealth(this.getMaxHealth());
        updateName();
    }

    /**
     * Label layout: citizen name (or guild display name if none), job, a marker when bound, morale
     * percent, and " (!)" when unhoused or unfed, e.g. "Mara, Farmer  70%".
     */
    private void updateName() {
        String g = getGuild();
        String who = citizenName.isEmpty() ? Guild.display(g) : citizenName;
        String suffix = this.workPos != null ? " " + "⚒" : "";
        String warn = (this.housed && this.fed) ? "" : " (!)";
        this.setCustomName(Component.literal(who + ", " + JOBS[job] + suffix + "  " + morale + "%" + warn)
                .withStyle(Guild.color(g)));
        this.setCustomNameVisible(true);
    }

    /** The worker's name, e.g. "Bjorn". */
    public String getCitizenName() { return citizenName; }

    /** The worker's temperament. */
    public String getPersonality() { return PERSONALITIES[Math.floorMod(personality, PERSONALITIES.length)]; }

    @Override
    public void aiStep() {
        // The base mob tick runs first; everything after is server-only worker logic.
        super.aiStep();
        // Client copies and ownerless workers stop here, so needs, jobs and income never run for
        // them.
        if (this.level().isClientSide || this.ownerUUID == null || !(this.level() instanceof ServerLevel sl)) return;

        // All cadences use game time: the 10-tick gate, then 100 for needs, 220 for chatter, 40
        // for scans and 600 for idle income, each a multiple of 10 so it can still fire inside the
        // gate.
        long t = this.level().getGameTime();

        // Every 10 ticks of world time.
        if (t % 10 == 0) {
            // Needs are re-evaluated every 100 ticks (5 seconds).
            if (t % 100 == 0) evaluateNeeds(sl);

            // Head home at night.
            if (isNight(sl)) {
                // At night the whole day branch is skipped, so no building, gathering, hauling or
                // idle income happens; needs are still checked above.
                goHome(sl);
            } else {
                // Occasional chatter with a slightly random pitch.
                if (t % 220 == 0 && getRandom().nextFloat() < 0.5F) {
                    // About half of the 220-tick marks produce chatter, at pitch 0.9 to 1.1.
                    sl.playSound(null, this.blockPosition(), SoundEvents.VILLAGER_AMBIENT,
                            getSoundSource(), 0.35F, 0.9F + getRandom().nextFloat() * 0.2F);
                }

                // Construction jobs first: if an active blueprint is nearby,
                // go to it. Anyone, even an Idle worker, helps a
                // build. Otherwise run whatever job is set.
                BlockPos build = GuildBlueprintBlockEntity.nearestActiveJob(this.ownerUUID, GlobalPos.of(sl.dimension(), this.blockPosition()), 18);
                // An active blueprint overrides the job, even Idle; the worker walks to it and
                // only swings its arm once within 4 blocks (squared distance 16).
                if (build != null) {
                    this.getNavigation().moveTo(build.getX() + 0.5, build.getY(), build.getZ() + 0.5, 0.9);
                    if (this.blockPosition().distSqr(build) <= 16) this.swing(InteractionHand.MAIN_HAND);
                } else {
                    // Stay bound to our workstation — follow it back if we've wandered off.
                    if (this.workPos != null) {
                        // The station block was broken or replaced, so the worker drops back to
                        // Idle and unbound.
                        if (!(sl.getBlockState(this.workPos).getBlock() instanceof GuildWorkstationBlock)) {
                            this.workPos = null; // station removed — unbind
                            this.job = 0;
                            this.jobTarget = null;
                            updateName();
                        } else if (this.blockPosition().distSqr(this.workPos) > 24.0 * 24.0) {
                            // Beyond 24 blocks (squared 576) the worker walks back, and the return
                            // skips the job on this pass so no work starts while it is far away.
                            this.getNavigation().moveTo(this.workPos.getX() + 0.5, this.workPos.getY(), this.workPos.getZ() + 0.5, 0.9);
                            return;
                        }
                    }

                    // Each job step is gated by worksThisTick; at efficiency 0.8, roughly 8 of 10
                    // passes do work.
                    switch (job) {
                        case 1, 2, 3 -> { if (worksThisTick()) doGather(sl, t); }
                        case 4 -> { if (worksThisTick()) doHauler(sl); }
                        // Idle and any unrecognised job value land here, adding 1 to the guild
                        // bank every 600 ticks.
                        default -> {
                            if (t % 600 == 0) {
                                GuildBankData.get(sl.getServer()).add(this.entityData.get(DATA_GUILD), 1);
                            }
                        }
                    }
                }

            }
        }
    }

    // ----- needs & morale -----

    /** Updates housing, food, the home bed and morale. */
    private void evaluateNeeds(ServerLevel sl) {
        // Housing, beds and food are all searched around the work center, not the worker's current
        // spot.
        BlockPos home = workCenter();
        this.housed = computeHoused(sl, home);
        // Look for a bed when none is known or the known one is gone.
        if (this.homePos == null || !sl.getBlockState(this.homePos).is(BlockTags.BEDS)) {
            this.homePos = findBed(sl, home);
        }

        this.hungerTimer -= 100;
        if (this.hungerTimer <= 0) {
            // fed only changes at meal time, so one successful meal keeps it true for the next
            // 2400 ticks.
            this.fed = tryEat(sl, home);
            this.hungerTimer = 2400; // next meal in ~2 min
        }

        // Example: housed, fed and Cheerful gives 50 + 25 + 25 + 12 = 112, clamped to 100;
        // unhoused, unfed and Grumpy gives 50 - 15 - 25 - 8 = 2.
        int target = clampMorale(50 + (housed ? 25 : -15) + (fed ? 25 : -25)
                + PERSONALITY_MORALE[Math.floorMod(personality, PERSONALITY_MORALE.length)]);
        // Drift morale toward the target by at most 5 per check.
        if (morale < target) morale = Math.min(target, morale + 5);
        else if (morale > target) morale = Math.max(target, morale - 5);
        updateName();
    }

    private static int clampMorale(int v) {
        return v < 0 ? 0 : (Math.min(v, 100));
    }

    /** Output/speed multiplier from morale and personality, ~0.3 (glum) to 1.1 (joyful). */
    private double efficiency() {
        // Example: morale 70 and Hardworking gives 0.45 + 0.385 + 0.10 = 0.935; morale 100 and
        // Cheerful gives exactly 1.0, where the roll below always succeeds.
        return Math.max(0.3, Math.min(1.1, 0.45 + 0.0055 * morale
                + PERSONALITY_EFF[Math.floorMod(personality, PERSONALITY_EFF.length)]));
    }

    /** Random roll against efficiency: does the worker do its job this tick? */
    private boolean worksThisTick() {
        // nextDouble is below 1, so any efficiency of 1.0 or more means the worker acts on every
        // pass.
        return getRandom().nextDouble() < efficiency();
    }

    /** Night is 13000–23000 ticks into the day cycle. */
    private boolean isNight(ServerLevel sl) {
        // Day time can keep growing past one day, so it is reduced modulo 24000 first.
        long d = sl.getDayTime() % 24000L;
        return d >= 13000 && d < 23000;
    }

    /** Walk to the home bed, or the work center if there is none. */
    private void goHome(ServerLevel sl) {
        BlockPos h = this.homePos != null ? this.homePos : workCenter();
        // Squared distance 6 (about 2.4 blocks) stops re-pathing once the worker is close enough.
        if (this.blockPosition().distSqr(h) > 6.0) {
            this.getNavigation().moveTo(h.getX() + 0.5, h.getY(), h.getZ() + 0.5, 0.55);
        }
    }

    /** A bed near the work site, where this worker should go at night. */
    private BlockPos findBed(ServerLevel sl, BlockPos home) {
        // Returns the first bed in scan order (lowest x, then y, then z), not the nearest, over a
        // 23 by 9 by 23 box.
        int r = 11;
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        for (int dx = -r; dx <= r; dx++)
            for (int dy = -4; dy <= 4; dy++)
                for (int dz = -r; dz <= r; dz++) {
                    m.set(home.getX() + dx, home.getY() + dy, home.getZ() + dz);
                    if (sl.getBlockState(m).is(BlockTags.BEDS)) return m.immutable();
                }
        return null;
    }

    public int getMorale() { return morale; }

    public boolean isHoused() { return housed; }

    public boolean isFed() { return fed; }

    /** True when a vanilla bed sits within a modest radius of the work site,
     *  or when the guild houses in that radius have room for this worker;
     *  each guild house shelters four of the owner's workers. */
    private boolean computeHoused(ServerLevel sl, BlockPos home) {
        // Any single bed in range counts as housing, however many workers rely on it; guild houses
        // count only toward capacity.
        int r = 11;
        int houses = 0;
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        for (int dx = -r; dx <= r; dx++)
            for (int dy = -4; dy <= 4; dy++)
                for (int dz = -r; dz <= r; dz++) {
                    m.set(home.getX() + dx, home.getY() + dy, home.getZ() + dz);
                    BlockState st = sl.getBlockState(m);
                    if (st.is(BlockTags.BEDS)) return true;
                    if (st.getBlock() instanceof GuildHouseBlock) houses++;
                }
        if (houses <= 0) return false;
        // Each guild house shelters four workers, assigned by id order —
        // lower ids claim places first.
        int capacity = houses * 4;
        // Rank counts the owner's living workers in a 14-block box whose entity id is lower;
        // ownerUUID is non-null here because aiStep returns early otherwise. Example: 2 houses
        // give capacity 8, so a worker with 8 lower-id peers is unhoused.
        int rank = 0;
        AABB box = new AABB(home).inflate(14.0);
        for (GuildWorkerEntity w : sl.getEntitiesOfClass(GuildWorkerEntity.class, box,
                w -> w.isAlive() && this.ownerUUID.equals(w.getOwner()))) {
            if (w.getId() < this.getId()) rank++;
        }
        return rank < capacity;
    }

    /** Consume one food item from the granary/container, if any. */
    private boolean tryEat(ServerLevel sl, BlockPos home) {
        // Prefers a granary within 14 blocks, falling back to any container within 6 of the work
        // center; the first food stack in slot order loses one item.
        Container store = findGranary(sl, home);
        if (store == null) store = findChest(sl);
        if (store == null) return false;
        for (int i = 0; i < store.getContainerSize(); i++) {
            ItemStack s = store.getItem(i);
            if (!s.isEmpty() && s.has(DataComponents.FOOD)) {
                s.shrink(1);
                store.setChanged();
                return true;
            }
        }
        return false;
    }

    /** Nearest Guild Granary within 14 blocks of {@code home}. */
    private Container findGranary(ServerLevel sl, BlockPos home) {
        // Nearest granary by squared distance; on ties the first one found is kept because the
        // comparison is strict.
        int r = 14;
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        Container best = null;
        double bestD = Double.MAX_VALUE;
        for (int dx = -r; dx <= r; dx++)
            for (int dy = -5; dy <= 5; dy++)
                for (int dz = -r; dz <= r; dz++) {
                    m.set(home.getX() + dx, home.getY() + dy, home.getZ() + dz);
                    if (sl.getBlockEntity(m) instanceof GuildGranaryBlockEntity gran) {
                        double d = m.distSqr(home);
                        if (d < bestD) { bestD = d; best = gran; }
                    }
                }
        return best;
    }

    // ----- gather jobs -----

    private void doGather(ServerLevel sl, long t) {
        // A cached target that was broken or changed is dropped, so the worker does not walk to a
        // stale block.
        if (this.jobTarget != null && !isJobBlock(sl, this.jobTarget)) this.jobTarget = null;

        if (this.jobTarget == null) {
            // Full scans are costly (33 by 17 by 33 positions), so a new search happens only on
            // 40-tick marks.
            if (t % 40 != 0) return;
            this.jobTarget = scanJobTarget(sl);
            if (this.jobTarget == null) return;
            // The scan can hit a log high in the trunk; moving down to the base lets fellTree,
            // which never searches downward, reach the whole tree.
            if (job == 1) this.jobTarget = treeBase(sl, this.jobTarget); // fell from the bottom
        }

        // Trees are reached by horizontal distance, so the worker need not stand on the target's level.
        double dist = job == 1 ? horizontalDistSq(this.jobTarget)
                               : this.blockPosition().distSqr(this.jobTarget);
        // 36 and 4 are squared: trees are cut from 6 blocks horizontally, other targets from 2
        // blocks in 3D.
        double thresh = job == 1 ? 36.0 : 4.0; // trees: 6 blocks horizontally; others: 2
        if (dist > thresh) {
            this.getNavigation().moveTo(this.jobTarget.getX() + 0.5, this.jobTarget.getY(),
                    this.jobTarget.getZ() + 0.5, 0.95);
            this.getLookControl().setLookAt(this.jobTarget.getX() + 0.5, this.jobTarget.getY() + 0.5,
                    this.jobTarget.getZ() + 0.5);
        } else {
            // Clearing the target after harvesting forces a fresh scan on the next 40-tick mark.
            harvest(sl, this.jobTarget);
            this.jobTarget = null;
        }
    }

    /** Squared horizontal distance from this worker to a block's center. */
    private double horizontalDistSq(BlockPos p) {
        // Measured from the block center (+0.5) to the entity's exact position, ignoring height.
        double dx = p.getX() + 0.5 - this.getX();
        double dz = p.getZ() + 0.5 - this.getZ();
        return dx * dx + dz * dz;
    }

    // ----- hauler -----

    private void doHauler(ServerLevel sl) {
        // Haul loose dropped items nearby into the nearest container.
        List<ItemEntity> loose = sl.getEntitiesOfClass(ItemEntity.class,
                this.getBoundingBox().inflate(10.0), e -> e.isAlive() && !e.getItem().isEmpty());
        // Only the first item in the list is handled per pass; the worker walks until within about
        // 1.7 blocks (squared distance 3) before storing it.
        if (!loose.isEmpty()) {
            ItemEntity it = loose.get(0);
            if (this.distanceToSqr(it) > 3.0) {
                this.getNavigation().moveTo(it, 0.9);
            } else {
                Container chest = findChest(sl);
                ItemStack rem = (chest != null) ? insert(chest, it.getItem()) : it.getItem();
                // With no container the item is set back as it was; a partial fit leaves the
                // remainder on the ground.
                if (rem.isEmpty()) it.discard(); else it.setItem(rem);
                this.swing(InteractionHand.MAIN_HAND);
            }
        }
    }

    // ----- target scanning / harvesting -----

    /** Does this block count as something the job collects? */
    private boolean isJobBlock(ServerLevel sl, BlockPos p) {
        // Each job has its own target test; Idle and Hauler never match, so they never scan-target
        // blocks.
        BlockState st = sl.getBlockState(p);
        return switch (job) {
            case 1 -> st.is(BlockTags.LOGS);
            case 2 -> st.is(Tags.Blocks.ORES);
            // Only fully grown crops count, so young crops are left to grow.
            case 3 -> (st.getBlock() instanceof CropBlock cb) && cb.isMaxAge(st);
            default -> false;
        };
    }

    /**
     * Picks the match nearest the work center, not the worker; ties keep the earliest in scan
     * order.
     */
    private BlockPos scanJobTarget(ServerLevel sl) {
        BlockPos home = workCenter();
        int r = 16;
        int ry = 8;
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        BlockPos best = null;
        double bestD = Double.MAX_VALUE;
        for (int dx = -r; dx <= r; dx++)
            for (int dy = -ry; dy <= ry; dy++)
                for (int dz = -r; dz <= r; dz++) {
                    m.set(home.getX() + dx, home.getY() + dy, home.getZ() + dz);
                    if (!isJobBlock(sl, m)) continue;
                    double d = m.distSqr(home);
                    if (d < bestD) { bestD = d; best = m.immutable(); }
                }
        return best;
    }

    private void harvest(ServerLevel sl, BlockPos p) {
        BlockState st = sl.getBlockState(p);
        // Rechecked because the block may have changed while the worker walked over.
        if (!isJobBlock(sl, p)) return;

        if (job == 1) {
            fellTree(sl, p);
            return;
        }

        // Drops are computed before breaking, since they need the live state, block entity and the
        // held tool.
        List<ItemStack> drops = Block.getDrops(st, sl, p, sl.getBlockEntity(p), this, getMainHandItem());
        boolean replant = job == 3 && (st.getBlock() instanceof CropBlock);
        // Passing false breaks without spawning items, so the drops go only through deposit.
        sl.destroyBlock(p, false); // drop=false -> we deposit the drops instead

        // Replanting places the block's default state, which for a crop is its youngest stage.
        if (replant) sl.setBlockAndUpdate(p, st.getBlock().defaultBlockState());

        deposit(sl, drops);
        this.swing(InteractionHand.MAIN_HAND);
        sl.playSound(null, p, st.getSoundType().getBreakSound(), this.getSoundSource(), 0.6F, 1.0F);
    }

    /** Descend from a log to the bottom of its trunk. */
    private BlockPos treeBase(ServerLevel sl, BlockPos p) {
        // The descent stops after 24 steps or at the first non-log below.
        BlockPos.MutableBlockPos m = p.mutable();
        int guard = 0;
        while (guard++ < 24 && sl.getBlockState(m.below()).is(BlockTags.LOGS)) m.move(0, -1, 0);
        return m.immutable();
    }

    /** Base-to-top: collect logs connected beside or above each other, then the leaves bordering them. */
    private void fellTree(ServerLevel sl, BlockPos start) {
        // Breadth-first over logs: each broken log enqueues log neighbours, and bordering leaves
        // are remembered for a second pass.
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        HashSet<Long> seen = new HashSet<>();
        List<ItemStack> drops = new ArrayList<>();
        List<BlockPos> leafEdge = new ArrayList<>();

        BlockState startState = sl.getBlockState(start);
        queue.add(start);
        seen.add(start.asLong());
        int logs = 0;
        // Caps the felling at 120 logs.
        while (!queue.isEmpty() && logs < 120) {
            BlockPos p = queue.poll();
            BlockState st = sl.getBlockState(p);
            if (!st.is(BlockTags.LOGS)) continue;

            drops.addAll(Block.getDrops(st, sl, p, sl.getBlockEntity(p), this, getMainHandItem()));
            sl.destroyBlock(p, false);
            logs++;

            // Only the 17 neighbours on the same level or one above are checked, never below,
            // which is why treeBase must first move the start to the trunk bottom.
            for (int dx = -1; dx <= 1; dx++) for (int dy = 0; dy <= 1; dy++) for (int dz = -1; dz <= 1; dz++) {
                if (dx == 0 && dy == 0 && dz == 0) continue;
                BlockPos n = p.offset(dx, dy, dz);
                // seen holds packed positions so each block is queued or listed as a leaf at most
                // once.
                if (!seen.add(n.asLong())) continue;
                BlockState ns = sl.getBlockState(n);
                if (ns.is(BlockTags.LOGS)) queue.add(n);
                else if (ns.is(BlockTags.LEAVES)) leafEdge.add(n);
            }
        }

        int leaves = 0;
        for (BlockPos lp : leafEdge) {
            // Caps leaf removal at 90; leaves re-checked here may already be gone, and those are
            // skipped.
            if (leaves >= 90) break;
            BlockState ls = sl.getBlockState(lp);
            if (ls.is(BlockTags.LEAVES)) {
                drops.addAll(Block.getDrops(ls, sl, lp, sl.getBlockEntity(lp), this, getMainHandItem()));
                sl.destroyBlock(lp, false);
                leaves++;
            }
        }

        deposit(sl, drops);
        this.swing(InteractionHand.MAIN_HAND);
        // Uses the state captured before the start log was destroyed, since that position is now
        // air.
        sl.playSound(null, start, startState.getSoundType().getBreakSound(), this.getSoundSource(), 0.7F, 1.0F);
    }

    // ----- warehouse / chest deposit -----

    private void deposit(ServerLevel sl, List<ItemStack> items) {
        // A warehouse within 18 blocks wins over a nearby container; anything that does not fit is
        // dropped at the worker's feet.
        Container chest = findWarehouse(sl);
        if (chest == null) chest = findChest(sl);
        for (ItemStack s : items) {
            if (s == null || s.isEmpty()) continue;
            ItemStack rem = (chest != null) ? insert(chest, s) : s;
            if (!rem.isEmpty()) this.spawnAtLocation(rem); // didn't fit - drop it instead
        }
    }

    /** Nearest Guild Warehouse within 18 blocks of the work center. */
    private Container findWarehouse(ServerLevel sl) {
        // Nearest warehouse by squared distance over a 37 by 13 by 37 box.
        BlockPos home = workCenter();
        int r = 18;
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        Container best = null;
        double bestD = Double.MAX_VALUE;
        for (int dx = -r; dx <= r; dx++)
            for (int dy = -6; dy <= 6; dy++)
                for (int dz = -r; dz <= r; dz++) {
                    m.set(home.getX() + dx, home.getY() + dy, home.getZ() + dz);
                    if (sl.getBlockEntity(m) instanceof GuildWarehouseBlockEntity wh) {
                        double d = m.distSqr(home);
                        if (d < bestD) { bestD = d; best = wh; }
                    }
                }
        return best;
    }

    /**
     * Any block entity implementing Container within 6 blocks horizontally and 3 vertically,
     * nearest to the work center.
     */
    private Container findChest(ServerLevel sl) {
        BlockPos home = workCenter();
        int r = 6;
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        Container best = null;
        double bestD = Double.MAX_VALUE;
        for (int dx = -r; dx <= r; dx++)
            for (int dy = -3; dy <= 3; dy++)
                for (int dz = -r; dz <= r; dz++) {
                    m.set(home.getX() + dx, home.getY() + dy, home.getZ() + dz);
                    if (sl.getBlockEntity(m) instanceof Container c) {
                        double d = m.distSqr(home);
                        if (d < bestD) { bestD = d; best = c; }
                    }
                }
        return best;
    }

    /** Insert into a container; returns the leftover that didn't fit (empty if all). */
    private static ItemStack insert(Container c, ItemStack stack) {
        // Example: 40 items with slot 0 holding 50 of 64 of the same item moves 14 and leaves 26;
        // an empty slot 1 then takes a copy of those 26.
        for (int i = 0; i < c.getContainerSize() && !stack.isEmpty(); i++) {
            ItemStack slot = c.getItem(i);
            if (slot.isEmpty()) {
                c.setItem(i, stack.copy());
                return ItemStack.EMPTY;
            }
            if (ItemStack.isSameItemSameComponents(slot, stack)) {
                // The room per slot respects both the item's own stack limit and the container's
                // limit.
                int max = Math.min(slot.getMaxStackSize(), c.getMaxStackSize());
                int move = Math.min(max - slot.getCount(), stack.getCount());
                if (move > 0) { slot.grow(move); stack.shrink(move); c.setChanged(); }
            }
        }
        return stack;
    }

    // ----- NBT -----

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Positions are saved as separate ints and written only when set; readAdditionalSaveData
        // uses the presence of the X key to decide whether they exist.
        tag.putInt("GuildIdx", this.entityData.get(DATA_GUILD));
        if (this.ownerUUID != null) tag.putUUID("Owner", this.ownerUUID);
        tag.putInt("Job", this.job);
        if (this.workPos != null) {
            tag.putInt("WorkX", this.workPos.getX());
            tag.putInt("WorkY", this.workPos.getY());
            tag.putInt("WorkZ", this.workPos.getZ());
        }
        tag.putInt("Morale", morale);
        tag.putBoolean("Fed", fed);
        tag.putBoolean("Housed", housed);
        tag.putInt("Hunger", hungerTimer);
        tag.putString("CitizenName", citizenName);
        tag.putInt("Personality", personality);
        if (homePos != null) {
            tag.putInt("HomeX", homePos.getX());
            tag.putInt("HomeY", homePos.getY());
            tag.putInt("HomeZ", homePos.getZ());
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A missing index loads as 0, the first guild.
        this.entityData.set(DATA_GUILD, tag.getInt("GuildIdx"));
        this.ownerUUID = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
        this.job = tag.getInt("Job");
        this.workPos = tag.contains("WorkX")
                ? new BlockPos(tag.getInt("WorkX"), tag.getInt("WorkY"), tag.getInt("WorkZ"))
                : null;
        // Missing need keys load with defaults: morale 70, fed.
        this.morale = tag.contains("Morale") ? tag.getInt("Morale") : 70;
        this.fed = !tag.contains("Fed") || tag.getBoolean("Fed");
        // Housing defaults to false when absent and is recomputed at the next needs check.
        this.housed = tag.getBoolean("Housed");
        this.hungerTimer = tag.contains("Hunger") ? tag.getInt("Hunger") : 1200;
        this.citizenName = tag.getString("CitizenName");
        // A missing or out-of-range value is tolerated because every personality lookup uses
        // floorMod.
        this.personality = tag.getInt("Personality");
        this.homePos = tag.contains("HomeX")
                ? new BlockPos(tag.getInt("HomeX"), tag.getInt("HomeY"), tag.getInt("HomeZ"))
                : null;
        // Rebuilds the visible label from the loaded fields.
        updateName();
    }
}
