// Stand-in for Iron's Spells' ISpellContainerMutable: plain, only what this project calls.
package io.redspace.ironsspellbooks.api.spells;

/** A spell container copy that can be changed, then stored again through toImmutable(). */
public interface ISpellContainerMutable extends ISpellContainer {
    /** False if the index is outside the container or the slot is taken. */
    boolean addSpellAtIndex(AbstractSpell spell, int level, int index, boolean locked);

    /** False if the slot was already empty. */
    boolean removeSpellAtIndex(int index);

    ISpellContainer toImmutable();
}
