/*
 * Umbral set armor whose chestplate is made into an Iron's Spells spell holder and casting
 * implement. inventoryTick adds both data components on the server while the stack sits in an
 * entity's inventory; the other armor pieces skip this. The tooltip lists full-set bonuses, which
 * this class itself does not apply.
 */
package net.zenvoza.brokentrees.item.custom;

import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.registries.ComponentRegistry;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Unit;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/** Umbral Set armor. The CHESTPLATE additionally carries a one-slot Iron's
 *  spell container and the casting implement component; both are ensured
 *  each server tick. */
public class UmbralArmorItem extends ArmorItem {

    public UmbralArmorItem(Holder<ArmorMaterial> material, Type type, Properties properties) {
        super(material, type, properties);
    }

    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        super.inventoryTick(stack, level, entity, slot, selected);
        // Client ticks and non-chestplate pieces stop right after the superclass call.
        if (level.isClientSide || getType() != Type.CHESTPLATE) return;
        // Each component is added only when missing. This keeps a spell already imbued in the
        // container, instead of replacing it every tick with an empty one-slot container.
        if (!ISpellContainer.isSpellContainer(stack)) {
            ISpellContainer.set(stack, ISpellContainer.create(1, true, true));
        }
        if (!stack.has(ComponentRegistry.CASTING_IMPLEMENT.get())) {
            stack.set(ComponentRegistry.CASTING_IMPLEMENT.get(), Unit.INSTANCE);
        }
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.literal("Umbral Raid Set Piece").withStyle(ChatFormatting.DARK_PURPLE));
        // Only the chestplate shows the imbue hint, matching the one piece that gets a spell
        // container.
        if (getType() == Type.CHESTPLATE) {
            tooltip.add(Component.literal("Imbue one spell at the Arcane Anvil").withStyle(ChatFormatting.AQUA));
        }
        tooltip.add(Component.literal("Full Set (4/4):").withStyle(ChatFormatting.GOLD));
        tooltip.add(setLine("Flight -- fly freely while the set holds"));
        tooltip.add(setLine("Lifesteal -- heal from the damage you deal"));
        tooltip.add(setLine("Dark Aura -- withers nearby enemies"));
        tooltip.add(setLine("Resistance + Wither immunity + Night Vision"));
        super.appendHoverText(stack, context, tooltip, flag);
    }

    private static Component setLine(String text) {
        return Component.literal("  - " + text).withStyle(ChatFormatting.LIGHT_PURPLE);
    }
}
