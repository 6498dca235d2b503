package net.zenvoza.brokentrees.item.custom;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * A reactor supply (coolant, upgrade module) whose tooltip is a list of translation keys, one line
 * each, in the order given. The reactors and the cooling port recognise these items by their
 * registry entries, not by this class.
 */
public class ReactorInfoItem extends Item {

    private final String[] translationKeys;

    public ReactorInfoItem(Properties properties, String... translationKeys) {
        super(properties);
        this.translationKeys = translationKeys.clone();
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
                                List<Component> tooltip, TooltipFlag flag) {
        for (String key : translationKeys) {
            tooltip.add(Component.translatable(key).withStyle(ChatFormatting.GRAY));
        }
        super.appendHoverText(stack, context, tooltip, flag);
    }
}
