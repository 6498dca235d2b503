// Stand-in for Iron's Spells' SyncedSpellData: plain, only what this project calls.
package io.redspace.ironsspellbooks.capabilities.magic;

import io.redspace.ironsspellbooks.player.SpinAttackType;

/** The part of an entity's magic state that the client sees: whether and what it is casting, and its dash look. */
public class SyncedSpellData {
    private volatile boolean isCasting;
    private volatile String castingSpellId = "";
    private volatile int castingSpellLevel;
    private volatile SpinAttackType spinAttackType = SpinAttackType.RIPTIDE;

    public boolean isCasting() { return isCasting; }
    public String getCastingSpellId() { return castingSpellId; }
    public int getCastingSpellLevel() { return castingSpellLevel; }

    public void setIsCasting(boolean isCasting, String castingSpellId, int castingSpellLevel) {
        this.isCasting = isCasting;
        this.castingSpellId = isCasting && castingSpellId != null ? castingSpellId : "";
        this.castingSpellLevel = isCasting ? castingSpellLevel : 0;
    }

    public SpinAttackType getSpinAttackType() { return spinAttackType; }
}
