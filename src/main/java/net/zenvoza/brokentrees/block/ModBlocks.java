/*
 * Declares every block the mod adds and holds each one as a deferred holder in a single register
 * under the "brokentrees" namespace. Each field pairs a registry name with a factory (a
 * constructor reference, a lambda, or the plain Block created by registerSimpleBlock) and with
 * properties copied from a vanilla block and then adjusted for hardness, blast resistance, tool
 * requirement, occlusion or light. Light is often a function of block state, so a block's glow
 * follows properties its own class defines, such as an active flag or a tier. Nothing is built
 * when the class loads: the factories run only after register has attached the register to the mod
 * event bus and the registry event fires, and the holders can only be read after that.
 */
package net.zenvoza.brokentrees.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.zenvoza.brokentrees.block.custom.EncasedFECableBlock;
import net.zenvoza.brokentrees.block.custom.FECableBlock;
import net.zenvoza.brokentrees.block.custom.FollowerWorkstationBlock;
import net.zenvoza.brokentrees.block.custom.FoundingStoneBlock;
import net.zenvoza.brokentrees.block.custom.InfusionAltarBlock;
import net.zenvoza.brokentrees.block.custom.KingdomBuildingBlock;
import net.zenvoza.brokentrees.block.custom.OutpostCoreBlock;
import net.zenvoza.brokentrees.block.custom.ReactorBlock;
import net.zenvoza.brokentrees.block.custom.ReactorCoolingPortBlock;
import net.zenvoza.brokentrees.block.custom.ReactorNetworkControllerBlock;
import net.zenvoza.brokentrees.block.custom.ReactorRadiatorBlock;
import net.zenvoza.brokentrees.block.custom.VaultBlock;

/**
 * Holds only static state, so the class needs no instance. Callers read blocks through these
 * holders rather than through new objects.
 */
public class ModBlocks
{
    /**
     * Must stay the first field, because Java runs static initializers in textual order. Every
     * field below calls BLOCKS while it is being initialized, so moving this declaration lower
     * would leave BLOCKS null at that point and class loading would fail with a
     * NullPointerException. The namespace string becomes the prefix of each registry id, so
     * "vault" is registered as brokentrees:vault.
     */
    public static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks("brokentrees");

    // ── Dungeon door blocks ──────────────────────────────────────────────
    public static final DeferredBlock<net.zenvoza.brokentrees.block.custom.AncientDungeonDoorBlock> ANCIENT_DUNGEON_DOOR =
            BLOCKS.registerBlock("ancient_dungeon_door",
                    net.zenvoza.brokentrees.block.custom.AncientDungeonDoorBlock::new,
                    BlockBehaviour.Properties.ofFullCopy(net.minecraft.world.level.block.Blocks.OBSIDIAN)
                            .strength(50.0f, 1200.0f).lightLevel(s -> 6));

    // ── Basic resources ──────────────────────────────────────────────────────

    public static final DeferredBlock<Block> BLACK_OPAL_BLOCK =
            BLOCKS.registerSimpleBlock("black_opal_block",
                    BlockBehaviour.Properties.ofFullCopy(Blocks.DIAMOND_BLOCK));

    /**
     * Copies the raw iron block's properties, so the block keeps vanilla raw-block hardness and
     * sound while the name sets its id.
     */
    public static final DeferredBlock<Block> RAW_BLACK_OPAL_BLOCK =
            BLOCKS.registerSimpleBlock("raw_black_opal_block",
                    BlockBehaviour.Properties.ofFullCopy(Blocks.RAW_IRON_BLOCK));

    /**
     * Stone variant of the ore, copied from diamond ore, so its hardness and sound match that ore.
     */
    public static final DeferredBlock<Block> BLACK_OPAL_ORE =
            BLOCKS.registerSimpleBlock("black_opal_ore",
                    BlockBehaviour.Properties.ofFullCopy(Blocks.DIAMOND_ORE));

    /**
     * Deepslate variant, copied from deepslate diamond ore, so it takes that ore's higher hardness
     * rather than the stone variant's.
     */
    public static final DeferredBlock<Block> BLACK_OPAL_DEEPSLATE_ORE =
            BLOCKS.registerSimpleBlock("black_opal_deepslate_ore",
                    BlockBehaviour.Properties.ofFullCopy(Blocks.DEEPSLATE_DIAMOND_ORE));

