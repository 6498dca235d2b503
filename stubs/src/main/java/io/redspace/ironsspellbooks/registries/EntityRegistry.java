// Stand-in for Iron's Spells' EntityRegistry: only the entity types whose classes this project's mixins name.
package io.redspace.ironsspellbooks.registries;

import io.redspace.ironsspellbooks.entity.spells.electrocute.ElectrocuteProjectile;
import io.redspace.ironsspellbooks.entity.spells.shield.ShieldEntity;
import io.redspace.ironsspellbooks.entity.spells.summoned_weapons.SummonedWeaponEntity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

/** Registered in the entity type registry when this class loads, under the ids that SpellColorRegistry maps. */
public class EntityRegistry {
    public static final EntityType<ShieldEntity> SHIELD_ENTITY =
            register("shield", EntityType.Builder.<ShieldEntity>of(ShieldEntity::new, MobCategory.MISC).sized(1f, 1f));
    public static final EntityType<SummonedWeaponEntity> SUMMONED_SWORD =
            register("summoned_sword", EntityType.Builder.<SummonedWeaponEntity>of(SummonedWeaponEntity::new, MobCategory.MISC).sized(0.5f, 1f));
    public static final EntityType<ElectrocuteProjectile> ELECTROCUTE_PROJECTILE =
            register("electrocute_projectile", EntityType.Builder.<ElectrocuteProjectile>of(ElectrocuteProjectile::new, MobCategory.MISC).sized(1f, 1f));

    /**
     * Registers straight into the built-in entity type registry as soon as this class loads,
     * whereas Iron's registers its entity types through a NeoForge deferred register and holds
     * them as DeferredHolder fields.
     */
    private static <T extends Entity> EntityType<T> register(String name, EntityType.Builder<T> builder) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath("irons_spellbooks", name), builder.build(name));
    }
}
