/*
 * Registers the mod's block entity types under the brokentrees namespace and ties each type to the
 * block or blocks it may sit on. Each field is a supplier whose lambda runs only when the registry
 * fires, so the ModBlocks suppliers it calls are read then rather than at class load. The
 * suppliers must not be read before register has attached the deferred register to the mod event
 * bus and registration has run. Block entity constructors such as GuildWarTableBlockEntity's call
 * them to get their own type.
 */
package net.zenvoza.brokentrees.block.entity;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.zenvoza.brokentrees.block.ModBlocks;

public class ModBlockEntities {
    /**
     * The second argument is the namespace. Each name passed to register becomes the path of an id
     * like brokentrees:reactor, which saved chunks store with each block entity, so renaming an
     * entry stops existing ones from loading as this type.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "brokentrees");

    /**
     * Builder.of takes the constructor and the blocks this type is valid for; build(null) passes
     * no data-fixer type.
     */
    public static final Supplier<BlockEntityType<FollowerWorkstationBlockEntity>> FOLLOWER_WORKSTATION =
            BLOCK_ENTITIES.register("follower_workstation",
                    () -> BlockEntityType.Builder.of(
                            FollowerWorkstationBlockEntity::new,
                            ModBlocks.FOLLOWER_WORKSTATION.get()
                    ).build(null));

    public static final Supplier<BlockEntityType<InfusionAltarBlockEntity>> INFUSION_ALTAR =
            BLOCK_ENTITIES.register("infusion_altar",
                    () -> BlockEntityType.Builder.of(
                            InfusionAltarBlockEntity::new,
                            ModBlocks.INFUSION_ALTAR.get()
                    ).build(null));

    public static final Supplier<BlockEntityType<GuildHallBannerBlockEntity>> GUILD_HALL_BANNER =
            BLOCK_ENTITIES.register("guild_hall_banner",
                    () -> BlockEntityType.Builder.of(
                            GuildHallBannerBlockEntity::new,
                            ModBlocks.GUILD_HALL_BANNER.get()
                    ).build(null));

    public static final Supplier<BlockEntityType<GuildBlueprintBlockEntity>> GUILD_BLUEPRINT =
            BLOCK_ENTITIES.register("guild_blueprint",
                    () -> BlockEntityType.Builder.of(
                            GuildBlueprintBlockEntity::new,
                            ModBlocks.GUILD_BLUEPRINT.get()
                    ).build(null));

    public static final Supplier<BlockEntityType<GuildGranaryBlockEntity>> GUILD_GRANARY =
            BLOCK_ENTITIES.register("guild_granary",
                    () -> BlockEntityType.Builder.of(
                            GuildGranaryBlockEntity::new,
                            ModBlocks.GUILD_GRANARY.get()
                    ).build(null));

    public static final Supplier<BlockEntityType<GuildWarehouseBlockEntity>> GUILD_WAREHOUSE =
            BLOCK_ENTITIES.register("guild_warehouse",
                    () -> BlockEntityType.Builder.of(
                            GuildWarehouseBlockEntity::new,
                            ModBlocks.GUILD_WAREHOUSE.get()
                    ).build(null));

    public static final Supplier<BlockEntityType<GuildTownCenterBlockEntity>> GUILD_TOWN_CENTER =
            BLOCK_ENTITIES.register("guild_town_center",
                    () -> BlockEntityType.Builder.of(
                            GuildTownCenterBlockEntity::new,
                            ModBlocks.GUILD_TOWN_CENTER.get()
                    ).build(null));

    public static final Supplier<BlockEntityType<FoundingStoneBlockEntity>> FOUNDING_STONE =
            BLOCK_ENTITIES.register("founding_stone",
                    () -> BlockEntityType.Builder.of(
                            FoundingStoneBlockEntity::new,
                            ModBlocks.FOUNDING_STONE.get()
                    ).build(null));

