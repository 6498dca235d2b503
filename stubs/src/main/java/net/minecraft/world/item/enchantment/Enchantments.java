// Stand-in for Minecraft's Enchantments: the keys of the vanilla enchantments that this project names, and their entries.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Enchantments {
    public static final ResourceKey<Enchantment> PROTECTION = key("protection");
    public static final ResourceKey<Enchantment> SHARPNESS = key("sharpness");
    public static final ResourceKey<Enchantment> KNOCKBACK = key("knockback");
    public static final ResourceKey<Enchantment> EFFICIENCY = key("efficiency");
    public static final ResourceKey<Enchantment> UNBREAKING = key("unbreaking");
    public static final ResourceKey<Enchantment> POWER = key("power");
    public static final ResourceKey<Enchantment> PUNCH = key("punch");
    public static final ResourceKey<Enchantment> QUICK_CHARGE = key("quick_charge");

    private static ResourceKey<Enchantment> key(String name) {
        return ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.withDefaultNamespace(name));
    }

    /** Puts the vanilla entries (name and max level) into the enchantment registry that the stand-in's RegistryAccess loads. */
    public static void bootstrap(Registry<Enchantment> registry) {
        // Only these eight entries are registered here, each with just a name and max level,
        // unlike Minecraft, which registers every vanilla enchantment with costs, slots and
        // effects.
        register(registry, PROTECTION, 4);
        register(registry, SHARPNESS, 5);
        register(registry, KNOCKBACK, 2);
        register(registry, EFFICIENCY, 5);
        register(registry, UNBREAKING, 3);
        register(registry, POWER, 5);
        register(registry, PUNCH, 2);
        register(registry, QUICK_CHARGE, 3);
    }

    private static void register(Registry<Enchantment> registry, ResourceKey<Enchantment> key, int maxLevel) {
        registry.register(key.location(), new Enchantment(Component.translatable(key.location().toLanguageKey("enchantment")), maxLevel));
    }
}
