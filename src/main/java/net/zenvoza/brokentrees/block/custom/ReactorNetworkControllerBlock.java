/*
 * Wires a network controller block to its block entity: the block creates the entity, hands each
 * of its ticks to the entity's static serverTick, and on right-click opens the entity's screen
 * from the server. The block itself holds no state; everything about the network lives in the
 * block entity.
 */
package net.zenvoza.brokentrees.block.custom;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.zenvoza.brokentrees.block.entity.ModBlockEntities;
import net.zenvoza.brokentrees.block.entity.ReactorNetworkControllerBlockEntity;

/**
 * Overview of a cable network. Its block entity rescans the connected cables and devices
 * periodically; right-click opens the network screen.
 */
public class ReactorNetworkControllerBlock extends Block implements EntityBlock {

    public ReactorNetworkControllerBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ReactorNetworkControllerBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                  BlockEntityType<T> type) {
        // The ticker is returned only when the type is the controller's own, which is what makes
        // the cast in the lambda hold; any other type gets null and does not tick.
        return type == ModBlockEntities.REACTOR_NETWORK_CONTROLLER.get()
                ? (l, p, s, be) -> ReactorNetworkControllerBlockEntity.serverTick(l, p, s, (ReactorNetworkControllerBlockEntity) be)
                : null;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // With an item in the main hand the game reaches this too, since useItemOn passes by
        // default.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof ReactorNetworkControllerBlockEntity controller) {
            // writeMenuData fills the extra data sent along with the menu, so the client screen
            // opens with the controller's network data.
            player.openMenu(controller, controller::writeMenuData);
        }
        // The client gets SUCCESS and the server gets CONSUME, whether or not a menu was opened.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
