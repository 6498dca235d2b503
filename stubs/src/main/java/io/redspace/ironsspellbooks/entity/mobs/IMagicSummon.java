// Stand-in for Iron's Spells' IMagicSummon: plain, only what this project calls.
package io.redspace.ironsspellbooks.entity.mobs;

import net.minecraft.world.entity.Entity;

/** An entity summoned by a spell, which knows who summoned it. */
public interface IMagicSummon {
    Entity getSummoner();
}
