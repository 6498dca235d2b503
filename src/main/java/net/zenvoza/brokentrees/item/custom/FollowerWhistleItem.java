/*
 * Gives the whistle two behaviours. Using it in either hand passes a server-side player to
 * FollowerMenuProvider.open; hovering over it adds one aqua hint line ahead of the base item's
 * tooltip lines.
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
import net.zenvoza.brokentrees.follower.FollowerMenuProvider;

/** Opens the Personal Followers menu, from which the player's followers are managed. */
public class FollowerWhistleItem extends Item {

    /**
     * Takes whatever properties the registering code supplies; the item keeps no state of its own.
     */
    public FollowerWhistleItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The server opens the menu; the client follows when the menu reaches it.
        if (player instanceof ServerPlayer sp) FollowerMenuProvider.open(sp);
        // The held stack is returned unchanged, so the whistle is never used up. sidedSuccess
        // reports success on the client and consume on the server, so both sides agree the use was
        // handled.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
                                List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.literal("Right-click: manage your personal followers")
                .withStyle(ChatFormatting.AQUA));
        super.appendHoverText(stack, context, tooltip, flag);
    }
}
