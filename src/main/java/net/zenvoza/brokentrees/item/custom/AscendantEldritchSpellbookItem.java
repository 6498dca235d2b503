/*
 * A 15-slot Iron's Spells spell book that grants the same four bonuses along two paths. In the
 * main hand, the bonuses come from item attribute modifiers built once in the constructor. When
 * the book is worn in a Curios slot, they come from getAttributeModifiers. The amounts are written
 * separately in each path, so a change to one must be copied to the other.
 */
package net.zenvoza.brokentrees.item.custom;

import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Multimap;

import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import io.redspace.ironsspellbooks.item.SpellBook;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.component.ItemAttributeModifiers;

import top.theillusivec4.curios.api.SlotContext;

public class AscendantEldritchSpellbookItem extends SpellBook {

    public AscendantEldritchSpellbookItem() {
        super(15, new Properties()
                .stacksTo(1)
                .rarity(Rarity.EPIC)
                .fireResistant()
                .attributes(buildHandAttributes()));
    }

    /**
     * Each modifier gets its own id through mod() and applies only in the main hand. With
     * ADD_MULTIPLIED_BASE 0.50, a base of 1.0 gains 0.5; max mana gains a flat 500.
     */
    private static ItemAttributeModifiers buildHandAttributes() {
        return ItemAttributeModifiers.builder()
                .add(AttributeRegistry.ELDRITCH_SPELL_POWER,
                        mod("power_mh", 0.50, AttributeModifier.Operation.ADD_MULTIPLIED_BASE), EquipmentSlotGroup.MAINHAND)
                .add(AttributeRegistry.COOLDOWN_REDUCTION,
                        mod("cdr_mh", 0.45, AttributeModifier.Operation.ADD_MULTIPLIED_BASE), EquipmentSlotGroup.MAINHAND)
                .add(AttributeRegistry.MAX_MANA,
                        mod("mana_mh", 500, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .add(AttributeRegistry.MANA_REGEN,
                        mod("regen_mh", 0.50, AttributeModifier.Operation.ADD_MULTIPLIED_BASE), EquipmentSlotGroup.MAINHAND)
                .build();
    }

    /**
     * Mirrors buildHandAttributes with the same amounts and operations, but keys each modifier
     * with the id passed in for the curio slot instead of the ids from mod(). LinkedHashMultimap
     * keeps the insertion order.
     */
    public Multimap<Holder<Attribute>, AttributeModifier> getAttributeModifiers(SlotContext slotContext, ResourceLocation id, ItemStack stack) {
        Multimap<Holder<Attribute>, AttributeModifier> map = LinkedHashMultimap.create();
        map.put(AttributeRegistry.ELDRITCH_SPELL_POWER, new AttributeModifier(id, 0.50, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
        map.put(AttributeRegistry.COOLDOWN_REDUCTION, new AttributeModifier(id, 0.45, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
        map.put(AttributeRegistry.MAX_MANA, new AttributeModifier(id, 500, AttributeModifier.Operation.ADD_VALUE));
        map.put(AttributeRegistry.MANA_REGEN, new AttributeModifier(id, 0.50, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
        return map;
    }

    /**
     * For example, "power_mh" becomes brokentrees:ascendant_eldritch_spellbook_power_mh; the name
     * must be unique across the book's modifiers.
     */
    private static AttributeModifier mod(String name, double amount, AttributeModifier.Operation op) {
        return new AttributeModifier(ResourceLocation.fromNamespaceAndPath("brokentrees", "ascendant_eldritch_spellbook_" + name), amount, op);
    }
}
