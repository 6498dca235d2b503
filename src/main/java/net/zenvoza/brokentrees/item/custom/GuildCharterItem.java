/*
 * Lets a player carry the Guild Board. Using the item passes a server-side player to
 * GuildMenuProvider.open, while the client side only reports success. The tooltip adds one gold
 * hint line ahead of the base item's lines.
 */
package net.zenvoza.brokentrees.item.custom;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.zenvoza.brokentrees.guild.GuildMenuProvider;

/** A guild member's charter: a Guild Board to carry, given on joining a guild (GuildManager.join). */
public class GuildCharterItem extends Item {

    public GuildCharterItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Opens the board's first page, as the Guild Board block does.
        if (player instanceof ServerPlayer sp) GuildMenuProvider.open(sp);
        // The stack comes back as it was, so the charter is never consumed. Success on the client
        // and consume on the server mark the use as handled on both sides.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
                                List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.literal("Right-click to open the Guild Board")
                .withStyle(ChatFormatting.GOLD));
        super.appendHoverText(stack, context, tooltip, flag);
    }
}
