/*
 * A server-side mob tied to one owning player, which either follows that player or is posted at a
 * work position and runs one of ten profession jobs inside a bounded box around it. Each tick,
 * aiStep checks that the owner is online in the same level and in creative mode. Every 10 ticks it
 * steers following or lumberjack approach, and on a level-dependent cooldown it runs performJob,
 * absorbs nearby item drops into a nine-slot inventory and, when posted, empties that inventory
 * into a nearby workstation block entity. Jobs award XP that raises level and loyalty, both shown
 * in the floating name. All this state, including the work box and inventory, is written to NBT
 * and read back with clamping.
 */
package net.zenvoza.brokentrees.entity.custom;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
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
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.zenvoza.brokentrees.block.entity.FollowerWorkstationBlockEntity;
import net.zenvoza.brokentrees.guild.ConquestSpecialties;
import net.zenvoza.brokentrees.guild.GuildManager;

/**
 * The Container methods, addToFollowerInventory and both drop collectors all read and write the
 * same inventory list; setChanged is empty here, so slot edits take effect without any
 * notification.
 */
public class PlayerFollowerEntity extends PathfinderMob implements Container {
    /**
     * The profession field stores an index into this array, and equipProfession, performJob and
     * aiStep compare against raw indices (1 Farmer through 10 Scout), so reordering entries
     * changes behaviour; mobInteract cycles through it modulo its length of 11.
     */
    public static final String[] PROFESSIONS = {
            "Idle", "Farmer", "Miner", "Lumberjack", "Blacksmith", "Merchant", "Guard", "Mage", "Healer", "Builder", "Scout"
    };

    /**
     * Only "Hardworking" and "Lazy" alter behaviour, by string comparison in gainXp; the others
     * are display only.
     */
    public static final String[] PERSONALITIES = {
            "Cheerful", "Hardworking", "Curious", "Grumpy", "Lazy"
    };

    /**
     * setup picks one entry at random, so two followers can share a name.
     */
    private static final String[] NAMES = {
            "Bjorn", "Astrid", "Cedric", "Mara", "Tobias", "Elsa", "Gunnar", "Rowan", "Ingrid", "Soren",
            "Wren", "Magnus", "Freya", "Aldric", "Nessa", "Dax", "Lena", "Otto", "Sif", "Finn"
    };

    /**
     * While null, aiStep returns at once and stillValid is false, so an ownerless follower neither
     * works nor opens as a container.
     */
    private UUID ownerUUID;
    private int profession;
    private int personality;
    /**
     * Starts at 1 and gainXp stops raising it at 20; it scales the job cooldown, search radii,
     * repair amount, spell damage and heal amount.
     */
    private int level = 1;
    private int xp;
    /**
     * Kept in 0..100, rising by 2 per level gained; it is only shown in the name label.
     */
    private int loyalty = 100;
    private String followerName = "";
    /**
     * Game tick before which no job runs; it is not saved, so after loading it is 0 and the first
     * eligible tick runs a job.
     */
    private long nextWorkTick;
    /**
     * Null while following; setWorkPos stores an immutable copy, and every job uses it as the
     * centre of its search when set.
     */
    private BlockPos workPos;
    private boolean followOwner = true;
    /**
     * Horizontal half-width of the work box around workPos; kept in
     * MIN_WORK_RADIUS..MAX_WORK_RADIUS by changeWorkRadius and on load.
     */
    private int workRadius = 8;
    /**
     * Vertical offsets of the work box relative to workPos; the change methods and loading keep
     * workMinY strictly below workMaxY within MIN_WORK_Y..MAX_WORK_Y.
     */
    private int workMinY = -2;
    private int workMaxY = 12;
    private static final int MIN_WORK_RADIUS = 3;
    private static final int MAX_WORK_RADIUS = 32;
    private static final int MIN_WORK_Y = -16;
    private static final int MAX_WORK_Y = 24;

    /**
     * Fixed nine slots, filled with ItemStack.EMPTY rather than null.
     */
    private final NonNullList<ItemStack> inventory = NonNullList.withSize(9, ItemStack.EMPTY);

    // While true, followers stay inert unless their owner is online and in creative mode.
    public static final boolean FOLLOWERS_IN_STASIS = true;

