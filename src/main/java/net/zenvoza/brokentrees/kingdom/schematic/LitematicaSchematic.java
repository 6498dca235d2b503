/*
 * Converts a Litematica NBT compound into one KingdomSchematic by making two passes over the same
 * region names. The first pass shifts each region's Position to its minimum corner with
 * toMinCorner and grows a global bounding box, which sets the output size. The second pass decodes
 * each region's palette and bit-packed BlockStates through bitAt, and writes each block shifted by
 * that region's offset from the global minimum. Null means there was no Regions compound, it was
 * empty, or the box came out with no width.
 */
package net.zenvoza.brokentrees.kingdom.schematic;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.HolderGetter;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Parser for the McLitematic format (.litematic) — Litematica's region-based NBT schematic
 * layout. Multiple regions are merged into one {@link KingdomSchematic}, each block placed at
 * its offset from the global minimum corner.
 */
public final class LitematicaSchematic {

    /**
     * Holds only static helpers, so no instances are made.
     */
    private LitematicaSchematic() {
    }

    public static KingdomSchematic read(CompoundTag root, HolderGetter<Block> blocks) {
        if (!root.contains("Regions")) {
            return null;
        }
        CompoundTag regions = root.getCompound("Regions");
        if (regions.isEmpty()) {
            return null;
        }
        // Bounding box across all regions, in global coordinates.
        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        int minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int maxY = Integer.MIN_VALUE;
        int maxZ = Integer.MIN_VALUE;
        // Both passes walk this one list, so each region is measured and then placed in the same
        // order.
        List<String> names = new ArrayList<>(regions.getAllKeys());
        for (String name : names) {
            CompoundTag region = regions.getCompound(name);
            int[] pos = xyz(region.getCompound("Position"));
            int[] size = xyz(region.getCompound("Size"));
            // Size components may be negative, meaning the region extends from Position toward
            // smaller coordinates; Position is moved to the region's minimum corner.
            toMinCorner(pos, size);
            int sx = Math.abs(size[0]);
            int sy = Math.abs(size[1]);
            int sz = Math.abs(size[2]);
            minX = Math.min(minX, pos[0]);
            minY = Math.min(minY, pos[1]);
            minZ = Math.min(minZ, pos[2]);
            // The maximum is inclusive: a region at x 3 with size 4 covers 3 to 6, so maxX becomes
            // at least 6.
            maxX = Math.max(maxX, pos[0] + sx - 1);
            maxY = Math.max(maxY, pos[1] + sy - 1);
            maxZ = Math.max(maxZ, pos[2] + sz - 1);
        }
        // A max below the min can come only from zero-width regions; for example, position 5 with
        // size 0 gives min 5 and max 4, and the width maxX - minX + 1 would then be zero.
        if (minX > maxX) {
            return null;
        }
        // Sizes are inclusive spans; for example, minX 2 and maxX 6 give width 5.
        KingdomSchematic out = new KingdomSchematic(maxX - minX + 1, maxY - minY + 1, maxZ - minZ + 1);
        for (String name : names) {
            CompoundTag region = regions.getCompound(name);
            int[] pos = xyz(region.getCompound("Position"));
            int[] size = xyz(region.getCompound("Size"));
            // The same normalisation as in the first pass keeps these offsets consistent with the
            // bounding box.
            toMinCorner(pos, size);
            int sx = Math.abs(size[0]);
            int sy = Math.abs(size[1]);
            int sz = Math.abs(size[2]);
            // Zero-sized regions carry no blocks and are skipped before their palette is read.
            if (sx == 0 || sy == 0 || sz == 0) {
                continue;
            }
            ListTag palTag = region.getList("BlockStatePalette", Tag.TAG_COMPOUND);
            BlockState[] palette = new BlockState[palTag.size()];
            for (int i = 0; i < palTag.size(); i++) {
                palette[i] = NbtUtils.readBlockState(blocks, palTag.getCompound(i));
            }
            // An empty palette leaves nothing to map packed indices to.
            if (palette.length == 0) {
                continue;
            }
            long[] states = region.getLongArray("BlockStates");
            // Entry width is the number of bits needed for the highest palette index, and never
            // less than 2. A 5-entry palette has max index 4, so 32 - 29 = 3 bits, while 1 or 2
            // entries still use 2 bits.
            int bits = Math.max(2, 32 - Integer.numberOfLeadingZeros(palette.length - 1));
            long mask = (1L << bits) - 1L;
            // These offsets move this region's local cells into the merged box's coordinates.
            int ox = pos[0] - minX;
            int oy = pos[1] - minY;
            int oz = pos[2] - minZ;
            // McLitematic packed indexing: x + y * sizeX * sizeZ + z * sizeX.
            for (int y = 0; y < sy; y++) {
                for (int z = 0; z < sz; z++) {
                    for (int x = 0; x < sx; x++) {
                        int index = (y * sz + z) * sx + x;
                        int pid = bitAt(states, index, bits, mask);
                        // Indices beyond the palette, and the -1 that bitAt returns when the array
                        // runs short, leave the cell unset.
                        if (pid >= 0 && pid < palette.length) {
                            out.set(ox + x, oy + y, oz + z, palette[pid]);
                        }
                    }
                }
            }
        }
        return out;
    }

    /**
     * Reads entry number index, bits wide, from entries packed from the low bit upward, where an
     * entry may span two longs. For bits 5 and index 12, the start bit is 60 and endWord is (65 -
     * 1) >> 6 = 1, so the low 4 bits come from states[0] >>> 60 and the fifth comes from states[1]
     * << 4.
     */
    private static int bitAt(long[] states, int index, int bits, long mask) {
        long start = (long) index * bits;
        int startWord = (int) (start >> 6);
        int endWord = (int) (((long) (index + 1) * bits - 1L) >> 6);
        int offset = (int) (start & 63L);
        if (startWord >= states.length) {
            return -1;
        }
        if (startWord == endWord) {
            return (int) ((states[startWord] >>> offset) & mask);
        }
        if (endWord >= states.length) {
            return -1;
        }
        // The value straddles two longs.
        int inverseShift = 64 - offset;
        return (int) (((states[startWord] >>> offset) | (states[endWord] << inverseShift)) & mask);
    }

    /**
     * Missing keys read as 0 through getInt.
     */
    private static int[] xyz(CompoundTag tag) {
        return new int[]{tag.getInt("x"), tag.getInt("y"), tag.getInt("z")};
    }

    /**
     * Moves pos to the lowest coordinate on each axis with a negative size: pos 10 with size -3
     * covers 10, 9 and 8, so pos becomes 10 - 3 + 1 = 8. Size stays negative, so callers take its
     * absolute value.
     */
    private static void toMinCorner(int[] pos, int[] size) {
        for (int i = 0; i < 3; i++) {
            if (size[i] < 0) {
                pos[i] += size[i] + 1;
            }
        }
    }
}