    /**
     * Nether variant, copied from nether quartz ore so it sounds and breaks like the ore around it
     * in the Nether.
     */
    public static final DeferredBlock<Block> BLACK_OPAL_NETHER_ORE =
            BLOCKS.registerSimpleBlock("black_opal_nether_ore",
                    BlockBehaviour.Properties.ofFullCopy(Blocks.NETHER_QUARTZ_ORE));

    /**
     * Unlike the other ore variants, which copy a vanilla ore, this one copies plain end stone and
     * adds the tool requirement itself. Without the correct tool, breaking it yields no drop.
     */
    public static final DeferredBlock<Block> BLACK_OPAL_END_ORE =
            BLOCKS.registerSimpleBlock("black_opal_end_ore",
                    BlockBehaviour.Properties.ofFullCopy(Blocks.END_STONE).requiresCorrectToolForDrops());

    /**
     * Also copies nether quartz ore, with the tool requirement added on top.
     */
    public static final DeferredBlock<Block> DEMON_ORE =
            BLOCKS.registerSimpleBlock("demon_ore",
                    BlockBehaviour.Properties.ofFullCopy(Blocks.NETHER_QUARTZ_ORE).requiresCorrectToolForDrops());

    /**
     * Copies the diamond block and adds the tool requirement, so it takes a diamond block's time
     * to break.
     */
    public static final DeferredBlock<Block> DEMON_BLOCK =
            BLOCKS.registerSimpleBlock("demon_block",
                    BlockBehaviour.Properties.ofFullCopy(Blocks.DIAMOND_BLOCK).requiresCorrectToolForDrops());

    // ── Functional blocks ────────────────────────────────────────────────────

    public static final DeferredBlock<FollowerWorkstationBlock> FOLLOWER_WORKSTATION =
            BLOCKS.registerBlock("follower_workstation",
                    FollowerWorkstationBlock::new,
                    BlockBehaviour.Properties.ofFullCopy(Blocks.CRAFTING_TABLE)
                            .strength(2.5f));

    /** Infusion Altar; its light level scales with the altar's tier. */
    public static final DeferredBlock<InfusionAltarBlock> INFUSION_ALTAR =
            BLOCKS.registerBlock("infusion_altar",
                    InfusionAltarBlock::new,
                    BlockBehaviour.Properties.ofFullCopy(Blocks.LODESTONE)
                            .lightLevel(s -> s.getValue(InfusionAltarBlock.TIER) * 5));

    /** Vault; drops no loot and glows once opened. */
    public static final DeferredBlock<VaultBlock> VAULT =
            BLOCKS.registerBlock("vault",
                    VaultBlock::new,
                    BlockBehaviour.Properties.ofFullCopy(Blocks.NETHERITE_BLOCK)
                            .strength(0.6f, 1200f)
                            .noLootTable()
                            .lightLevel(s -> s.getValue(VaultBlock.OPENED) ? 7 : 0));

