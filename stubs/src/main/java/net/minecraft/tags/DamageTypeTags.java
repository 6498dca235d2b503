// Stand-in for Minecraft's DamageTypeTags: the tags that this project asks about, bound to the vanilla damage types in them.
package net.minecraft.tags;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;

public interface DamageTypeTags {
    /**
     * Each tag holds only the listed types, bound when this interface loads; Minecraft fills these
     * tags from data packs with more types, for example is_projectile also covers arrows and
     * tridents.
     */
    TagKey<DamageType> BYPASSES_INVULNERABILITY = create("bypasses_invulnerability", DamageTypes.FELL_OUT_OF_WORLD, DamageTypes.GENERIC_KILL);
    TagKey<DamageType> BYPASSES_ARMOR = create("bypasses_armor", DamageTypes.FELL_OUT_OF_WORLD, DamageTypes.GENERIC_KILL,
            DamageTypes.MAGIC, DamageTypes.INDIRECT_MAGIC, DamageTypes.SONIC_BOOM, DamageTypes.WITHER, DamageTypes.ON_FIRE,
            DamageTypes.IN_WALL, DamageTypes.CRAMMING, DamageTypes.DROWN, DamageTypes.FREEZE, DamageTypes.FALL);
    TagKey<DamageType> IS_FALL = create("is_fall", DamageTypes.FALL, DamageTypes.FALLING_STALACTITE);
    TagKey<DamageType> IS_FIRE = create("is_fire", DamageTypes.IN_FIRE, DamageTypes.ON_FIRE, DamageTypes.LAVA);
    TagKey<DamageType> IS_FREEZING = create("is_freezing", DamageTypes.FREEZE);
    TagKey<DamageType> IS_PROJECTILE = create("is_projectile", DamageTypes.MOB_PROJECTILE);
    TagKey<DamageType> IS_EXPLOSION = create("is_explosion", DamageTypes.EXPLOSION);
    TagKey<DamageType> WITCH_RESISTANT_TO = create("witch_resistant_to", DamageTypes.MAGIC, DamageTypes.INDIRECT_MAGIC, DamageTypes.SONIC_BOOM);

    @SafeVarargs
    private static TagKey<DamageType> create(String name, ResourceKey<DamageType>... members) {
        TagKey<DamageType> tag = TagKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace(name));
        for (ResourceKey<DamageType> k : members) ((MappedRegistry<DamageType>) DamageTypes.REGISTRY).bindTag(tag, k.location());
        return tag;
    }
}
