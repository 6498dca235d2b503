/*
 * Provides helpers for a colony's population. They resolve the colony's level from its stored
 * dimension string, count live citizens that belong to it, and pick a random residence position,
 * falling back to the Town Hall.
 */
package net.zenvoza.brokentrees.colony;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.zenvoza.brokentrees.entity.custom.ColonyCitizenEntity;

/**
 * Population helpers for colonies.
 */
@EventBusSubscriber(modid = "brokentrees")
public final class ColonyPopulation {

    private static final int CHECK_TICKS = 600;

    private ColonyPopulation() {}

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // Population ticking is currently disabled.
    }

    private static ServerLevel levelOf(MinecraftServer server, Colony c) {
        ResourceLocation loc = ResourceLocation.tryParse(c.dimension);
        // A malformed dimension string or an unloaded dimension yields null.
        return loc == null ? null : server.getLevel(ResourceKey.create(Registries.DIMENSION, loc));
    }

    /** Live headcount via a single area query. */
    private static int countCitizens(ServerLevel level, Colony c) {
        // The box is a cube reaching radius blocks from the Town Hall block on every axis, so it
        // also covers corners beyond the circular territory; radius 48 gives a 97-block span.
        AABB box = new AABB(c.centerPos()).inflate(c.radius);
        return level.getEntitiesOfClass(ColonyCitizenEntity.class, box,
                e -> e.isAlive() && c.id.equals(e.getColonyId())).size();
    }

    /** A random residence position, or the Town Hall if there are none. */
    private static BlockPos randomResidence(ServerLevel level, Colony c) {
        if (c.residences.isEmpty()) return c.centerPos();
        // Sets have no index, so the pick-th element is reached by walking the iteration; the
        // trailing return is only there to satisfy the compiler.
        int pick = level.random.nextInt(c.residences.size());
        int i = 0;
        for (long packed : c.residences) {
            if (i++ == pick) return BlockPos.of(packed);
        }
        return c.centerPos();
    }
}