    // ── Guild Final Forms ────────────────────────────────────────────────────
    public static final DeferredBlock<net.zenvoza.brokentrees.block.custom.GuildBoardBlock> GUILD_BOARD =
            BLOCKS.registerBlock("guild_board", net.zenvoza.brokentrees.block.custom.GuildBoardBlock::new,
                    BlockBehaviour.Properties.ofFullCopy(Blocks.OAK_PLANKS).noOcclusion());
    /**
     * noOcclusion stops the block from hiding the faces of neighbouring blocks, which a shape
     * smaller than a full cube needs to avoid see-through gaps. strength(2f) replaces the copied
     * oak values, setting both break time and blast resistance to 2.
     */
    public static final DeferredBlock<net.zenvoza.brokentrees.block.custom.GuildHallBannerBlock> GUILD_HALL_BANNER =
            BLOCKS.registerBlock("guild_hall_banner", net.zenvoza.brokentrees.block.custom.GuildHallBannerBlock::new,
                    BlockBehaviour.Properties.ofFullCopy(Blocks.OAK_PLANKS).noOcclusion().strength(2f));
    /**
     * Takes the gold block's properties unchanged, so it breaks and sounds like a gold block.
     */
    public static final DeferredBlock<net.zenvoza.brokentrees.block.custom.GuildBankBlock> GUILD_BANK =
            BLOCKS.registerBlock("guild_bank", net.zenvoza.brokentrees.block.custom.GuildBankBlock::new,
                    BlockBehaviour.Properties.ofFullCopy(Blocks.GOLD_BLOCK));
    /**
     * Copies the smithing table's properties without changes.
     */
    public static final DeferredBlock<net.zenvoza.brokentrees.block.custom.GuildForgeBlock> GUILD_FORGE =
            BLOCKS.registerBlock("guild_forge", net.zenvoza.brokentrees.block.custom.GuildForgeBlock::new,
                    BlockBehaviour.Properties.ofFullCopy(Blocks.SMITHING_TABLE));
    /**
     * Copies the cartography table's properties without changes.
     */
    public static final DeferredBlock<net.zenvoza.brokentrees.block.custom.GuildWarTableBlock> GUILD_WAR_TABLE =
            BLOCKS.registerBlock("guild_war_table", net.zenvoza.brokentrees.block.custom.GuildWarTableBlock::new,
                    BlockBehaviour.Properties.ofFullCopy(Blocks.CARTOGRAPHY_TABLE));
    /**
     * strength(1.0f) replaces the copied oak values for both break time and blast resistance, so
     * it breaks faster than the other plank-based guild blocks.
     */
    public static final DeferredBlock<net.zenvoza.brokentrees.block.custom.GuildBlueprintBlock> GUILD_BLUEPRINT =
            BLOCKS.registerBlock("guild_blueprint", net.zenvoza.brokentrees.block.custom.GuildBlueprintBlock::new,
                    BlockBehaviour.Properties.ofFullCopy(Blocks.OAK_PLANKS).strength(1.0f));

    // ── Reactor ──────────────────────────────────────────────────────────────
    public static final DeferredBlock<ReactorBlock> REACTOR =
            BLOCKS.registerBlock("reactor",
                    ReactorBlock::new,
                    BlockBehaviour.Properties.ofFullCopy(Blocks.NETHERITE_BLOCK)
                            .strength(6.0f, 1200.0f)
                            .requiresCorrectToolForDrops()
                            .lightLevel(s -> s.getValue(ReactorBlock.ACTIVE) ? 12 : 2));

    // ── Reactor family (Tiers II & III) ──────────────────────────────────────

    public static final net.neoforged.neoforge.registries.DeferredBlock<net.zenvoza.brokentrees.block.custom.ReactorIIBlock> REACTOR_II =
            BLOCKS.registerBlock("reactor_ii",
                    net.zenvoza.brokentrees.block.custom.ReactorIIBlock::new,
                    net.minecraft.world.level.block.state.BlockBehaviour.Properties.ofFullCopy(net.minecraft.world.level.block.Blocks.NETHERITE_BLOCK)
                            .strength(7.0f, 1200.0f).requiresCorrectToolForDrops()
                            .lightLevel(s -> s.getValue(net.zenvoza.brokentrees.block.custom.ReactorIIBlock.ACTIVE) ? 14 : 3));

    /**
     * Break time is 3.0 and blast resistance 600, both set here and not copied from the netherite
     * block. Light reads the block's own ACTIVE state on each lookup: an active block gives 15,
     * the highest light level, and an inactive one gives 3.
     */
    public static final net.neoforged.neoforge.registries.DeferredBlock<net.zenvoza.brokentrees.block.custom.ReactorIIIBlock> REACTOR_III =
            BLOCKS.registerBlock("reactor_iii",
                    net.zenvoza.brokentrees.block.custom.ReactorIIIBlock::new,
                    net.minecraft.world.level.block.state.BlockBehaviour.Properties.ofFullCopy(net.minecraft.world.level.block.Blocks.NETHERITE_BLOCK)
                            .strength(3.0f, 600.0f).requiresCorrectToolForDrops().lightLevel(s -> s.getValue(net.zenvoza.brokentrees.block.custom.ReactorIIIBlock.ACTIVE) ? 15 : 3));

    // ── Void Stabilizer ──────────────────────────────────────────────────────

