// Stand-in for Iron's Spells' SpellBook: plain, only what this project calls.
package io.redspace.ironsspellbooks.item;

import net.minecraft.world.item.Item;

/** A spellbook item with a number of spell slots. */
public class SpellBook extends Item {
    private final int spellSlots;

    public SpellBook(int spellSlots, Item.Properties properties) {
        super(properties);
        this.spellSlots = spellSlots;
    }

    public int getMaxSpellSlots() { return spellSlots; }
}
