/*
 * Registers default attribute sets for the mod's custom living entity types. Each entity type from
 * ModEntities is paired with the builder its class returns from a static createAttributes method.
 * Each put builds a fresh supplier from that builder.
 */
package net.zenvoza.brokentrees.event;

import net.minecraft.world.entity.npc.Villager;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.zenvoza.brokentrees.entity.ModEntities;
import net.zenvoza.brokentrees.entity.custom.BoneReaverEntity;
import net.zenvoza.brokentrees.entity.custom.CaravanTraderEntity;
import net.zenvoza.brokentrees.entity.custom.ColonyBuilderEntity;
import net.zenvoza.brokentrees.entity.custom.ColonyCitizenEntity;
import net.zenvoza.brokentrees.entity.custom.DreadKnightEntity;
import net.zenvoza.brokentrees.entity.custom.FallenAngelEntity;
import net.zenvoza.brokentrees.entity.custom.GuildFighterEntity;
import net.zenvoza.brokentrees.entity.custom.GuildWorkerEntity;
import net.zenvoza.brokentrees.entity.custom.PlayerFollowerEntity;
import net.zenvoza.brokentrees.entity.custom.RadiantSeraphEntity;
import net.zenvoza.brokentrees.entity.custom.RotheartEntity;
import net.zenvoza.brokentrees.entity.custom.RotheartHeartEntity;
import net.zenvoza.brokentrees.entity.custom.SeraphinaEntity;
import net.zenvoza.brokentrees.entity.custom.SkyWyrmEntity;
import net.zenvoza.brokentrees.entity.custom.SkyWyrmlingEntity;
import net.zenvoza.brokentrees.entity.custom.UmbraelEntity;
import net.zenvoza.brokentrees.entity.custom.ValkyrieEntity;
import net.zenvoza.brokentrees.entity.custom.VoidmawEntity;
import net.zenvoza.brokentrees.entity.custom.WraithEntity;

/**
 * Uses the MOD bus because EntityAttributeCreationEvent is fired on the mod bus during loading,
 * not on the game bus used by the other handlers in this package.
 */
@EventBusSubscriber(modid = "brokentrees", bus = EventBusSubscriber.Bus.MOD)
public class ModEventBusEvents {

    /**
     * Adding a new custom living entity means adding a matching put here with its own attribute
     * builder.
     */
    @SubscribeEvent
    public static void registerAttributes(EntityAttributeCreationEvent event) {
        // Broken Trees entities
        event.put(ModEntities.SKY_WYRM.get(), SkyWyrmEntity.createAttributes().build());
        event.put(ModEntities.SKY_WYRMLING.get(), SkyWyrmlingEntity.createAttributes().build());
        event.put(ModEntities.BONE_REAVER.get(), BoneReaverEntity.createAttributes().build());
        event.put(ModEntities.ROTHEART.get(), RotheartEntity.createAttributes().build());
        event.put(ModEntities.ROTHEART_HEART.get(), RotheartHeartEntity.createAttributes().build());
        event.put(ModEntities.UMBRAEL.get(), UmbraelEntity.createAttributes().build());
        // For the wraith these are only baseline values: applySoulStats later replaces its health,
        // damage and armor bases according to soul type and tier.
        event.put(ModEntities.WRAITH.get(), WraithEntity.createAttributes().build());

        // Guild and colony citizens; the guild master uses plain villager attributes
        event.put(ModEntities.GUILD_MASTER.get(), Villager.createAttributes().build());
        event.put(ModEntities.GUILD_FIGHTER.get(), GuildFighterEntity.createAttributes().build());
        event.put(ModEntities.GUILD_WORKER.get(), GuildWorkerEntity.createAttributes().build());
        event.put(ModEntities.COLONY_CITIZEN.get(), ColonyCitizenEntity.createAttributes().build());
        event.put(ModEntities.COLONY_BUILDER.get(), ColonyBuilderEntity.createAttributes().build());
        event.put(ModEntities.PLAYER_FOLLOWER.get(), PlayerFollowerEntity.createAttributes().build());

        // Caravan trader
        event.put(ModEntities.CARAVAN_TRADER.get(), CaravanTraderEntity.createAttributes().build());
        // The entries after the trader continue the same pattern without a heading: one put per
        // entity type, each using that class's own builder.
        event.put(ModEntities.FALLEN_ANGEL.get(), FallenAngelEntity.createAttributes().build());
        event.put(ModEntities.VALKYRIE.get(), ValkyrieEntity.createAttributes().build());
        event.put(ModEntities.SERAPHINA.get(), SeraphinaEntity.createAttributes().build());
        event.put(ModEntities.RADIANT_SERAPH.get(), RadiantSeraphEntity.createAttributes().build());
        event.put(ModEntities.VOIDMAW.get(), VoidmawEntity.createAttributes().build());
        event.put(ModEntities.DREAD_KNIGHT.get(), DreadKnightEntity.createAttributes().build());
    }
}
