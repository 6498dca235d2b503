// Stand-in for Iron's Spells' AttributeRegistry: plain, only what this project calls.
package io.redspace.ironsspellbooks.api.registry;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.neoforged.neoforge.registries.DeferredHolder;

/**
 * Iron's attributes, registered in the attribute registry when this class loads. The multipliers (spell power, school
 * power, cooldown reduction, mana regen) have base 1.0; an entity has them only if its type's AttributeSupplier lists them.
 */
public class AttributeRegistry {
    public static final DeferredHolder<Attribute, Attribute> MAX_MANA = register("max_mana", 100, 0, 1000000);
    public static final DeferredHolder<Attribute, Attribute> MANA_REGEN = register("mana_regen", 1, 0, 100);
    public static final DeferredHolder<Attribute, Attribute> COOLDOWN_REDUCTION = register("cooldown_reduction", 1, -100, 100);
    public static final DeferredHolder<Attribute, Attribute> SPELL_POWER = register("spell_power", 1, -100, 100);
    public static final DeferredHolder<Attribute, Attribute> ELDRITCH_SPELL_POWER = register("eldritch_spell_power", 1, -100, 100);

    private static DeferredHolder<Attribute, Attribute> register(String name, double def, double min, double max) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("irons_spellbooks", name);
        Registry.register(BuiltInRegistries.ATTRIBUTE, id, new RangedAttribute("attribute.irons_spellbooks." + name, def, min, max));
        return DeferredHolder.create(Registries.ATTRIBUTE, id);
    }
}
