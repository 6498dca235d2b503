/*
 * Builds the block schematics that colony construction sites follow. get maps a blueprint id to a
 * newly built schematic, but its switch has only a default arm, so every id, HOUSE included, gives
 * the same house. house fills a 7×7×5 grid in passes: floor and roof layers, then the middle
 * layers as walls or air, then windows, door and torch. The later set calls overwrite cells
 * written by the earlier passes.
 */
package net.zenvoza.brokentrees.colony.build;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.zenvoza.brokentrees.kingdom.schematic.KingdomSchematic;

/** Blueprint registry by id; every id currently resolves to the house. */
public final class Blueprints {

    public static final String HOUSE = "house";

    private Blueprints() {}

    /**
     * Each call builds a new schematic; ConstructionSite keeps its own cached copy.
     */
    public static KingdomSchematic get(String id) {
        return switch (id) {
            default -> house();
        };
    }

    /** 7x7 x 5 high: cobblestone floor, plank walls and roof, three
     * windows, a door gap and a torch inside. */
    public static KingdomSchematic house() {
        int sx = 7, sy = 5, sz = 7;
        KingdomSchematic s = new KingdomSchematic(sx, sy, sz);
        BlockState floor = Blocks.COBBLESTONE.defaultBlockState();
        BlockState wall = Blocks.OAK_PLANKS.defaultBlockState();
        BlockState glass = Blocks.GLASS.defaultBlockState();
        BlockState air = Blocks.AIR.defaultBlockState();

        for (int x = 0; x < sx; x++)
            for (int z = 0; z < sz; z++) {
                s.set(x, 0, z, floor);
                s.set(x, sy - 1, z, wall); // roof
            }
        // y runs from 1 to sy - 2 = 3, giving three wall layers. Every cell is set, including the
        // interior as explicit air, so a site also counts leftover blocks inside the house as
        // unfinished.
        for (int y = 1; y <= sy - 2; y++)
            for (int x = 0; x < sx; x++)
                for (int z = 0; z < sz; z++) {
                    boolean edge = x == 0 || x == sx - 1 || z == 0 || z == sz - 1;
                    s.set(x, y, z, edge ? wall : air);
                }
        // windows
        s.set(0, 2, sz / 2, glass);
        // sz / 2 = 3 with integer division, the middle cell of a 7-wide side.
        s.set(sx - 1, 2, sz / 2, glass);
        s.set(sx / 2, 2, sz - 1, glass);
        // door
        s.set(sx / 2, 1, 0, air);
        // Clearing y = 1 and y = 2 at x = 3 on the z = 0 wall leaves a two-high opening.
        s.set(sx / 2, 2, 0, air);
        // torch
        s.set(sx / 2, 1, sz / 2, Blocks.TORCH.defaultBlockState());
        return s;
    }
}
