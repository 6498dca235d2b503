// Stand-in for Minecraft's Items: the vanilla items that this project names, each registered under its vanilla id.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public class Items {
    /**
     * AIR is a plain Item here, unlike Minecraft, where it is an AirItem tied to the air block.
     */
    public static final Item AIR = register("air", new Item(new Item.Properties()));

    // ---- materials ----
    public static final Item AMETHYST_SHARD = register("amethyst_shard", new Item(new Item.Properties()));
    public static final Item BLAZE_ROD = register("blaze_rod", new Item(new Item.Properties()));
    /**
     * BONE_MEAL, COMPASS, ENDER_EYE, ENDER_PEARL, EXPERIENCE_BOTTLE and HONEYCOMB are plain Items
     * here, so none of them has the use behaviour that Minecraft gives them through BoneMealItem,
     * CompassItem, EnderEyeItem, EnderpearlItem, ExperienceBottleItem and HoneycombItem.
     */
    public static final Item BONE_MEAL = register("bone_meal", new Item(new Item.Properties()));
    public static final Item CHARCOAL = register("charcoal", new Item(new Item.Properties()));
    public static final Item COAL = register("coal", new Item(new Item.Properties()));
    public static final Item COMPASS = register("compass", new Item(new Item.Properties()));
    public static final Item DIAMOND = register("diamond", new Item(new Item.Properties()));
    public static final Item ECHO_SHARD = register("echo_shard", new Item(new Item.Properties().rarity(Rarity.UNCOMMON)));
    public static final Item EMERALD = register("emerald", new Item(new Item.Properties()));
    public static final Item ENDER_EYE = register("ender_eye", new Item(new Item.Properties()));
    public static final Item ENDER_PEARL = register("ender_pearl", new Item(new Item.Properties().stacksTo(16)));
    public static final Item EXPERIENCE_BOTTLE = register("experience_bottle", new Item(new Item.Properties().rarity(Rarity.UNCOMMON)));
    public static final Item GOLD_INGOT = register("gold_ingot", new Item(new Item.Properties()));
    public static final Item GUNPOWDER = register("gunpowder", new Item(new Item.Properties()));
    public static final Item HONEYCOMB = register("honeycomb", new Item(new Item.Properties()));
    public static final Item IRON_INGOT = register("iron_ingot", new Item(new Item.Properties()));
    public static final Item NETHERITE_INGOT = register("netherite_ingot", new Item(new Item.Properties().fireResistant()));
    public static final Item NETHERITE_SCRAP = register("netherite_scrap", new Item(new Item.Properties().fireResistant()));
    public static final Item NETHER_STAR = register("nether_star", new Item(new Item.Properties().rarity(Rarity.UNCOMMON).fireResistant()));
    public static final Item QUARTZ = register("quartz", new Item(new Item.Properties()));
    public static final Item RAW_IRON = register("raw_iron", new Item(new Item.Properties()));
    public static final Item STICK = register("stick", new Item(new Item.Properties()));
    public static final Item TOTEM_OF_UNDYING = register("totem_of_undying", new Item(new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON)));
    public static final Item WHEAT = register("wheat", new Item(new Item.Properties()));
    /**
     * Both arrows are plain Items here, unlike Minecraft, where they are an ArrowItem and a
     * SpectralArrowItem.
     */
    public static final Item ARROW = register("arrow", new Item(new Item.Properties()));
    public static final Item SPECTRAL_ARROW = register("spectral_arrow", new Item(new Item.Properties()));

    // ---- food ----
    public static final Item CARROT = register("carrot", new Item(new Item.Properties().food(new FoodProperties(3, 3.6F, false))));
    public static final Item GOLDEN_CARROT = register("golden_carrot", new Item(new Item.Properties().food(new FoodProperties(6, 14.4F, false))));
    /**
     * This food carries no effects here, unlike Minecraft, where eating either golden apple gives
     * regeneration and absorption.
     */
    public static final Item GOLDEN_APPLE = register("golden_apple", new Item(new Item.Properties().rarity(Rarity.RARE).food(new FoodProperties(4, 9.6F, true))));
    public static final Item ENCHANTED_GOLDEN_APPLE = register("enchanted_golden_apple", new Item(new Item.Properties().rarity(Rarity.EPIC).food(new FoodProperties(4, 9.6F, true))));

    // ---- blocks ----
    public static final Item COBBLESTONE = block("cobblestone", Blocks.COBBLESTONE);
    public static final Item DIAMOND_BLOCK = block("diamond_block", Blocks.DIAMOND_BLOCK);
    public static final Item DIAMOND_ORE = block("diamond_ore", Blocks.DIAMOND_ORE);
    public static final Item GOLD_BLOCK = block("gold_block", Blocks.GOLD_BLOCK);
    public static final Item IRON_BLOCK = block("iron_block", Blocks.IRON_BLOCK);
    public static final Item NETHERITE_BLOCK = register("netherite_block", new BlockItem(Blocks.NETHERITE_BLOCK, new Item.Properties().fireResistant()));
    public static final Item OAK_LOG = block("oak_log", Blocks.OAK_LOG);
    public static final Item OBSIDIAN = block("obsidian", Blocks.OBSIDIAN);
    public static final Item SPRUCE_LOG = block("spruce_log", Blocks.SPRUCE_LOG);
    public static final Item STONE = block("stone", Blocks.STONE);
    public static final Item STONE_BRICKS = block("stone_bricks", Blocks.STONE_BRICKS);
    // These blocks are not in the stand-in's Blocks: their items are plain.
    public static final Item ANCIENT_DEBRIS = register("ancient_debris", new Item(new Item.Properties().fireResistant()));
    public static final Item BOOKSHELF = register("bookshelf", new Item(new Item.Properties()));
    public static final Item EMERALD_BLOCK = register("emerald_block", new Item(new Item.Properties()));
    public static final Item GLOWSTONE = register("glowstone", new Item(new Item.Properties()));
    public static final Item LAPIS_BLOCK = register("lapis_block", new Item(new Item.Properties()));
    public static final Item OAK_SAPLING = register("oak_sapling", new Item(new Item.Properties()));

    // ---- tools and weapons ----
    public static final Item STONE_SWORD = register("stone_sword", new SwordItem(Tiers.STONE, new Item.Properties().attributes(SwordItem.createAttributes(Tiers.STONE, 3, -2.4F))));
    public static final Item IRON_SWORD = register("iron_sword", new SwordItem(Tiers.IRON, new Item.Properties().attributes(SwordItem.createAttributes(Tiers.IRON, 3, -2.4F))));
    public static final Item DIAMOND_SWORD = register("diamond_sword", new SwordItem(Tiers.DIAMOND, new Item.Properties().attributes(SwordItem.createAttributes(Tiers.DIAMOND, 3, -2.4F))));
    public static final Item NETHERITE_SWORD = register("netherite_sword", new SwordItem(Tiers.NETHERITE, new Item.Properties().fireResistant().attributes(SwordItem.createAttributes(Tiers.NETHERITE, 3, -2.4F))));
    public static final Item IRON_PICKAXE = register("iron_pickaxe", new PickaxeItem(Tiers.IRON, new Item.Properties().attributes(DiggerItem.createAttributes(Tiers.IRON, 1.0F, -2.8F))));
    public static final Item IRON_AXE = register("iron_axe", new AxeItem(Tiers.IRON, new Item.Properties().attributes(DiggerItem.createAttributes(Tiers.IRON, 6.0F, -3.1F))));
    public static final Item IRON_HOE = register("iron_hoe", new HoeItem(Tiers.IRON, new Item.Properties().attributes(DiggerItem.createAttributes(Tiers.IRON, -2.0F, -1.0F))));
    public static final Item BOW = register("bow", new BowItem(new Item.Properties().durability(384)));
    public static final Item SHIELD = register("shield", new ShieldItem(new Item.Properties().durability(336)));

    // ---- armour ----
    public static final Item IRON_HELMET = armor("iron_helmet", ArmorMaterials.IRON, ArmorItem.Type.HELMET, 15, new Item.Properties());
    public static final Item IRON_CHESTPLATE = armor("iron_chestplate", ArmorMaterials.IRON, ArmorItem.Type.CHESTPLATE, 15, new Item.Properties());
    public static final Item IRON_LEGGINGS = armor("iron_leggings", ArmorMaterials.IRON, ArmorItem.Type.LEGGINGS, 15, new Item.Properties());
    public static final Item IRON_BOOTS = armor("iron_boots", ArmorMaterials.IRON, ArmorItem.Type.BOOTS, 15, new Item.Properties());
    public static final Item DIAMOND_HELMET = armor("diamond_helmet", ArmorMaterials.DIAMOND, ArmorItem.Type.HELMET, 33, new Item.Properties());
    public static final Item DIAMOND_CHESTPLATE = armor("diamond_chestplate", ArmorMaterials.DIAMOND, ArmorItem.Type.CHESTPLATE, 33, new Item.Properties());
    public static final Item DIAMOND_LEGGINGS = armor("diamond_leggings", ArmorMaterials.DIAMOND, ArmorItem.Type.LEGGINGS, 33, new Item.Properties());
    public static final Item DIAMOND_BOOTS = armor("diamond_boots", ArmorMaterials.DIAMOND, ArmorItem.Type.BOOTS, 33, new Item.Properties());
    public static final Item NETHERITE_HELMET = armor("netherite_helmet", ArmorMaterials.NETHERITE, ArmorItem.Type.HELMET, 37, new Item.Properties().fireResistant());
    public static final Item NETHERITE_CHESTPLATE = armor("netherite_chestplate", ArmorMaterials.NETHERITE, ArmorItem.Type.CHESTPLATE, 37, new Item.Properties().fireResistant());
    public static final Item NETHERITE_LEGGINGS = armor("netherite_leggings", ArmorMaterials.NETHERITE, ArmorItem.Type.LEGGINGS, 37, new Item.Properties().fireResistant());
    public static final Item NETHERITE_BOOTS = armor("netherite_boots", ArmorMaterials.NETHERITE, ArmorItem.Type.BOOTS, 37, new Item.Properties().fireResistant());

    static {
        // The dyes get no fields here, unlike Minecraft's Items, which names each one (WHITE_DYE
        // and so on), so they are reached only through the item registry by id.
        for (DyeColor c : DyeColor.values()) register(c.getName() + "_dye", new DyeItem(c, new Item.Properties()));
    }

    private static Item block(String name, Block block) { return register(name, new BlockItem(block, new Item.Properties())); }

    private static Item armor(String name, net.minecraft.core.Holder<ArmorMaterial> material, ArmorItem.Type type, int durability, Item.Properties props) {
        return register(name, new ArmorItem(material, type, props.durability(type.getDurability(durability))));
    }

    private static Item register(String name, Item item) {
        BuiltInRegistries.ITEM.register(ResourceLocation.withDefaultNamespace(name), item);
        return item;
    }
}
