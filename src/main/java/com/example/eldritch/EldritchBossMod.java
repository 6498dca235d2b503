/*
 * Mod entry point: the constructor receives the mod event bus and attaches the entity and item
 * deferred registers to it, so their entries are registered while the game loads.
 */
package com.example.eldritch;

import com.example.eldritch.registry.ModEntities;
import com.example.eldritch.registry.ModItems;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;

/**
 * Mod entry point for the Nyxaroth boss: registers the mod's entities and items.
 */
@Mod(EldritchBossMod.MODID)
public class EldritchBossMod {

    public static final String MODID = "eldritch";

    public EldritchBossMod(IEventBus modEventBus) {
        ModEntities.ENTITIES.register(modEventBus);
        ModItems.ITEMS.register(modEventBus);
    }

    /**
     * Builds ids in this mod's namespace; for example, id("nyxaroth") gives eldritch:nyxaroth.
     */
    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(MODID, path);
    }
}
