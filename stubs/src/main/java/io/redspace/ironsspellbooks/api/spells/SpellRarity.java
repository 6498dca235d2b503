// Stand-in for Iron's Spells' SpellRarity: plain, only what this project calls.
package io.redspace.ironsspellbooks.api.spells;

/** Rarities from lowest to highest; a spell's rarity rises with its level. */
public enum SpellRarity {
    COMMON, UNCOMMON, RARE, EPIC, LEGENDARY
}
