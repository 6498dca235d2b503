// Stand-in for Iron's Spells' SpellContainer: plain, only what this project calls through ISpellContainer.
package io.redspace.ironsspellbooks.capabilities.magic;

import com.mojang.serialization.Codec;

import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.api.spells.ISpellContainerMutable;
import io.redspace.ironsspellbooks.api.spells.SpellSlot;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

/** A fixed number of spell slots. Stored on stacks as-is; changes go through mutableCopy(), so a stored one is never changed. */
public class SpellContainer implements ISpellContainerMutable {
    /** Saves the slots as {max, spellWheel, mustEquip, data: [{id, level, locked, index}]}. */
    public static final Codec<ISpellContainer> CODEC = Codec.of(SpellContainer::save, SpellContainer::load);

    private final SpellSlot[] slots;
    private final boolean spellWheel;
    private final boolean mustEquip;

    public SpellContainer(int maxSpells, boolean spellWheel, boolean mustEquip) {
        this.slots = new SpellSlot[Math.max(0, maxSpells)];
        this.spellWheel = spellWheel;
        this.mustEquip = mustEquip;
    }

    @Override public int getMaxSpellCount() { return slots.length; }
    @Override public boolean isEmpty() { return Arrays.stream(slots).allMatch(s -> s == null); }
    @Override public SpellSlot[] getAllSpells() { return slots.clone(); }
    @Override public boolean spellWheel() { return spellWheel; }
    @Override public boolean mustEquip() { return mustEquip; }

    @Override public List<SpellSlot> getActiveSpells() {
        List<SpellSlot> out = new ArrayList<>();
        for (SpellSlot s : slots) if (s != null) out.add(s);
        return out;
    }

    @Override public SpellSlot getSpellAtIndex(int index) {
        SpellSlot s = index >= 0 && index < slots.length ? slots[index] : null;
        return s != null ? s : new SpellSlot(SpellRegistry.none(), 0, false, index);
    }

    @Override public boolean addSpellAtIndex(AbstractSpell spell, int level, int index, boolean locked) {
        if (spell == null || index < 0 || index >= slots.length || slots[index] != null) return false;
        slots[index] = new SpellSlot(spell, level, locked, index);
        return true;
    }

    @Override public boolean removeSpellAtIndex(int index) {
        if (index < 0 || index >= slots.length || slots[index] == null) return false;
        slots[index] = null;
        return true;
    }

    @Override public ISpellContainerMutable mutableCopy() { return copy(); }
    @Override public ISpellContainer toImmutable() { return copy(); }

    private SpellContainer copy() {
        SpellContainer c = new SpellContainer(slots.length, spellWheel, mustEquip);
        System.arraycopy(slots, 0, c.slots, 0, slots.length);
        return c;
    }

    private static Tag save(ISpellContainer container) {
        CompoundTag tag = new CompoundTag();
        tag.putInt("max", container.getMaxSpellCount());
        tag.putBoolean("spellWheel", container.spellWheel());
        tag.putBoolean("mustEquip", container.mustEquip());
        ListTag data = new ListTag();
        for (SpellSlot s : container.getActiveSpells()) {
            CompoundTag slot = new CompoundTag();
            slot.putString("id", s.getSpell().getSpellId());
            slot.putInt("level", s.getLevel());
            slot.putBoolean("locked", s.isLocked());
            slot.putInt("index", s.index());
            data.add(slot);
        }
        tag.put("data", data);
        return tag;
    }

    private static ISpellContainer load(Tag tag) {
        CompoundTag c = (CompoundTag) tag;
        SpellContainer container = new SpellContainer(c.getInt("max"), c.getBoolean("spellWheel"), c.getBoolean("mustEquip"));
        ListTag data = c.getList("data", Tag.TAG_COMPOUND);
        for (int i = 0; i < data.size(); i++) {
            CompoundTag slot = data.getCompound(i);
            container.addSpellAtIndex(SpellRegistry.getSpell(slot.getString("id")), slot.getInt("level"), slot.getInt("index"), slot.getBoolean("locked"));
        }
        return container;
    }

    @Override public boolean equals(Object o) {
        return o instanceof SpellContainer c && c.spellWheel == spellWheel && c.mustEquip == mustEquip && Arrays.equals(c.slots, slots);
    }
    @Override public int hashCode() { return Arrays.hashCode(slots) * 31 + (spellWheel ? 2 : 0) + (mustEquip ? 1 : 0); }
    @Override public String toString() { return "SpellContainer" + Arrays.toString(slots); }
}
