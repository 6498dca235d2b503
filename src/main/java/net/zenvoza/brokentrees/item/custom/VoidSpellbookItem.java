/*
 * Routes each use of the book to VoidMagic on the server. Sneaking advances the selected spell;
 * otherwise the selected spell is cast. The item keeps no state and never changes the stack, so
 * outcomes, messages and cooldowns all come from VoidMagic. The tooltip lists both controls and
 * the attunement requirement.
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
import net.zenvoza.brokentrees.magic.VoidMagic;

/**
 * Casts the holder's selected Void spell; sneak-use selects the next spell of the holder's class.
 * Class checks, mana and the cooldown on this item are VoidMagic's.
 */
public class VoidSpellbookItem extends Item {

    public VoidSpellbookItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Only the server acts. On the client the call falls through to the sidedSuccess return,
        // so each use casts or selects once and not twice.
        if (player instanceof ServerPlayer sp) {
            // The sneak state is read at the moment of use, so a single click either selects or
            // casts, never both.
            if (player.isShiftKeyDown()) {
                VoidMagic.selectNext(sp);
            } else {
                VoidMagic.cast(sp);
            }
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
                                List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.literal("Right-click: cast your selected Void spell")
                .withStyle(ChatFormatting.LIGHT_PURPLE));
        tooltip.add(Component.literal("Sneak-right-click: select the next spell")
                .withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.literal("Needs a Void class sigil's attunement")
                .withStyle(ChatFormatting.DARK_PURPLE));
        super.appendHoverText(stack, context, tooltip, flag);
    }
}
