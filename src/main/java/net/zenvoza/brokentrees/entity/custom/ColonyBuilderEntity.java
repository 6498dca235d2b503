/*
 * Drives a colony worker that, on the server and once every 8 game ticks, looks up its colony
 * through ColonyManager, picks a ConstructionSite, asks it for its next task, and either walks
 * toward the task's block or places it. Placing goes through lay. lay draws one matching item from
 * the closest container that findSupply finds around the hut; if there is none, it messages the
 * colony owner on a countdown. A site with no next task is closed by finish, and a builder with no
 * site walks back to its hut. Only the colony id and hut position are saved, and a builder without
 * a colony id only ever reaches the despawn path in aiStep.
 */
package net.zenvoza.brokentrees.entity.custom;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.zenvoza.brokentrees.colony.Colony;
import net.zenvoza.brokentrees.colony.ColonyManager;
import net.zenvoza.brokentrees.colony.build.ConstructionSite;

/**
 * Builder's Hut worker. Every few ticks it finds the nearest unfinished {@link ConstructionSite} of
 * its colony, takes the needed block from a container near its hut, and places it into the world.
 * Walks back to its hut if it has nothing to do. Takes no fall or in-wall damage. Persistent.
 */
public class ColonyBuilderEntity extends PathfinderMob {

    /**
     * Key into ColonyManager; null is handled like a deleted colony, so aiStep may discard the
     * builder.
     */
    private UUID colonyId = null;
    /**
     * Stored immutable. It is the centre of the container search and the spot goToHut returns to;
     * when null, the search centres on the builder itself and goToHut does nothing.
     */
    private BlockPos hutPos = null;
    /**
     * Counts failed placements between shortage messages; because it starts at 0, the first
     * shortage is reported at once.
     */
    private int idleNagTimer = 0;