    /**
     * Persistence keeps the mob from despawning, and turning off vanilla loot pickup stops it
     * equipping ground items; drops instead reach the inventory through this class's own
     * collectors.
     */
    public PlayerFollowerEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        this.setPersistenceRequired();
        this.setCanPickUpLoot(false);
    }

    /**
     * Follow range here only feeds vanilla pathfinding; following the owner is driven by aiStep's
     * own distance checks.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 24.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.32D)
                .add(Attributes.ATTACK_DAMAGE, 3.0D)
                .add(Attributes.FOLLOW_RANGE, 24.0D);
    }

    /**
     * There is no vanilla follow or attack goal; following, approaching and fighting are issued as
     * direct navigation calls from aiStep and the job methods, while these goals cover floating,
     * idle wandering and looking around.
     */
    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(1, new FloatGoal(this));
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.65D));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 10.0F));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
    }

    /**
     * The base loot drops first, then every inventory slot is spilled at the death position.
     */
    @Override
    protected void dropAllDeathLoot(ServerLevel level, net.minecraft.world.damagesource.DamageSource source) {
        super.dropAllDeathLoot(level, source);
        // What the follower carries falls where it died.
        Containers.dropContents(level, this.blockPosition(), this);
    }

    /**
     * Returning false without calling super means falls never hurt this mob.
     */
    @Override
    public boolean causeFallDamage(float distance, float mult, net.minecraft.world.damagesource.DamageSource source) {
        return false;
    }

    /**
     * Only the owner, and only on the server, gets the follower's own handling; everyone else and
     * the client fall through to the base behaviour.
     */
    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        if (!this.level().isClientSide && player.getUUID().equals(this.ownerUUID)) {
            // isInStasisFor already includes the owner check, so this is true whenever the owner
            // is not in creative mode, blocking both dismissal and profession cycling.
            if (FOLLOWERS_IN_STASIS && this.isInStasisFor(player)) {
                GuildManager.msg(player, "Personal followers are currently in stasis. Creative mode or commands are required to access them.", ChatFormatting.GOLD);
                return InteractionResult.sidedSuccess(false);
            }
            // Sneaking owner dismisses the follower: the inventory is spilled before discard,
            // since the contents would be lost once the entity is removed.
            if (player.isShiftKeyDown()) {
                GuildManager.msg(player, this.followerName + " has left your service.", ChatFormatting.YELLOW);
                // What the follower carries is left on the ground where it stood.
                Containers.dropContents(this.level(), this.blockPosition(), this);
                this.discard();
                return InteractionResult.sidedSuccess(false);
            }
            // Cycles to the next profession and wraps, e.g. Scout (10) + 1 = 11, 11 % 11 = 0,
            // Idle; setProfession also refreshes the label and the held tool.
            this.setProfession((this.profession + 1) % PROFESSIONS.length);
            // Changing profession unposts the follower and sends it back to following, without
            // stopping its current path.
            this.workPos = null;
            this.followOwner = true;
            GuildManager.msg(player, this.followerName + " is now a " + PROFESSIONS[this.profession] + ".", ChatFormatting.GREEN);
            return InteractionResult.sidedSuccess(false);
        }
        return super.mobInteract(player, hand);
    }

    public java.util.UUID getOwnerUUID() { return ownerUUID; }

    /**
     * True only when the stasis flag is on, the player is the owner and is not in creative mode.
     */
    public boolean isInStasisFor(net.minecraft.world.entity.player.Player player) {
        return FOLLOWERS_IN_STASIS && !player.isCreative() && ownerUUID != null && ownerUUID.equals(player.getUUID());
    }

    public String getFollowerName() { return followerName; }
    /**
     * Loaded profession values are not clamped, so floorMod maps any stored int into range for
     * display, e.g. 12 to Miner and -1 to Scout.
     */
    public String getProfession() { return PROFESSIONS[Math.floorMod(profession, PROFESSIONS.length)]; }
    public int getLevel() { return level; }
    public int getXp() { return xp; }
    public int getLoyalty() { return loyalty; }

    @Override
    public int getContainerSize() { return inventory.size(); }

    @Override
    public boolean isEmpty() { return inventory.stream().allMatch(ItemStack::isEmpty); }

    @Override
    public ItemStack getItem(int slot) { return inventory.get(slot); }

    /**
     * ContainerHelper splits up to count items off the slot; setChanged is only called when
     * something was actually taken.
     */
    @Override
    public ItemStack removeItem(int slot, int count) {
        ItemStack result = ContainerHelper.removeItem(inventory, slot, count);
        if (!result.isEmpty()) setChanged();
        return result;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        // Empties the slot and returns its stack without calling setChanged.
        return ContainerHelper.takeItem(inventory, slot);
    }

    /**
     * The passed stack object itself is stored, so trimming its count after the set still trims
     * what the slot holds.
     */
    @Override
    public void setItem(int slot, ItemStack stack) {
        inventory.set(slot, stack);
        if (stack.getCount() > getMaxStackSize()) stack.setCount(getMaxStackSize());
        setChanged();
    }

    @Override
    public void setChanged() {
    }

    /**
     * Screens stay open only for the owner of a living follower within 32 blocks, compared squared
     * against 1024.
     */
    @Override
    public boolean stillValid(Player player) {
        return this.isAlive() && ownerUUID != null && ownerUUID.equals(player.getUUID()) && distanceToSqr(player) <= 32.0D * 32.0D;
    }

    @Override
    public void clearContent() {
        inventory.clear();
        setChanged();
    }

    /**
     * Any item may go into any slot.
     */
    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        return true;
    }

    public String getPersonality() { return PERSONALITIES[Math.floorMod(personality, PERSONALITIES.length)]; }
    public boolean isFollowingOwner() { return followOwner; }
    public BlockPos getWorkPos() { return workPos; }
    public int getWorkRadius() { return workRadius; }
    public int getWorkMinY() { return workMinY; }
    public int getWorkMaxY() { return workMaxY; }

    /**
     * Clamps to 3..32, e.g. radius 30 with delta +5 gives 35, stored as 32.
     */
    public void changeWorkRadius(int delta) {
        workRadius = Math.max(MIN_WORK_RADIUS, Math.min(MAX_WORK_RADIUS, workRadius + delta));
    }

    /**
     * The minimum may rise to at most one below the maximum, e.g. min -2, max 12, delta +20 gives
     * 18, clamped to 11.
     */
    public void changeWorkMinY(int delta) {
        workMinY = Math.max(MIN_WORK_Y, Math.min(workMaxY - 1, workMinY + delta));
    }

    /**
     * Mirrors changeWorkMinY: the maximum cannot fall below the minimum plus one, nor rise above
     * 24.
     */
    public void changeWorkMaxY(int delta) {
        workMaxY = Math.max(workMinY + 1, Math.min(MAX_WORK_Y, workMaxY + delta));
    }

    /**
     * Switching to follow clears the post and drops the current path; switching off keeps any
     * existing workPos, so an unposted follower with following off runs no job in aiStep.
     */
    public void setFollowingOwner(boolean value) {
        this.followOwner = value;
        if (value) {
            this.workPos = null;
            this.getNavigation().stop();
        }
        updateName();
    }

    /**
     * An immutable copy is kept in case the caller passes a mutable position that later changes;
     * posting always ends following.
     */
    public void setWorkPos(BlockPos pos) {
        this.workPos = pos == null ? null : pos.immutable();
        this.followOwner = false;
        this.getNavigation().stop();
        updateName();
    }

    /**
     * Teleports to the owner's height, offset 1.5 blocks on X and Z.
     */
    public void recallTo(ServerPlayer owner) {
        this.teleportTo(owner.getX() + 1.5D, owner.getY(), owner.getZ() + 1.5D);
        this.getNavigation().stop();
    }

    public ItemStack getFollowerItem(int slot) { return inventory.get(slot); }
    public int getFollowerInventorySize() { return inventory.size(); }

    /**
     * Mutates the argument: it first tops up matching partial stacks, then places the remainder as
     * a copy in the first empty slot. On true the stack is empty; on false it holds what did not
     * fit. Example: 40 cobblestone against a slot holding 50 of 64 moves 14, and the remaining 26
     * go into an empty slot.
     */
    public boolean addToFollowerInventory(ItemStack stack) {
        if (stack.isEmpty()) return true;
        for (ItemStack existing : inventory) {
            if (ItemStack.isSameItemSameComponents(existing, stack) && existing.getCount() < existing.getMaxStackSize()) {
                int move = Math.min(stack.getCount(), existing.getMaxStackSize() - existing.getCount());
                existing.grow(move);
                stack.shrink(move);
                if (stack.isEmpty()) return true;
            }
        }
        for (int i = 0; i < inventory.size(); i++) {
            if (inventory.get(i).isEmpty()) {
                inventory.set(i, stack.copy());
                stack.setCount(0);
                return true;
            }
        }
        return false;
    }

    /**
     * Scans item entities within 2.5 blocks of the follower's bounding box; a copy is offered so
     * the ground entity keeps its count unless it is fully absorbed.
     */
    private void collectNearbyDrops(ServerLevel serverLevel) {
        var drops = serverLevel.getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class, this.getBoundingBox().inflate(2.5D));
        for (var itemEntity : drops) {
            ItemStack stack = itemEntity.getItem().copy();
            // A fully absorbed stack removes the entity; a partial fit shrinks the ground stack to
            // the leftover, compared against the entity's unchanged count.
            if (addToFollowerInventory(stack)) itemEntity.discard();
            else if (stack.getCount() < itemEntity.getItem().getCount()) itemEntity.getItem().setCount(stack.getCount());
        }
    }

    /**
     * Pushes each non-empty slot into the nearest workstation found by findWorkstation, working on
     * a copy and writing it back only if its count changed.
     */
    private void depositInventoryToWorkstation(ServerLevel serverLevel) {
        BlockPos target = findWorkstation(serverLevel);
        if (target == null) return;
        var be = serverLevel.getBlockEntity(target);
        if (!(be instanceof FollowerWorkstationBlockEntity container)) return;
        boolean changed = false;
        for (int i = 0; i < inventory.size(); i++) {
            ItemStack stack = inventory.get(i);
            if (stack.isEmpty()) continue;
            ItemStack remaining = stack.copy();
            // Each station slot is tried in index order: an empty slot takes the whole remainder,
            // a matching partial stack takes up to its max. Example: 64 logs against slot 0
            // holding 60 move 4, then the empty slot 1 takes the other 60 and the follower slot
            // becomes empty.
            for (int slot = 0; slot < container.getContainerSize() && !remaining.isEmpty(); slot++) {
                ItemStack existing = container.getItem(slot);
                if (existing.isEmpty()) {
                    container.setItem(slot, remaining.copy());
                    remaining.setCount(0);
                } else if (ItemStack.isSameItemSameComponents(existing, remaining) && existing.getCount() < existing.getMaxStackSize()) {
                    int move = Math.min(remaining.getCount(), existing.getMaxStackSize() - existing.getCount());
                    existing.grow(move);
                    remaining.shrink(move);
                    container.setItem(slot, existing);
                }
            }
            // Unchanged slots are left as they were, so a full station leaves the follower's
            // inventory intact.
            if (remaining.getCount() != stack.getCount()) {
                inventory.set(i, remaining);
                changed = true;
            }
        }
        if (changed) container.setChanged();
    }

    /**
     * Searches from workPos, or from the follower itself when unposted; the base position wins
     * first.
     */
    private BlockPos findWorkstation(ServerLevel serverLevel) {
        BlockPos base = workPos != null ? workPos : this.blockPosition();
        if (serverLevel.getBlockEntity(base) instanceof FollowerWorkstationBlockEntity) return base;
        // Checks a 21 by 9 by 21 box and returns the first hit in iteration order, not the
        // nearest; immutable is needed because betweenClosed reuses one mutable position.
        for (BlockPos checkPos : BlockPos.betweenClosed(base.offset(-10, -4, -10), base.offset(10, 4, 10))) {
            if (serverLevel.getBlockEntity(checkPos) instanceof FollowerWorkstationBlockEntity) return checkPos.immutable();
        }
        return null;
    }

    /**
     * Starts a new follower as Idle, following the owner, with random personality and name and
     * full health.
     */
    public void setup(ServerPlayer owner) {
        this.ownerUUID = owner.getUUID();
        this.profession = 0;
        this.personality = this.getRandom().nextInt(PERSONALITIES.length);
        this.followerName = NAMES[this.getRandom().nextInt(NAMES.length)];
        this.setHealth(this.getMaxHealth());
        this.followOwner = true;
        updateName();
    }

    /**
     * floorMod wraps any input into 0..10, e.g. 11 becomes 0 and -1 becomes 10.
     */
    public void setProfession(int value) {
        this.profession = Math.floorMod(value, PROFESSIONS.length);
        updateName();
        equipProfession();
    }

    /**
     * Miner and Blacksmith share the pickaxe, Guard and Healer the shield, Merchant and Scout the
     * compass; Idle and any out-of-range value clear the main hand.
     */
    private void equipProfession() {
        switch (profession) {
            case 1 -> setItemSlot(net.minecraft.world.entity.EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_HOE));
            case 2 -> setItemSlot(net.minecraft.world.entity.EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_PICKAXE));
            case 3 -> setItemSlot(net.minecraft.world.entity.EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_AXE));
            case 4 -> setItemSlot(net.minecraft.world.entity.EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_PICKAXE));
            case 6, 8 -> setItemSlot(net.minecraft.world.entity.EquipmentSlot.MAINHAND, new ItemStack(Items.SHIELD));
            case 5, 10 -> setItemSlot(net.minecraft.world.entity.EquipmentSlot.MAINHAND, new ItemStack(Items.COMPASS));
            case 7 -> setItemSlot(net.minecraft.world.entity.EquipmentSlot.MAINHAND, new ItemStack(Items.STICK));
            case 9 -> setItemSlot(net.minecraft.world.entity.EquipmentSlot.MAINHAND, new ItemStack(Items.STONE_BRICKS));
            default -> setItemSlot(net.minecraft.world.entity.EquipmentSlot.MAINHAND, ItemStack.EMPTY);
        }
        // Zero drop chance keeps the tool from falling out on death, so only inventory contents
        // drop.
        setDropChance(net.minecraft.world.entity.EquipmentSlot.MAINHAND, 0.0F);
    }

    /**
     * Builds a label such as "Bjorn • Farmer Lv.3 • 96%", using "Follower" when no name is set; it
     * is rebuilt whenever profession, level or follow state changes.
     */
    private void updateName() {
        String text = followerName.isEmpty() ? "Follower" : followerName;
        text += " • " + getProfession() + " Lv." + level + " • " + loyalty + "%";
        this.setCustomName(Component.literal(text).withStyle(ChatFormatting.AQUA));
        this.setCustomNameVisible(true);
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Everything below is server-only and needs an owner.
        if (this.level().isClientSide || ownerUUID == null || !(this.level() instanceof ServerLevel serverLevel)) return;

        long gameTime = serverLevel.getGameTime();
        // Returns null when the owner is offline, which ends the tick below.
        ServerPlayer owner = serverLevel.getServer().getPlayerList().getPlayer(ownerUUID);

        // Stasis: stay inert while the owner is offline, in another dimension or not in creative
        // mode.
        if (owner == null || owner.level() != serverLevel) return;
        // With the stasis flag on, a non-creative owner freezes the follower in place each tick,
        // so movement and all jobs below run only for a creative owner.
        if (FOLLOWERS_IN_STASIS && !owner.isCreative()) {
            this.getNavigation().stop();
            this.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
            return;
        }

        // Movement steering runs once every 10 game ticks, separately from the slower job
        // cooldown.
        if (gameTime % 10L == 0L) {
            if (followOwner) {
                // Beyond 48 blocks the follower teleports next to the owner; between 4.5 and 48 it
                // paths there; within 4.5 it stops.
                if (this.distanceTo(owner) > 48.0F) {
                    teleportTo(owner.getX() + 1.0D, owner.getY(), owner.getZ() + 1.0D);
                    this.getNavigation().stop();
                } else if (this.distanceTo(owner) > 4.5F) {
                    this.getNavigation().moveTo(owner.getX(), owner.getY(), owner.getZ(), 1.0D);
                } else {
                    this.getNavigation().stop();
                }
            } else if (workPos != null && profession == 3) {
                BlockPos target = findBottomTreeLog(serverLevel, workPos);
                if (target != null && isInsideWorkArea(workPos, target)) {
                    double distSq = this.distanceToSqr(net.minecraft.world.phys.Vec3.atCenterOf(target));
                    if (distSq > 9.0D) {
                        this.getNavigation().moveTo(target.getX() + 0.5D, target.getY(), target.getZ() + 0.5D, 0.9D);
                    }
                }
            }
        }

        // Jobs wait for the cooldown; movement above still runs every 10 ticks meanwhile.
        if (gameTime < nextWorkTick) return;

        // Cooldown is 110 - 2 × level ticks, e.g. 108 at level 1 and 70 at level 20; since level
        // tops out at 20, the floor of 50 is not reached.
        int cooldown = Math.max(50, 110 - level * 2);
        nextWorkTick = gameTime + cooldown;

        // A posted follower works only while its own block is inside the work box (with one block
        // of vertical slack), then gathers drops and deposits them. A following follower works
        // only as Merchant, Guard, Mage or Healer and never deposits.
        if (!followOwner && workPos != null && isWithinWorkArea(this.blockPosition())) {
            performJob(serverLevel, owner);
            collectNearbyDrops(serverLevel);
            depositInventoryToWorkstation(serverLevel);
        } else if (followOwner && (profession == 6 || profession == 7 || profession == 8 || profession == 5)) {
            performJob(serverLevel, owner);
            collectNearbyDrops(serverLevel);
        }
    }

    /**
     * Idle (0) and any out-of-range value do nothing.
     */
    private void performJob(ServerLevel serverLevel, ServerPlayer owner) {
        switch (profession) {
            case 1 -> doFarmer(serverLevel, owner);
            case 2 -> doMiner(serverLevel, owner);
            case 3 -> doLumberjack(serverLevel, owner);
            case 4 -> doBlacksmith(owner);
            case 5 -> doMerchant(serverLevel, owner);
            case 6 -> doGuard(serverLevel, owner);
            case 7 -> doMage(serverLevel, owner);
            case 8 -> doHealer(serverLevel, owner);
            case 9 -> doBuilder(serverLevel, owner);
            case 10 -> doScout(serverLevel, owner);
            default -> {}
        }
    }

    /**
     * Harvests the nearest fully grown crop around workPos or the owner, measured from the
     * follower, not from the base.
     */
    private void doFarmer(ServerLevel serverLevel, ServerPlayer owner) {
        BlockPos.MutableBlockPos mutablePos = new BlockPos.MutableBlockPos();
        BlockPos base = workPos != null ? workPos : owner.blockPosition();
        double best = Double.MAX_VALUE;
        BlockPos target = null;
        CropBlock targetCrop = null;
        // Radius is 5 + min(3, level / 6): 5 at level 1, 6 from level 6, 8 from level 18; the scan
        // covers 3 layers.
        int radius = 5 + Math.min(3, level / 6);

        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                for (int dy = -1; dy <= 1; dy++) {
                    mutablePos.set(base.getX() + dx, base.getY() + dy, base.getZ() + dz);
                    BlockState state = serverLevel.getBlockState(mutablePos);
                    if (state.getBlock() instanceof CropBlock crop && crop.isMaxAge(state)) {
                        double distSq = this.distanceToSqr(net.minecraft.world.phys.Vec3.atCenterOf(mutablePos));
                        if (distSq < best) {
                            best = distSq;
                            target = mutablePos.immutable();
                            targetCrop = crop;
                        }
                    }
                }
            }
        }
        if (target == null || targetCrop == null) return;
        // More than 3 blocks away it only walks toward the crop, harvesting on a later cycle.
        if (best > 9.0D) {
            this.getNavigation().moveTo(target.getX() + 0.5D, target.getY(), target.getZ() + 0.5D, 0.85D);
            return;
        }
        // Breaking with drops then setting the crop's default state replants it at age 0 without
        // using seeds; flag 3 sends block updates and notifies clients. Drops are picked up by
        // collectNearbyDrops afterwards in aiStep.
        serverLevel.destroyBlock(target, true);
        serverLevel.setBlock(target, targetCrop.defaultBlockState(), 3);
        gainXp(8);
    }

    private void doMiner(ServerLevel serverLevel, ServerPlayer owner) {
        BlockPos.MutableBlockPos mutablePos = new BlockPos.MutableBlockPos();
        BlockPos base = workPos != null ? workPos : owner.blockPosition();
        double best = Double.MAX_VALUE;
        BlockPos target = null;
        // Radius is 4 + min(2, level / 8): 4 at level 1, 5 from level 8, 6 from level 16.
        int radius = 4 + Math.min(2, level / 8);

        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                // Searches only the ten layers below the base, never at or above it.
                for (int dy = -1; dy >= -10; dy--) {
                    mutablePos.set(base.getX() + dx, base.getY() + dy, base.getZ() + dz);
                    BlockState state = serverLevel.getBlockState(mutablePos);
                    boolean ore = state.is(BlockTags.COAL_ORES)
                            || state.is(BlockTags.IRON_ORES)
                            || state.is(BlockTags.COPPER_ORES)
                            || state.is(BlockTags.GOLD_ORES)
                            || state.is(BlockTags.REDSTONE_ORES)
                            || state.is(BlockTags.LAPIS_ORES)
                            || state.is(BlockTags.DIAMOND_ORES)
                            || state.is(BlockTags.EMERALD_ORES);
                    if (ore) {
                        double distSq = this.distanceToSqr(net.minecraft.world.phys.Vec3.atCenterOf(mutablePos));
                        if (distSq < best) {
                            best = distSq;
                            target = mutablePos.immutable();
                        }
                    }
                }
            }
        }
        if (target == null) return;
        // Ore more than 4 blocks away (squared 16) is only approached; closer ore is broken in
        // place even if buried.
        if (best > 16.0D) {
            this.getNavigation().moveTo(target.getX() + 0.5D, target.getY(), target.getZ() + 0.5D, 0.8D);
            return;
        }
        serverLevel.destroyBlock(target, true);
        // Drops are gathered around the ore block, which can lie outside collectNearbyDrops' reach
        // around the follower.
        collectDropsNear(serverLevel, target);
        gainXp(10);
    }

    private void doLumberjack(ServerLevel serverLevel, ServerPlayer owner) {
        BlockPos base = workPos != null ? workPos : owner.blockPosition();
        // The target is the lowest connected log of the nearest tree, as chosen by
        // findBottomTreeLog, which also runs the approach in aiStep.
        BlockPos target = findBottomTreeLog(serverLevel, base);
        if (target == null) return;

        double distance = this.distanceToSqr(net.minecraft.world.phys.Vec3.atCenterOf(target));
        if (distance > 9.0D) {
            this.getNavigation().moveTo(target.getX() + 0.5D, target.getY(), target.getZ() + 0.5D, 0.9D);
            return;
        }

        // Breaks up to 2 leaf blocks in the rings beside the trunk before chopping.
        clearAccessLeaves(serverLevel, target, 2);

        int chopped = 0;
        // The per-cycle log count comes from ConquestSpecialties based on the owner.
        int logsPerCycle = ConquestSpecialties.lumberjackLogsPerCycle(owner);
        BlockPos lastCut = null;
        BlockPos next = target;
        // Chops straight up the trunk while each log stays inside the work box, within 4 blocks of
        // the follower and still a log. Example: with a count of 3 and a trunk from Y 64 to 68
        // within reach, logs 64, 65 and 66 fall this cycle.
        while (chopped < logsPerCycle && next != null && isInsideWorkArea(base, next)
                && distanceToSqr(net.minecraft.world.phys.Vec3.atCenterOf(next)) <= 16.0D
                && serverLevel.getBlockState(next).is(BlockTags.LOGS)) {
            swing(InteractionHand.MAIN_HAND);
            serverLevel.destroyBlock(next, true);
            collectDropsNear(serverLevel, next);
            gainXp(8);
            chopped++;
            lastCut = next;
            // Only the block directly above continues the climb, so a trunk that shifts sideways
            // stops the chain.
            BlockPos above = next.above();
            next = serverLevel.getBlockState(above).is(BlockTags.LOGS) ? above : null;
        }

        if (chopped > 0) {
            // Clear the leaves around the last cut log and pick up what drops.
            clearTreeLeaves(serverLevel, lastCut);
            collectDropsNear(serverLevel, lastCut);
        }
        // Navigation is stopped even when nothing was chopped.
        this.getNavigation().stop();
    }

    /**
     * Scans every position in the work box around base; each log found starts a connected search,
     * and the lowest log of that tree is kept if it is also in the box and nearest the follower.
     */
    private BlockPos findBottomTreeLog(ServerLevel serverLevel, BlockPos base) {
        BlockPos.MutableBlockPos mutablePos = new BlockPos.MutableBlockPos();
        double best = Double.MAX_VALUE;
        BlockPos bestLog = null;
        // Default settings read 17 × 17 × 15 = 4,335 blocks per call; at radius 32 and the full Y
        // range it is 65 × 65 × 41 = 173,225.
        int radius = workRadius;

        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                for (int dy = workMinY; dy <= workMaxY; dy++) {
                    mutablePos.set(base.getX() + dx, base.getY() + dy, base.getZ() + dz);
                    if (!serverLevel.getBlockState(mutablePos).is(BlockTags.LOGS)) continue;
                    BlockPos candidate = findLowestConnectedLog(serverLevel, mutablePos.immutable());
                    if (candidate == null || !isInsideWorkArea(base, candidate)) continue;
                    double distSq = this.distanceToSqr(net.minecraft.world.phys.Vec3.atCenterOf(candidate));
                    if (distSq < best) {
                        best = distSq;
                        bestLog = candidate;
                    }
                }
            }
        }
        return bestLog;
    }

    /**
     * Measured from workPos and false when unposted; unlike isInsideWorkArea it allows one extra
     * block below and above.
     */
    private boolean isWithinWorkArea(BlockPos pos) {
        if (workPos == null) return false;
        int dx = Math.abs(pos.getX() - workPos.getX());
        int dz = Math.abs(pos.getZ() - workPos.getZ());
        int dy = pos.getY() - workPos.getY();
        return dx <= workRadius && dz <= workRadius && dy >= workMinY - 1 && dy <= workMaxY + 1;
    }

    /**
     * Measured from the given base, which may be the owner's position, without the one-block
     * vertical slack.
     */
    private boolean isInsideWorkArea(BlockPos base, BlockPos pos) {
        int dx = Math.abs(pos.getX() - base.getX());
        int dz = Math.abs(pos.getZ() - base.getZ());
        int dy = pos.getY() - base.getY();
        return dx <= workRadius && dz <= workRadius && dy >= workMinY && dy <= workMaxY;
    }

    /**
     * Breadth-first search over face-adjacent logs only, so diagonally touching logs are not
     * treated as connected.
     */
    private BlockPos findLowestConnectedLog(ServerLevel serverLevel, BlockPos start) {
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        HashSet<BlockPos> visited = new HashSet<>();
        queue.add(start);
        visited.add(start);
        BlockPos lowest = start;
        int checked = 0;
        // Stops after 128 positions have been dequeued, so very large log groups may report a
        // lowest log that is not the true bottom.
        while (!queue.isEmpty() && checked++ < 128) {
            BlockPos pos = queue.removeFirst();
            // Strict comparison keeps the first position found at the lowest Y; with no neighbours
            // the start itself is returned.
            if (pos.getY() < lowest.getY()) lowest = pos;
            for (Direction direction : Direction.values()) {
                BlockPos next = pos.relative(direction);
                if (visited.contains(next) || !serverLevel.getBlockState(next).is(BlockTags.LOGS)) continue;
                visited.add(next);
                queue.addLast(next);
            }
        }
        return lowest;
    }

    /**
     * Breaks leaves in the ring at distance 1 and then distance 2 around the trunk, from one block
     * below to two above, stopping once maxLeaves are broken.
     */
    private void clearAccessLeaves(ServerLevel serverLevel, BlockPos trunk, int maxLeaves) {
        BlockPos.MutableBlockPos mutablePos = new BlockPos.MutableBlockPos();
        int broken = 0;
        for (int radius = 1; radius <= 2 && broken < maxLeaves; radius++) {
            for (int dx = -radius; dx <= radius && broken < maxLeaves; dx++) {
                for (int dy = -1; dy <= 2 && broken < maxLeaves; dy++) {
                    for (int dz = -radius; dz <= radius && broken < maxLeaves; dz++) {
                        // Skips inner cells so only the ring at the current radius is tested.
                        if (Math.abs(dx) != radius && Math.abs(dz) != radius) continue;
                        mutablePos.set(trunk.getX() + dx, trunk.getY() + dy, trunk.getZ() + dz);
                        if (serverLevel.getBlockState(mutablePos).is(BlockTags.LEAVES)) {
                            serverLevel.destroyBlock(mutablePos, true);
                            broken++;
                        }
                    }
                }
            }
        }
    }

    /**
     * Clears leaves in a box around the last cut log, with drops.
     */
    private void clearTreeLeaves(ServerLevel serverLevel, BlockPos center) {
        BlockPos.MutableBlockPos mutablePos = new BlockPos.MutableBlockPos();
        // Horizontal reach is min(8, workRadius); vertical runs from max(-6, workMinY - 3) to
        // min(12, workMaxY + 3), which with defaults is -5 to 12.
        int horizontal = Math.min(8, workRadius);
        int lower = Math.max(-6, workMinY - 3);
        int upper = Math.min(12, workMaxY + 3);
        int broken = 0;

        for (int dx = -horizontal; dx <= horizontal; dx++) {
            for (int dz = -horizontal; dz <= horizontal; dz++) {
                for (int dy = lower; dy <= upper; dy++) {
                    mutablePos.set(center.getX() + dx, center.getY() + dy, center.getZ() + dz);
                    if (serverLevel.getBlockState(mutablePos).is(BlockTags.LEAVES)) {
                        serverLevel.destroyBlock(mutablePos, true);
                        broken++;
                        // At most 256 leaf blocks per call.
                        if (broken >= 256) return;
                    }
                }
            }
        }
    }

    private void collectDropsNear(ServerLevel serverLevel, BlockPos pos) {
        // The unit block box grown by 2.5 on each side is a 6 × 6 × 6 cube around the position.
        AABB box = new AABB(pos).inflate(2.5D);
        for (ItemEntity itemEntity : serverLevel.getEntitiesOfClass(ItemEntity.class, box)) {
            ItemStack stack = itemEntity.getItem().copy();
            // The count is taken before offering, since addToFollowerInventory shrinks the copy in
            // place.
            int before = stack.getCount();
            if (addToFollowerInventory(stack)) {
                itemEntity.discard();
            } else if (stack.getCount() < before) {
                itemEntity.getItem().setCount(stack.getCount());
            }
        }
    }

    /**
     * Repairs only items inside the follower's own inventory, one item per cycle; it runs only
     * while posted in the work box.
     */
    private void doBlacksmith(ServerPlayer owner) {
        for (ItemStack stack : inventory) {
            if (!stack.isEmpty() && stack.isDamaged() && stack.isDamageableItem()) {
                // Repair is max(1, level / 2) points of damage, floored at 0, e.g. 1 at level 1
                // and 5 at level 10.
                stack.setDamageValue(Math.max(0, stack.getDamageValue() - Math.max(1, level / 2)));
                gainXp(5);
                return;
            }
        }
    }

    private void doMerchant(ServerLevel serverLevel, ServerPlayer owner) {
        // Searches 12 blocks around the owner, not the follower, and takes items without walking
        // to them.
        var items = serverLevel.getEntitiesOfClass(ItemEntity.class, owner.getBoundingBox().inflate(12.0D));
        if (items.isEmpty()) return;
        // Only the first entity in the returned list is handled per cycle.
        ItemEntity itemEntity = items.get(0);
        ItemStack stack = itemEntity.getItem().copy();
        if (!addToFollowerInventory(stack)) {
            if (stack.getCount() < itemEntity.getItem().getCount()) itemEntity.getItem().setCount(stack.getCount());
            return;
        }
        itemEntity.discard();
        gainXp(4);
    }

    private void doGuard(ServerLevel serverLevel, ServerPlayer owner) {
        BlockPos center = workPos != null ? workPos : owner.blockPosition();
        // The box is a 1-block cube grown by 14, so 29 blocks across, centred on workPos or the
        // owner.
        AABB area = new AABB(center).inflate(14.0D);
        for (Monster mob : serverLevel.getEntitiesOfClass(Monster.class, area)) {
            if (mob.isAlive()) {
                // Only the first living monster is handled per cycle: the guard paths toward it
                // and strikes if already in melee range.
                this.getNavigation().moveTo(mob, 1.1D);
                // The blow lands only once the guard has reached the monster.
                if (this.isWithinMeleeAttackRange(mob)) {
                    this.doHurtTarget(mob);
                    gainXp(3);
                }
                // Returns after the first living monster whether or not a hit landed.
                return;
            }
        }
    }

    private void doMage(ServerLevel serverLevel, ServerPlayer owner) {
        Monster target = null;
        double best = Double.MAX_VALUE;
        // Picks the monster within 18 blocks of the owner that is nearest the follower, with no
        // range check from the follower.
        for (Monster mob : serverLevel.getEntitiesOfClass(Monster.class, owner.getBoundingBox().inflate(18.0D))) {
            double distSq = this.distanceToSqr(mob);
            if (distSq < best) {
                best = distSq;
                target = mob;
            }
        }
        if (target == null) return;
        // Magic damage is 3 + 0.5 × level, e.g. 3.5 at level 1 and 13 at level 20.
        target.hurt(serverLevel.damageSources().magic(), (float) (3.0D + level * 0.5D));
        serverLevel.sendParticles(ParticleTypes.ENCHANT, target.getX(), target.getY() + 1.0D, target.getZ(), 8, 0.3D, 0.4D, 0.3D, 0.02D);
        gainXp(5);
    }

    private void doHealer(ServerLevel serverLevel, ServerPlayer owner) {
        // XP is only gained when the owner is missing health.
        if (owner.getHealth() >= owner.getMaxHealth()) return;
        // Heals 1 + 0.1 × level, e.g. 1.1 at level 1 and 3.0 at level 20.
        owner.heal((float) (1.0D + level * 0.1D));
        // Passing null as the player plays the sound to everyone nearby, including the owner.
        serverLevel.playSound(null, owner.blockPosition(), SoundEvents.EXPERIENCE_ORB_PICKUP, this.getSoundSource(), 0.4F, 1.4F);
        gainXp(4);
    }

    private void doBuilder(ServerLevel serverLevel, ServerPlayer owner) {
        int inventorySlot = -1;
        for (int i = 0; i < inventory.size(); i++) {
            if (inventory.get(i).is(Items.COBBLESTONE)) {
                inventorySlot = i;
                break;
            }
        }

        // With no cobblestone on hand, one block is pulled from the workstation and the inventory
        // is searched again.
        if (inventorySlot < 0) {
            pullOneFromWorkstation(serverLevel, Items.COBBLESTONE);
            for (int i = 0; i < inventory.size(); i++) {
                if (inventory.get(i).is(Items.COBBLESTONE)) {
                    inventorySlot = i;
                    break;
                }
            }
        }

        if (inventorySlot < 0) return;

        // Fills the first air position in a 5 × 5 area two layers high, starting one block above
        // the base; layers fill bottom first.
        BlockPos base = (workPos != null ? workPos : owner.blockPosition()).above();
        for (int y = 0; y < 2; y++) {
            for (int dx = -2; dx <= 2; dx++) {
                for (int dz = -2; dz <= 2; dz++) {
                    BlockPos placePos = base.offset(dx, y, dz);
                    if (serverLevel.getBlockState(placePos).isAir()) {
                        // The stack shrinks only after setBlock succeeds, and at most one block is
                        // placed per cycle.
                        if (serverLevel.setBlock(placePos, Blocks.COBBLESTONE.defaultBlockState(), 3)) {
                            inventory.get(inventorySlot).shrink(1);
                            gainXp(6);
                            return;
                        }
                    }
                }
            }
        }
    }

    private void pullOneFromWorkstation(ServerLevel serverLevel, net.minecraft.world.item.Item item) {
        BlockPos stationPos = findWorkstation(serverLevel);
        if (stationPos == null) return;
        var be = serverLevel.getBlockEntity(stationPos);
        if (!(be instanceof FollowerWorkstationBlockEntity container)) return;
        for (int i = 0; i < container.getContainerSize(); i++) {
            ItemStack stack = container.getItem(i);
            if (stack.is(item)) {
                // split(1) takes one item off the station's stack; if the follower's inventory is
                // full it is put back by growing the same stack.
                ItemStack one = stack.split(1);
                // A full inventory leaves the item in the station.
                if (!addToFollowerInventory(one)) stack.grow(1);
                // The slot is written back through setItem whether or not the item moved.
                container.setItem(i, stack);
                return;
            }
        }
    }

    private void doScout(ServerLevel serverLevel, ServerPlayer owner) {
        BlockPos origin = workPos != null ? workPos : owner.blockPosition();
        // Only when the current path is finished, with a 50% chance per cycle, a new random point
        // is chosen.
        if (this.getNavigation().isDone() && this.getRandom().nextFloat() < 0.5F) {
            // Range is 12 + min(20, 2 × level): 14 at level 1, 32 from level 10; X and Z are drawn
            // uniformly in [-range, range] around the origin, at the origin's Y.
            int range = 12 + Math.min(20, level * 2);
            int x = origin.getX() + this.getRandom().nextInt(range * 2 + 1) - range;
            int z = origin.getZ() + this.getRandom().nextInt(range * 2 + 1) - range;
            this.getNavigation().moveTo(x + 0.5D, origin.getY(), z + 0.5D, 0.9D);
        }
        // A report and XP come only while within 32 blocks of the owner and with no active path,
        // so a freshly started trip waits until it ends.
        if (this.distanceTo(owner) <= 32.0F && this.getNavigation().isDone()) {
            GuildManager.msg(owner, followerName + " reports from the area around X " + this.blockPosition().getX() + ", Z " + this.blockPosition().getZ() + ".", ChatFormatting.AQUA);
            gainXp(3);
        }
    }

    private void gainXp(int amount) {
        // Hardworking adds ceil(15%) of the base amount, e.g. 8 gives a bonus of 2 for 10 total.
        int bonus = "Hardworking".equals(getPersonality()) ? (int) Math.ceil(amount * 0.15D) : 0;
        // Lazy cuts the amount to floor(88%) but at least 1, e.g. 8 becomes 7 and 1 stays 1.
        if ("Lazy".equals(getPersonality())) {
            amount = Math.max(1, (int) Math.floor(amount * 0.88D));
        }
        xp += amount + bonus;
        // The XP needed for the next level is 100 + 75 × (level - 1): 100 at level 1, 175 at level
        // 2.
        int needed = 100 + (level - 1) * 75;
        // A large gain can raise several levels in one call, each carrying the surplus forward; at
        // level 20 XP keeps growing without levelling.
        while (xp >= needed && level < 20) {
            xp -= needed;
            level++;
            loyalty = Math.min(100, loyalty + 2);
            needed = 100 + (level - 1) * 75;
            updateName();
        }
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (ownerUUID != null) tag.putUUID("Owner", ownerUUID);
        tag.putInt("Profession", profession);
        tag.putInt("Personality", personality);
        tag.putInt("Level", level);
        tag.putInt("XP", xp);
        tag.putInt("Loyalty", loyalty);
        tag.putString("Name", followerName);
        tag.putBoolean("FollowOwner", followOwner);
        // The three coordinates are written only when posted; their absence means unposted on
        // load.
        if (workPos != null) {
            tag.putInt("WorkX", workPos.getX());
            tag.putInt("WorkY", workPos.getY());
            tag.putInt("WorkZ", workPos.getZ());
        }
        tag.putInt("WorkRadius", workRadius);
        tag.putInt("WorkMinY", workMinY);
        tag.putInt("WorkMaxY", workMaxY);
        CompoundTag invTag = new CompoundTag();
        // Slots are saved in a nested tag using the level's registry access for item data.
        ContainerHelper.saveAllItems(invTag, inventory, this.level().registryAccess());
        tag.put("FollowerInventory", invTag);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A missing key leaves the follower ownerless, so it stays inert.
        this.ownerUUID = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
        this.profession = tag.getInt("Profession");
        this.personality = tag.getInt("Personality");
        // Missing keys fall back to the field defaults: level 1, loyalty 100, following on.
        this.level = Math.max(1, tag.contains("Level") ? tag.getInt("Level") : 1);
        this.xp = Math.max(0, tag.getInt("XP"));
        this.loyalty = Math.max(0, Math.min(100, tag.contains("Loyalty") ? tag.getInt("Loyalty") : 100));
        this.followerName = tag.getString("Name");
        this.followOwner = !tag.contains("FollowOwner") || tag.getBoolean("FollowOwner");
        this.workPos = tag.contains("WorkX") ? new BlockPos(tag.getInt("WorkX"), tag.getInt("WorkY"), tag.getInt("WorkZ")) : null;
        this.workRadius = Math.max(MIN_WORK_RADIUS, Math.min(MAX_WORK_RADIUS, tag.contains("WorkRadius") ? tag.getInt("WorkRadius") : 8));
        // workMinY is clamped before workMaxY because the maximum depends on it, e.g. a saved min
        // of 30 becomes 23 and a saved max of 5 then becomes 24.
        this.workMinY = Math.max(MIN_WORK_Y, Math.min(MAX_WORK_Y - 1, tag.contains("WorkMinY") ? tag.getInt("WorkMinY") : -2));
        this.workMaxY = Math.max(workMinY + 1, Math.min(MAX_WORK_Y, tag.contains("WorkMaxY") ? tag.getInt("WorkMaxY") : 12));
        if (tag.contains("FollowerInventory")) {
            // Slots are cleared only when the key exists, so older data without it keeps the empty
            // default inventory.
            inventory.clear();
            ContainerHelper.loadAllItems(tag.getCompound("FollowerInventory"), inventory, this.level().registryAccess());
        }
        updateName();
        // Rebuilding the label and held tool from the loaded profession, since neither the name
        // component nor the equipped tool is derived from these fields otherwise.
        equipProfession();
    }
}
