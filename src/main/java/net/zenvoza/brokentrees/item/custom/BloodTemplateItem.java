package net.zenvoza.brokentrees.item.custom;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * The Blood Upgrade smithing template. The smithing recipes use it as an ingredient (staff plus
 * demon block); the item only describes the upgrade, in the layout of a vanilla template.
 */
public class BloodTemplateItem extends Item {

    public BloodTemplateItem(Properties properties) {
        super(properties);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
                                List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.literal("Blood Upgrade").withStyle(ChatFormatting.DARK_RED));
        tooltip.add(Component.empty());
        tooltip.add(Component.literal("Applies to:").withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.literal(" Staff").withStyle(ChatFormatting.BLUE));
        tooltip.add(Component.literal("Ingredients:").withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.literal(" Demon Block").withStyle(ChatFormatting.BLUE));
        super.appendHoverText(stack, context, tooltip, flag);
    }
}
