/*
 * Declares a guild interact block whose item clicks and empty-hand clicks both go through one
 * shared interact method and report success on each side.
 */
package net.zenvoza.brokentrees.block.custom;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The Builder's Post — an interact point of the builders' guild. Right-clicking it,
 * with or without an item, is accepted but currently has no effect.
 */
public class GuildBuilderPostBlock extends Block {

    public GuildBuilderPostBlock(Properties p) { super(p); }

    private void interact(Level level, net.minecraft.core.BlockPos pos, Player player) {
        // Returns at once on the client or for a player that is not a server player; nothing else
        // runs after this check.
        if (level.isClientSide() || !(player instanceof net.minecraft.server.level.ServerPlayer sp)) return;
    }

    @Override
    protected net.minecraft.world.ItemInteractionResult useItemOn(net.minecraft.world.item.ItemStack stack, net.minecraft.world.level.block.state.BlockState state, Level level, net.minecraft.core.BlockPos pos, Player player, net.minecraft.world.InteractionHand hand, net.minecraft.world.phys.BlockHitResult hit) {
        interact(level, pos, player);
        // sidedSuccess answers SUCCESS on the client, which swings the hand, and CONSUME on the
        // server, so the click stops here and the held item's own use does not run.
        return net.minecraft.world.ItemInteractionResult.sidedSuccess(level.isClientSide());
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, net.minecraft.core.BlockPos pos, Player player, net.minecraft.world.phys.BlockHitResult hit) {
        interact(level, pos, player);
        return InteractionResult.sidedSuccess(level.isClientSide());
    }
}
