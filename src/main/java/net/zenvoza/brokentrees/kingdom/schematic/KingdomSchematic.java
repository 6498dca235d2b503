package net.zenvoza.brokentrees.kingdom.schematic;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A block grid read from a schematic file (Sponge or Litematica) or built in code. Cells never set stay null and are
 * left alone when the grid is placed; air that was set explicitly is placed as air.
 */
public final class KingdomSchematic {

    public final int sx;
    public final int sy;
    public final int sz;
    private final BlockState[] blocks;

    public KingdomSchematic(int sx, int sy, int sz) {
        this.sx = sx;
        this.sy = sy;
        this.sz = sz;
        this.blocks = new BlockState[sx * sy * sz];
    }

    private int index(int x, int y, int z) {
        return (y * sz + z) * sx + x;
    }

    public void set(int x, int y, int z, BlockState state) {
        blocks[index(x, y, z)] = state;
    }

    /** The state at the cell, or null if the schematic never set it. */
    public BlockState get(int x, int y, int z) {
        return blocks[index(x, y, z)];
    }

    /** Places every set cell with its minimum corner at the given position, like the template path (flag 2). */
    public void place(ServerLevel level, BlockPos corner) {
        for (int y = 0; y < sy; y++) {
            for (int z = 0; z < sz; z++) {
                for (int x = 0; x < sx; x++) {
                    BlockState state = get(x, y, z);
                    if (state != null) level.setBlock(corner.offset(x, y, z), state, 2);
                }
            }
        }
    }
}
