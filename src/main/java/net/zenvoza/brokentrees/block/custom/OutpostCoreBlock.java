package net.zenvoza.brokentrees.block.custom;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.zenvoza.brokentrees.block.entity.OutpostCoreBlockEntity;
import net.zenvoza.brokentrees.guild.ConquestManager;

/**
 * The core of a conquest outpost, placed by ConquestManager and bound to its site. Using it and
 * breaking it are handed to ConquestManager with the bound site id; an unbound core does nothing.
 */
public class OutpostCoreBlock extends Block implements EntityBlock {

    public OutpostCoreBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new OutpostCoreBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof OutpostCoreBlockEntity core) {
            ConquestManager.onCoreUsed(level, pos, core.getSiteId(), player);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // Read before the break removes the block entity with its site id.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof OutpostCoreBlockEntity core) {
            ConquestManager.onCoreBroken(level, pos, core.getSiteId(), player);
        }
        return super.playerWillDestroy(level, pos, state, player);
    }
}
