/*
 * A Curios accessory whose stat bonuses are chosen by a path string given at construction.
 * getAttributeModifiers builds a new map on each call holding that path's modifiers, all keyed by
 * the id Curios passes in for the slot. appendHoverText lists matching text for the same paths,
 * written out separately. An unknown path yields an empty map and no bonus lines. Because the
 * modifier values and the tooltip strings live in two separate switches, changing a bonus means
 * editing both.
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
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.zenvoza.brokentrees.attunement.Attunement;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

/** Generic Insignia (Curios item) — grants the attunement's bonuses via attribute modifiers.
 *  One class parameterized by path id; modifiers use the id supplied by Curios for the slot. */
public class InsigniaItem extends Item implements ICurioItem {
    /**
     * The path id selects both the modifiers and the tooltip, and it is passed to Attunement for
     * the display name and color.
     */
    private final String path;

    public InsigniaItem(Properties properties, String path) {
        super(properties);
        this.path = path;
    }

    @Override
    public Multimap<Holder<Attribute>, AttributeModifier> getAttributeModifiers(SlotContext slotContext, ResourceLocation id, ItemStack stack) {
        // The same Curios id is used for every modifier here; each attribute gets at most one
        // modifier from this item.
        Multimap<Holder<Attribute>, AttributeModifier> map = LinkedHashMultimap.create();
        switch (path) {
            case "voidcaller" -> {
                map.put(AttributeRegistry.MAX_MANA, new AttributeModifier(id, 150.0, AttributeModifier.Operation.ADD_VALUE));
                // ADD_MULTIPLIED_BASE adds a fraction of the attribute's base value: 0.15 on a
                // base of 1.0 adds 0.15, the "+15%" in the tooltip.
                map.put(AttributeRegistry.SPELL_POWER, new AttributeModifier(id, 0.15, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
                map.put(AttributeRegistry.COOLDOWN_REDUCTION, new AttributeModifier(id, 0.10, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            }
            case "bloodknight" -> {
                // Max health is counted in half hearts, so 6.0 is the tooltip's "+3 Hearts" and
                // 8.0 below is "+4 Hearts".
                map.put(Attributes.MAX_HEALTH, new AttributeModifier(id, 6.0, AttributeModifier.Operation.ADD_VALUE));
                map.put(Attributes.ATTACK_DAMAGE, new AttributeModifier(id, 3.0, AttributeModifier.Operation.ADD_VALUE));
            }
            case "blightwarden" -> {
                map.put(Attributes.MAX_HEALTH, new AttributeModifier(id, 8.0, AttributeModifier.Operation.ADD_VALUE));
                map.put(Attributes.ARMOR, new AttributeModifier(id, 4.0, AttributeModifier.Operation.ADD_VALUE));
                map.put(Attributes.ARMOR_TOUGHNESS, new AttributeModifier(id, 2.0, AttributeModifier.Operation.ADD_VALUE));
            }
            default -> { }
        }
        return map;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // The header's name and color come from Attunement for this path.
        tooltip.add(Component.literal("Insignia of the " + Attunement.display(path))
                .withStyle(Attunement.color(path), ChatFormatting.BOLD));
        tooltip.add(Component.literal("Worn in the Insignia slot (Curios):").withStyle(ChatFormatting.GRAY));
        switch (path) {
            case "voidcaller" -> {
                line(tooltip, "+150 Max Mana");
                line(tooltip, "+15% Spell Power");
                line(tooltip, "+10% Cooldown Reduction");
            }
            case "bloodknight" -> {
                line(tooltip, "+3 Hearts");
                line(tooltip, "+3 Attack Damage");
            }
            case "blightwarden" -> {
                line(tooltip, "+4 Hearts");
                line(tooltip, "+4 Armor");
                line(tooltip, "+2 Armor Toughness");
            }
            default -> { }
        }
        super.appendHoverText(stack, context, tooltip, flag);
    }

    /**
     * Indents each bonus line and colors it aqua.
     */
    private static void line(List<Component> t, String s) {
        t.add(Component.literal("  - " + s).withStyle(ChatFormatting.AQUA));
    }
}