    public ColonyBuilderEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        this.setPersistenceRequired();
        this.setCanPickUpLoot(false);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 20.0)
                .add(Attributes.MOVEMENT_SPEED, 0.32);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(1, new FloatGoal(this));
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.5));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
    }

    /**
     * Binds the builder to a colony and hut after spawning. The pickaxe gets drop chance 0 so it
     * is not dropped, and health is reset to the maximum.
     */
    public void setup(UUID colonyId, BlockPos hutPos) {
        this.colonyId = colonyId;
        this.hutPos = hutPos == null ? null : hutPos.immutable();
        this.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_PICKAXE));
        this.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
        this.setHealth(this.getMaxHealth());
        this.setCustomName(Component.literal("Builder").withStyle(ChatFormatting.GOLD));
        this.setCustomNameVisible(true);
    }

    public UUID getColonyId() {
        return this.colonyId;
    }

    public void setHut(BlockPos pos) {
        this.hutPos = pos == null ? null : pos.immutable();
    }

    @Override
    public boolean causeFallDamage(float distance, float mult, DamageSource source) {
        return false;
    }

    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        // Damage from standing inside a block is ignored, on top of whatever the parent already
        // rejects.
        return source.is(DamageTypes.IN_WALL) || super.isInvulnerableTo(source);
    }

    @Override
    protected SoundEvent getAmbientSound() {
        // Returning null gives the builder no idle sounds; only hurt and death use villager
        // sounds.
        return null;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.VILLAGER_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.VILLAGER_DEATH;
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // All work logic below runs only on the server-side level.
        if (this.level().isClientSide) return;
        if (!(this.level() instanceof ServerLevel sl)) return;
        long t = sl.getGameTime();
        // Limits the work loop to one pass every 8 game ticks; 200 is a multiple of 8, so the t %
        // 200 check below is still reached.
        if (t % 8 != 0) return;
        MinecraftServer server = sl.getServer();
        if (server == null) return;

        Colony colony = colonyId == null ? null : ColonyManager.get(server).get(colonyId);
        if (colony == null) {
            // With no live colony, a check runs every 200 ticks with a 25% despawn chance, so the
            // builder lingers about 4 checks, or 800 ticks, on average.
            if (t % 200 == 0 && this.getRandom().nextFloat() < 0.25f) this.discard();
            return;
        }

        ConstructionSite site = nearestSite(sl, colony);
        if (site == null) {
            goToHut();
            return;
        }

        ConstructionSite.Task task = site.nextTask(sl);
        // A null task means the site has nothing left to place, so the site is closed out instead
        // of worked.
        if (task == null) {
            finish(server, colony, site);
            return;
        }
        BlockPos wp = task.pos();
        // Squared distance 25 is 5 blocks; e.g. a task 6 blocks away gives 36 > 25, so the builder
        // only paths toward the block centre at speed 0.9 and tries again next pass.
        if (this.blockPosition().distSqr(wp) > 25.0) {
            this.getNavigation().moveTo(wp.getX() + 0.5, wp.getY(), wp.getZ() + 0.5, 0.9);
            this.getLookControl().setLookAt(wp.getX() + 0.5, wp.getY() + 0.5, wp.getZ() + 0.5);
            return;
        }
        this.getLookControl().setLookAt(wp.getX() + 0.5, wp.getY() + 0.5, wp.getZ() + 0.5);
        // In reach, at most one block is placed per 8-tick pass, since lay places a single block.
        lay(sl, server, colony, wp, task.state());
    }

    /** Place one block of the task, taking it from a stocked container (or materials-free if AIR). */
    private void lay(ServerLevel sl, MinecraftServer server, Colony colony, BlockPos wp, BlockState target) {
        Item need = target.getBlock().asItem();
        // Air targets, which clear a block, and blocks with no item form are placed without
        // consuming any materials.
        if (target.isAir() || need == Items.AIR) {
            // Flag 2 sends the change to clients.
            sl.setBlock(wp, target, 2);
            this.swing(InteractionHand.MAIN_HAND);
            return;
        }
        Container supply = findSupply(sl, colony);
        // The block is placed only after takeOne has actually removed an item, and takeOne runs
        // only when a container was found.
        if (supply != null && takeOne(supply, need)) {
            sl.setBlock(wp, target, 2);
            this.swing(InteractionHand.MAIN_HAND);
            sl.playSound(null, wp, target.getSoundType().getPlaceSound(), this.getSoundSource(), 0.7f, 1.0f);
        } else if (idleNagTimer-- <= 0) {
            idleNagTimer = 25;
            notifyOwner(server, colony, Component.literal("Your Builder needs ")
                    .append(need.getDescription()).append(Component.literal(". Stock a chest next to the Builder's Hut.")).withStyle(ChatFormatting.YELLOW));
        }
    }

    private void finish(MinecraftServer server, Colony colony, ConstructionSite site) {
        // Removing the site changes colony.sites, so the manager is marked dirty right after.
        colony.sites.remove(site);
        ColonyManager.get(server).setDirty();
        notifyOwner(server, colony, Component.literal("Your Builder finished a building in " + colony.name + "!").withStyle(ChatFormatting.GREEN));
    }

    /**
     * Returns null only when colony.sites is empty. Otherwise it returns the site nearest to the
     * builder's block by squared distance to each centre, and on ties the earlier site in list
     * order is kept.
     */
    private ConstructionSite nearestSite(ServerLevel sl, Colony colony) {
        ConstructionSite best = null;
        double bestD = Double.MAX_VALUE;
        for (ConstructionSite s : colony.sites) {
            // A complete site is returned at once so that finish removes it from the list.
            if (s.isComplete(sl)) return s;
            double d = this.blockPosition().distSqr(s.centerPos());
            if (d < bestD) {
                bestD = d;
                best = s;
            }
        }
        return best;
    }

    private void goToHut() {
        // Within 3 blocks (squared 9) no move is issued; farther away, the builder paths home at
        // the slow speed 0.5.
        if (this.hutPos != null && this.blockPosition().distSqr(this.hutPos) > 9.0) {
            this.getNavigation().moveTo(this.hutPos.getX() + 0.5, this.hutPos.getY(), this.hutPos.getZ() + 0.5, 0.5);
        }
    }

    private Container findSupply(ServerLevel sl, Colony colony) {
        // Scans a 13 × 7 × 13 box (1,183 positions), radius 6 sideways and 3 up and down, and
        // keeps the container block entity closest to the centre. The strict < keeps the first one
        // found on ties.
        BlockPos around = this.hutPos != null ? this.hutPos : this.blockPosition();
        int r = 6;
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        Container best = null;
        double bestD = Double.MAX_VALUE;
        for (int dx = -r; dx <= r; dx++)
            for (int dy = -3; dy <= 3; dy++)
                for (int dz = -r; dz <= r; dz++) {
                    m.set(around.getX() + dx, around.getY() + dy, around.getZ() + dz);
                    BlockEntity be = sl.getBlockEntity(m);
                    if (be instanceof Container c) {
                        double d = m.distSqr(around);
                        if (d < bestD) {
                            bestD = d;
                            best = c;
                        }
                    }
                }
        return best;
    }

    /**
     * Removes one unit from the first non-empty slot holding the item and marks the container
     * changed; returns false when no slot matches.
     */
    private static boolean takeOne(Container c, Item item) {
        for (int i = 0; i < c.getContainerSize(); i++) {
            ItemStack s = c.getItem(i);
            if (!s.isEmpty() && s.is(item)) {
                s.shrink(1);
                c.setChanged();
                return true;
            }
        }
        return false;
    }

    private static void notifyOwner(MinecraftServer server, Colony colony, Component msg) {
        // Only an online owner receives the message; for an offline owner, nothing is sent or
        // queued.
        ServerPlayer owner = server.getPlayerList().getPlayer(colony.owner);
        if (owner != null) owner.sendSystemMessage(msg);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // The hut is written as three ints and read back only when HutX exists, so a builder saved
        // without a hut loads with a null hut.
        if (this.colonyId != null) tag.putUUID("ColonyId", this.colonyId);
        if (this.hutPos != null) {
            tag.putInt("HutX", this.hutPos.getX());
            tag.putInt("HutY", this.hutPos.getY());
            tag.putInt("HutZ", this.hutPos.getZ());
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.colonyId = tag.hasUUID("ColonyId") ? tag.getUUID("ColonyId") : null;
        this.hutPos = tag.contains("HutX")
                ? new BlockPos(tag.getInt("HutX"), tag.getInt("HutY"), tag.getInt("HutZ")) : null;
        // Reapplied on load so that a loaded builder shows the same gold label that setup gives.
        this.setCustomName(Component.literal("Builder").withStyle(ChatFormatting.GOLD));
        this.setCustomNameVisible(true);
    }
}
