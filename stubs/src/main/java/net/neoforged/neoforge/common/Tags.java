// Stand-in for NeoForge's Tags: the common ("c") tags that this project asks about, bound to the stand-in's vanilla blocks in them.
package net.neoforged.neoforge.common;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

public class Tags {
    public static class Blocks {
        public static final TagKey<Block> ORES = create("ores", "diamond_ore", "deepslate_diamond_ore", "nether_quartz_ore");

        private static TagKey<Block> create(String name, String... vanillaBlocks) {
            TagKey<Block> tag = TagKey.create(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("c", name));
            for (String b : vanillaBlocks) ((MappedRegistry<Block>) BuiltInRegistries.BLOCK).bindTag(tag, ResourceLocation.withDefaultNamespace(b));
            return tag;
        }
    }
}
