package net.zenvoza.brokentrees.block.custom;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.zenvoza.brokentrees.guild.GuildMenuProvider;

/**
 * The Guild Trade Post. Right-click opens the trade page (9) of the guild menu, where caravan
 * offers are exchanged through the nearest guild warehouse.
 */
public class GuildTradePostBlock extends Block {

    public GuildTradePostBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        // An item in the main hand reaches this too, since useItemOn passes by default. Only the
        // server opens the menu; the client just reports success.
        if (!level.isClientSide && player instanceof ServerPlayer sp) GuildMenuProvider.open(sp, 9);
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
