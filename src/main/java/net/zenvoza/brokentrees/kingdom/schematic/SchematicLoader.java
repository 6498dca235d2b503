/*
 * Finds a schematic for an id and parses it, trying four sources in a fixed order:
 * server-directory .litematic, then .schem, then the data-pack resource of each type. readDisk and
 * readResource return null for an absent or unreadable gzipped NBT file, so load moves on to the
 * next source. A parser that throws is logged and the search continues, but a parser that returns
 * null has that null returned at once, which ends the search.
 */
package net.zenvoza.brokentrees.kingdom.schematic;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.world.level.block.Block;
import net.zenvoza.brokentrees.BrokenTrees;

/**
 * Locates a schematic by id. Checks {@code <server>/schematics/brokentrees/<name>.litematic} (and
 * {@code .schem}) first, where name is the last path segment of the id, then falls back to the
 * data pack at {@code data/<namespace>/schematics/<id>.litematic}. Returns {@code null} when absent.
 */
public final class SchematicLoader {

    private SchematicLoader() {
    }

    /**
     * Returns null when there is no server. Disk lookups use only the last path segment, while
     * data-pack lookups keep the full path. For ns:kingdoms/castle, the disk file is
     * castle.litematic and the pack resource is ns:schematics/kingdoms/castle.litematic.
     */
    public static KingdomSchematic load(MinecraftServer server, ResourceLocation baseId) {
        if (server == null) {
            return null;
        }
        // This one block registry lookup is handed to both parsers to resolve block names in
        // palettes.
        HolderLookup.RegistryLookup<Block> lookup = server.registryAccess().lookupOrThrow(Registries.BLOCK);
        String path = baseId.getPath();
        String name = path.contains("/") ? path.substring(path.lastIndexOf('/') + 1) : path;

        // 1) Filesystem: <serverdir>/schematics/brokentrees/<name>.litematic
        CompoundTag tag = readDisk(server, name + ".litematic");
        if (tag != null) {
            try {
                return LitematicaSchematic.read(tag, lookup);
            } catch (Exception e) {
                BrokenTrees.LOGGER.warn("Kingdom schematic parse failed: {}", e.toString());
            }
        }
        // Sponge (.schem) on disk
        tag = readDisk(server, name + ".schem");
        if (tag != null) {
            try {
                return SpongeSchematic.read(tag, lookup);
            } catch (Exception e) {
                BrokenTrees.LOGGER.warn("Kingdom schematic parse failed: {}", e.toString());
            }
        }
        // 2) Data pack: data/<namespace>/schematics/<id>.litematic / .schem
        tag = readResource(server, ResourceLocation.fromNamespaceAndPath(
                baseId.getNamespace(), "schematics/" + path + ".litematic"));
        if (tag != null) {
            try {
                return LitematicaSchematic.read(tag, lookup);
            } catch (Exception e) {
                BrokenTrees.LOGGER.warn("Kingdom schematic parse failed: {}", e.toString());
            }
        }
        tag = readResource(server, ResourceLocation.fromNamespaceAndPath(
                baseId.getNamespace(), "schematics/" + path + ".schem"));
        if (tag != null) {
            try {
                return SpongeSchematic.read(tag, lookup);
            } catch (Exception e) {
                BrokenTrees.LOGGER.warn("Kingdom schematic parse failed: {}", e.toString());
            }
        }
        return null;
    }

    /**
     * Resolves schematics/brokentrees/<fileName> under the server directory. A missing file, an
     * I/O error or data that is not gzipped all yield null, and no size limit is placed on the NBT
     * read.
     */
    private static CompoundTag readDisk(MinecraftServer server, String fileName) {
        try {
            Path file = server.getServerDirectory().resolve("schematics").resolve("brokentrees").resolve(fileName);
            if (!Files.exists(file)) {
                return null;
            }
            try (InputStream in = Files.newInputStream(file)) {
                return NbtIo.readCompressed(in, NbtAccounter.unlimitedHeap());
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads through the server's resource manager, which serves loaded data packs; an absent or
     * unreadable resource gives null.
     */
    private static CompoundTag readResource(MinecraftServer server, ResourceLocation location) {
        Optional<Resource> res = server.getResourceManager().getResource(location);
        if (res.isEmpty()) {
            return null;
        }
        try (InputStream in = res.get().open()) {
            return NbtIo.readCompressed(in, NbtAccounter.unlimitedHeap());
        } catch (Exception e) {
            return null;
        }
    }
}
