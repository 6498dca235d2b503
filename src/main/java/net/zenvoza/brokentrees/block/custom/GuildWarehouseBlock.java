package net.zenvoza.brokentrees.block.custom;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.zenvoza.brokentrees.block.entity.GuildWarehouseBlockEntity;

/**
 * A Guild Warehouse: a chest-like store where guild workers deposit their harvest and caravan
 * trades are settled. Its contents drop when it is broken.
 */
public class GuildWarehouseBlock extends Block implements EntityBlock {

    public GuildWarehouseBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new GuildWarehouseBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // Opened like a chest, from the server only.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof GuildWarehouseBlockEntity store) {
            player.openMenu(store);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // The contents spill out only when the block itself goes.
        if (!state.is(newState.getBlock())) {
            if (level.getBlockEntity(pos) instanceof GuildWarehouseBlockEntity store) {
                Containers.dropContents(level, pos, store);
            }
            super.onRemove(state, level, pos, newState, movedByPiston);
        }
    }
}
