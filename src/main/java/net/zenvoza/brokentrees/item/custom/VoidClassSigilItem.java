/*
 * Lets a player use up this item to take on the void class it was built with, and lists that
 * class's stats in its tooltip. Only the server checks anything. It reads the current class from
 * VoidMagic and refuses the same class again. It also refuses a switch from another class unless
 * the player is sneaking. On success it calls VoidMagic.setClass and takes one item from the
 * stack.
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
import net.zenvoza.brokentrees.magic.VoidClass;
import net.zenvoza.brokentrees.magic.VoidMagic;
import net.zenvoza.brokentrees.magic.VoidSpell;

/**
 * Consumes one to attune the holder to a void class. The first
 * attunement needs no sneaking; to switch from an existing class you
 * must sneak-use.
 */
public class VoidClassSigilItem extends Item {

    /**
     * Set once in the constructor and read by both use and the tooltip, so one item instance
     * stands for exactly one class.
     */
    private final VoidClass voidClass;

    public VoidClassSigilItem(Properties properties, VoidClass voidClass) {
        super(properties);
        this.voidClass = voidClass;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The client skips this block, so the class checks and the stack change happen only on the
        // server.
        if (player instanceof ServerPlayer serverPlayer) {
            VoidClass current = VoidMagic.clazz(serverPlayer);
            // Using the same class again shows an action-bar message (the true flag) and fails
            // with nothing consumed.
            if (current == voidClass) {
                serverPlayer.displayClientMessage(Component.literal(
                        "You are already attuned to the " + voidClass.displayName() + ".")
                        .withStyle(ChatFormatting.DARK_PURPLE), true);
                return InteractionResultHolder.fail(stack);
            }
            // A null current class lets the use through without sneaking; any other class needs
            // Shift held.
            if (current != null && !player.isShiftKeyDown()) {
                serverPlayer.displayClientMessage(Component.literal(
                        "You are attuned to the " + current.displayName()
                                + ". Hold Shift to abandon it and attune the "
                                + voidClass.displayName() + ".")
                        .withStyle(ChatFormatting.GOLD), true);
                return InteractionResultHolder.fail(stack);
            }
            VoidMagic.setClass(serverPlayer, voidClass);
            // Creative players keep the sigil.
            if (!player.getAbilities().instabuild) {
                stack.shrink(1);
            }
        }
        // The client reaches this on every use, the server only after a successful attunement;
        // sidedSuccess gives SUCCESS on the client and CONSUME on the server.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.literal(voidClass.displayName()).withStyle(ChatFormatting.LIGHT_PURPLE));
        tooltip.add(Component.literal(voidClass.description()).withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.literal("Void Mana: " + voidClass.maxMana()).withStyle(ChatFormatting.DARK_PURPLE));
        if (voidClass.healthBonus() > 0) {
            // The bonus is counted in half-hearts, so a healthBonus of 4 shows as "+2.0 hearts";
            // zero or less adds no line.
            tooltip.add(Component.literal("+" + (voidClass.healthBonus() / 2.0) + " hearts")
                    .withStyle(ChatFormatting.RED));
        }
        StringBuilder spells = new StringBuilder();
        for (VoidSpell spell : VoidSpell.forClass(voidClass)) {
            // A comma goes before every name but the first; a class with no spells leaves "Spells:
            // " empty.
            if (!spells.isEmpty()) spells.append(", ");
            spells.append(spell.displayName());
        }
        tooltip.add(Component.literal("Spells: " + spells).withStyle(ChatFormatting.DARK_AQUA));
        tooltip.add(Component.literal("Use to attune this class").withStyle(ChatFormatting.YELLOW));
    }
}