    public static final net.neoforged.neoforge.registries.DeferredBlock<net.zenvoza.brokentrees.block.custom.VoidStabilizerBlock> VOID_STABILIZER =
            BLOCKS.registerBlock("void_stabilizer",
                    net.zenvoza.brokentrees.block.custom.VoidStabilizerBlock::new,
                    net.minecraft.world.level.block.state.BlockBehaviour.Properties.ofFullCopy(net.minecraft.world.level.block.Blocks.OBSIDIAN)
                            .strength(3.0f, 600.0f).requiresCorrectToolForDrops().lightLevel(s -> 8));

    // ── Endgame multiblock blocks ─────────────────────────────────────────────

    public static final DeferredBlock<ReactorCoolingPortBlock> REACTOR_COOLING_PORT =
            BLOCKS.registerBlock("reactor_cooling_port",
                    ReactorCoolingPortBlock::new,
                    BlockBehaviour.Properties
                            .ofFullCopy(Blocks.IRON_BLOCK)
                            .strength(4.0f, 600.0f)
                            .requiresCorrectToolForDrops());

    /**
     * Copies the copper block, then sets break time 3.0 and blast resistance 600 and requires the
     * correct tool for drops, the same strength values as the network controller and tier III
     * reactor.
     */
    public static final DeferredBlock<ReactorRadiatorBlock> REACTOR_RADIATOR =
            BLOCKS.registerBlock("reactor_radiator",
                    ReactorRadiatorBlock::new,
                    BlockBehaviour.Properties
                            .ofFullCopy(Blocks.COPPER_BLOCK)
                            .strength(3.0f, 600.0f)
                            .requiresCorrectToolForDrops());

    // ── FE Cable ─────────────────────────────────────────────────────────────

    public static final DeferredBlock<FECableBlock> FE_CABLE =
            BLOCKS.registerBlock("fe_cable",
                    FECableBlock::new,
                    BlockBehaviour.Properties
                            .ofFullCopy(Blocks.COPPER_BLOCK)
                            .strength(2.5f)
                            .requiresCorrectToolForDrops()
                            .noOcclusion());

    /**
     * The lambda ignores its state argument, so the controller gives light 6 in every state,
     * unlike the reactors, whose light follows ACTIVE.
     */
    public static final DeferredBlock<ReactorNetworkControllerBlock> REACTOR_NETWORK_CONTROLLER =
            BLOCKS.registerBlock("reactor_network_controller",
                    ReactorNetworkControllerBlock::new,
                    BlockBehaviour.Properties
                            .ofFullCopy(Blocks.NETHERITE_BLOCK)
                            .strength(3.0f, 600.0f)
                            .requiresCorrectToolForDrops()
                            .lightLevel(s -> 6));

    /**
     * Copies andesite and, unlike the plain cable, leaves occlusion on, so it hides adjacent faces
     * like a full stone block. strength(2.0f) sets both break time and blast resistance to 2.
     */
    public static final DeferredBlock<EncasedFECableBlock> ENCASED_FE_CABLE =
            BLOCKS.registerBlock("encased_fe_cable",
                    EncasedFECableBlock::new,
                    BlockBehaviour.Properties
                            .ofFullCopy(Blocks.ANDESITE)
                            .strength(2.0f)
                            .requiresCorrectToolForDrops());

    // ── Outpost Core ─────────────────────────────────────────────────────────

    public static final DeferredBlock<OutpostCoreBlock> OUTPOST_CORE =
            BLOCKS.registerBlock("outpost_core",
                    OutpostCoreBlock::new,
                    BlockBehaviour.Properties.ofFullCopy(Blocks.LODESTONE)
                            .strength(22.0f, 1200.0f)
                            .lightLevel(s -> 10)
                            .noOcclusion());

    // ── Guild Blocks ──────────────────────────────────────────────────────────
    public static final DeferredBlock<net.zenvoza.brokentrees.block.custom.GuildBuilderPostBlock> GUILD_BUILDER_POST =
            BLOCKS.registerBlock("guild_builder_post",
                    net.zenvoza.brokentrees.block.custom.GuildBuilderPostBlock::new,
                    BlockBehaviour.Properties.ofFullCopy(Blocks.OAK_PLANKS).strength(2.0f));

