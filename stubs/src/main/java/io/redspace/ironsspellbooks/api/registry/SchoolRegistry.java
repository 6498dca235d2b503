// Stand-in for Iron's Spells' SchoolRegistry: plain, only what this project calls.
package io.redspace.ironsspellbooks.api.registry;

import net.minecraft.resources.ResourceLocation;

/** Schools by id; a spell names its school in its DefaultConfig. */
public class SchoolRegistry {
    public static final ResourceLocation ELDRITCH_RESOURCE = ResourceLocation.fromNamespaceAndPath("irons_spellbooks", "eldritch");
}
