/*
 * The block entity does nothing per tick. Its only role is the constant the reactor reads: each
 * adjacent stabilizer block removes 6 pressure per second, counting up to four.
 */
package net.zenvoza.brokentrees.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class VoidStabilizerBlockEntity extends BlockEntity {
    public static final int PRESSURE_REDUCTION_PER_SECOND = 6;
    public VoidStabilizerBlockEntity(BlockPos pos, BlockState state) { super(ModBlockEntities.VOID_STABILIZER.get(), pos, state); }
    public static void serverTick(Level level, BlockPos pos, BlockState state, VoidStabilizerBlockEntity be) {}
}
