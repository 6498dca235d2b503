// Stand-in for Minecraft's BlockStateParser: reads a block state written as "namespace:block[property=value,...]".
package net.minecraft.commands.arguments.blocks;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class BlockStateParser {
    private static final DynamicCommandExceptionType INVALID_BLOCK = new DynamicCommandExceptionType(s -> new LiteralMessage("Unknown block type '" + s + "'"));
    private static final DynamicCommandExceptionType INVALID_STATE = new DynamicCommandExceptionType(s -> new LiteralMessage("Invalid block state '" + s + "'"));

    private BlockStateParser() {
    }

    /** Unknown properties or values fail; properties left out keep the block's default. NBT ("{...}") is not read. */
    public static BlockResult parseForBlock(HolderLookup<Block> lookup, String input, boolean allowNbt) throws CommandSyntaxException {
        String s = input.trim();
        int open = s.indexOf('[');
        String id = open < 0 ? s : s.substring(0, open);
        ResourceLocation loc = ResourceLocation.tryParse(id);
        if (loc == null) throw INVALID_BLOCK.create(id);
        Block block = lookup.get(ResourceKey.create(Registries.BLOCK, loc)).orElseThrow(() -> INVALID_BLOCK.create(id)).value();
        BlockState state = block.defaultBlockState();
        if (open >= 0) {
            int close = s.indexOf(']', open);
            if (close < 0) throw INVALID_STATE.create(input);
            // A property given twice keeps its last value here, whereas Minecraft rejects a
            // repeated property.
            for (String pair : s.substring(open + 1, close).split(",")) {
                if (pair.isBlank()) continue;
                String[] kv = pair.split("=", 2);
                if (kv.length != 2) throw INVALID_STATE.create(input);
                state = withValue(state, block.getStateDefinition().getProperty(kv[0].trim()), kv[1].trim(), input);
            }
        }
        return new BlockResult(state);
    }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> property, String value, String input) throws CommandSyntaxException {
        // An unknown property and a bad value both give the same generic error here, whereas
        // Minecraft gives each its own message naming the block, property and value.
        if (property == null) throw INVALID_STATE.create(input);
        T v = property.getValue(value).orElseThrow(() -> INVALID_STATE.create(input));
        return state.setValue(property, v);
    }

    public record BlockResult(BlockState blockState) {
    }
}
