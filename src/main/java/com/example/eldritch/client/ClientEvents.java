/*
 * Registers the model layers and entity renderers on the mod bus, and only on the client side, so
 * client rendering classes stay out of server code.
 */
package com.example.eldritch.client;

import com.example.eldritch.EldritchBossMod;
import com.example.eldritch.registry.ModEntities;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/**
 * Client-only registration of model layers and entity renderers.
 */
@EventBusSubscriber(modid = EldritchBossMod.MODID, bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientEvents {

    private ClientEvents() {
    }

    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // Each layer key is bound to its model's createBodyLayer; the game calls that method to
        // bake the part tree that is later passed to the model constructor.
        event.registerLayerDefinition(NyxarothModel.LAYER, NyxarothModel::createBodyLayer);
        event.registerLayerDefinition(VoidSpawnModel.LAYER, VoidSpawnModel::createBodyLayer);
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The void bolt gets a renderer here but no attributes in CommonEvents.
        event.registerEntityRenderer(ModEntities.NYXAROTH.get(), NyxarothRenderer::new);
        // The entity types are read with get() here because by the time renderers are registered
        // the deferred entity entries already hold their values.
        event.registerEntityRenderer(ModEntities.VOID_SPAWN.get(), VoidSpawnRenderer::new);
        event.registerEntityRenderer(ModEntities.VOID_BOLT.get(), VoidBoltRenderer::new);
    }
}
