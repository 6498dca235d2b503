package net.zenvoza.brokentrees.block.custom;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Containers;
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
import net.zenvoza.brokentrees.block.entity.ReactorIIBlockEntity;

/**
 * The tier II reactor core. Its three upgrade slots (power module, heat sink, stability
 * regulator) are dropped when the block is broken.
 *
 * Interaction: right-click opens the machine screen; shift+right-click toggles.
 */
public class ReactorIIBlock extends Block implements EntityBlock {
    /**
     * Read by the light level in ModBlocks and by the block entity, which cycles it to switch the
     * reactor on and off.
     */
    public static final BooleanProperty ACTIVE = BooleanProperty.create("active");

    public ReactorIIBlock(Properties properties) {
        super(properties);
        // Placed reactors start active, like the tier I core.
        this.registerDefaultState(this.stateDefinition.any().setValue(ACTIVE, true));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(ACTIVE);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ReactorIIBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                  BlockEntityType<T> type) {
        // The cast holds because type matched REACTOR_II. serverTick itself returns early on the
        // client.
        return type == ModBlockEntities.REACTOR_II.get()
                ? (l, p, s, be) -> ReactorIIBlockEntity.serverTick(l, p, s, (ReactorIIBlockEntity) be)
                : null;
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        use(level, pos, player);
        // The held item's own use never runs against the reactor.
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        use(level, pos, player);
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Only when the block itself goes. An ACTIVE change keeps the block and its upgrades.
        if (!state.is(newState.getBlock())) {
            if (level.getBlockEntity(pos) instanceof ReactorIIBlockEntity reactor) {
                Containers.dropContents(level, pos, reactor);
            }
            super.onRemove(state, level, pos, newState, movedByPiston);
        }
    }

    /** Shift-use toggles the core, plain use opens its screen. ReactorIIIBlock does the same with its own core. */
    protected void use(Level level, BlockPos pos, Player player) {
        // Toggling, messages and menus run on the server only.
        if (level.isClientSide || !(level.getBlockEntity(pos) instanceof ReactorIIBlockEntity reactor)) return;
        if (player.isShiftKeyDown()) {
            reactor.toggle();
            // Read from the level, since toggle() has just replaced the state.
            boolean active = level.getBlockState(pos).getValue(ACTIVE);
            player.displayClientMessage(Component.literal("Reactor II " + (active ? "ONLINE" : "OFFLINE"))
                    .withStyle(active ? ChatFormatting.GREEN : ChatFormatting.RED), true);
        } else {
            // writeMenuData fills the extra buffer the client uses to build the screen.
            player.openMenu(reactor, reactor::writeMenuData);
        }
    }
}
