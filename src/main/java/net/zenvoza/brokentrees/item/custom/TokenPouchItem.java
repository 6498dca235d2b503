/*
 * Stores a Guild Token count in the stack's custom data. On right-click on the server, it credits
 * that count to the player through GuildManager and uses up one pouch.
 */
package net.zenvoza.brokentrees.item.custom;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.zenvoza.brokentrees.guild.GuildManager;

/** Holds Guild Tokens; right-click to redeem its contents into your balance. */
public class TokenPouchItem extends Item {
    public TokenPouchItem(Properties properties) {
        super(properties);
    }

    /**
     * Reads as 0 when the stack has no custom data or no tokens key, since the int getter on the
     * copied tag defaults to 0.
     */
    public static int amount(ItemStack stack) {
        CustomData cd = stack.get(DataComponents.CUSTOM_DATA);
        return cd == null ? 0 : cd.copyTag().getInt("tokens");
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!level.isClientSide) {
            int amt = amount(stack);
            // Zero or negative counts count as empty and nothing is consumed. Pouches in one stack
            // share the same data, so each one redeems the full count.
            if (amt > 0) {
                GuildManager.addTokens(player, amt);
                GuildManager.msg(player, "Redeemed " + amt + " Guild Tokens.", ChatFormatting.GREEN);
                stack.shrink(1);
            } else {
                GuildManager.msg(player, "This pouch is empty.", ChatFormatting.GRAY);
            }
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }
}
