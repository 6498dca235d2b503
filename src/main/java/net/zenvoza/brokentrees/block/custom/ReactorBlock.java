/*
 * Defines a reactor block with an ACTIVE boolean state that starts true, backed by a
 * ReactorBlockEntity. getTicker passes each tick of a REACTOR-type entity to
 * ReactorBlockEntity.serverTick. Clicks with or without an item run the same server-side routine:
 * sneaking toggles the reactor and reports its new state read from the block state, otherwise the
 * machine menu opens. sendStatus formats the entity's buffer and output into one status line.
 */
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
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.zenvoza.brokentrees.block.entity.ModBlockEntities;
import net.zenvoza.brokentrees.block.entity.ReactorBlockEntity;

/**
 * The reactor core.
 *
 * Interaction: right-click opens the machine screen; shift+right-click toggles.
 */
public class ReactorBlock extends Block implements EntityBlock {
    public static final BooleanProperty ACTIVE = BooleanProperty.create("active");

    public ReactorBlock(Properties properties) {
        super(properties);
        this.registerDefaultState(this.stateDefinition.any().setValue(ACTIVE, true));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(ACTIVE);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ReactorBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                  BlockEntityType<T> type) {
        // The type check is what makes the cast inside the lambda hold; any other type gets no
        // ticker.
        return type == ModBlockEntities.REACTOR.get()
                ? (l, p, s, be) -> ReactorBlockEntity.serverTick(l, p, s, (ReactorBlockEntity) be)
                : null;
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // All work happens on the server; the client only returns sidedSuccess so the click counts
        // as handled on both sides.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof ReactorBlockEntity reactor) {
            if (player.isShiftKeyDown()) {
                reactor.toggle();
                // ACTIVE is read back from the level after toggle() because the state parameter
                // still holds the value from before the click.
                boolean active = level.getBlockState(pos).getValue(ACTIVE);
                player.displayClientMessage(Component.literal("Reactor " + (active ? "ONLINE" : "OFFLINE"))
                        .withStyle(active ? ChatFormatting.GREEN : ChatFormatting.RED), true);
            } else {
                // writeMenuData is passed as the extra-data writer, so the client screen receives
                // the reactor's data when the menu opens.
                player.openMenu(reactor, reactor::writeMenuData);
            }
        }
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // Same steps as useItemOn, for an empty hand.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof ReactorBlockEntity reactor) {
            if (player.isShiftKeyDown()) {
                reactor.toggle();
                boolean active = level.getBlockState(pos).getValue(ACTIVE);
                player.displayClientMessage(Component.literal("Reactor " + (active ? "ONLINE" : "OFFLINE"))
                        .withStyle(active ? ChatFormatting.GREEN : ChatFormatting.RED), true);
            } else {
                // the menu-data hook writes the reactor's data for the screen
                player.openMenu(reactor, reactor::writeMenuData);
            }
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    private static void sendStatus(ReactorBlockEntity reactor, Player player) {
        int energy = reactor.getEnergyStored();
        int capacity = reactor.getCapacity();
        // A zero capacity gives 0% instead of a division error. Integer division rounds down:
        // 2,500 of 10,000 FE gives 25, and 9,999 of 10,000 gives 99.
        int percent = capacity == 0 ? 0 : energy * 100 / capacity;

        // Output shows 0 whenever the reactor is not generating, whatever getOutputPerTick
        // returns.
        player.displayClientMessage(Component.literal("Reactor: "
                        + (reactor.isGenerating() ? "ONLINE" : "OFFLINE")
                        + " | Buffer: " + energy + "/" + capacity + " FE (" + percent + "%)"
                        + " | Output: " + (reactor.isGenerating() ? reactor.getOutputPerTick() : 0) + " FE/t")
                .withStyle(ChatFormatting.AQUA), true);
    }
}
