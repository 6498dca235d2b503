// Stand-in for Minecraft's BuiltInRegistries: the game's registries, filled by the vanilla classes and the mods.
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

@SuppressWarnings({"rawtypes", "unchecked"})
public final class BuiltInRegistries {
    public static final MappedRegistry<Registry<?>> REGISTRY =
            new MappedRegistry<>((ResourceKey) ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("root")));
    public static final Registry<net.minecraft.world.level.block.Block> BLOCK = create(Registries.BLOCK, "air");
    public static final Registry<net.minecraft.world.item.Item> ITEM = create(Registries.ITEM, "air");
    public static final Registry<net.minecraft.world.level.block.entity.BlockEntityType<?>> BLOCK_ENTITY_TYPE = create(Registries.BLOCK_ENTITY_TYPE, null);
    public static final Registry<net.minecraft.world.level.material.Fluid> FLUID = create(Registries.FLUID, "empty");
    // Unknown entity ids give null here, whereas Minecraft's entity type registry defaults to pig.
    public static final Registry<net.minecraft.world.entity.EntityType<?>> ENTITY_TYPE = create(Registries.ENTITY_TYPE, null);
    public static final Registry<net.minecraft.world.effect.MobEffect> MOB_EFFECT = create(Registries.MOB_EFFECT, null);
    public static final Registry<net.minecraft.world.entity.ai.attributes.Attribute> ATTRIBUTE = create(Registries.ATTRIBUTE, null);
    public static final Registry<net.minecraft.sounds.SoundEvent> SOUND_EVENT = create(Registries.SOUND_EVENT, null);
    public static final Registry<net.minecraft.core.particles.ParticleType<?>> PARTICLE_TYPE = create(Registries.PARTICLE_TYPE, null);
    public static final Registry<net.minecraft.world.item.CreativeModeTab> CREATIVE_MODE_TAB = create(Registries.CREATIVE_MODE_TAB, null);
    public static final Registry<net.minecraft.core.component.DataComponentType<?>> DATA_COMPONENT_TYPE = create(Registries.DATA_COMPONENT_TYPE, null);
    public static final Registry<net.minecraft.world.item.ArmorMaterial> ARMOR_MATERIAL = create(Registries.ARMOR_MATERIAL, null);
    public static final Registry<net.minecraft.world.entity.ai.village.poi.PoiType> POINT_OF_INTEREST_TYPE = create(Registries.POINT_OF_INTEREST_TYPE, null);
    public static final Registry<net.minecraft.world.entity.npc.VillagerProfession> VILLAGER_PROFESSION = create(Registries.VILLAGER_PROFESSION, null);
    public static final Registry<net.minecraft.world.inventory.MenuType<?>> MENU = create(Registries.MENU, null);

    private BuiltInRegistries() {
    }

    /** Makes a registry and lists it under its key, where DeferredRegister finds it. */
    public static <T> Registry<T> create(ResourceKey<? extends Registry<T>> key, String defaultPath) {
        MappedRegistry<T> registry = new MappedRegistry<>(key, defaultPath == null ? null : ResourceLocation.withDefaultNamespace(defaultPath));
        REGISTRY.register(key.location(), registry);
        return registry;
    }
}
