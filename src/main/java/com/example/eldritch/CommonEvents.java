package com.example.eldritch;

import com.example.eldritch.entity.NyxarothEntity;
import com.example.eldritch.entity.VoidSpawnEntity;
import com.example.eldritch.registry.ModEntities;
import com.example.eldritch.registry.ModItems;

import net.minecraft.world.item.CreativeModeTabs;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;

/**
 * Mod-bus lifecycle events that are safe on either logical side.
 * Renderer/layer registration lives in {@link com.example.eldritch.client.ClientEvents},
 * which is loaded only on the client.
 */
@EventBusSubscriber(modid = EldritchBossMod.MODID, bus = EventBusSubscriber.Bus.MOD)
public final class CommonEvents {

    private CommonEvents() {
    }

    @SubscribeEvent
    public static void registerAttributes(EntityAttributeCreationEvent event) {
        // Each living type needs its attribute supplier registered here or it cannot be created.
        event.put(ModEntities.NYXAROTH.get(), NyxarothEntity.createNyxarothAttributes().build());
        event.put(ModEntities.VOID_SPAWN.get(), VoidSpawnEntity.createVoidSpawnAttributes().build());
    }

    @SubscribeEvent
    public static void addCreativeTabItems(BuildCreativeModeTabContentsEvent event) {
        // This event fires once per creative tab, so tab keys are compared and each item is added
        // only to its own tab.
        if (event.getTabKey() == CreativeModeTabs.SPAWN_EGGS) {
            event.accept(ModItems.NYXAROTH_SPAWN_EGG);
            event.accept(ModItems.VOID_SPAWN_SPAWN_EGG);
        }
        // Void heart goes to the ingredients tab only.
        if (event.getTabKey() == CreativeModeTabs.INGREDIENTS) {
            event.accept(ModItems.VOID_HEART);
        }
    }
}
