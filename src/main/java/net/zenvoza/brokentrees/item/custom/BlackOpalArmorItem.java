/*
 * An armor item that changes only the tooltip. It adds a set header, two effect lines chosen by
 * the piece's equipment slot, a full-set line, and then the default armor tooltip. Nothing in this
 * class applies the effects it lists.
 */
package net.zenvoza.brokentrees.item.custom;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public class BlackOpalArmorItem extends ArmorItem {

    public BlackOpalArmorItem(Holder<ArmorMaterial> material, ArmorItem.Type type, Item.Properties properties) {
        super(material, type, properties);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context,
                                List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.literal("Black Opal Set Piece")
                .withStyle(ChatFormatting.LIGHT_PURPLE));

        // The slot comes from the armor type given to the constructor. A BODY-type piece has no
        // case here, so it falls to default and gets no per-slot lines.
        switch (getEquipmentSlot()) {
            case HEAD  -> {
                tooltip.add(buff("Night Vision"));
                tooltip.add(buff("Water Breathing"));
            }
            case CHEST -> {
                tooltip.add(buff("Regeneration"));
                tooltip.add(buff("Resistance"));
            }
            case LEGS  -> {
                tooltip.add(buff("Strength"));
                tooltip.add(buff("Fire Resistance"));
            }
            case FEET  -> {
                tooltip.add(buff("Speed"));
                tooltip.add(buff("Jump Boost"));
            }
            default -> {}
        }

        // Shown on every piece, whatever number of pieces is actually worn.
        tooltip.add(Component.literal("Full Set (4/4): Health Boost II + Absorption II")
                .withStyle(ChatFormatting.GOLD));
        super.appendHoverText(stack, context, tooltip, flag);
    }

    /**
     * For example, buff("Speed") gives "While worn: Speed" in aqua.
     */
    private static Component buff(String name) {
        return Component.literal("While worn: " + name)
                .withStyle(ChatFormatting.AQUA);
    }
}
