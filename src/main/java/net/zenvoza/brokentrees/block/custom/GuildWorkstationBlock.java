/*
 * Declares a guild workstation block built with a fixed job number; item clicks and empty-hand
 * clicks both go through assign and report success on each side.
 */
package net.zenvoza.brokentrees.block.custom;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Trade station of the guilds layer, keyed to a job. Right-clicking it, with or
 * without an item, is accepted but currently has no effect.
 */
public class GuildWorkstationBlock extends Block {
    /**
     * Set once in the constructor, so each job needs its own block instance.
     */
    private final int job;

    public GuildWorkstationBlock(Properties p, int job) {
        super(p);
        this.job = job;
    }

    private void assign(Level level, net.minecraft.core.BlockPos pos, Player player) {
        // Exits on the client or for a player that is not a server player; nothing else follows
        // this check.
        if (level.isClientSide() || !(player instanceof ServerPlayer sp)) return;
    }

    @Override
    protected net.minecraft.world.ItemInteractionResult useItemOn(net.minecraft.world.item.ItemStack stack, net.minecraft.world.level.block.state.BlockState state, Level level, net.minecraft.core.BlockPos pos, Player player, net.minecraft.world.InteractionHand hand, net.minecraft.world.phys.BlockHitResult hit) {
        assign(level, pos, player);
        return net.minecraft.world.ItemInteractionResult.sidedSuccess(level.isClientSide());
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, net.minecraft.core.BlockPos pos, Player player, net.minecraft.world.phys.BlockHitResult hit) {
        assign(level, pos, player);
        // Success on both sides ends the click here, so no default block or item handling runs
        // after it.
        return InteractionResult.sidedSuccess(level.isClientSide());
    }
}
