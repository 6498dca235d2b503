package net.zenvoza.brokentrees.block.custom;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.zenvoza.brokentrees.block.entity.ReactorCoolingPortBlockEntity;
import net.zenvoza.brokentrees.item.ModItems;

/**
 * Coolant port of a reactor. Right-click with Reactor Coolant to fill it; any click shows its
 * coolant, adjacent radiators and cooling rate. Reactors next to it draw on the coolant, so the
 * port needs no ticker of its own.
 */
public class ReactorCoolingPortBlock extends Block implements EntityBlock {

    public ReactorCoolingPortBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ReactorCoolingPortBlockEntity(pos, state);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // Other items fall through; for the main hand the game then calls useWithoutItem, which
        // shows the status.
        if (!stack.is(ModItems.REACTOR_COOLANT.get())) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof ReactorCoolingPortBlockEntity port) {
            // addCoolant refuses a full port and takes the coolant itself.
            if (!port.addCoolant(player)) {
                player.displayClientMessage(Component.literal("The cooling port is full.").withStyle(ChatFormatting.GRAY), true);
            } else {
                port.sendStatus(player);
            }
        }
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof ReactorCoolingPortBlockEntity port) {
            port.sendStatus(player);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