    /**
     * Each reactor tier has its own type, id and block, so a tier's saved data loads only into
     * that tier's class.
     */
    public static final Supplier<BlockEntityType<ReactorBlockEntity>> REACTOR =
            BLOCK_ENTITIES.register("reactor",
                    () -> BlockEntityType.Builder.of(
                            ReactorBlockEntity::new,
                            ModBlocks.REACTOR.get()
                    ).build(null));
    public static final Supplier<BlockEntityType<ReactorIIBlockEntity>> REACTOR_II =
            BLOCK_ENTITIES.register("reactor_ii",
                    () -> BlockEntityType.Builder.of(
                            ReactorIIBlockEntity::new,
                            ModBlocks.REACTOR_II.get()
                    ).build(null));
    public static final Supplier<BlockEntityType<ReactorIIIBlockEntity>> REACTOR_III =
            BLOCK_ENTITIES.register("reactor_iii",
                    () -> BlockEntityType.Builder.of(
                            ReactorIIIBlockEntity::new,
                            ModBlocks.REACTOR_III.get()
                    ).build(null));
    public static final Supplier<BlockEntityType<VoidStabilizerBlockEntity>> VOID_STABILIZER =
            BLOCK_ENTITIES.register("void_stabilizer",
                    () -> BlockEntityType.Builder.of(
                            VoidStabilizerBlockEntity::new,
                            ModBlocks.VOID_STABILIZER.get()
                    ).build(null));
    public static final Supplier<BlockEntityType<ReactorCoolingPortBlockEntity>> REACTOR_COOLING_PORT =
            BLOCK_ENTITIES.register("reactor_cooling_port",
                    () -> BlockEntityType.Builder.of(
                            ReactorCoolingPortBlockEntity::new,
                            ModBlocks.REACTOR_COOLING_PORT.get()
                    ).build(null));

    /**
     * One type serves both the plain and the encased cable, so either block creates a
     * FECableBlockEntity under the shared fe_cable id.
     */
    public static final Supplier<BlockEntityType<FECableBlockEntity>> FE_CABLE =
            BLOCK_ENTITIES.register("fe_cable",
                    () -> BlockEntityType.Builder.of(
                            FECableBlockEntity::new,
                            ModBlocks.FE_CABLE.get(),
                            ModBlocks.ENCASED_FE_CABLE.get()
                    ).build(null));

    public static final Supplier<BlockEntityType<ReactorNetworkControllerBlockEntity>> REACTOR_NETWORK_CONTROLLER =
            BLOCK_ENTITIES.register("reactor_network_controller",
                    () -> BlockEntityType.Builder.of(
                            ReactorNetworkControllerBlockEntity::new,
                            ModBlocks.REACTOR_NETWORK_CONTROLLER.get()
                    ).build(null));

    /**
     * This is the type OutpostCoreBlockEntity passes to its superclass constructor.
     */
    public static final Supplier<BlockEntityType<OutpostCoreBlockEntity>> OUTPOST_CORE =
            BLOCK_ENTITIES.register("outpost_core",
                    () -> BlockEntityType.Builder.of(
                            OutpostCoreBlockEntity::new,
                            ModBlocks.OUTPOST_CORE.get()
                    ).build(null));
    /**
     * GuildWarTableBlockEntity calls get() on this supplier in its constructor, so a war table
     * entity can be created only after registration has run.
     */
    public static final Supplier<BlockEntityType<GuildWarTableBlockEntity>> GUILD_WAR_TABLE =
            BLOCK_ENTITIES.register("guild_war_table",
                    () -> BlockEntityType.Builder.of(
                            GuildWarTableBlockEntity::new,
                            ModBlocks.GUILD_WAR_TABLE.get()
                    ).build(null));

    /**
     * Must be called with the mod event bus while the mod is being constructed. Without it, none
     * of the suppliers above resolve.
     */
    public static void register(IEventBus bus) {
        BLOCK_ENTITIES.register(bus);
    }
}
