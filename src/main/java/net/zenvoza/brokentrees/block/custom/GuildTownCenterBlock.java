/*
 * Links a placed town center to its owner and to the owner's colony position. When a server player
 * places it, the block entity records the placer's UUID and the player's COLONY_POS attachment is
 * overwritten with the packed block position, so placing a second center moves the colony to it.
 * Each tick of the block entity is handed to GuildTownCenterBlockEntity.serverTick, and a
 * server-side right-click opens the guild menu.
 */
package net.zenvoza.brokentrees.block.custom;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.zenvoza.brokentrees.block.entity.GuildTownCenterBlockEntity;
import net.zenvoza.brokentrees.block.entity.ModBlockEntities;
import net.zenvoza.brokentrees.guild.GuildMenuProvider;
import net.zenvoza.brokentrees.guild.ModGuildAttachments;

/**
 * The Guild Town Center marks where its placer's colony stands: placing it records the colony's
 * position (where trade caravans arrive). Right-click opens the colony page (8) of the guild menu.
 */
public class GuildTownCenterBlock extends Block implements EntityBlock {

    public GuildTownCenterBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new GuildTownCenterBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                  BlockEntityType<T> type) {
        // A ticker is handed out only for the GUILD_TOWN_CENTER type, which is what makes the cast
        // inside the lambda hold; any other type gets null and is not ticked. There is no
        // isClientSide check here, so the client gets this ticker too.
        return type == ModBlockEntities.GUILD_TOWN_CENTER.get()
                ? (l, p, s, be) -> GuildTownCenterBlockEntity.serverTick(l, p, s, (GuildTownCenterBlockEntity) be)
                : null;
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // Only a ServerPlayer counts as a placer, so a null or non-player placer leaves the owner
        // unset and the colony position unchanged.
        if (level.isClientSide || !(placer instanceof ServerPlayer sp)) return;
        // The owner is set only when the expected block entity is present, but the colony position
        // below is stored either way.
        if (level.getBlockEntity(pos) instanceof GuildTownCenterBlockEntity be) be.setOwner(sp.getUUID());
        // The newest town center is the colony's position; 0 would mean no colony.
        sp.setData(ModGuildAttachments.COLONY_POS, pos.asLong());
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        if (!level.isClientSide && player instanceof ServerPlayer sp) GuildMenuProvider.open(sp, 8);
        // Returned on both sides, so the client reports success even though only the server opens
        // the menu.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
