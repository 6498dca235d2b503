package net.zenvoza.brokentrees.block.custom;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.zenvoza.brokentrees.block.entity.ModBlockEntities;
import net.zenvoza.brokentrees.block.entity.ReactorIIIBlockEntity;

/**
 * The tier III reactor core. It builds pressure as well as heat, relieved by adjacent Void
 * Stabilizers. It shares the tier II core's ACTIVE state and use, with its own block entity.
 *
 * Interaction: right-click opens the machine screen; shift+right-click toggles.
 */
public class ReactorIIIBlock extends ReactorIIBlock {

    public ReactorIIIBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ReactorIIIBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                  BlockEntityType<T> type) {
        // The cast holds because type matched REACTOR_III. serverTick itself returns early on the
        // client.
        return type == ModBlockEntities.REACTOR_III.get()
                ? (l, p, s, be) -> ReactorIIIBlockEntity.serverTick(l, p, s, (ReactorIIIBlockEntity) be)
                : null;
    }

    @Override
    protected void use(Level level, BlockPos pos, Player player) {
        if (level.isClientSide || !(level.getBlockEntity(pos) instanceof ReactorIIIBlockEntity reactor)) return;
        if (player.isShiftKeyDown()) {
            reactor.toggle();
            boolean active = level.getBlockState(pos).getValue(ACTIVE);
            player.displayClientMessage(Component.literal("Reactor III " + (active ? "ONLINE" : "OFFLINE"))
                    .withStyle(active ? ChatFormatting.GREEN : ChatFormatting.RED), true);
        } else {
            player.openMenu(reactor, reactor::writeMenuData);
        }
    }
}
