/*
 * Converts a Sponge schematic NBT compound into a KingdomSchematic. read picks out the dimensions,
 * palette map and block data for either layout, then uses parse to build an array from palette
 * index to block state. It then decodes the varint stream cell by cell into the output. Null comes
 * back for any zero dimension, empty data or an empty palette.
 */
package net.zenvoza.brokentrees.kingdom.schematic;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.arguments.blocks.BlockStateParser;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Parser for the Sponge Schematic Format (.schem, v1-v3). Used as a fallback when a kingdom has
 * no Litematica file. Data is a byte array of varint palette indices:
 * {@code index = (y * length + z) * width + x}.
 */
public final class SpongeSchematic {

    private SpongeSchematic() {
    }

    public static KingdomSchematic read(CompoundTag root, HolderLookup<Block> lookup) {
        // Schematic may be wrapped in a "Schematic" compound (v3) or flat (v1/v2).
        CompoundTag schematic = root.contains("Schematic") ? root.getCompound("Schematic") : root;
        // Dimensions are stored as signed shorts; masking with 0xFFFF reads them unsigned, so a
        // stored -1 becomes 65535.
        int w = schematic.getShort("Width") & 0xFFFF;
        int h = schematic.getShort("Height") & 0xFFFF;
        int l = schematic.getShort("Length") & 0xFFFF;
        if (w == 0 || h == 0 || l == 0) {
            return null;
        }

        CompoundTag paletteTag;
        byte[] data;
        if (schematic.contains("Blocks")) {
            // v3
            CompoundTag blocks = schematic.getCompound("Blocks");
            paletteTag = blocks.getCompound("Palette");
            data = blocks.getByteArray("Data");
        } else {
            // v1/v2
            paletteTag = schematic.getCompound("Palette");
            data = schematic.getByteArray("BlockData");
        }
        if (data.length == 0 || paletteTag.isEmpty()) {
            return null;
        }

        // The palette maps state strings to indices, and the largest index sets the size of the
        // lookup array. Gaps stay null, so cells that point at them are skipped.
        int max = 0;
        for (String key : paletteTag.getAllKeys()) {
            max = Math.max(max, paletteTag.getInt(key));
        }
        BlockState[] byId = new BlockState[max + 1];
        for (String key : paletteTag.getAllKeys()) {
            byId[paletteTag.getInt(key)] = parse(lookup, key);
        }

        KingdomSchematic out = new KingdomSchematic(w, h, l);
        int pos = 0;
        int volume = w * h * l;
        // Stops at the end of the data or after width * height * length cells, whichever comes
        // first.
        for (int i = 0; pos < data.length && i < volume; i++) {
            int value = 0;
            int shift = 0;
            int b;
            // Each varint carries seven bits per byte, low group first, with the high bit set
            // while more bytes follow; bytes 0xAC 0x02 give 44 + (2 << 7) = 300.
            do {
                b = data[pos++] & 0xFF;
                value |= (b & 0x7F) << shift;
                shift += 7;
            } while ((b & 0x80) != 0 && pos < data.length);
            BlockState state = value >= 0 && value < byId.length ? byId[value] : null;
            if (state == null) {
                continue;
            }
            // Inverts index = (y * l + z) * w + x; for example, with w 4 and l 3, i 17 gives x 1,
            // z 1 and y 1.
            int x = i % w;
            int z = (i / w) % l;
            int y = i / (w * l);
            out.set(x, y, z, state);
        }
        return out;
    }

    /**
     * State strings that fail to parse become air rather than aborting the read, so those cells
     * are written as air.
     */
    private static BlockState parse(HolderLookup<Block> lookup, String key) {
        try {
            return BlockStateParser.parseForBlock(lookup, key, false).blockState();
        } catch (CommandSyntaxException e) {
            return Blocks.AIR.defaultBlockState();
        }
    }
}
