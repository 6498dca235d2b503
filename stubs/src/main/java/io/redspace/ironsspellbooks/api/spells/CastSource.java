// Stand-in for Iron's Spells' CastSource: plain, only what this project calls.
package io.redspace.ironsspellbooks.api.spells;

/** Where a cast came from. */
public enum CastSource {
    SPELLBOOK, SCROLL
}
