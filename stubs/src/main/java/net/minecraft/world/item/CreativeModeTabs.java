// Stand-in for Minecraft's CreativeModeTabs: the vanilla tabs that this project fills.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class CreativeModeTabs {
    public static final ResourceKey<CreativeModeTab> INGREDIENTS = register("ingredients");
    public static final ResourceKey<CreativeModeTab> SPAWN_EGGS = register("spawn_eggs");
    public static final ResourceKey<CreativeModeTab> COMBAT = register("combat");

    private static ResourceKey<CreativeModeTab> register(String name) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
        // Titles are itemGroup. plus the id, giving itemGroup.spawn_eggs where Minecraft uses
        // itemGroup.spawnEggs.
        BuiltInRegistries.CREATIVE_MODE_TAB.register(id, new CreativeModeTab(Component.translatable("itemGroup." + name)));
        return ResourceKey.create(Registries.CREATIVE_MODE_TAB, id);
    }
}
