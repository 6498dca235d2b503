/*
 * Tracks one blueprint placed at an origin and measures progress by comparing the live world with
 * the blueprint on every query. blueprint() resolves the schematic lazily and caches it. nextTask,
 * isComplete and remaining scan the non-null cells against the level's block states, while total
 * counts those cells without touching the world. save and load round-trip only the four
 * identifying fields through NBT, so after loading, the schematic is resolved again on first use.
 */
package net.zenvoza.brokentrees.colony.build;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.zenvoza.brokentrees.kingdom.schematic.KingdomSchematic;

/**
 * A blueprint being built at an origin. Progress is recomputed from the
 * world itself: a task is a blueprint cell whose block doesn't match
 * the blueprint yet. Nothing is counted that can drift out of sync -
 * the world IS the progress.
 */
public class ConstructionSite {

    public final UUID id;
    public final UUID colonyId;
    public final String blueprintId;
    /**
     * A packed block position, decoded with BlockPos.of.
     */
    public final long origin;
    /**
     * Filled on the first blueprint() call and never written by save.
     */
    private transient KingdomSchematic cached;

    public ConstructionSite(UUID id, UUID colonyId, String blueprintId, long origin) {
        this.id = id;
        this.colonyId = colonyId;
        this.blueprintId = blueprintId;
        this.origin = origin;
    }

    public KingdomSchematic blueprint() {
        if (cached == null) {
            cached = Blueprints.get(blueprintId);
        }
        return cached;
    }
    public BlockPos originPos() { return BlockPos.of(origin); }

    /** roughly the middle of the site */
    public BlockPos centerPos() {
        KingdomSchematic b = blueprint();
        BlockPos o = originPos();
        // The offsets use integer division; for the 7×5×7 house they are 3, 2 and 3.
        return new BlockPos(o.getX() + b.sx / 2, o.getY() + b.sy / 2, o.getZ() + b.sz / 2);
    }

    /** next wrong/missing block, bottom-up so walls rise course by course */
    public Task nextTask(ServerLevel level) {
        KingdomSchematic b = blueprint();
        BlockPos o = originPos();
        // The loop runs over y outermost, then z, then x. The first mismatch is therefore in the
        // lowest unfinished layer, and within that layer in the lowest z row.
        for (int y = 0; y < b.sy; y++)
            for (int z = 0; z < b.sz; z++)
                for (int x = 0; x < b.sx; x++) {
                    BlockState want = b.get(x, y, z);
                    // A null cell means the blueprint doesn't care about that position, so it is
                    // never a task.
                    if (want == null) continue;
                    BlockPos at = new BlockPos(o.getX() + x, o.getY() + y, o.getZ() + z);
                    // The comparison is on the full BlockState, so a block of the right type with
                    // different properties still counts as wrong.
                    if (!level.getBlockState(at).equals(want)) return new Task(at, want);
                }
        return null;
    }

    public boolean isComplete(ServerLevel level) {
        // Each call rescans the blueprint until it finds a mismatch, so a finished site costs a
        // full scan.
        return nextTask(level) == null;
    }

    /**
     * For the house every cell is set, so the count is 7 × 5 × 7 = 245.
     */
    public int total() {
        KingdomSchematic b = blueprint();
        int n = 0;
        for (int y = 0; y < b.sy; y++)
            for (int z = 0; z < b.sz; z++)
                for (int x = 0; x < b.sx; x++)
                    if (b.get(x, y, z) != null) n++;
        return n;
    }

    /**
     * Uses the same test as nextTask but counts every mismatch instead of stopping at the first;
     * total() minus this gives the number of cells already correct.
     */
    public int remaining(ServerLevel level) {
        KingdomSchematic b = blueprint();
        BlockPos o = originPos();
        int n = 0;
        for (int y = 0; y < b.sy; y++)
            for (int z = 0; z < b.sz; z++)
                for (int x = 0; x < b.sx; x++) {
                    BlockState want = b.get(x, y, z);
                    if (want == null) continue;
                    BlockPos at = new BlockPos(o.getX() + x, o.getY() + y, o.getZ() + z);
                    if (!level.getBlockState(at).equals(want)) n++;
                }
        return n;
    }

    public CompoundTag save() {
        CompoundTag t = new CompoundTag();
        t.putUUID("id", id);
        t.putUUID("colony", colonyId);
        t.putString("blueprint", blueprintId);
        t.putLong("origin", origin);
        return t;
    }

    public static ConstructionSite load(CompoundTag t) {
        // The keys must match the ones written by save.
        return new ConstructionSite(t.getUUID("id"), t.getUUID("colony"),
                t.getString("blueprint"), t.getLong("origin"));
    }

    /**
     * A world position paired with the block state the blueprint wants there.
     */
    public record Task(BlockPos pos, BlockState state) {}
}
