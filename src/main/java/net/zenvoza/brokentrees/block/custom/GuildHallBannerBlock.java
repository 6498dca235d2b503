package net.zenvoza.brokentrees.block.custom;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerPlayer;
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
import net.zenvoza.brokentrees.block.entity.GuildHallBannerBlockEntity;
import net.zenvoza.brokentrees.guild.GuildBannerData;
import net.zenvoza.brokentrees.guild.GuildGarrison;
import net.zenvoza.brokentrees.guild.GuildManager;

/**
 * A Guild Hall Banner. Placing it stamps it with the placer's guild and records it in the
 * placer's banner network. Right-click opens the garrison page to staff it with knights;
 * shift+right-click lists the banner network to warp between banners.
 */
public class GuildHallBannerBlock extends Block implements EntityBlock {

    public GuildHallBannerBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new GuildHallBannerBlockEntity(pos, state);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        if (level.isClientSide || !(placer instanceof ServerPlayer sp)) return;
        // A placer outside any guild stamps "none", which matches no guild when recruiting.
        if (level.getBlockEntity(pos) instanceof GuildHallBannerBlockEntity be) {
            be.setGuild(GuildManager.guild(sp));
            be.setOwner(sp.getUUID());
        }
        GuildBannerData.get(sp.getServer()).add(sp.getUUID(), GlobalPos.of(level.dimension(), pos.immutable()));
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        if (!level.isClientSide && player instanceof ServerPlayer sp) {
            if (sp.isShiftKeyDown()) GuildManager.openWarp(sp, pos);
            else GuildGarrison.openFor(sp, pos);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // A banner that is gone leaves every owner's network.
        if (!state.is(newState.getBlock()) && !level.isClientSide && level.getServer() != null) {
            GuildBannerData.get(level.getServer()).remove(GlobalPos.of(level.dimension(), pos.immutable()));
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
