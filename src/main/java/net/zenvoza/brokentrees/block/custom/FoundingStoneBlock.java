/*
 * Defines the kingdom's center block, which carries a FoundingStoneBlockEntity that holds the
 * owner. When a player breaks it on the server, playerWillDestroy looks up the owner's kingdom in
 * KingdomData. It disbands that kingdom only if the kingdom's stored center is this exact
 * position, then tells the breaking player. Plain right-clicks pass through, and showBorder draws
 * a particle circle at the kingdom radius.
 */
package net.zenvoza.brokentrees.block.custom;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.zenvoza.brokentrees.block.entity.FoundingStoneBlockEntity;
import net.zenvoza.brokentrees.kingdom.Kingdom;
import net.zenvoza.brokentrees.kingdom.KingdomData;

/**
 * The Founding Stone — the heart of every kingdom. Breaking the Founding Stone at a
 * kingdom's center dissolves that kingdom.
 */
public class FoundingStoneBlock extends Block implements EntityBlock {
    /** Starting build radius. */
    public static final int START_RADIUS = 48;

    public FoundingStoneBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new FoundingStoneBlockEntity(pos, state); }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // PASS declines the click, so the game goes on with its default handling instead of
        // treating the stone as used.
        return InteractionResult.PASS;
    }

    @Override
    public net.minecraft.world.level.block.state.BlockState playerWillDestroy(Level level, BlockPos pos, net.minecraft.world.level.block.state.BlockState state, Player player) {
        // The block entity is read here, before super runs and the block is removed, because the
        // owner is stored only in it. Client side, a missing server or a stone without an owner
        // skip the kingdom check.
        if (!level.isClientSide() && level.getServer() != null && level.getBlockEntity(pos) instanceof FoundingStoneBlockEntity be && be.getOwner() != null) {
            KingdomData data = KingdomData.get(level.getServer());
            Kingdom k = data.getByOwner(be.getOwner());
            // Both values are packed longs, so only the stone at the recorded center dissolves the
            // kingdom; another stone owned by the same player breaks without effect.
            if (k != null && k.center == pos.asLong()) {
                data.disband(be.getOwner());
                player.sendSystemMessage(Component.literal("Your kingdom " + k.name + " has been dissolved.").withStyle(net.minecraft.ChatFormatting.RED));
            }
        }
        return super.playerWillDestroy(level, pos, state, player);
    }

    /** Particle ring at the kingdom's current border. */
    private static void showBorder(net.minecraft.server.level.ServerLevel level, Kingdom k) {
        BlockPos c = k.centerPos();
        double y = c.getY() + 1;
        // Point count is three per block of radius, clamped to 60–180: radius 10 gives 30, raised
        // to 60; radius 48 gives 144; radius 100 gives 300, cut to 180.
        int points = Math.min(180, Math.max(60, k.radius * 3));
        for (int i = 0; i < points; i++) {
            double a = 2 * Math.PI * i / points;
            double x = c.getX() + 0.5 + Math.cos(a) * k.radius;
            double z = c.getZ() + 0.5 + Math.sin(a) * k.radius;
            level.sendParticles(net.minecraft.core.particles.ParticleTypes.HAPPY_VILLAGER, x, y, z, 1, 0, 0.6, 0, 0);
        }
    }
}