    /**
     * Constructor references fit only one-argument constructors, so a lambda is used here to pass
     * a second integer argument. All three workstation entries share one block class and differ
     * only in that integer, their name and their properties. The property copy is made once here
     * and handed to the lambda when the register runs it.
     */
    public static final DeferredBlock<net.zenvoza.brokentrees.block.custom.GuildWorkstationBlock> GUILD_LUMBER_CAMP =
            BLOCKS.registerBlock("guild_lumber_camp",
                    props -> new net.zenvoza.brokentrees.block.custom.GuildWorkstationBlock(props, 1),
                    BlockBehaviour.Properties.ofFullCopy(Blocks.OAK_PLANKS).strength(2.0f));
    /**
     * Passes 2 to the shared constructor. It copies stone bricks rather than planks and uses
     * strength 2.5, so it breaks and sounds like stone.
     */
    public static final DeferredBlock<net.zenvoza.brokentrees.block.custom.GuildWorkstationBlock> GUILD_MINE_SHAFT =
            BLOCKS.registerBlock("guild_mine_shaft",
                    props -> new net.zenvoza.brokentrees.block.custom.GuildWorkstationBlock(props, 2),
                    BlockBehaviour.Properties.ofFullCopy(Blocks.STONE_BRICKS).strength(2.5f));
    /**
     * Passes 3 to the shared constructor, with the same plank properties and strength as the
     * lumber camp.
     */
    public static final DeferredBlock<net.zenvoza.brokentrees.block.custom.GuildWorkstationBlock> GUILD_FARM_PLOT =
            BLOCKS.registerBlock("guild_farm_plot",
                    props -> new net.zenvoza.brokentrees.block.custom.GuildWorkstationBlock(props, 3),
                    BlockBehaviour.Properties.ofFullCopy(Blocks.OAK_PLANKS).strength(2.0f));

    // ── Guild Colony Blocks ───────────────────────────────────────────────────
    public static final DeferredBlock<net.zenvoza.brokentrees.block.custom.GuildHouseBlock> GUILD_HOUSE =
            BLOCKS.registerBlock("guild_house",
                    net.zenvoza.brokentrees.block.custom.GuildHouseBlock::new,
                    BlockBehaviour.Properties.ofFullCopy(Blocks.OAK_PLANKS).strength(2.0f));

    /**
     * noOcclusion keeps neighbouring faces drawn next to the granary. strength 2.5 sets both
     * values and replaces the oak numbers.
     */
    public static final DeferredBlock<net.zenvoza.brokentrees.block.custom.GuildGranaryBlock> GUILD_GRANARY =
            BLOCKS.registerBlock("guild_granary",
                    net.zenvoza.brokentrees.block.custom.GuildGranaryBlock::new,
                    BlockBehaviour.Properties.ofFullCopy(Blocks.OAK_PLANKS).strength(2.5f).noOcclusion());

    // ── Guild Infrastructure Blocks ───────────────────────────────────────────
    public static final DeferredBlock<net.zenvoza.brokentrees.block.custom.GuildTownCenterBlock> GUILD_TOWN_CENTER =
            BLOCKS.registerBlock("guild_town_center",
                    net.zenvoza.brokentrees.block.custom.GuildTownCenterBlock::new,
                    BlockBehaviour.Properties.ofFullCopy(Blocks.GOLD_BLOCK).strength(4.0f)
                            .lightLevel(s -> 7));

    /**
     * Plank properties with break time and blast resistance both set to 2.5.
     */
    public static final DeferredBlock<net.zenvoza.brokentrees.block.custom.GuildTradePostBlock> GUILD_TRADE_POST =
            BLOCKS.registerBlock("guild_trade_post",
                    net.zenvoza.brokentrees.block.custom.GuildTradePostBlock::new,
                    BlockBehaviour.Properties.ofFullCopy(Blocks.OAK_PLANKS).strength(2.5f));

    /**
     * Plank properties with strength 3.0, the highest of the plank-based guild blocks.
     */
    public static final DeferredBlock<net.zenvoza.brokentrees.block.custom.GuildWarehouseBlock> GUILD_WAREHOUSE =
            BLOCKS.registerBlock("guild_warehouse",
                    net.zenvoza.brokentrees.block.custom.GuildWarehouseBlock::new,
                    BlockBehaviour.Properties.ofFullCopy(Blocks.OAK_PLANKS).strength(3.0f));

    // ── Colony Blocks ─────────────────────────────────────────────────────────

