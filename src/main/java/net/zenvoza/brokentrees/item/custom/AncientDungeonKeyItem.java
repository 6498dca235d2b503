package net.zenvoza.brokentrees.item.custom;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * Opens the Ancient Dungeon Door. The key has no use of its own: AncientDungeonDoorBlock checks
 * for it, takes one and sends the player in.
 */
public class AncientDungeonKeyItem extends Item {

    public AncientDungeonKeyItem(Properties properties) {
        super(properties);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
                                List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.literal("Use on the Ancient Dungeon Door to enter the dungeon")
                .withStyle(ChatFormatting.DARK_PURPLE));
        tooltip.add(Component.literal("Joins the run under way, up to six adventurers")
                .withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.literal("Consumed when the door opens")
                .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
        super.appendHoverText(stack, context, tooltip, flag);
    }
}
