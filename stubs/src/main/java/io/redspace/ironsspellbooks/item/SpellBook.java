// Stand-in for Iron's Spells' SpellBook: plain, only what this project calls.
package io.redspace.ironsspellbooks.item;

import net.minecraft.world.item.Item;

import top.theillusivec4.curios.api.type.capability.ICurioItem;

/** A spellbook item with a number of spell slots; worn in Curios' spellbook slot. */
public class SpellBook extends Item implements ICurioItem {
    private final int spellSlots;

    public SpellBook(int spellSlots, Item.Properties properties) {
        super(properties);
        this.spellSlots = spellSlots;
    }

    public int getMaxSpellSlots() { return spellSlots; }
}