    public static final DeferredBlock<net.zenvoza.brokentrees.block.custom.ColonyTownHallBlock> COLONY_TOWN_HALL =
            BLOCKS.registerBlock("colony_town_hall",
                    net.zenvoza.brokentrees.block.custom.ColonyTownHallBlock::new,
                    BlockBehaviour.Properties.ofFullCopy(Blocks.LODESTONE)
                            .strength(5.0f, 1200f).lightLevel(s -> 7));

    /**
     * Copies oak planks with strength 2.0 for both values.
     */
    public static final DeferredBlock<net.zenvoza.brokentrees.block.custom.ColonyResidenceBlock> COLONY_RESIDENCE =
            BLOCKS.registerBlock("colony_residence",
                    net.zenvoza.brokentrees.block.custom.ColonyResidenceBlock::new,
                    BlockBehaviour.Properties.ofFullCopy(Blocks.OAK_PLANKS).strength(2.0f));

    /**
     * Same plank base as the residence, with strength raised to 2.5.
     */
    public static final DeferredBlock<net.zenvoza.brokentrees.block.custom.ColonyBuildersHutBlock> COLONY_BUILDERS_HUT =
            BLOCKS.registerBlock("colony_builders_hut",
                    net.zenvoza.brokentrees.block.custom.ColonyBuildersHutBlock::new,
                    BlockBehaviour.Properties.ofFullCopy(Blocks.OAK_PLANKS).strength(2.5f));

    // ── Kingdom Blocks ────────────────────────────────────────────────────────

    public static final DeferredBlock<FoundingStoneBlock> FOUNDING_STONE =
            BLOCKS.registerBlock("founding_stone",
                    FoundingStoneBlock::new,
                    BlockBehaviour.Properties.ofFullCopy(Blocks.LODESTONE)
                            .strength(5.0f, 1200f).lightLevel(s -> 6));

    /** Kingdom buildings, one block per building type. */

    public static final DeferredBlock<KingdomBuildingBlock> KINGDOM_HOUSE =
            BLOCKS.registerBlock("kingdom_house",
                    p -> new KingdomBuildingBlock(p,
                            net.zenvoza.brokentrees.kingdom.BuildingType.HOUSE),
                    BlockBehaviour.Properties.ofFullCopy(Blocks.OAK_PLANKS).strength(2.0f));

    /**
     * Like the house above, this uses a lambda so the building type reaches the constructor along
     * with the properties. Each kingdom entry passes a different BuildingType constant to the same
     * class.
     */
    public static final DeferredBlock<KingdomBuildingBlock> KINGDOM_FARM =
            BLOCKS.registerBlock("kingdom_farm",
                    p -> new KingdomBuildingBlock(p,
                            net.zenvoza.brokentrees.kingdom.BuildingType.FARM),
                    BlockBehaviour.Properties.ofFullCopy(Blocks.OAK_PLANKS).strength(2.0f));

    /**
     * The one kingdom building copied from stone bricks, with strength 2.5, so it breaks and
     * sounds like stone rather than wood.
     */
    public static final DeferredBlock<KingdomBuildingBlock> KINGDOM_BARRACKS =
            BLOCKS.registerBlock("kingdom_barracks",
                    p -> new KingdomBuildingBlock(p,
                            net.zenvoza.brokentrees.kingdom.BuildingType.BARRACKS),
                    BlockBehaviour.Properties.ofFullCopy(Blocks.STONE_BRICKS).strength(2.5f));

    /**
     * Same plank properties and strength as the house and farm. Only the BuildingType differs.
     */
    public static final DeferredBlock<KingdomBuildingBlock> KINGDOM_MARKET =
            BLOCKS.registerBlock("kingdom_market",
                    p -> new KingdomBuildingBlock(p,
                            net.zenvoza.brokentrees.kingdom.BuildingType.MARKET),
                    BlockBehaviour.Properties.ofFullCopy(Blocks.OAK_PLANKS).strength(2.0f));

    /**
     * Must be called once with the mod's own event bus during mod construction, before the block
     * registry event fires. If it is never called, the factories above never run and any call to
     * get on a holder fails because the holder has no value.
     */
    public static void register(IEventBus modEventBus)
    {
        // Attaches the register to the bus. When the registry event fires, each stored factory
        // runs with its properties and the resulting block is bound to its holder.
        BLOCKS.register(modEventBus);
    }
}
