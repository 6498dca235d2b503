/*
 * Registers the client-side drawing code on the mod event bus: first a model layer for the guild
 * fighter's banner, then one renderer factory for each listed entity type and four block-entity
 * renderer factories. The handlers only pass constructor references. The game builds the renderers
 * later with its own context, so this class keeps no state.
 */
package net.zenvoza.brokentrees.client;

import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraft.client.renderer.entity.VillagerRenderer;
import net.minecraft.client.renderer.entity.WanderingTraderRenderer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.zenvoza.brokentrees.block.entity.ModBlockEntities;
import net.zenvoza.brokentrees.entity.ModEntities;

/**
 * Client-only registration of the model layers, entity renderers and block-entity renderers.
 * Every type in ModEntities needs a renderer here, or drawing it crashes the client.
 */
@EventBusSubscriber(modid = "brokentrees", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientModEvents {

    /**
     * Never instantiated; the event bus calls the static handlers through the annotation on the
     * class.
     */
    private ClientModEvents() {
    }

    /**
     * Layer definitions are collected before any renderer is built, so BANNER_LAYER is already
     * known when the fighter renderer bakes it.
     */
    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // GuildBannerLayer bakes this layer when the fighter renderer is built.
        event.registerLayerDefinition(GuildFighterRenderer.BANNER_LAYER, GuildFighterRenderer::createBannerLayer);
    }

    /**
     * Each factory receives the renderer context the game supplies whenever it builds its
     * renderers, so no renderer is created during this call.
     */
    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // GeckoLib bosses and creatures
        event.registerEntityRenderer(ModEntities.SKY_WYRM.get(), SkyWyrmRenderer::new);
        event.registerEntityRenderer(ModEntities.SKY_WYRMLING.get(), SkyWyrmlingRenderer::new);
        event.registerEntityRenderer(ModEntities.BONE_REAVER.get(), BoneReaverRenderer::new);
        event.registerEntityRenderer(ModEntities.ROTHEART.get(), RotheartRenderer::new);
        // The heart is an entity type of its own, separate from ROTHEART, so it needs its own
        // factory here too.
        event.registerEntityRenderer(ModEntities.ROTHEART_HEART.get(), RotheartHeartRenderer::new);
        event.registerEntityRenderer(ModEntities.UMBRAEL.get(), UmbraelRenderer::new);
        event.registerEntityRenderer(ModEntities.WRAITH.get(), WraithRenderer::new);
        event.registerEntityRenderer(ModEntities.FALLEN_ANGEL.get(), FallenAngelRenderer::new);
        event.registerEntityRenderer(ModEntities.VALKYRIE.get(), ValkyrieRenderer::new);
        event.registerEntityRenderer(ModEntities.SERAPHINA.get(), SeraphinaRenderer::new);
        event.registerEntityRenderer(ModEntities.RADIANT_SERAPH.get(), RadiantSeraphRenderer::new);
        event.registerEntityRenderer(ModEntities.VOIDMAW.get(), VoidmawRenderer::new);
        event.registerEntityRenderer(ModEntities.DREAD_KNIGHT.get(), DreadKnightRenderer::new);

        // Humanoids
        event.registerEntityRenderer(ModEntities.GUILD_FIGHTER.get(), GuildFighterRenderer::new);
        event.registerEntityRenderer(ModEntities.GUILD_WORKER.get(), GuildWorkerRenderer::new);
        event.registerEntityRenderer(ModEntities.COLONY_CITIZEN.get(), ColonyCitizenRenderer::new);
        event.registerEntityRenderer(ModEntities.COLONY_BUILDER.get(), ColonyBuilderRenderer::new);
        event.registerEntityRenderer(ModEntities.PLAYER_FOLLOWER.get(), PlayerFollowerRenderer::new);
        // The guild master is a villager and the caravan trader a wandering trader, so they are
        // drawn as such.
        event.registerEntityRenderer(ModEntities.GUILD_MASTER.get(), VillagerRenderer::new);
        event.registerEntityRenderer(ModEntities.CARAVAN_TRADER.get(), WanderingTraderRenderer::new);

        // The bolts have no model; their look is the particles they trail.
        event.registerEntityRenderer(ModEntities.BLOOD_BOLT.get(), NoopRenderer::new);
        // NoopRenderer draws no model at all, so without the particles they trail both bolts would
        // be invisible.
        event.registerEntityRenderer(ModEntities.VOID_BOLT.get(), NoopRenderer::new);

        // Block entities
        event.registerBlockEntityRenderer(ModBlockEntities.INFUSION_ALTAR.get(), InfusionAltarRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.GUILD_BLUEPRINT.get(), GuildBlueprintRenderer::new);
        // Draws the name plate from the colony name, worker count and hall level that
        // GuildTownCenterBlockEntity sends to clients in its update tag.
        event.registerBlockEntityRenderer(ModBlockEntities.GUILD_TOWN_CENTER.get(), GuildTownCenterRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.GUILD_WAR_TABLE.get(), GuildWarTableRenderer::new);
    }
}
