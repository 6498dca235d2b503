/*
 * A Curios-wearable item that raises four spell attributes from the Iron's Spells registry while
 * equipped and describes those bonuses in its tooltip. Curios passes a per-slot id to
 * getAttributeModifiers, and all four modifiers reuse that id, so they are applied and removed
 * together with the item.
 */
package net.zenvoza.brokentrees.item.custom;

import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Multimap;

import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

public class VoidHeartAmuletItem extends Item implements ICurioItem {

    public VoidHeartAmuletItem(Properties properties) {
        super(properties);
    }

    @Override
    public Multimap<Holder<Attribute>, AttributeModifier> getAttributeModifiers(
            SlotContext slotContext, ResourceLocation id, ItemStack stack) {
        // LinkedHashMultimap keeps insertion order, so the modifiers come out in the order they
        // are added.
        Multimap<Holder<Attribute>, AttributeModifier> map = LinkedHashMultimap.create();

        // ADD_VALUE adds a flat 300 to max mana.
        map.put(AttributeRegistry.MAX_MANA,
                new AttributeModifier(id, 300, AttributeModifier.Operation.ADD_VALUE));
        // ADD_MULTIPLIED_BASE adds a fraction of the base value: on a base of 1.0, 0.20 adds 0.2,
        // shown as +20%; the next two work the same way.
        map.put(AttributeRegistry.SPELL_POWER,
                new AttributeModifier(id, 0.20, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
        map.put(AttributeRegistry.MANA_REGEN,
                new AttributeModifier(id, 0.35, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
        map.put(AttributeRegistry.COOLDOWN_REDUCTION,
                new AttributeModifier(id, 0.15, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));

        return map;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // These numbers are typed by hand and have to be edited along with the modifier amounts
        // above.
        tooltip.add(Component.literal("Worn in a Ring slot (Curios):").withStyle(ChatFormatting.DARK_PURPLE));
        tooltip.add(line("+300 Max Mana"));
        tooltip.add(line("+20% Spell Power"));
        tooltip.add(line("+35% Mana Regeneration"));
        tooltip.add(line("+15% Cooldown Reduction"));
        super.appendHoverText(stack, context, tooltip, flag);
    }

    private static Component line(String s) {
        return Component.literal("  - " + s).withStyle(ChatFormatting.AQUA);
    }
}
