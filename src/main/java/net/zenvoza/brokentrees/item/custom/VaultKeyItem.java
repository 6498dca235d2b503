/*
 * Carries a loot tier fixed per item instance and describes it in the tooltip; getTier exposes the
 * tier to callers.
 */
package net.zenvoza.brokentrees.item.custom;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/** Opens sealed Vaults. Each carries a tier (0 standard, 1 gilded,
 *  2 ascendant) shown in its tooltip. */
public class VaultKeyItem extends Item {

    /** Base-tier constructor. */
    public VaultKeyItem(Properties properties) {
        this(properties, 0);
    }

    /** Loot tier: 0 = standard, 1 = gilded, 2 = ascendant. */
    private final int tier;

    public VaultKeyItem(Properties properties, int tier) {
        super(properties);
        this.tier = tier;
    }

    /**
     * Returns the construction-time tier, the same for every stack of this item.
     */
    public int getTier() { return tier; }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
                                List<Component> tooltip, TooltipFlag tooltipFlag) {
        // Only exactly 1 and 2 get their own names; 0 and any other value, negative or above 2,
        // show the standard text.
        String tierName = switch (tier) {
            case 1 -> "Gilded hoard -- much better loot";
            case 2 -> "Ascendant hoard -- the richest loot";
            default -> "Standard hoard";
        };
        // The colour is chosen by range: 2 and up is light purple, 1 is gold, and anything lower
        // is yellow.
        ChatFormatting c = tier >= 2 ? ChatFormatting.LIGHT_PURPLE
                : tier == 1 ? ChatFormatting.GOLD : ChatFormatting.YELLOW;
        tooltip.add(Component.literal("Right-click a Vault to open it")
                .withStyle(ChatFormatting.AQUA));
        tooltip.add(Component.literal(tierName)
                .withStyle(c));
        tooltip.add(Component.literal("Consumed on use")
                .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
        super.appendHoverText(stack, context, tooltip, tooltipFlag);
    }
}
