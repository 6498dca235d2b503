/*
 * Declares the items of the brokentrees mod as entries in one NeoForge deferred item register.
 * They include plain materials, block items wrapping blocks from ModBlocks, key, sigil and soul
 * families that differ only by an integer or string argument, tools and weapons built with vanilla
 * tier attribute helpers, armor, two staffs carrying spell attributes, and two spawn eggs. Each
 * static field is created in textual order when the class loads, but its item is built only when
 * the registry event runs, by passing the stored properties to the supplied constructor or lambda.
 * The register method must attach ITEMS to the mod event bus before any of this takes effect.
 * Umbral armor gets its stats from umbralArmor, which uses umbralId to name each modifier.
 */
package net.zenvoza.brokentrees.item;

import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.zenvoza.brokentrees.block.ModBlocks;
import net.zenvoza.brokentrees.entity.ModEntities;
import net.zenvoza.brokentrees.item.custom.AncientDungeonKeyItem;
import net.zenvoza.brokentrees.item.custom.AscendantBlightfangItem;
import net.zenvoza.brokentrees.item.custom.AscendantEldritchSpellbookItem;
import net.zenvoza.brokentrees.item.custom.AscendedInfernalAxeItem;
import net.zenvoza.brokentrees.item.custom.BlackOpalArmorItem;
import net.zenvoza.brokentrees.item.custom.BlackOpalAxeItem;
import net.zenvoza.brokentrees.item.custom.BlackOpalHoeItem;
import net.zenvoza.brokentrees.item.custom.BlackOpalPickaxeItem;
import net.zenvoza.brokentrees.item.custom.BlackOpalShovelItem;
import net.zenvoza.brokentrees.item.custom.BlackOpalSwordItem;
import net.zenvoza.brokentrees.item.custom.BlightedHeartseedItem;
import net.zenvoza.brokentrees.item.custom.BlightfangItem;
import net.zenvoza.brokentrees.item.custom.BloodTemplateItem;
import net.zenvoza.brokentrees.item.custom.BossSoulItem;
import net.zenvoza.brokentrees.item.custom.BrokenTreesGuideBookItem;
import net.zenvoza.brokentrees.item.custom.ColonyBuildToolItem;
import net.zenvoza.brokentrees.item.custom.DemonStaffItem;
import net.zenvoza.brokentrees.item.custom.EldritchSpellbookItem;
import net.zenvoza.brokentrees.item.custom.FollowerWhistleItem;
import net.zenvoza.brokentrees.item.custom.GuildBlueprintItem;
import net.zenvoza.brokentrees.item.custom.GuildCharterItem;
import net.zenvoza.brokentrees.item.custom.GuildRelicItem;
import net.zenvoza.brokentrees.item.custom.InfernalAxeItem;
import net.zenvoza.brokentrees.item.custom.InsigniaItem;
import net.zenvoza.brokentrees.item.custom.KnightCommissionItem;
import net.zenvoza.brokentrees.item.custom.OathItem;
import net.zenvoza.brokentrees.item.custom.PathSigilItem;
import net.zenvoza.brokentrees.item.custom.ReactorInfoItem;
import net.zenvoza.brokentrees.item.custom.ReaverKeyItem;
import net.zenvoza.brokentrees.item.custom.TokenPouchItem;
import net.zenvoza.brokentrees.item.custom.UmbralArmorItem;
import net.zenvoza.brokentrees.item.custom.UmbralSigilItem;
import net.zenvoza.brokentrees.item.custom.VaultKeyItem;
import net.zenvoza.brokentrees.item.custom.VoidClassSigilItem;
import net.zenvoza.brokentrees.item.custom.VoidHeartAmuletItem;
import net.zenvoza.brokentrees.item.custom.VoidKeyItem;
import net.zenvoza.brokentrees.item.custom.VoidSpellbookItem;
import net.zenvoza.brokentrees.item.custom.WarHornItem;
import net.zenvoza.brokentrees.item.custom.WorkerWhistleItem;
import net.zenvoza.brokentrees.magic.VoidClass;

/**
 * Declares only static members: one register, the holders it hands back, two private helpers and
 * the bus hook. Each public field resolves to its registered item only after registration has run.
 */
public class ModItems {
    /**
     * Must stay above every entry, because static fields initialise top to bottom and each entry
     * calls a method on ITEMS. Each name passed in becomes a path under the brokentrees namespace,
     * so the next entry is brokentrees:black_opal. Registering the same name twice on this
     * register throws while the class is loading.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(
            "brokentrees");

    /**
     * Built with default properties, so it stacks to 64, has common rarity and is not fire
     * resistant.
     */
    public static final DeferredItem<Item> BLACK_OPAL =
            ITEMS.registerSimpleItem("black_opal");

    // ── Ancient Dungeon ──────────────────────────────────────────────────
    public static final DeferredItem<AncientDungeonKeyItem> ANCIENT_DUNGEON_KEY =
        ITEMS.registerItem("ancient_dungeon_key",
            AncientDungeonKeyItem::new,
            new Item.Properties()
                .stacksTo(16)
                .rarity(Rarity.RARE));
    /**
     * A block item takes its registry name from the block holder's id and uses default properties.
     * The item therefore shares the block's name, and a second entry under that name would be a
     * duplicate registration.
     */
    public static final DeferredItem<BlockItem> ANCIENT_DUNGEON_DOOR =
            ITEMS.registerSimpleBlockItem(ModBlocks.ANCIENT_DUNGEON_DOOR);

    /**
     * The properties object is created here when the class loads, but it reaches the constructor
     * only when registration calls the supplied function with it.
     */
    public static final DeferredItem<BrokenTreesGuideBookItem> BROKENTREES_GUIDE =
        ITEMS.registerItem("brokentrees_guide",
                BrokenTreesGuideBookItem::new,
                new Item.Properties().rarity(Rarity.UNCOMMON));

    /**
     * Capped at 16 per stack instead of the default 64.
     */
    public static final DeferredItem<TokenPouchItem> TOKEN_POUCH =
        ITEMS.registerItem("token_pouch",
                TokenPouchItem::new,
                new Item.Properties().stacksTo(16));

    /**
     * A stack size of 1 keeps each whistle in its own inventory slot.
     */
    public static final DeferredItem<WorkerWhistleItem> WORKER_WHISTLE =
        ITEMS.registerItem("worker_whistle",
                WorkerWhistleItem::new,
                new Item.Properties().stacksTo(1));

    /**
     * Registered like the worker whistle, with its own class, a stack size of 1 and default
     * rarity.
     */
    public static final DeferredItem<FollowerWhistleItem> FOLLOWER_WHISTLE =
        ITEMS.registerItem("follower_whistle",
                FollowerWhistleItem::new,
                new Item.Properties().stacksTo(1));

    /**
     * Also limited to one per stack, and the item class gets no argument besides the properties.
     */
    public static final DeferredItem<KnightCommissionItem> KNIGHT_COMMISSION =
        ITEMS.registerItem("knight_commission",
                KnightCommissionItem::new,
                new Item.Properties().stacksTo(1));

