// Stand-in for Minecraft's Heightmap: which blocks count when asking for the top of a column.
package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockState;

public class Heightmap {
    public enum Types {
        WORLD_SURFACE(s -> !s.isAir()),
        MOTION_BLOCKING_NO_LEAVES(s -> (s.isSolid() || !s.getFluidState().isEmpty()) && !s.is(BlockTags.LEAVES));

        private final Predicate<BlockState> isOpaque;

        Types(Predicate<BlockState> isOpaque) {
            this.isOpaque = isOpaque;
        }

        /** Whether the state counts as the top of its column for this kind of heightmap. */
        public Predicate<BlockState> isOpaque() { return isOpaque; }
    }
}
