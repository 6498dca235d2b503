// Stand-in for Iron's Spells' ItemRegistry: the items that this project names by id, and one spellbook.
package io.redspace.ironsspellbooks.registries;

import io.redspace.ironsspellbooks.item.Scroll;
import io.redspace.ironsspellbooks.item.SpellBook;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/** Registers irons_spellbooks:scroll and the plain items that the magician's trades name, when this class loads. */
public class ItemRegistry {
    static {
        register("scroll", new Scroll());
        // A player's spellbook, as Iron's gives them; the project's own books extend SpellBook too.
        register("gold_spell_book", new SpellBook(10, new Item.Properties().stacksTo(1)));
        for (String name : new String[] {"common_ink", "uncommon_ink", "rare_ink", "epic_ink", "legendary_ink", "blood_vial",
                "arcane_essence", "divine_pearl", "hogskin", "frozen_bone", "mithril_ingot", "cinder_essence",
                "bottle_of_lightning", "blank_rune"}) {
            register(name, new Item(new Item.Properties()));
        }
    }

    private static void register(String name, Item item) {
        Registry.register(BuiltInRegistries.ITEM, ResourceLocation.fromNamespaceAndPath("irons_spellbooks", name), item);
    }
}
