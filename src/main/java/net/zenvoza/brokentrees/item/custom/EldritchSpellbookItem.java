/*
 * Defines a spellbook with ten spell slots whose bonuses apply both in the main hand and in a
 * curio slot. The constructor fixes its properties and its main-hand modifiers through
 * buildHandAttributes and mod. getAttributeModifiers rebuilds the same four bonuses for the curio
 * slot under the id that slot supplies.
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

/**
 * Rare, fire-resistant, single-stack spellbook with 10 spell slots. The Infusion Altar turns it
 * into the Ascendant Eldritch Spellbook, which has 15 slots and about twice the bonuses.
 */
public class EldritchSpellbookItem extends SpellBook {

    public EldritchSpellbookItem() {
        // The 10 is the spell slot count passed to SpellBook. The attributes are built once, while
        // the item is constructed.
        super(10, new Properties()
                .stacksTo(1)
                .rarity(Rarity.RARE)
                .fireResistant()
                .attributes(buildHandAttributes()));
    }

    /**
     * Each main-hand modifier gets its own id from mod, so no two of the four share one.
     * Multiplied-base modifiers add the amount times the attribute's base, so 0.25 on a base of
     * 1.0 adds 0.25, while max mana gains a flat 250.
     */
    private static ItemAttributeModifiers buildHandAttributes() {
        return ItemAttributeModifiers.builder()
                .add(AttributeRegistry.ELDRITCH_SPELL_POWER,
                        mod("power_mh", 0.25, AttributeModifier.Operation.ADD_MULTIPLIED_BASE), EquipmentSlotGroup.MAINHAND)
                .add(AttributeRegistry.COOLDOWN_REDUCTION,
                        mod("cdr_mh", 0.20, AttributeModifier.Operation.ADD_MULTIPLIED_BASE), EquipmentSlotGroup.MAINHAND)
                .add(AttributeRegistry.MAX_MANA,
                        mod("mana_mh", 250, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .add(AttributeRegistry.MANA_REGEN,
                        mod("regen_mh", 0.25, AttributeModifier.Operation.ADD_MULTIPLIED_BASE), EquipmentSlotGroup.MAINHAND)
                .build();
    }

    /**
     * Curio-slot modifiers, all under the id the slot supplies; each attribute keeps its own
     * modifier set, so they do not collide.
     */
    @Override
    public Multimap<Holder<Attribute>, AttributeModifier> getAttributeModifiers(SlotContext slotContext, ResourceLocation id, ItemStack stack) {
        // The multimap keeps insertion order, so the attributes come out in the order they are
        // put. The amounts match the main-hand set, so changing one set without the other makes
        // the two slots give different bonuses.
        Multimap<Holder<Attribute>, AttributeModifier> map = LinkedHashMultimap.create();
        map.put(AttributeRegistry.ELDRITCH_SPELL_POWER, new AttributeModifier(id, 0.25, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
        map.put(AttributeRegistry.COOLDOWN_REDUCTION, new AttributeModifier(id, 0.20, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
        map.put(AttributeRegistry.MAX_MANA, new AttributeModifier(id, 250, AttributeModifier.Operation.ADD_VALUE));
        map.put(AttributeRegistry.MANA_REGEN, new AttributeModifier(id, 0.25, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
        return map;
    }

    /**
     * Builds ids such as "brokentrees:eldritch_spellbook_power_mh".
     */
    private static AttributeModifier mod(String name, double amount, AttributeModifier.Operation op) {
        return new AttributeModifier(ResourceLocation.fromNamespaceAndPath("brokentrees", "eldritch_spellbook_" + name), amount, op);
    }
}
