// Stand-in for Minecraft's LevelAccessor: plain, only what this project calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public interface LevelAccessor {
    BlockState getBlockState(BlockPos pos);
    RandomSource getRandom();
    boolean isClientSide();
}
