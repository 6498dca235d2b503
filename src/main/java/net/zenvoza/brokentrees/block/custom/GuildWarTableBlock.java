/*
 * Binds the war table block to its block entity and routes its clicks. The block creates the
 * entity and hands each tick of that entity to GuildWarTableBlockEntity.serverTick. On the server,
 * a sneak-click cycles the entity's display mode and shows the new mode's name from MODE_NAMES in
 * the action bar. Any other server-side click opens the guild menu, and the client only reports
 * success.
 */
package net.zenvoza.brokentrees.block.custom;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.zenvoza.brokentrees.block.entity.GuildWarTableBlockEntity;
import net.zenvoza.brokentrees.block.entity.ModBlockEntities;
import net.zenvoza.brokentrees.guild.GuildMenuProvider;

/**
 * The Guild War Table. Its block entity keeps the hologram map of outposts, armies and trade
 * routes current. Right-click opens the war table page (7) of the guild menu; shift+right-click
 * switches what the hologram shows.
 */
public class GuildWarTableBlock extends Block implements EntityBlock {

    /**
     * Indexed by GuildWarTableBlockEntity's MODE_ALL, MODE_MILITARY and MODE_TRADE.
     */
    private static final String[] MODE_NAMES = {"everything", "military", "trade"};

    public GuildWarTableBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new GuildWarTableBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                  BlockEntityType<T> type) {
        // The type check makes the cast in the lambda hold; other types get null and are not
        // ticked.
        return type == ModBlockEntities.GUILD_WAR_TABLE.get()
                ? (l, p, s, be) -> GuildWarTableBlockEntity.serverTick(l, p, s, (GuildWarTableBlockEntity) be)
                : null;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        if (!level.isClientSide && player instanceof ServerPlayer sp) {
            // If the block entity is missing or of another type, a sneaking player falls into the
            // else branch and gets the menu instead of a mode change.
            if (sp.isShiftKeyDown() && level.getBlockEntity(pos) instanceof GuildWarTableBlockEntity table) {
                // The mode is cycled before it is read, so the message names the mode just
                // switched to.
                table.cycleDisplayMode();
                // getDisplayMode indexes MODE_NAMES directly, so it must stay within 0 to 2; for
                // example, mode 1 prints "War table shows military." in gold, and true sends it to
                // the action bar instead of chat.
                sp.displayClientMessage(Component.literal("War table shows " + MODE_NAMES[table.getDisplayMode()] + ".")
                        .withStyle(ChatFormatting.GOLD), true);
            } else {
                GuildMenuProvider.open(sp, 7);
            }
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
