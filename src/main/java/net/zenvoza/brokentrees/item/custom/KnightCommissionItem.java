package net.zenvoza.brokentrees.item.custom;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/** Commission for guild knights: right-click a knight to promote it +1 tier, sneak-right-click
 *  to re-roll its trait. The knight keeps its gear and the item is not consumed. */
public class KnightCommissionItem extends Item {
    /**
     * This class only supplies tooltip text. The 600-token figure is display text and nothing here
     * enforces it.
     */
    public KnightCommissionItem(Properties properties) {
        super(properties);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.literal("Right-click a knight: Promote +1 tier (costs tokens)")
                .withStyle(ChatFormatting.AQUA));
        tooltip.add(Component.literal("Sneak-right-click a knight: Re-roll its trait (600 tokens)")
                .withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.literal("Keeps the knight's gear. Not consumed.")
                .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
        super.appendHoverText(stack, context, tooltip, flag);
    }
}
