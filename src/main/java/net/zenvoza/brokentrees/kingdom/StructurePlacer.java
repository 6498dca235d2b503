package net.zenvoza.brokentrees.kingdom;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.zenvoza.brokentrees.kingdom.schematic.KingdomSchematic;
import net.zenvoza.brokentrees.kingdom.schematic.SchematicLoader;

/**
 * Places a kingdom structure centered on a position. A {@link KingdomSchematic}
 * loaded for the id takes priority; otherwise a Minecraft structure template
 * with that id and a nonzero size is used.
 */
public final class StructurePlacer {
    private StructurePlacer() {}

    public static boolean place(ServerLevel level, ResourceLocation id, BlockPos center) {
        // Without a server neither schematics nor templates can be looked up.
        if (level.getServer() == null) return false;

        KingdomSchematic schem = SchematicLoader.load(level.getServer(), id);
        // A loaded schematic wins over a template, but only with positive width and depth.
        if (schem != null && schem.sx > 0 && schem.sz > 0) {
            // Integer halving centres the footprint. A width of 9 shifts by 4 and a width of 10
            // shifts by 5. The Y coordinate is unchanged, so center is the bottom layer.
            BlockPos corner = center.offset(-schem.sx / 2, 0, -schem.sz / 2);
            schem.place(level, corner);
            return true;
        }

        Optional<StructureTemplate> opt = level.getServer().getStructureManager().get(id);
        if (opt.isEmpty()) return false;

        StructureTemplate t = opt.get();
        Vec3i size = t.getSize();
        if (size.getX() == 0 || size.getZ() == 0) return false; // no template data -> nothing to do

        BlockPos origin = center.offset(-size.getX() / 2, 0, -size.getZ() / 2);
        // Entities saved in the template are not spawned.
        StructurePlaceSettings settings = new StructurePlaceSettings().setIgnoreEntities(true);
        // Flag 2 sends block changes to clients without neighbour updates. With no rotation set,
        // passing origin as the pivot has no effect.
        t.placeInWorld(level, origin, origin, settings, level.getRandom(), 2);
        return true;
    }
}
