// Stand-in for Minecraft's Tier: plain, only what this project and the stand-in's tools read.
package net.minecraft.world.item;

public interface Tier {
    /** The durability of a tool of this tier. */
    int getUses();

    /** Added to the attack damage that the tool's own attributes name. */
    float getAttackDamageBonus();
}
