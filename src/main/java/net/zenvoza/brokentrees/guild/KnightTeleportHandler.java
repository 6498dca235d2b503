/*
 * On each server tick, compares every online player's position with the one recorded on the
 * previous tick. If the dimension changed, or the player moved more than 16 blocks, the player's
 * living, non-guarding fighters near the old position are moved to the player. The static map of
 * last positions is the only shared state. It is rewritten every tick and cleared on logout, so a
 * player's first tick after login only records a position.
 */
package net.zenvoza.brokentrees.guild;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.zenvoza.brokentrees.entity.custom.GuildFighterEntity;

/**
 * Server-side companion recall: when the player changes dimension or jumps
 * more than 16 blocks in one tick, their fighters that are within 48 blocks
 * of the old position follow them. Guards stay guarding.
 */
@EventBusSubscriber(modid = "brokentrees")
public final class KnightTeleportHandler {

    /**
     * Holds one entry per player, keyed by UUID. Each entry stores the dimension id as a string
     * and the coordinates from the previous tick.
     */
    private static final Map<UUID, Last> LAST = new HashMap<>();
    /**
     * Squared distance, compared with dx² + dy² + dz² so no square root is needed.
     */
    private static final double JUMP_SQR = 16.0 * 16.0;

    private record Last(String dim, double x, double y, double z) {}

    private KnightTeleportHandler() {}

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        LAST.remove(event.getEntity().getUUID());
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        if (server == null) return;
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            String dim = player.level().dimension().location().toString();
            double x = player.getX(), y = player.getY(), z = player.getZ();

            // prev is null on a player's first tick after login, so nothing is recalled then.
            Last prev = LAST.get(player.getUUID());
            if (prev != null) {
                if (!prev.dim.equals(dim)) {
                    // Turns the stored dimension string back into a level key. getLevel returns
                    // null if that level is not available, and then the recall is skipped.
                    ServerLevel oldLevel = server.getLevel(
                            ResourceKey.create(Registries.DIMENSION,
                                    ResourceLocation.parse(prev.dim)));
                    if (oldLevel != null) recall(player, oldLevel, prev, true);
                } else {
                    double dx = x - prev.x, dy = y - prev.y, dz = z - prev.z;
                    // For example, a move from (0, 64, 0) to (10, 64, 13) gives 100 + 169 = 269,
                    // which is more than 256, so the fighters are recalled.
                    if (dx * dx + dy * dy + dz * dz > JUMP_SQR) {
                        recall(player, player.serverLevel(), prev, false);
                    }
                }
            }
            // The position is recorded every tick, so a single jump triggers only one recall.
            LAST.put(player.getUUID(), new Last(dim, x, y, z));
        }
    }

    private static void recall(ServerPlayer player, ServerLevel oldLevel, Last from, boolean crossDim) {
        ServerLevel newLevel = player.serverLevel();
        // The search area is a cube reaching 48 blocks from the old position along each axis, so
        // it is 96 blocks wide. Its corners extend past a 48-block radius.
        AABB search = new AABB(from.x - 48, from.y - 48, from.z - 48,
                from.x + 48, from.y + 48, from.z + 48);
        var fighters = oldLevel.getEntitiesOfClass(GuildFighterEntity.class, search,
                f -> f.isAlive() && player.getUUID().equals(f.getOwner()) && !f.isGuarding());
        for (GuildFighterEntity f : fighters) {
            if (crossDim) {
                // The fighter arrives at the player's position with zero velocity and keeps its
                // own rotation. No extra action runs after the transition.
                DimensionTransition dt = new DimensionTransition(newLevel, player.position(),
                        Vec3.ZERO, f.getYRot(), f.getXRot(), DimensionTransition.DO_NOTHING);
                f.changeDimension(dt);
            } else {
                // Within the same dimension, a plain teleport to the player's coordinates is
                // enough.
                f.teleportTo(player.getX(), player.getY(), player.getZ());
            }
        }
    }
}
