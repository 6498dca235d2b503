// Stand-in for Iron's Spells' ISpellContainer: plain, only what this project calls.
package io.redspace.ironsspellbooks.api.spells;

import io.redspace.ironsspellbooks.capabilities.magic.SpellContainer;
import io.redspace.ironsspellbooks.item.SpellBook;
import io.redspace.ironsspellbooks.registries.ComponentRegistry;

import java.util.List;

import net.minecraft.world.item.ItemStack;

/** The spell slots of an item, kept on the stack in the irons_spellbooks:spell_container component. */
public interface ISpellContainer {
    int getMaxSpellCount();

    boolean isEmpty();

    /** One entry per slot; null where the slot is empty. */
    SpellSlot[] getAllSpells();

    /** The filled slots, by index. */
    List<SpellSlot> getActiveSpells();

    /** The slot at the index; an empty slot holds the "none" spell at level 0. */
    SpellSlot getSpellAtIndex(int index);

    boolean spellWheel();

    boolean mustEquip();

    ISpellContainerMutable mutableCopy();

    static ISpellContainer create(int maxSpells, boolean spellWheel, boolean mustEquip) {
        return new SpellContainer(maxSpells, spellWheel, mustEquip);
    }

    static boolean isSpellContainer(ItemStack stack) {
        return stack != null && stack.has(ComponentRegistry.SPELL_CONTAINER.get());
    }

    /** The stack's container; a spellbook without one has empty slots of its size, any other stack none. */
    static ISpellContainer get(ItemStack stack) {
        ISpellContainer container = stack == null ? null : stack.get(ComponentRegistry.SPELL_CONTAINER.get());
        if (container != null) return container;
        int slots = stack != null && stack.getItem() instanceof SpellBook book ? book.getMaxSpellSlots() : 0;
        return new SpellContainer(slots, slots > 0, slots > 0);
    }

    static void set(ItemStack stack, ISpellContainer container) {
        stack.set(ComponentRegistry.SPELL_CONTAINER.get(), container);
    }

    /** Makes the stack a scroll of one spell at the given level, in a locked slot 0. */
    static void createScrollContainer(AbstractSpell spell, int spellLevel, ItemStack stack) {
        ISpellContainerMutable container = new SpellContainer(1, false, false);
        container.addSpellAtIndex(spell, spellLevel, 0, true);
        set(stack, container.toImmutable());
    }
}
