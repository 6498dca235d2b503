// Stand-in for Iron's Spells' SpellSlot: plain, only what this project calls.
package io.redspace.ironsspellbooks.api.spells;

import java.util.Objects;

/** One filled slot of a spell container: the spell, its level, whether it is locked, and the slot's index. */
public final class SpellSlot {
    private final AbstractSpell spell;
    private final int level;
    private final boolean locked;
    private final int index;

    public SpellSlot(AbstractSpell spell, int level, boolean locked, int index) {
        this.spell = spell;
        this.level = level;
        this.locked = locked;
        this.index = index;
    }

    public AbstractSpell getSpell() { return spell; }
    public int getLevel() { return level; }
    public boolean isLocked() { return locked; }
    public int index() { return index; }

    @Override public boolean equals(Object o) {
        return o instanceof SpellSlot s && s.spell == spell && s.level == level && s.locked == locked && s.index == index;
    }
    @Override public int hashCode() { return Objects.hash(spell, level, locked, index); }
    @Override public String toString() { return "SpellSlot{" + spell + " lvl " + level + " @" + index + "}"; }
}
