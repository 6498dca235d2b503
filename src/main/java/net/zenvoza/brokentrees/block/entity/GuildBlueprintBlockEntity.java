/*
 * Holds one build commission: the chosen plan, an offset and rotation, its owner and guild, and
 * how far the build has got. Every configuration change goes through sync, which marks the block
 * for saving and sends a block update that carries the full saved state. startBuild charges tokens
 * and sets active. After that, each call to tickBuild places up to two plan steps every fifth game
 * tick while a living worker of the owner is within range, and finish ends the job. Active
 * commissions are also kept in a static map shared by all instances, so nearestActiveJob can point
 * workers to their jobs.
 */
package net.zenvoza.brokentrees.block.entity;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.zenvoza.brokentrees.entity.custom.GuildWorkerEntity;
import net.zenvoza.brokentrees.guild.GuildBlueprints;
import net.zenvoza.brokentrees.guild.GuildManager;

/**
 * A player-configured build commission. The player pays the plan's token cost
 * to start it; construction then proceeds only while a worker owned by the
 * blueprint's owner is nearby. Plan, offset and rotation can only be changed
 * before construction starts.
 */
public class GuildBlueprintBlockEntity extends BlockEntity {

    /**
     * With 2 steps every 5 ticks, a 100-step plan needs 50 build ticks, which is 250 game ticks
     * with a worker present the whole time.
     */
    private static final int BUILD_INTERVAL = 5;   // ticks between placement steps
    private static final int BUILD_PER_STEP = 2;
    /**
     * The block's box is grown by this amount on every side, giving a search cube about 25 blocks
     * wide.
     */
    private static final double WORKER_RADIUS = 12.0;

    /** Active commissions by dimension and position, and their owners, so workers find their jobs. */
    private static final Map<GlobalPos, UUID> ACTIVE = new ConcurrentHashMap<>();

    private String guild = "none";
    /**
     * While the owner is null, workerPresent is false, so an active commission never advances.
     */
    private UUID owner = null;
    private int planIndex = 0;
    /**
     * Works as an index into the current plan's step list, from 0 up to its size.
     */
    private int progress = 0;        // steps placed so far
    private boolean active = false;
    private Direction facing = Direction.NORTH;
    private int offX = 0, offY = 0, offZ = 0;