    /**
     * Combines a single-item stack with uncommon rarity, which sets the colour of the item name.
     */
    public static final DeferredItem<WarHornItem> WAR_HORN =
        ITEMS.registerItem("war_horn",
                WarHornItem::new,
                new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON));

    /**
     * The four relics share GuildRelicItem and differ only in the lowercase string bound with the
     * properties: mage, hunter, mercenary and thieves. A lambda is used instead of a constructor
     * reference because the extra argument has to be supplied here.
     */
    public static final DeferredItem<GuildRelicItem> RELIC_MAGE =
        ITEMS.registerItem("relic_mage",
                p -> new GuildRelicItem(p, "mage"),
                new Item.Properties().stacksTo(1));

    /**
     * Same class and properties as the mage relic; only the string changes.
     */
    public static final DeferredItem<GuildRelicItem> RELIC_HUNTER =
        ITEMS.registerItem("relic_hunter",
                p -> new GuildRelicItem(p, "hunter"),
                new Item.Properties().stacksTo(1));

    /**
     * Same pattern again, with the string mercenary.
     */
    public static final DeferredItem<GuildRelicItem> RELIC_MERCENARY =
        ITEMS.registerItem("relic_mercenary",
                p -> new GuildRelicItem(p, "mercenary"),
                new Item.Properties().stacksTo(1));

    /**
     * Last of the relic set. Adding another relic takes an entry of this shape with its own
     * registry name and string.
     */
    public static final DeferredItem<GuildRelicItem> RELIC_THIEVES =
        ITEMS.registerItem("relic_thieves",
                p -> new GuildRelicItem(p, "thieves"),
                new Item.Properties().stacksTo(1));

    // ----- Void Spellbooks -----
    public static final DeferredItem<VoidSpellbookItem> VOID_SPELLBOOK =
        ITEMS.registerItem("void_spellbook",
                VoidSpellbookItem::new,
                new Item.Properties().stacksTo(1).rarity(Rarity.EPIC));

    // ----- Void Class Sigils -----
    public static final DeferredItem<VoidClassSigilItem> VOID_KNIGHT_SIGIL =
        ITEMS.registerItem("void_knight_sigil",
                props -> new VoidClassSigilItem(props, VoidClass.VOID_KNIGHT),
                new Item.Properties().stacksTo(1).rarity(Rarity.RARE));
    /**
     * Each void class sigil passes one VoidClass constant instead of a string, so the argument is
     * checked at compile time; the knight sigil above follows the same shape.
     */
    public static final DeferredItem<VoidClassSigilItem> VOID_MAGE_SIGIL =
        ITEMS.registerItem("void_mage_sigil",
                props -> new VoidClassSigilItem(props, VoidClass.VOID_MAGE),
                new Item.Properties().stacksTo(1).rarity(Rarity.RARE));
    /**
     * Same properties as the other sigils, bound to VOID_STALKER.
     */
    public static final DeferredItem<VoidClassSigilItem> VOID_STALKER_SIGIL =
        ITEMS.registerItem("void_stalker_sigil",
                props -> new VoidClassSigilItem(props, VoidClass.VOID_STALKER),
                new Item.Properties().stacksTo(1).rarity(Rarity.RARE));
    /**
     * Last of the four sigils, bound to VOID_REAPER.
     */
    public static final DeferredItem<VoidClassSigilItem> VOID_REAPER_SIGIL =
        ITEMS.registerItem("void_reaper_sigil",
                props -> new VoidClassSigilItem(props, VoidClass.VOID_REAPER),
                new Item.Properties().stacksTo(1).rarity(Rarity.RARE));

    /**
     * Registering Item::new with empty properties through registerItem gives the same result as
     * registerSimpleItem with default properties.
     */
    public static final DeferredItem<Item> RAW_BLACK_OPAL =
        ITEMS.registerItem("raw_black_opal",
                Item::new,
                new Item.Properties());

    /**
     * The _ITEM suffix only names the Java field; the registry name still comes from the block's
     * id.
     */
    public static final DeferredItem<BlockItem> BLACK_OPAL_BLOCK_ITEM =
            ITEMS.registerSimpleBlockItem(ModBlocks.BLACK_OPAL_BLOCK);

    /**
     * Wraps the follower workstation block with default properties.
     */
    public static final DeferredItem<BlockItem> FOLLOWER_WORKSTATION =
            ITEMS.registerSimpleBlockItem(ModBlocks.FOLLOWER_WORKSTATION);

    //──── Guild Building Blocks ───────────────────────────────────────────────
    public static final DeferredItem<BlockItem> GUILD_HALL_BANNER =
            ITEMS.registerSimpleBlockItem(ModBlocks.GUILD_HALL_BANNER);
    /**
     * Each guild block here is a plain BlockItem, so none of them has item-specific code in this
     * file; what they do once placed belongs to their blocks.
     */
    public static final DeferredItem<BlockItem> GUILD_BANK =
            ITEMS.registerSimpleBlockItem(ModBlocks.GUILD_BANK);
    /**
     * Plain block item for the guild forge block.
     */
    public static final DeferredItem<BlockItem> GUILD_FORGE =
            ITEMS.registerSimpleBlockItem(ModBlocks.GUILD_FORGE);
    /**
     * Plain block item for the guild war table block.
     */
    public static final DeferredItem<BlockItem> GUILD_WAR_TABLE =
            ITEMS.registerSimpleBlockItem(ModBlocks.GUILD_WAR_TABLE);
    /**
     * Plain block item for the outpost core block.
     */
    public static final DeferredItem<BlockItem> OUTPOST_CORE =
            ITEMS.registerSimpleBlockItem(ModBlocks.OUTPOST_CORE);

    // ── Power Network ────────────────────────────────────────────────────────
    public static final DeferredItem<BlockItem> REACTOR =
            ITEMS.registerSimpleBlockItem(ModBlocks.REACTOR);
    /**
     * The three reactor tiers are separate blocks, so each needs its own block item.
     */
    public static final DeferredItem<BlockItem> REACTOR_II =
            ITEMS.registerSimpleBlockItem(ModBlocks.REACTOR_II);
    /**
     * Third reactor tier, registered the same way.
     */
    public static final DeferredItem<BlockItem> REACTOR_III =
            ITEMS.registerSimpleBlockItem(ModBlocks.REACTOR_III);
    /**
     * Plain block item for the void stabilizer block.
     */
    public static final DeferredItem<BlockItem> VOID_STABILIZER =
            ITEMS.registerSimpleBlockItem(ModBlocks.VOID_STABILIZER);
    /**
     * The cable and its encased form are two blocks with two block items. The casing below is a
     * plain item, not a block item.
     */
    public static final DeferredItem<BlockItem> FE_CABLE =
            ITEMS.registerSimpleBlockItem(ModBlocks.FE_CABLE);
    /**
     * Plain block item for the encased cable block.
     */
    public static final DeferredItem<BlockItem> ENCASED_FE_CABLE =
            ITEMS.registerSimpleBlockItem(ModBlocks.ENCASED_FE_CABLE);
    /**
     * An explicit stack size of 64 matches the default, so these properties behave like the
     * defaults.
     */
    public static final DeferredItem<Item> FE_CABLE_CASING =
            ITEMS.registerSimpleItem("fe_cable_casing", new Item.Properties().stacksTo(64));
    /**
     * Plain block item for the network controller block.
     */
    public static final DeferredItem<BlockItem> REACTOR_NETWORK_CONTROLLER =
            ITEMS.registerSimpleBlockItem(ModBlocks.REACTOR_NETWORK_CONTROLLER);
    /**
     * Fire resistance keeps the item from burning when dropped into fire or lava. Rare rarity only
     * changes the name colour.
     */
    public static final DeferredItem<Item> ARCANE_REACTOR_CORE =
            ITEMS.registerSimpleItem("arcane_reactor_core",
                    new Item.Properties().fireResistant().rarity(Rarity.RARE));
    /**
     * Plain block item for the cooling port block.
     */
    public static final DeferredItem<BlockItem> REACTOR_COOLING_PORT =
            ITEMS.registerSimpleBlockItem(ModBlocks.REACTOR_COOLING_PORT);
    /**
     * Plain block item for the radiator block.
     */
    public static final DeferredItem<BlockItem> REACTOR_RADIATOR =
            ITEMS.registerSimpleBlockItem(ModBlocks.REACTOR_RADIATOR);
    /**
     * The field is typed as plain Item, so callers see only Item even though a ReactorInfoItem is
     * built. The three strings are tooltip keys numbered .1 to .3 under this item's name, passed
     * in that order.
     */
    public static final DeferredItem<Item> REACTOR_COOLANT =
            ITEMS.registerItem("reactor_coolant",
                    p -> new ReactorInfoItem(p,
                            "tooltip.brokentrees.reactor_coolant.1",
                            "tooltip.brokentrees.reactor_coolant.2",
                            "tooltip.brokentrees.reactor_coolant.3"),
                    new Item.Properties().stacksTo(16));

    // ── Reactor Upgrade Items ────────────────────────────────────────────────
    public static final DeferredItem<Item> DREADCORE_POWER_MODULE =
            ITEMS.registerItem("dreadcore_power_module",
                    p -> new ReactorInfoItem(p,
                            "tooltip.brokentrees.dreadcore_power_module.1",
                            "tooltip.brokentrees.dreadcore_power_module.2"),
                    new Item.Properties().fireResistant().rarity(Rarity.RARE));
    /**
     * Same ReactorInfoItem pattern with two tooltip key strings; this file constructs that class
     * with both two and three strings.
     */
    public static final DeferredItem<Item> REACTOR_HEAT_SINK =
            ITEMS.registerItem("reactor_heat_sink",
                    p -> new ReactorInfoItem(p,
                            "tooltip.brokentrees.reactor_heat_sink.1",
                            "tooltip.brokentrees.reactor_heat_sink.2"),
                    new Item.Properties().fireResistant().rarity(Rarity.UNCOMMON));
    /**
     * Fire resistant like the other upgrade parts, but rare, while the heat sink above is
     * uncommon.
     */
    public static final DeferredItem<Item> REACTOR_STABILITY_REGULATOR =
            ITEMS.registerItem("reactor_stability_regulator",
                    p -> new ReactorInfoItem(p,
                            "tooltip.brokentrees.reactor_stability_regulator.1",
                            "tooltip.brokentrees.reactor_stability_regulator.2"),
                    new Item.Properties().fireResistant().rarity(Rarity.RARE));

    // ── Guild Blueprint and Buildings ────────────────────────────────────────
    public static final DeferredItem<GuildBlueprintItem> GUILD_BLUEPRINT =
            ITEMS.registerItem("guild_blueprint",
                    p -> new GuildBlueprintItem(ModBlocks.GUILD_BLUEPRINT.get(), p),
                    new Item.Properties().stacksTo(16));
    /**
     * The blueprint above reads ModBlocks.GUILD_BLUEPRINT inside its lambda, so the block is
     * fetched only when item registration runs, after blocks have been registered. Calling get()
     * while the field is being initialised would meet an unbound holder.
     */
    public static final DeferredItem<BlockItem> GUILD_BUILDER_POST =
            ITEMS.registerSimpleBlockItem(ModBlocks.GUILD_BUILDER_POST);
    /**
     * Plain block item for the lumber camp block.
     */
    public static final DeferredItem<BlockItem> GUILD_LUMBER_CAMP =
            ITEMS.registerSimpleBlockItem(ModBlocks.GUILD_LUMBER_CAMP);
    /**
     * Plain block item for the mine shaft block.
     */
    public static final DeferredItem<BlockItem> GUILD_MINE_SHAFT =
            ITEMS.registerSimpleBlockItem(ModBlocks.GUILD_MINE_SHAFT);
    /**
     * Plain block item for the farm plot block.
     */
    public static final DeferredItem<BlockItem> GUILD_FARM_PLOT =
            ITEMS.registerSimpleBlockItem(ModBlocks.GUILD_FARM_PLOT);
    /**
     * Plain block item for the guild house block.
     */
    public static final DeferredItem<BlockItem> GUILD_HOUSE =
            ITEMS.registerSimpleBlockItem(ModBlocks.GUILD_HOUSE);
    /**
     * Plain block item for the granary block.
     */
    public static final DeferredItem<BlockItem> GUILD_GRANARY =
            ITEMS.registerSimpleBlockItem(ModBlocks.GUILD_GRANARY);

    /**
     * Plain block item for the town center block.
     */
    public static final DeferredItem<BlockItem> GUILD_TOWN_CENTER =
            ITEMS.registerSimpleBlockItem(ModBlocks.GUILD_TOWN_CENTER);
    /**
     * Plain block item for the trade post block.
     */
    public static final DeferredItem<BlockItem> GUILD_TRADE_POST =
            ITEMS.registerSimpleBlockItem(ModBlocks.GUILD_TRADE_POST);
    /**
     * Plain block item for the warehouse block.
     */
    public static final DeferredItem<BlockItem> GUILD_WAREHOUSE =
            ITEMS.registerSimpleBlockItem(ModBlocks.GUILD_WAREHOUSE);

    // ── Colony-Based Building System ────────────────────────────────────────
    public static final DeferredItem<BlockItem> COLONY_TOWN_HALL =
            ITEMS.registerSimpleBlockItem(ModBlocks.COLONY_TOWN_HALL);
    /**
     * Plain block item for the colony residence block.
     */
    public static final DeferredItem<BlockItem> COLONY_RESIDENCE =
            ITEMS.registerSimpleBlockItem(ModBlocks.COLONY_RESIDENCE);
    /**
     * Plain block item for the builders hut block.
     */
    public static final DeferredItem<BlockItem> COLONY_BUILDERS_HUT =
            ITEMS.registerSimpleBlockItem(ModBlocks.COLONY_BUILDERS_HUT);
    /**
     * A stack size of 1, as with the whistles and the other single-use items that have their own
     * class here.
     */
    public static final DeferredItem<ColonyBuildToolItem> COLONY_BUILD_TOOL =
            ITEMS.registerItem("colony_build_tool",
                    ColonyBuildToolItem::new,
                    new Item.Properties().stacksTo(1));

    // ── Kingdom / Capital Items ────────────────────────────────────────────
    public static final DeferredItem<BlockItem> FOUNDING_STONE =
            ITEMS.registerSimpleBlockItem(ModBlocks.FOUNDING_STONE);
    /**
     * The kingdom blocks, like the founding stone above, are plain block items with default
     * properties.
     */
    public static final DeferredItem<BlockItem> KINGDOM_HOUSE =
            ITEMS.registerSimpleBlockItem(ModBlocks.KINGDOM_HOUSE);
    /**
     * Plain block item for the kingdom farm block.
     */
    public static final DeferredItem<BlockItem> KINGDOM_FARM =
            ITEMS.registerSimpleBlockItem(ModBlocks.KINGDOM_FARM);
    /**
     * Plain block item for the kingdom barracks block.
     */
    public static final DeferredItem<BlockItem> KINGDOM_BARRACKS =
            ITEMS.registerSimpleBlockItem(ModBlocks.KINGDOM_BARRACKS);
    /**
     * Plain block item for the kingdom market block.
     */
    public static final DeferredItem<BlockItem> KINGDOM_MARKET =
            ITEMS.registerSimpleBlockItem(ModBlocks.KINGDOM_MARKET);

    /**
     * Wraps the raw storage block; the field name differs from RAW_BLACK_OPAL, which is the loose
     * item.
     */
    public static final DeferredItem<BlockItem> RAW_BLACK_OPAL_BLOCK_ITEM =
            ITEMS.registerSimpleBlockItem(ModBlocks.RAW_BLACK_OPAL_BLOCK);
    /**
     * The ore block items below share one shape and differ only in the block holder they wrap.
     */
    public static final DeferredItem<BlockItem> BLACK_OPAL_ORE_ITEM =
            ITEMS.registerSimpleBlockItem(ModBlocks.BLACK_OPAL_ORE);
    /**
     * Block item for the deepslate ore block.
     */
    public static final DeferredItem<BlockItem> BLACK_OPAL_DEEPSLATE_ORE_ITEM =
            ITEMS.registerSimpleBlockItem(ModBlocks.BLACK_OPAL_DEEPSLATE_ORE);
    /**
     * Block item for the nether ore block.
     */
    public static final DeferredItem<BlockItem> BLACK_OPAL_NETHER_ORE_ITEM =
            ITEMS.registerSimpleBlockItem(ModBlocks.BLACK_OPAL_NETHER_ORE);
    /**
     * Block item for the end ore block.
     */
    public static final DeferredItem<BlockItem> BLACK_OPAL_END_ORE_ITEM =
            ITEMS.registerSimpleBlockItem(ModBlocks.BLACK_OPAL_END_ORE);
    /**
     * Plain item with default properties, registered by name alone.
     */
    public static final DeferredItem<Item> DEMON_GEM =
            ITEMS.registerSimpleItem("demon_gem");
    /**
     * Block item for the demon ore block.
     */
    public static final DeferredItem<BlockItem> DEMON_ORE =
            ITEMS.registerSimpleBlockItem(ModBlocks.DEMON_ORE);

    /**
     * Fire resistant like the hearts further down, but it keeps default rarity.
     */
    public static final DeferredItem<Item> EMBER_HEART =
            ITEMS.registerItem("ember_heart",
                    Item::new,
                    new Item.Properties().fireResistant());

    /**
     * DiggerItem.createAttributes builds main-hand modifiers. Attack damage is 40 plus the tier's
     * damage bonus, on top of the player's base of 1. Attack speed is -2.6 against a base of 4,
     * giving 1.4 swings per second. fireResistant is chained onto the same properties before the
     * constructor receives them.
     */
    public static final DeferredItem<InfernalAxeItem> INFERNAL_AXE =
        ITEMS.registerItem("infernal_axe",
            props -> new InfernalAxeItem(ModToolTiers.INFERNAL,
                props.attributes(DiggerItem.createAttributes(
                    ModToolTiers.INFERNAL, 40.0f, -2.6f)).fireResistant()),
            new Item.Properties());

    /**
     * The field is declared as InfernalAxeItem but built as AscendedInfernalAxeItem, which
     * compiles only because the latter is an InfernalAxeItem, and callers get the base type.
     * Damage rises to 55 plus the ascended tier's bonus at the same 1.4 swings per second, and
     * epic rarity is added.
     */
    public static final DeferredItem<InfernalAxeItem> ASCENDED_INFERNAL_AXE =
        ITEMS.registerItem("ascended_infernal_axe",
            props -> new AscendedInfernalAxeItem(ModToolTiers.ASCENDED_INFERNAL,
                props.attributes(DiggerItem.createAttributes(
                    ModToolTiers.ASCENDED_INFERNAL, 55.0f, -2.6f))
                .rarity(Rarity.EPIC).fireResistant()),
            new Item.Properties());

    // ── Reaver keys ────────────────────────────────────────────────────────
    public static final DeferredItem<ReaverKeyItem> REAVER_KEY =
        ITEMS.registerItem("reaver_key", ReaverKeyItem::new,
            new Item.Properties().stacksTo(1).rarity(Rarity.EPIC).fireResistant());
    /**
     * The reaver keys share one class. The base key above uses the properties-only constructor,
     * while the corrupted and ascendant keys also pass 1 and 2.
     */
    public static final DeferredItem<ReaverKeyItem> CORRUPTED_REAVER_KEY =
        ITEMS.registerItem("corrupted_reaver_key",
            props -> new ReaverKeyItem(props, 1),
            new Item.Properties().stacksTo(1).rarity(Rarity.EPIC).fireResistant());
    /**
     * Same properties as the other two keys; only the integer differs.
     */
    public static final DeferredItem<ReaverKeyItem> ASCENDANT_REAVER_KEY =
        ITEMS.registerItem("ascendant_reaver_key",
            props -> new ReaverKeyItem(props, 2),
            new Item.Properties().stacksTo(1).rarity(Rarity.EPIC).fireResistant());

    // ── Corrupted Ember Heart ───────────────────────────────────────────────
    public static final DeferredItem<Item> CORRUPTED_EMBER_HEART =
        ITEMS.registerItem("corrupted_ember_heart",
            Item::new,
            new Item.Properties().rarity(Rarity.EPIC).fireResistant());

    // ── Ascended Ember Heart ────────────────────────────────────────────────
    public static final DeferredItem<Item> ASCENDED_EMBER_HEART =
        ITEMS.registerItem("ascended_ember_heart",
            Item::new,
            new Item.Properties().rarity(Rarity.EPIC).fireResistant());

    // ── Void key ───────────────────────────────────────────────────────────
    public static final DeferredItem<Item> VOID_SHARD =
        ITEMS.registerSimpleItem("void_shard", new Item.Properties().rarity(Rarity.RARE).fireResistant());
    /**
     * Follows the reaver key pattern: no extra argument here, then 1 for the corrupted key and 2
     * for the ascendant key below.
     */
    public static final DeferredItem<VoidKeyItem> VOID_KEY =
        ITEMS.registerItem("void_key", VoidKeyItem::new,
            new Item.Properties().stacksTo(1).rarity(Rarity.EPIC).fireResistant());
    /**
     * Corrupted void key, with integer 1.
     */
    public static final DeferredItem<VoidKeyItem> CORRUPTED_VOID_KEY =
        ITEMS.registerItem("corrupted_void_key",
            props -> new VoidKeyItem(props, 1),
            new Item.Properties().stacksTo(1).rarity(Rarity.EPIC).fireResistant());
    /**
     * Ascendant void key, with integer 2.
     */
    public static final DeferredItem<VoidKeyItem> ASCENDANT_VOID_KEY =
        ITEMS.registerItem("ascendant_void_key",
            props -> new VoidKeyItem(props, 2),
            new Item.Properties().stacksTo(1).rarity(Rarity.EPIC).fireResistant());
    /**
     * Plain items with no class of their own; epic rarity and fire resistance are the only
     * properties set.
     */
    public static final DeferredItem<Item> CORRUPTED_VOID_HEART =
        ITEMS.registerItem("corrupted_void_heart", Item::new,
            new Item.Properties().rarity(Rarity.EPIC).fireResistant());
    /**
     * Same properties as the corrupted heart above.
     */
    public static final DeferredItem<Item> ASCENDANT_VOID_HEART =
        ITEMS.registerItem("ascendant_void_heart", Item::new,
            new Item.Properties().rarity(Rarity.EPIC).fireResistant());

    // ── Heartseed ───────────────────────────────────────────────────────────
    public static final DeferredItem<BlightedHeartseedItem> BLIGHTED_HEARTSEED =
        ITEMS.registerItem("blighted_heartseed",
            BlightedHeartseedItem::new,
            new Item.Properties().stacksTo(1).rarity(Rarity.EPIC).fireResistant());
    /**
     * Heartwood is a plain rare, fire-resistant item with no class of its own.
     */
    public static final DeferredItem<Item> HEARTWOOD =
        ITEMS.registerItem("heartwood",
            Item::new,
            new Item.Properties().rarity(Rarity.RARE).fireResistant());
    /**
     * BlightedHeartseedItem gets 1 here and 2 for the ascendant seed, while the blighted seed
     * above uses the properties-only constructor.
     */
    public static final DeferredItem<BlightedHeartseedItem> CORRUPTED_HEARTSEED =
        ITEMS.registerItem("corrupted_heartseed",
            props -> new BlightedHeartseedItem(props, 1),
            new Item.Properties().stacksTo(1).rarity(Rarity.EPIC).fireResistant());
    /**
     * Ascendant heartseed, with integer 2 and otherwise the same properties.
     */
    public static final DeferredItem<BlightedHeartseedItem> ASCENDANT_HEARTSEED =
        ITEMS.registerItem("ascendant_heartseed",
            props -> new BlightedHeartseedItem(props, 2),
            new Item.Properties().stacksTo(1).rarity(Rarity.EPIC).fireResistant());
    /**
     * Plain epic material with no class of its own.
     */
    public static final DeferredItem<Item> CORRUPTED_HEARTWOOD =
        ITEMS.registerItem("corrupted_heartwood",
            Item::new, new Item.Properties().rarity(Rarity.EPIC).fireResistant());
    /**
     * Same properties as the corrupted heartwood.
     */
    public static final DeferredItem<Item> ASCENDANT_HEARTWOOD =
        ITEMS.registerItem("ascendant_heartwood",
            Item::new, new Item.Properties().rarity(Rarity.EPIC).fireResistant());

    // ── Blightfang sword ───────────────────────────────────────────────────
    public static final DeferredItem<BlightfangItem> BLIGHTFANG =
        ITEMS.registerItem("blightfang",
            props -> new BlightfangItem(ModToolTiers.BLIGHT,
                props.attributes(SwordItem.createAttributes(
                    ModToolTiers.BLIGHT, 3, -1.5f)).rarity(Rarity.EPIC).fireResistant()),
            new Item.Properties());
    /**
     * SwordItem.createAttributes adds the tier bonus to the integer damage, so this sword deals 9
     * plus the ascendant tier's bonus plus the base 1, at 4 - 1.0 = 3.0 swings per second. The
     * blightfang above uses 3 and -1.5 for 2.5. The BlightfangItem field type requires
     * AscendantBlightfangItem to extend it.
     */
    public static final DeferredItem<BlightfangItem> ASCENDANT_BLIGHTFANG =
        ITEMS.registerItem("ascendant_blightfang",
            props -> new AscendantBlightfangItem(ModToolTiers.ASCENDANT_BLIGHT,
                props.attributes(SwordItem.createAttributes(
                    ModToolTiers.ASCENDANT_BLIGHT, 9, -1.0f)).rarity(Rarity.EPIC).fireResistant()),
            new Item.Properties());

    // ── Eldritch Spellbook ────────────────────────────────────────────────

    public static final DeferredItem<EldritchSpellbookItem> ELDRITCH_SPELLBOOK =
        ITEMS.register("eldritch_spellbook",
                EldritchSpellbookItem::new);

    /**
     * Uses the plain register overload with a constructor reference and no Item.Properties, as the
     * eldritch spellbook above does. Whatever properties either spellbook has are set inside its
     * own class.
     */
    public static final DeferredItem<AscendantEldritchSpellbookItem> ASCENDANT_ELDRITCH_SPELLBOOK =
        ITEMS.register("ascendant_eldritch_spellbook",
                AscendantEldritchSpellbookItem::new);

    // ── Black Opal Tools ───────────────────────────────────────────────
    public static final DeferredItem<BlackOpalSwordItem> BLACK_OPAL_SWORD =
            ITEMS.registerItem("black_opal_sword",
                    props -> new BlackOpalSwordItem(ModToolTiers.BLACK_OPAL,
                            props.attributes(SwordItem.createAttributes(
                                    ModToolTiers.BLACK_OPAL, 11, -2.4f))),
                    new Item.Properties());

    /**
     * Tool numbers follow the same helper. The pickaxe deals 1 plus the black opal tier bonus at 4
     * - 2.8 = 1.2 swings per second. The sword above deals 11 plus the bonus at 1.6.
     */
    public static final DeferredItem<BlackOpalPickaxeItem> BLACK_OPAL_PICKAXE =
            ITEMS.registerItem("black_opal_pickaxe",
                    props -> new BlackOpalPickaxeItem(ModToolTiers.BLACK_OPAL,
                            props.attributes(DiggerItem.createAttributes(
                                    ModToolTiers.BLACK_OPAL, 1, -2.8f))),
                    new Item.Properties());

    /**
     * Deals 19 plus the tier bonus at 1.0 swings per second, the slowest speed in the black opal
     * set, shared with the shovel.
     */
    public static final DeferredItem<BlackOpalAxeItem> BLACK_OPAL_AXE =
            ITEMS.registerItem("black_opal_axe",
                    props -> new BlackOpalAxeItem(ModToolTiers.BLACK_OPAL,
                            props.attributes(DiggerItem.createAttributes(
                                    ModToolTiers.BLACK_OPAL, 19.0f, -3.0f))),
                    new Item.Properties());

    /**
     * Fractional damage works here because DiggerItem.createAttributes takes floats, unlike the
     * sword helper, which takes an int.
     */
    public static final DeferredItem<BlackOpalShovelItem> BLACK_OPAL_SHOVEL =
            ITEMS.registerItem("black_opal_shovel",
                    props -> new BlackOpalShovelItem(ModToolTiers.BLACK_OPAL,
                            props.attributes(DiggerItem.createAttributes(
                                    ModToolTiers.BLACK_OPAL, 1.5f, -3.0f))),
                    new Item.Properties());

    /**
     * Zero damage and zero speed leave the hoe with the tier bonus plus the base 1 damage and the
     * full base speed of 4 swings per second.
     */
    public static final DeferredItem<BlackOpalHoeItem> BLACK_OPAL_HOE =
            ITEMS.registerItem("black_opal_hoe",
                    props -> new BlackOpalHoeItem(ModToolTiers.BLACK_OPAL,
                            props.attributes(DiggerItem.createAttributes(
                                    ModToolTiers.BLACK_OPAL, 0, 0f))),
                    new Item.Properties());

    // ── Black Opal Armor ──
    public static final DeferredItem<ArmorItem> BLACK_OPAL_HELMET =
            ITEMS.registerItem("black_opal_helmet",
                    props -> new BlackOpalArmorItem(ModArmorMaterials.BLACK_OPAL,
                            ArmorItem.Type.HELMET, props.durability(ArmorItem.Type.HELMET.getDurability(40))),
                    new Item.Properties());

    /**
     * Armor durability comes from ArmorItem.Type.getDurability, which multiplies a base value for
     * each slot by 40. The helmet gets 11 × 40 = 440, this chestplate 16 × 40 = 640, leggings 15 ×
     * 40 = 600 and boots 13 × 40 = 520.
     */
    public static final DeferredItem<ArmorItem> BLACK_OPAL_CHESTPLATE =
            ITEMS.registerItem("black_opal_chestplate",
                    props -> new BlackOpalArmorItem(ModArmorMaterials.BLACK_OPAL,
                            ArmorItem.Type.CHESTPLATE, props.durability(ArmorItem.Type.CHESTPLATE.getDurability(40))),
                    new Item.Properties());

    /**
     * 600 durability. No attribute component is set, so the protection stats come from
     * ModArmorMaterials.BLACK_OPAL and the slot type.
     */
    public static final DeferredItem<ArmorItem> BLACK_OPAL_LEGGINGS =
            ITEMS.registerItem("black_opal_leggings",
                    props -> new BlackOpalArmorItem(ModArmorMaterials.BLACK_OPAL,
                            ArmorItem.Type.LEGGINGS, props.durability(ArmorItem.Type.LEGGINGS.getDurability(40))),
                    new Item.Properties());

    /**
     * 520 durability by the same rule. The ArmorItem field type hides the BlackOpalArmorItem
     * subclass from callers.
     */
    public static final DeferredItem<ArmorItem> BLACK_OPAL_BOOTS =
            ITEMS.registerItem("black_opal_boots",
                    props -> new BlackOpalArmorItem(ModArmorMaterials.BLACK_OPAL,
                            ArmorItem.Type.BOOTS, props.durability(ArmorItem.Type.BOOTS.getDurability(40))),
                    new Item.Properties());

    // ── Umbral Plate Items ────────────────────────────────────────────────
    public static final DeferredItem<Item> UMBRAL_HEART =
            ITEMS.registerItem("umbral_heart", Item::new,
                    new Item.Properties().rarity(Rarity.EPIC).fireResistant());
    /**
     * Rare, while the heart above is epic; both are plain fire-resistant items.
     */
    public static final DeferredItem<Item> UMBRAL_PLATE =
            ITEMS.registerItem("umbral_plate", Item::new,
                    new Item.Properties().rarity(Rarity.RARE).fireResistant());
    /**
     * The umbral sigils follow the tier pattern: properties only here, then 1 and 2 below.
     */
    public static final DeferredItem<UmbralSigilItem> DUSK_SIGIL =
            ITEMS.registerItem("dusk_sigil", UmbralSigilItem::new,
                    new Item.Properties().stacksTo(1).rarity(Rarity.EPIC).fireResistant());
    /**
     * Corrupted sigil, with integer 1.
     */
    public static final DeferredItem<UmbralSigilItem> CORRUPTED_SIGIL =
            ITEMS.registerItem("corrupted_sigil",
                    props -> new UmbralSigilItem(props, 1), new Item.Properties().stacksTo(1).rarity(Rarity.EPIC).fireResistant());
    /**
     * Ascendant sigil, with integer 2.
     */
    public static final DeferredItem<UmbralSigilItem> ASCENDANT_SIGIL =
            ITEMS.registerItem("ascendant_sigil",
                    props -> new UmbralSigilItem(props, 2), new Item.Properties().stacksTo(1).rarity(Rarity.EPIC).fireResistant());
    /**
     * Plain epic, fire-resistant material.
     */
    public static final DeferredItem<Item> CORRUPTED_UMBRAL_HEART =
            ITEMS.registerItem("corrupted_umbral_heart", Item::new,
                    new Item.Properties().rarity(Rarity.EPIC).fireResistant());
    /**
     * Same properties as the corrupted umbral heart.
     */
    public static final DeferredItem<Item> ASCENDANT_UMBRAL_HEART =
            ITEMS.registerItem("ascendant_umbral_heart", Item::new,
                    new Item.Properties().rarity(Rarity.EPIC).fireResistant());

    // ── Voidheart ─────────────────────────────────────────────────────────
    public static final DeferredItem<VoidHeartAmuletItem> VOIDHEART_AMULET =
            ITEMS.registerItem("voidheart_amulet", VoidHeartAmuletItem::new,
                    new Item.Properties().stacksTo(1).rarity(Rarity.EPIC).fireResistant());

    // ── Boss Souls ────────────────────────────────────────────────────────
    public static final DeferredItem<BossSoulItem> UMBRAL_SOUL =
            ITEMS.registerItem("umbral_soul",
                    props -> new BossSoulItem(props, 0), new Item.Properties().stacksTo(1).rarity(Rarity.EPIC).fireResistant());
    /**
     * BossSoulItem receives 0, 1 and 2 for the three souls. Unlike the key families, the first
     * soul passes its integer explicitly too.
     */
    public static final DeferredItem<BossSoulItem> REAVER_SOUL =
            ITEMS.registerItem("reaver_soul",
                    props -> new BossSoulItem(props, 1), new Item.Properties().stacksTo(1).rarity(Rarity.EPIC).fireResistant());
    /**
     * Third soul, with integer 2 and the same properties as the others.
     */
    public static final DeferredItem<BossSoulItem> ROTTEN_SOUL =
            ITEMS.registerItem("rotten_soul",
                    props -> new BossSoulItem(props, 2), new Item.Properties().stacksTo(1).rarity(Rarity.EPIC).fireResistant());

    // ── Oath Items ────────────────────────────────────────────────────────
    public static final DeferredItem<OathItem> OATH_VOIDCALLER =
            ITEMS.registerItem("oath_voidcaller",
                    props -> new OathItem(props, "voidcaller"), new Item.Properties().stacksTo(1).rarity(Rarity.EPIC));
    /**
     * Oath items take a lowercase string. The same three strings, voidcaller, bloodknight and
     * blightwarden, are used again for the insignia below.
     */
    public static final DeferredItem<OathItem> OATH_BLOODKNIGHT =
            ITEMS.registerItem("oath_bloodknight",
                    props -> new OathItem(props, "bloodknight"), new Item.Properties().stacksTo(1).rarity(Rarity.EPIC));
    /**
     * Third oath, with the string blightwarden.
     */
    public static final DeferredItem<OathItem> OATH_BLIGHTWARDEN =
            ITEMS.registerItem("oath_blightwarden",
                    props -> new OathItem(props, "blightwarden"), new Item.Properties().stacksTo(1).rarity(Rarity.EPIC));

    // ── Path Sigil ───────────────────────────────────────────────────────
    public static final DeferredItem<PathSigilItem> PATH_SIGIL =
            ITEMS.registerItem("path_sigil", PathSigilItem::new,
                    new Item.Properties().stacksTo(1).rarity(Rarity.EPIC));


    // ── Insignia ──────────────────────────────────────────────────────────
    public static final DeferredItem<InsigniaItem> INSIGNIA_VOIDCALLER =
            ITEMS.registerItem("insignia_voidcaller",
                    props -> new InsigniaItem(props, "voidcaller"),
                    new Item.Properties().stacksTo(1).rarity(Rarity.EPIC).fireResistant());
    /**
     * Insignia add fire resistance, which the oath items do not have.
     */
    public static final DeferredItem<InsigniaItem> INSIGNIA_BLOODKNIGHT =
            ITEMS.registerItem("insignia_bloodknight",
                    props -> new InsigniaItem(props, "bloodknight"),
                    new Item.Properties().stacksTo(1).rarity(Rarity.EPIC).fireResistant());
    /**
     * Third insignia, with the string blightwarden.
     */
    public static final DeferredItem<InsigniaItem> INSIGNIA_BLIGHTWARDEN =
            ITEMS.registerItem("insignia_blightwarden",
                    props -> new InsigniaItem(props, "blightwarden"),
                    new Item.Properties().stacksTo(1).rarity(Rarity.EPIC).fireResistant());

    // ── Umbral Plate Armor ────────────────────────────────────────────────

    // Normal
    public static final DeferredItem<ArmorItem> UMBRAL_HELMET =
            ITEMS.registerItem("umbral_helmet",
                    props -> new UmbralArmorItem(ModArmorMaterials.UMBRAL,
                            ArmorItem.Type.HELMET, props.durability(5000).rarity(Rarity.EPIC).fireResistant().attributes(umbralArmor("helmet", EquipmentSlotGroup.HEAD,  8.0, 4.0, 0.10, 200, 0.15, 0.10, 0.0,  0.0))),
                    new Item.Properties());

    /**
     * Traced through umbralArmor: flat armor 12 and toughness 5, knockback resistance 0.40, flat
     * max mana 250, spell power +0.20 of base, cooldown 0.00 skipped, mana regen +0.30 of base,
     * speed 0.0 skipped. Its ids use the slot string chest, such as umbral_chest_armor. Durability
     * is set directly to 5000 instead of through a multiplier.
     */
    public static final DeferredItem<ArmorItem> UMBRAL_CHESTPLATE =
            ITEMS.registerItem("umbral_chestplate",
                    props -> new UmbralArmorItem(ModArmorMaterials.UMBRAL,
                            ArmorItem.Type.CHESTPLATE, props.durability(5000).rarity(Rarity.EPIC).fireResistant().attributes(umbralArmor("chest",  EquipmentSlotGroup.CHEST, 12.0, 5.0, 0.40, 250, 0.20, 0.00, 0.30, 0.0))),
                    new Item.Properties());

    /**
     * Leggings add 0.20 knockback and 0.10 cooldown reduction, leave mana regen and speed out, and
     * use legs in their ids.
     */
    public static final DeferredItem<ArmorItem> UMBRAL_LEGGINGS =
            ITEMS.registerItem("umbral_leggings",
                    props -> new UmbralArmorItem(ModArmorMaterials.UMBRAL,
                            ArmorItem.Type.LEGGINGS, props.durability(5000).rarity(Rarity.EPIC).fireResistant().attributes(umbralArmor("legs",   EquipmentSlotGroup.LEGS, 10.0, 5.0, 0.20, 200, 0.15, 0.10, 0.0,  0.0))),
                    new Item.Properties());

    /**
     * Boots are the only normal piece with movement speed: 0.30 times the base, so a player base
     * of 0.1 gains 0.03. Across the four normal pieces armor adds 8 + 12 + 10 + 6 = 36, and
     * knockback adds 0.10 + 0.40 + 0.20 + 0.10 = 0.80.
     */
    public static final DeferredItem<ArmorItem> UMBRAL_BOOTS =
            ITEMS.registerItem("umbral_boots",
                    props -> new UmbralArmorItem(ModArmorMaterials.UMBRAL,
                            ArmorItem.Type.BOOTS, props.durability(5000).rarity(Rarity.EPIC).fireResistant().attributes(umbralArmor("boots",  EquipmentSlotGroup.FEET,   6.0, 4.0, 0.10, 200, 0.15, 0.00, 0.0,  0.30))),
                    new Item.Properties());

    // Ascendant
    public static final DeferredItem<ArmorItem> ASCENDANT_UMBRAL_HELMET =
            ITEMS.registerItem("ascendant_umbral_helmet",
                    props -> new UmbralArmorItem(ModArmorMaterials.ASCENDANT_UMBRAL,
                            ArmorItem.Type.HELMET, props.durability(8000).rarity(Rarity.EPIC).fireResistant().attributes(umbralArmor("asc_helmet", EquipmentSlotGroup.HEAD, 11.0, 6.0, 0.15, 300, 0.22, 0.15, 0.0, 0.0))),
                    new Item.Properties());

    /**
     * Ascendant pieces use the ASCENDANT_UMBRAL material, 8000 durability and slot strings
     * prefixed asc_. Ids such as umbral_asc_chest_armor therefore differ from the normal set's
     * umbral_chest_armor.
     */
    public static final DeferredItem<ArmorItem> ASCENDANT_UMBRAL_CHESTPLATE =
            ITEMS.registerItem("ascendant_umbral_chestplate",
                    props -> new UmbralArmorItem(ModArmorMaterials.ASCENDANT_UMBRAL,
                            ArmorItem.Type.CHESTPLATE, props.durability(8000).rarity(Rarity.EPIC).fireResistant().attributes(umbralArmor("asc_chest",  EquipmentSlotGroup.CHEST, 16.0, 7.0, 0.50, 350, 0.28, 0.00, 0.45, 0.0))),
                    new Item.Properties());

    /**
     * Ascendant leggings mirror the normal ones with higher numbers: 14 armor, 7 toughness, 0.30
     * knockback and 0.15 cooldown reduction.
     */
    public static final DeferredItem<ArmorItem> ASCENDANT_UMBRAL_LEGGINGS =
            ITEMS.registerItem("ascendant_umbral_leggings",
                    props -> new UmbralArmorItem(ModArmorMaterials.ASCENDANT_UMBRAL,
                            ArmorItem.Type.LEGGINGS, props.durability(8000).rarity(Rarity.EPIC).fireResistant().attributes(umbralArmor("asc_legs",   EquipmentSlotGroup.LEGS, 14.0, 7.0, 0.30, 300, 0.22, 0.15, 0.0, 0.0))),
                    new Item.Properties());

    /**
     * Ascendant boots raise speed to 0.40 times the base. The ascendant set's armor totals 11 + 16
     * + 14 + 8 = 49.
     */
    public static final DeferredItem<ArmorItem> ASCENDANT_UMBRAL_BOOTS =
            ITEMS.registerItem("ascendant_umbral_boots",
                    props -> new UmbralArmorItem(ModArmorMaterials.ASCENDANT_UMBRAL,
                            ArmorItem.Type.BOOTS, props.durability(8000).rarity(Rarity.EPIC).fireResistant().attributes(umbralArmor("asc_boots",  EquipmentSlotGroup.FEET,  8.0, 6.0, 0.15, 300, 0.22, 0.00, 0.0, 0.40))),
                    new Item.Properties());

    // ── Demon Staff ───────────────────────────────────────────────────────
    public static final DeferredItem<Item> DEMON_STAFF =
            ITEMS.registerItem("demon_staff",
                    props -> new DemonStaffItem(props.attributes(
                            ItemAttributeModifiers.builder()
                                    .add(AttributeRegistry.SPELL_POWER,
                                            new AttributeModifier(
                                                    ResourceLocation.fromNamespaceAndPath("brokentrees", "demon_staff_spell_power_mh"),
                                                    0.30, AttributeModifier.Operation.ADD_MULTIPLIED_BASE),
                                            EquipmentSlotGroup.MAINHAND)
                                    .add(AttributeRegistry.SPELL_POWER,
                                            new AttributeModifier(
                                                    ResourceLocation.fromNamespaceAndPath("brokentrees", "demon_staff_spell_power_oh"),
                                                    0.30, AttributeModifier.Operation.ADD_MULTIPLIED_BASE),
                                            EquipmentSlotGroup.OFFHAND)
                                    .add(AttributeRegistry.COOLDOWN_REDUCTION,
                                            new AttributeModifier(
                                                    ResourceLocation.fromNamespaceAndPath("brokentrees", "demon_staff_cdr_mh"),
                                                    0.15, AttributeModifier.Operation.ADD_MULTIPLIED_BASE),
                                            EquipmentSlotGroup.MAINHAND)
                                    .add(AttributeRegistry.COOLDOWN_REDUCTION,
                                            new AttributeModifier(
                                                    ResourceLocation.fromNamespaceAndPath("brokentrees", "demon_staff_cdr_oh"),
                                                    0.15, AttributeModifier.Operation.ADD_MULTIPLIED_BASE),
                                            EquipmentSlotGroup.OFFHAND)
                                    .add(AttributeRegistry.MAX_MANA,
                                            new AttributeModifier(
                                                    ResourceLocation.fromNamespaceAndPath("brokentrees", "demon_staff_mana_mh"),
                                                    100.0, AttributeModifier.Operation.ADD_VALUE),
                                            EquipmentSlotGroup.MAINHAND)
                                    .add(AttributeRegistry.MAX_MANA,
                                            new AttributeModifier(
                                                    ResourceLocation.fromNamespaceAndPath("brokentrees", "demon_staff_mana_oh"),
                                                    100.0, AttributeModifier.Operation.ADD_VALUE),
                                            EquipmentSlotGroup.OFFHAND)
                                    .add(AttributeRegistry.MANA_REGEN,
                                            new AttributeModifier(
                                                    ResourceLocation.fromNamespaceAndPath("brokentrees", "demon_staff_mana_regen_mh"),
                                                    0.25, AttributeModifier.Operation.ADD_MULTIPLIED_BASE),
                                            EquipmentSlotGroup.MAINHAND)
                                    .add(AttributeRegistry.MANA_REGEN,
                                            new AttributeModifier(
                                                    ResourceLocation.fromNamespaceAndPath("brokentrees", "demon_staff_mana_regen_oh"),
                                                    0.25, AttributeModifier.Operation.ADD_MULTIPLIED_BASE),
                                            EquipmentSlotGroup.OFFHAND)
                                    .build()
                    )),
                    new Item.Properties().stacksTo(1));

    // ── Spawn Eggs ────────────────────────────────────────────────────────
    public static final DeferredItem<Item> SKY_WYRM_SPAWN_EGG =
            ITEMS.register("sky_wyrm_spawn_egg",
                    () -> new DeferredSpawnEggItem(
                            ModEntities.SKY_WYRM,
                            0xCFC9DE, 0x3C3450,
                            new Item.Properties()));

    /**
     * DeferredSpawnEggItem takes the entity type holder rather than the type itself, so the egg
     * can be built before ModEntities has resolved. The two ints are the egg's base and spot
     * colours, written as 0xRRGGBB.
     */
    public static final DeferredItem<Item> SKY_WYRMLING_SPAWN_EGG =
            ITEMS.register("sky_wyrmling_spawn_egg",
                    () -> new DeferredSpawnEggItem(
                            ModEntities.SKY_WYRMLING,
                            0x2A1A22, 0xFF5642,
                            new Item.Properties()));

    /**
     * Plain block item for the demon block, like the blocks below.
     */
    public static final DeferredItem<BlockItem> DEMON_BLOCK =
            ITEMS.registerSimpleBlockItem(ModBlocks.DEMON_BLOCK);

    /**
     * Plain block item for the infusion altar block.
     */
    public static final DeferredItem<BlockItem> INFUSION_ALTAR =
            ITEMS.registerSimpleBlockItem(ModBlocks.INFUSION_ALTAR);

    /**
     * Plain block item for the vault block, separate from the vault key items further down.
     */
    public static final DeferredItem<BlockItem> VAULT =
            ITEMS.registerSimpleBlockItem(ModBlocks.VAULT);

    /**
     * Plain block item for the guild board block.
     */
    public static final DeferredItem<BlockItem> GUILD_BOARD =
            ITEMS.registerSimpleBlockItem(ModBlocks.GUILD_BOARD);

    /**
     * Charters are single uncommon items with no constructor argument besides the properties.
     */
    public static final DeferredItem<GuildCharterItem> GUILD_CHARTER =
        ITEMS.registerItem("guild_charter", GuildCharterItem::new,
                new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON));

    // ── Vault Items ───────────────────────────────────────────────────────────
    public static final DeferredItem<Item> VAULT_SHARD =
            ITEMS.registerItem("vault_shard", Item::new,
                    new Item.Properties().rarity(Rarity.UNCOMMON));

    /**
     * Vault keys stack to 16 and follow the tier pattern: properties only for this key, then 1 for
     * gilded and 2 for ascendant.
     */
    public static final DeferredItem<VaultKeyItem> VAULT_KEY =
            ITEMS.registerItem("vault_key", VaultKeyItem::new,
                    new Item.Properties().stacksTo(16).rarity(Rarity.RARE));

    /**
     * Gilded moves from rare to epic rarity, and the stack size stays 16.
     */
    public static final DeferredItem<VaultKeyItem> GILDED_VAULT_KEY =
            ITEMS.registerItem("gilded_vault_key",
                    props -> new VaultKeyItem(props, 1),
                    new Item.Properties().stacksTo(16).rarity(Rarity.EPIC));

    /**
     * Ascendant vault key, with integer 2 and the same properties as the gilded key.
     */
    public static final DeferredItem<VaultKeyItem> ASCENDANT_VAULT_KEY =
            ITEMS.registerItem("ascendant_vault_key",
                    props -> new VaultKeyItem(props, 2),
                    new Item.Properties().stacksTo(16).rarity(Rarity.EPIC));

    // ── Blood Upgrade Materials ────────────────────────────────────────────────
    public static final DeferredItem<Item> BLOOD_UPGRADE_SMITHING_TEMPLATE =
        ITEMS.registerItem("blood_upgrade_smithing_template", BloodTemplateItem::new,
                new Item.Properties());

    // ── Blood Staff ───────────────────────────────────────────────────────────
    public static final DeferredItem<Item> BLOOD_STAFF =
            ITEMS.registerItem("blood_staff",
                    props -> new DemonStaffItem(props.attributes(
                            ItemAttributeModifiers.builder()
                                    .add(AttributeRegistry.SPELL_POWER,
                                            new AttributeModifier(
                                                    ResourceLocation.fromNamespaceAndPath("brokentrees", "blood_staff_spell_power_mh"),
                                                    0.50, AttributeModifier.Operation.ADD_MULTIPLIED_BASE),
                                            EquipmentSlotGroup.MAINHAND)
                                    .add(AttributeRegistry.SPELL_POWER,
                                            new AttributeModifier(
                                                    ResourceLocation.fromNamespaceAndPath("brokentrees", "blood_staff_spell_power_oh"),
                                                    0.50, AttributeModifier.Operation.ADD_MULTIPLIED_BASE),
                                            EquipmentSlotGroup.OFFHAND)
                                    .add(AttributeRegistry.COOLDOWN_REDUCTION,
                                            new AttributeModifier(
                                                    ResourceLocation.fromNamespaceAndPath("brokentrees", "blood_staff_cdr_mh"),
                                                    0.25, AttributeModifier.Operation.ADD_MULTIPLIED_BASE),
                                            EquipmentSlotGroup.MAINHAND)
                                    .add(AttributeRegistry.COOLDOWN_REDUCTION,
                                            new AttributeModifier(
                                                    ResourceLocation.fromNamespaceAndPath("brokentrees", "blood_staff_cdr_oh"),
                                                    0.25, AttributeModifier.Operation.ADD_MULTIPLIED_BASE),
                                            EquipmentSlotGroup.OFFHAND)
                                    .add(AttributeRegistry.MAX_MANA,
                                            new AttributeModifier(
                                                    ResourceLocation.fromNamespaceAndPath("brokentrees", "blood_staff_mana_mh"),
                                                    250.0, AttributeModifier.Operation.ADD_VALUE),
                                            EquipmentSlotGroup.MAINHAND)
                                    .add(AttributeRegistry.MAX_MANA,
                                            new AttributeModifier(
                                                    ResourceLocation.fromNamespaceAndPath("brokentrees", "blood_staff_mana_oh"),
                                                    250.0, AttributeModifier.Operation.ADD_VALUE),
                                            EquipmentSlotGroup.OFFHAND)
                                    .add(AttributeRegistry.MANA_REGEN,
                                            new AttributeModifier(
                                                    ResourceLocation.fromNamespaceAndPath("brokentrees", "blood_staff_mana_regen_mh"),
                                                    0.50, AttributeModifier.Operation.ADD_MULTIPLIED_BASE),
                                            EquipmentSlotGroup.MAINHAND)
                                    .add(AttributeRegistry.MANA_REGEN,
                                            new AttributeModifier(
                                                    ResourceLocation.fromNamespaceAndPath("brokentrees", "blood_staff_mana_regen_oh"),
                                                    0.50, AttributeModifier.Operation.ADD_MULTIPLIED_BASE),
                                            EquipmentSlotGroup.OFFHAND)
                                    .build()
                    )),
                    new Item.Properties().stacksTo(1));

    // ── Helpers ───────────────────────────────────────────────────────────
    private static ItemAttributeModifiers umbralArmor(
            String slot, EquipmentSlotGroup grp,
            double armor, double toughness, double knockback,
            double maxMana, double spellPower, double cooldownRed,
            double manaRegen, double speed) {
        // Builds the modifier component for one umbral piece. Armor, toughness, max mana and spell
        // power are always added, even at zero. The other four stats are added only when positive,
        // so a 0.0 argument leaves that attribute out entirely. Each modifier uses the passed slot
        // group, so it applies only while the piece sits in that slot.
        var b = ItemAttributeModifiers.builder();
        // ADD_VALUE adds the number directly, so the normal helmet contributes 8.0 armor.
        b.add(Attributes.ARMOR,
                new AttributeModifier(umbralId(slot, "armor"),
                        armor, AttributeModifier.Operation.ADD_VALUE), grp);
        // Toughness is also a flat addition and is always present.
        b.add(Attributes.ARMOR_TOUGHNESS,
                new AttributeModifier(umbralId(slot, "tough"),
                        toughness, AttributeModifier.Operation.ADD_VALUE), grp);
        // Optional stat. The normal helmet passes 0.10 and gets it, while a 0.0 would skip both
        // the entry and its umbral_<slot>_kb id.
        if (knockback > 0)
            b.add(Attributes.KNOCKBACK_RESISTANCE,
                    new AttributeModifier(umbralId(slot, "kb"),
                            knockback, AttributeModifier.Operation.ADD_VALUE), grp);
        // Max mana is flat and unconditional. The staffs above add 100 for the demon staff and 250
        // for the blood staff the same way, once per hand group, so the bonus applies in whichever
        // hand holds the staff.
        b.add(AttributeRegistry.MAX_MANA,
                new AttributeModifier(umbralId(slot, "mana"),
                        maxMana, AttributeModifier.Operation.ADD_VALUE), grp);
        // ADD_MULTIPLIED_BASE adds the value times the attribute's base, so 0.15 on a base of 1.0
        // gives 1.15. The demon and blood staffs use 0.30 and 0.50 this way.
        b.add(AttributeRegistry.SPELL_POWER,
                new AttributeModifier(umbralId(slot, "spellpower"),
                        spellPower, AttributeModifier.Operation.ADD_MULTIPLIED_BASE), grp);
        // The normal chest and boots pass 0.00, so they get no cooldown modifier. The staffs add
        // 0.15 and 0.25 with the same operation.
        if (cooldownRed > 0)
            b.add(AttributeRegistry.COOLDOWN_REDUCTION,
                    new AttributeModifier(umbralId(slot, "cdr"),
                            cooldownRed, AttributeModifier.Operation.ADD_MULTIPLIED_BASE), grp);
        // Only the two chestplates pass a positive regen value, 0.30 and 0.45; the staffs use 0.25
        // and 0.50.
        if (manaRegen > 0)
            b.add(AttributeRegistry.MANA_REGEN,
                    new AttributeModifier(umbralId(slot, "manaregen"),
                            manaRegen, AttributeModifier.Operation.ADD_MULTIPLIED_BASE), grp);
        // Only boots pass a positive speed, so no other piece adds a movement modifier.
        if (speed > 0)
            b.add(Attributes.MOVEMENT_SPEED,
                    new AttributeModifier(umbralId(slot, "speed"),
                            speed, AttributeModifier.Operation.ADD_MULTIPLIED_BASE), grp);
        // The builder is local to each call, so one piece's component holds only the entries added
        // in that call.
        return b.build();
    }

    /**
     * Joins slot and stat into brokentrees:umbral_<slot>_<stat>, for example
     * umbral_legs_spellpower. Each piece passes its own slot string, so two pieces worn together
     * carry separate modifiers for the same attribute.
     */
    private static ResourceLocation umbralId(String slot, String stat) {
        return ResourceLocation.fromNamespaceAndPath(
                "brokentrees", "umbral_" + slot + "_" + stat);
    }

    /**
     * Must be called once with the mod event bus during mod construction. It subscribes ITEMS to
     * the registry event, and until that event fires every DeferredItem here stays unbound, so
     * get() on any of them fails.
     */
    public static void register(IEventBus eventBus) {
        ITEMS.register(eventBus);
    }
}
