// Stand-in for Minecraft's BlockTags: the block tags that this project asks about, bound to the stand-in's vanilla blocks in them.
package net.minecraft.tags;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    public static final TagKey<Block> LOGS = create("logs", "oak_log", "spruce_log", "stripped_oak_log");
    public static final TagKey<Block> LEAVES = create("leaves");
    public static final TagKey<Block> BEDS = create("beds");
    public static final TagKey<Block> DIRT = create("dirt", "dirt", "grass_block", "podzol", "rooted_dirt");
    public static final TagKey<Block> MOSS_REPLACEABLE = create("moss_replaceable", "stone", "dirt", "grass_block", "podzol", "rooted_dirt");
    public static final TagKey<Block> COAL_ORES = create("coal_ores");
    public static final TagKey<Block> IRON_ORES = create("iron_ores");
    public static final TagKey<Block> COPPER_ORES = create("copper_ores");
    public static final TagKey<Block> GOLD_ORES = create("gold_ores");
    public static final TagKey<Block> REDSTONE_ORES = create("redstone_ores");
    public static final TagKey<Block> LAPIS_ORES = create("lapis_ores");
    public static final TagKey<Block> DIAMOND_ORES = create("diamond_ores", "diamond_ore", "deepslate_diamond_ore");
    public static final TagKey<Block> EMERALD_ORES = create("emerald_ores");
    public static final TagKey<Block> INCORRECT_FOR_NETHERITE_TOOL = create("incorrect_for_netherite_tool");

    private BlockTags() {
    }

    /**
     * Tag members are bound in code when this class loads, and only to the listed blocks, so
     * LEAVES, BEDS and every ore tag except DIAMOND_ORES stay empty here; in Minecraft, tag
     * contents come from data packs and hold many more blocks.
     */
    private static TagKey<Block> create(String name, String... vanillaBlocks) {
        TagKey<Block> tag = TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace(name));
        for (String b : vanillaBlocks) ((MappedRegistry<Block>) BuiltInRegistries.BLOCK).bindTag(tag, ResourceLocation.withDefaultNamespace(b));
        return tag;
    }
}