    public GuildBlueprintBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.GUILD_BLUEPRINT.get(), pos, state);
    }

    /**
     * A null guild is read back as "none", so saving and messages always get a name. The setters
     * below are not locked while a build is active.
     */
    public String getGuild() { return guild == null ? "none" : guild; }
    public void setGuild(String g) { this.guild = g; sync(); }
    public UUID getOwner() { return owner; }
    public void setOwner(UUID o) { this.owner = o; sync(); }
    public int getPlanIndex() { return planIndex; }
    public boolean isActive() { return active; }
    public int getProgress() { return progress; }

    // ── Configuration (disabled while underway) ──────────────────────────
    public void cyclePlan() {
        if (active) return;
        // Wraps to 0 after the last plan.
        planIndex = (planIndex + 1) % GuildBlueprints.count();
        sync();
    }

    public void setPlanIndex(int i) {
        if (active) return;
        // floorMod keeps the index in range even for negative input. With 5 plans, -1 becomes 4.
        planIndex = Math.floorMod(i, GuildBlueprints.count());
        sync();
    }

    public void setFacing(Direction d) {
        // Only horizontal facings are accepted, because rotation turns the plan's x and z only.
        if (active || d == null || d.getAxis().isVertical()) return;
        facing = d;
        sync();
    }

    public Direction facing() { return facing; }
    public int facingIdx() { return facing.get2DDataValue(); }   // S0 W1 N2 E3
    public int offX() { return offX; }
    public int offY() { return offY; }
    public int offZ() { return offZ; }

    /**
     * Counts steps in the currently selected plan.
     */
    public int totalSteps() { return GuildBlueprints.plan(planIndex).steps().size(); }

    public void adjust(int dx, int dy, int dz) {
        if (active) return;
        // Offsets are clamped to -48..48 on x and z and -32..48 on y. For example, offX 47 plus dx
        // 5 stays at 48.
        offX = Math.max(-48, Math.min(48, offX + dx));
        offY = Math.max(-32, Math.min(48, offY + dy));
        offZ = Math.max(-48, Math.min(48, offZ + dz));
        sync();
    }

    public void rotateOnce() {
        if (active) return;
        facing = facing.getClockWise();
        sync();
    }

    public void resetOffset() {
        if (active) return;
        offX = offY = offZ = 0;
        sync();
    }

    /** World position that the plan's local coordinates are relative to. */
    private BlockPos anchor() { return worldPosition.offset(offX, offY, offZ); }

    private void sync() {
        // setChanged marks the entity for saving. On the server, sendBlockUpdated with flag 3
        // makes clients request getUpdatePacket and receive the new state.
        setChanged();
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    // ── Lifecycle ────────────────────────────────────────────────────────
    /** Pays the plan's token cost and starts construction. */
    public boolean startBuild(ServerPlayer player) {
        if (active) {
            GuildManager.msg(player, "This blueprint is already being built.", ChatFormatting.GRAY);
            return false;
        }
        // Tokens are checked before anything is spent, so a failed start changes nothing.
        int cost = GuildBlueprints.cost(planIndex);
        if (GuildManager.tokens(player) < cost) {
            GuildManager.msg(player, "Need " + cost + " tokens to commission the "
                    + GuildBlueprints.name(planIndex) + ".", ChatFormatting.RED);
            return false;
        }
        GuildManager.spendTokens(player, cost);
        active = true;
        progress = 0;
        // The position is made immutable so the map key cannot change later.
        ACTIVE.put(GlobalPos.of(level.dimension(), worldPosition.immutable()), owner);
        sync();
        GuildManager.msg(player, "Commissioned the " + GuildBlueprints.name(planIndex)
                + " — keep a worker nearby to build it.", ChatFormatting.GREEN);
        return true;
    }

    public void tickBuild(Level level) {
        if (level.isClientSide || !active) return;
        // This runs before the interval check, so a commission loaded without a level registers
        // itself on its first active tick, not on the first fifth tick.
        ACTIVE.putIfAbsent(GlobalPos.of(level.dimension(), worldPosition.immutable()), owner);
        if (level.getGameTime() % BUILD_INTERVAL != 0) return;
        if (!workerPresent(level)) return; // build only proceeds while your worker is nearby

        GuildBlueprints.Plan plan = GuildBlueprints.plan(planIndex);
        BlockPos anchor = anchor();
        for (int n = 0; n < BUILD_PER_STEP && progress < plan.steps().size(); n++) {
            GuildBlueprints.Step s = plan.steps().get(progress);
            // rotate gives the plan's local x and z turned to the facing, as an {x, z} pair. The
            // step's dy is used unchanged.
            int[] r = GuildBlueprints.rotate(s.dx(), s.dz(), facing);
            BlockPos target = anchor.offset(r[0], s.dy(), r[1]);
            // The blueprint's own block is never overwritten, and a target that already has the
            // step's block is left alone. Only the block type is compared, not the full state.
            if (!target.equals(worldPosition) && !level.getBlockState(target).is(s.block().getBlock())) {
                level.setBlock(target, s.block(), 3);
                level.playSound(null, target, SoundEvents.STONE_PLACE, SoundSource.BLOCKS, 0.5f, 1.0f);
            }
            // Progress advances even when a step was skipped, so skipped steps still use up build
            // time.
            progress++;
        }
        // This saves progress but sends no block update, so clients keep the progress from the
        // last sync.
        setChanged();

        if (progress >= plan.steps().size()) finish(level);
    }

    private boolean workerPresent(Level level) {
        if (owner == null) return false;
        AABB box = new AABB(worldPosition).inflate(WORKER_RADIUS);
        // Only living workers whose owner matches this blueprint's owner count.
        return !level.getEntitiesOfClass(GuildWorkerEntity.class, box,
                w -> w.isAlive() && owner.equals(w.getOwner())).isEmpty();
    }

    private void finish(Level level) {
        active = false;
        ACTIVE.remove(GlobalPos.of(level.dimension(), worldPosition));
        if (owner != null && level.getServer() != null) {
            ServerPlayer p = level.getServer().getPlayerList().getPlayer(owner);
            if (p != null) GuildManager.msg(p, GuildBlueprints.name(planIndex) + " complete!", ChatFormatting.GOLD);
        }
        BlockPos anchor = anchor();
        // Cobblestone is placed at the anchor. When the anchor is the blueprint's own position, it
        // replaces the blueprint block.
        level.setBlock(anchor, Blocks.COBBLESTONE.defaultBlockState(), 3);
        if (!anchor.equals(worldPosition)) {
            level.setBlock(worldPosition, Blocks.AIR.defaultBlockState(), 3);
        }
    }

    /** Nearest in-progress commission owned by {@code owner} in {@code from}'s level, for worker AI. */
    public static BlockPos nearestActiveJob(UUID owner, GlobalPos from, double maxDist) {
        BlockPos best = null;
        // Squared distances avoid square roots. Starting at maxDist squared, for example 32 giving
        // 1024, limits results to that range. The result is null if nothing qualifies.
        double bestSq = maxDist * maxDist;
        for (Map.Entry<GlobalPos, UUID> e : ACTIVE.entrySet()) {
            // Only commissions with the same owner and in the same dimension as the caller are
            // considered.
            if (!owner.equals(e.getValue()) || !e.getKey().dimension().equals(from.dimension())) continue;
            double d = e.getKey().pos().distSqr(from.pos());
            // With <=, a job at equal distance that comes later in iteration replaces the earlier
            // one.
            if (d <= bestSq) { bestSq = d; best = e.getKey().pos(); }
        }
        return best;
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        // Removes this commission from the shared map, so workers stop being sent to it.
        ACTIVE.remove(GlobalPos.of(level.dimension(), worldPosition));
    }

    // ── Persistence ──────────────────────────────────────────────────────
    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putString("Guild", getGuild());
        if (owner != null) tag.putUUID("Owner", owner);
        tag.putInt("Plan", planIndex);
        tag.putInt("Progress", progress);
        tag.putBoolean("Active", active);
        // The facing is saved as its 2D index, matching the read in loadAdditional.
        tag.putInt("Facing", facing.get2DDataValue());
        tag.putInt("OffX", offX);
        tag.putInt("OffY", offY);
        tag.putInt("OffZ", offZ);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        guild = tag.contains("Guild") ? tag.getString("Guild") : "none";
        owner = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
        // Missing keys read as 0 or false, so an empty tag gives plan 0, inactive and offset zero,
        // and a facing index of 0 gives SOUTH.
        planIndex = tag.getInt("Plan");
        progress = tag.getInt("Progress");
        active = tag.getBoolean("Active");
        facing = Direction.from2DDataValue(tag.getInt("Facing"));
        offX = tag.getInt("OffX");
        offY = tag.getInt("OffY");
        offZ = tag.getInt("OffZ");
        // Restores the static registry, which is not saved anywhere else. A block entity loaded
        // with its chunk has no level yet; its first active tick registers it.
        if (active && owner != null && level != null) ACTIVE.put(GlobalPos.of(level.dimension(), worldPosition.immutable()), owner);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Uses the full saved state, including owner and progress, as the data sent to clients.
        CompoundTag tag = new CompoundTag();
        this.saveAdditional(tag, registries);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet is built from getUpdateTag, so clients receive the same fields that are
        // saved.
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
