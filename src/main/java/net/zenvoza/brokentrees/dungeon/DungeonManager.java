/*
 * Runs one dungeon run at a time in a dedicated dimension. It rebuilds a walled hall block by
 * block, then takes a party through a briefing room, two rooms that must be cleared and then
 * sealed, a throne boss fight and a timed exit that sends players back to where they came from.
 * ensureDungeon builds the hall and starts a run, a click on the war altar spawns the first wave,
 * and onServerTick checks the rooms every 20 ticks and runs the seal displays. Seal clicks in
 * onDungeonSealInteract open each gate, and the boss's death starts completion, which onServerTick
 * ends by teleporting everyone out and resetting. All run state is static (stage number, tick
 * counters, party set, return points, seal flags and gate flags), so every method reads and
 * changes the same run. The tick handler does nothing until ensureDungeon has stored the run's
 * level.
 */
package net.zenvoza.brokentrees.dungeon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Ghast;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.zenvoza.brokentrees.entity.ModEntities;
import net.zenvoza.brokentrees.entity.custom.BoneReaverEntity;
import net.zenvoza.brokentrees.entity.custom.UmbraelEntity;
import net.zenvoza.brokentrees.entity.custom.WraithEntity;
import net.zenvoza.brokentrees.item.ModItems;

@EventBusSubscriber(modid = "brokentrees")
public final class DungeonManager {

    /**
     * Seal clicks, boss deaths and leaving all compare against this key, while ensureDungeon and
     * the tick loop work on whichever level was last passed to ensureDungeon.
     */
    public static final ResourceKey<Level> DUNGEON_LEVEL =
            ResourceKey.create(Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath("brokentrees", "ancient_dungeon"));

    /**
     * Spawn point in the briefing chamber west of the main hall. SPAWN_Y is also the base height
     * that every builder measures from: the walking floor block is at SPAWN_Y - 1 (64), so
     * changing it moves the whole dungeon up or down.
     */
    public static final int SPAWN_X = -64;
    public static final int SPAWN_Y = 65;
    public static final int SPAWN_Z = 0;

    private static final int MIN = -48;
    private static final int MAX = 48;

    /**
     * Put on every spawned enemy, the boss included. hasEnemiesInRoom leaves the boss out by also
     * testing BOSS_TAG, and clearDungeonEnemies removes everything that carries this tag.
     */
    private static final String DUNGEON_TAG = "brokentrees_ancient_dungeon_enemy";
    private static final String BOSS_TAG = "brokentrees_ancient_dungeon_boss";

    /**
     * Cap on RUN_PLAYERS, enforced both by tryJoinRun and by the party loop in startRun.
     */
    private static final int MAX_PARTY_SIZE = 6;
    /**
     * UUIDs of the current party. It is emptied on every reset to stage 0 and when the dimension
     * changes, and ensureDungeon reads it to tell whether anyone from a completed run is still
     * online.
     */
    private static final Set<UUID> RUN_PLAYERS = new HashSet<>();

    /**
     * Where a player stood and which way they faced before entering, so leaveCompletedDungeon can
     * put them back exactly.
     */
    private record ReturnPoint(ResourceKey<Level> dimension, double x, double y, double z, float yRot, float xRot) {}

    /**
     * Origin per player UUID. rememberReturnPoint fills it, tryJoinRun drops the entry of a new
     * member, and the completion timer clears all of it after sending the party home.
     */
    private static final Map<UUID, ReturnPoint> RETURN_POINTS = new HashMap<>();
    /**
     * 1200 ticks, which is 60 seconds at 20 ticks per second; this matches the 60 seconds promised
     * in the completion message.
     */
    private static final int COMPLETION_LEAVE_TICKS = 20 * 60;
    /**
     * Ticks spent in stage 5. It paces the exit particles (every 10 ticks) and the countdown
     * message (every 20).
     */
    private static int completionTicks = 0;
    /**
     * Game time at which stage 5 sends everyone out. -1 means unset, and the tick loop sets it
     * itself if completion has not.
     */
    private static long completionDeadlineGameTime = -1L;

    /** 0=not started, 10=briefing, 1=room one fight, 11=room one seals, 2=floor two fight, 21=floor two seals, 31=throne gate open, 3=boss, 5=complete */
    private static int stage = 0;
    /**
     * Ticks since the current seal stage began. The ritual methods count it up and every stage
     * change sets it back to 0.
     */
    private static int progressionTicks = 0;

    /**
     * Dimension key of the level the run lives in, set by ensureDungeon. While it is null the tick
     * handler returns at once.
     */
    private static ResourceKey<Level> activeLevel = null;
    /**
     * General counter. In stage 10 it paces the altar particles; in the fight stages it limits the
     * room-clear check to once every 20 ticks.
     */
    private static int tickCounter = 0;
    /**
     * While set, ticks keep the matching doorway clear. startRun sets these back to false, and
     * the throne lock clears floorTwoGateOpen.
     */
    private static boolean floorOneGateOpen = false;
    private static boolean floorTwoGateOpen = false;

    /**
     * One flag per seal, in the same order as the coordinate lists in runFloorOneRitual,
     * runFloorTwoRitual, findSealIndex, activateSeal and buildProgressionSeals. The array lengths
     * 3 and 4 are the seal counts, so adding a seal means growing the array and every one of those
     * lists together.
     */
    private static final boolean[] floorOneSeals = new boolean[3];
    private static final boolean[] floorTwoSeals = new boolean[4];

    private DungeonManager() {
    }

    /**
     * Prepares the dungeon for a player entering the given level. It rebuilds the hall unless a
     * run is already live there, resets all run state when the level differs from the stored one,
     * and ends a completed run whose party has all gone offline. It starts a fresh run whenever
     * the stage ends up at 0. Calling it during a live run leaves the stage and the party as they
     * are.
     */
    public static void ensureDungeon(ServerLevel level) {
        // A run counts as the same active run only when this dimension is the stored one and a
        // run has started (any stage but 0, the live stages 10 to 31 and completion included).
        boolean sameActiveRun = activeLevel != null && activeLevel.equals(level.dimension()) && stage > 0;
        // The floor block at (0, 64, 24) serves as a marker. When it is polished blackstone the
        // hall is taken to be standing already, and build, which clears and places hundreds of
        // thousands of blocks, is skipped.
        if (!sameActiveRun && !level.getBlockState(new BlockPos(0, 64, 24)).is(Blocks.POLISHED_BLACKSTONE)) {
            build(level);
        }

        // Moving to a different dimension discards every counter, seal flag and party member, so a
        // run never carries over between levels.
        if (activeLevel == null || !activeLevel.equals(level.dimension())) {
            activeLevel = level.dimension();
            stage = 0;
            tickCounter = 0;
            progressionTicks = 0;
            completionDeadlineGameTime = -1L;
            clearSealState();
            RUN_PLAYERS.clear();
        }

        // A completed run stays open while at least one party member is online anywhere on the
        // server. Once none are, the run is reset here, so the next player to enter gets a new run
        // rather than a finished stage 5.
        if (stage >= 5) {
            boolean partyMemberOnline = false;
            for (UUID id : RUN_PLAYERS) {
                if (level.getServer().getPlayerList().getPlayer(id) != null) {
                    partyMemberOnline = true;
                    break;
                }
            }
            if (!partyMemberOnline) {
                stage = 0;
                tickCounter = 0;
                progressionTicks = 0;
                completionDeadlineGameTime = -1L;
                clearSealState();
                RUN_PLAYERS.clear();
            }
        }

        // A first visit and both resets above all end at stage 0, and startRun moves the run on to
        // stage 10.
        if (stage == 0) {
            startRun(level);
        }
    }


    /**
     * Adds the player to the party unless it is full. An existing member gets true and keeps their
     * return point. When six members are already listed, the player gets an action-bar notice and
     * false, and the caller decides what a refusal means.
     */
    public static boolean tryJoinRun(ServerLevel level, ServerPlayer player) {
        UUID id = player.getUUID();
        if (RUN_PLAYERS.contains(id)) return true;
        if (RUN_PLAYERS.size() >= MAX_PARTY_SIZE) {
            player.displayClientMessage(Component.literal("The Ancient Dungeon party is full (maximum 6 players)."), true);
            return false;
        }

        // A new member records a fresh origin; one kept from an earlier run is dropped.
        RETURN_POINTS.remove(id);
        RUN_PLAYERS.add(id);
        return true;
    }

    /**
     * Picks where a late joiner appears, near the room the party has reached. Stage 1 or 11 gives
     * (-32, 65, 0) in floor I; 2 or 21 gives (-12, 65, 0), east of the first divider and outside
     * the arena fence; 3 or 31 gives (20, 65, 0) past the throne divider; 5 gives (32, 65, 0) at
     * the throne arena centre. Any other stage gives the briefing spawn.
     */
    public static BlockPos getJoinPosition() {
        return switch (stage) {
            case 1, 11 -> new BlockPos(-32, SPAWN_Y, 0);
            case 2, 21 -> new BlockPos(-12, SPAWN_Y, 0);
            case 3, 31 -> new BlockPos(20, SPAWN_Y, 0);
            case 5 -> new BlockPos(32, SPAWN_Y, 0);
            case 10 -> new BlockPos(SPAWN_X, SPAWN_Y, 0);
            default -> new BlockPos(SPAWN_X, SPAWN_Y, 0);
        };
    }

    /**
     * Stage 10 counts as started, so this is true from the briefing onward, not only once fighting
     * begins.
     */
    public static boolean isRunStarted() {
        return stage != 0;
    }

    public static int getStage() {
        return stage;
    }

    public static int getMaxPartySize() {
        return MAX_PARTY_SIZE;
    }

    /**
     * Records the player's position and rotation in the level they are leaving. The caller must
     * pass that source level, because the stored dimension is taken from it and not from the
     * player.
     */
    public static void rememberReturnPoint(ServerPlayer player, ServerLevel source) {
        // putIfAbsent keeps the first origin recorded for a player until completion clears the
        // map or they join a later run. Entering again mid-run does not overwrite where they will
        // be sent back to.
        RETURN_POINTS.putIfAbsent(
                player.getUUID(),
                new ReturnPoint(source.dimension(), player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot())
        );
    }

    /**
     * Sends a player back to their recorded origin, but only while they stand in the dungeon
     * dimension and the run is at stage 5. It returns false in every other case and when there is
     * no server, so callers can tell whether the player actually moved.
     */
    public static boolean leaveCompletedDungeon(ServerPlayer player) {
        if (!player.level().dimension().equals(DUNGEON_LEVEL) || stage != 5) return false;

        MinecraftServer server = player.getServer();
        if (server == null) return false;

        ReturnPoint point = RETURN_POINTS.get(player.getUUID());
        // Without a stored point the player goes to the overworld. A stored dimension the server
        // cannot find also falls back to the overworld, but the stored coordinates and rotation
        // are still used.
        ServerLevel destination = point == null ? server.overworld() : server.getLevel(point.dimension());
        if (destination == null) destination = server.overworld();

        // The fallback centres the player on the overworld's shared spawn block, one block up: a
        // spawn at (10, 70, -3) gives (10.5, 71.0, -2.5).
        double x = point == null ? destination.getSharedSpawnPos().getX() + 0.5 : point.x;
        double y = point == null ? destination.getSharedSpawnPos().getY() + 1.0 : point.y;
        double z = point == null ? destination.getSharedSpawnPos().getZ() + 0.5 : point.z;
        // With no stored point the player keeps their current facing.
        float yRot = point == null ? player.getYRot() : point.yRot;
        float xRot = point == null ? player.getXRot() : point.xRot;

        player.teleportTo(destination, x, y, z, yRot, xRot);
        player.displayClientMessage(Component.literal("Ancient Dungeon complete! You have left the dungeon."), true);
        return true;
    }

    /**
     * Builds the exit portal on the plane x = 24 around z -12, just past the throne divider. It
     * first clears x 24, y 64..70, z -15..-9. It then lays a crying obsidian frame over z -14..-10
     * and y 64..69, filled with purple glass at z -13..-11, y 65..68. The lantern and end rods
     * placed last replace one glass block and three frame blocks.
     */
    private static void buildCompletionExit(ServerLevel level) {
        int x = 24;
        int y = 65;
        int z = -12;

        for (int yy = y - 1; yy <= y + 5; yy++) {
            for (int zz = z - 3; zz <= z + 3; zz++) level.setBlock(new BlockPos(x, yy, zz), Blocks.AIR.defaultBlockState(), 3);
        }

        for (int zz = z - 2; zz <= z + 2; zz++) level.setBlock(new BlockPos(x, y - 1, zz), Blocks.CRYING_OBSIDIAN.defaultBlockState(), 3);
        for (int yy = y; yy <= y + 4; yy++) {
            level.setBlock(new BlockPos(x, yy, z - 2), Blocks.CRYING_OBSIDIAN.defaultBlockState(), 3);
            level.setBlock(new BlockPos(x, yy, z + 2), Blocks.CRYING_OBSIDIAN.defaultBlockState(), 3);
        }
        for (int zz = z - 2; zz <= z + 2; zz++) level.setBlock(new BlockPos(x, y + 4, zz), Blocks.CRYING_OBSIDIAN.defaultBlockState(), 3);
        for (int yy = y; yy <= y + 3; yy++) {
            for (int zz = z - 1; zz <= z + 1; zz++) level.setBlock(new BlockPos(x, yy, zz), Blocks.PURPLE_STAINED_GLASS.defaultBlockState(), 3);
        }

        level.setBlock(new BlockPos(x, y + 1, z), Blocks.SOUL_LANTERN.defaultBlockState(), 3);
        level.setBlock(new BlockPos(x, y + 4, z), Blocks.END_ROD.defaultBlockState(), 3);
        level.setBlock(new BlockPos(x, y, z - 2), Blocks.END_ROD.defaultBlockState(), 3);
        level.setBlock(new BlockPos(x, y, z + 2), Blocks.END_ROD.defaultBlockState(), 3);

        // The particles and beacon sound play once here; the tick loop keeps smaller bursts going
        // at the same spot for as long as stage 5 lasts.
        level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, x + 0.5, y + 2.0, z + 0.5, 80, 0.7, 2.0, 1.8, 0.035);
        level.sendParticles(ParticleTypes.END_ROD, x + 0.5, y + 2.0, z + 0.5, 45, 0.45, 2.0, 1.4, 0.025);
        level.playSound(null, new BlockPos(x, y + 1, z), SoundEvents.BEACON_ACTIVATE, SoundSource.BLOCKS, 2.0F, 0.45F);
    }

    /**
     * True for clicks on the portal face: x 24, y 65..69, z -14..-10. A click on the sill at y 64
     * does not count.
     */
    private static boolean isCompletionExitInteraction(BlockPos pos) {
        return pos.getX() == 24 && pos.getY() >= 65 && pos.getY() <= 69 && pos.getZ() >= -14 && pos.getZ() <= -10;
    }

    /**
     * Resets the dungeon to the briefing stage 10 and takes the players already in the level into
     * the party, up to six, in the order level.players() lists them. Anyone beyond the cap stays
     * in the level but is not a member.
     */
    private static void startRun(ServerLevel level) {
        // Start every run from a freshly built dungeon without leftover enemies, drops or chests.
        clearDungeonEnemies(level);
        clearDungeonDrops(level);
        clearRewardChest(level);
        build(level);
        // Drops are cleared a second time so that no item entity present after the rebuild carries
        // into the new run.
        clearDungeonDrops(level);
        removeAmbientDungeonMobs(level);
        // Both dividers start fully barred; later stages open x -16 and then x 16.
        setPassage(level, -16, true);
        setPassage(level, 16, true);

        // The tick loop reopens a doorway while its flag is set, so both flags go false together
        // with the barred dividers laid just above.
        floorOneGateOpen = false;
        floorTwoGateOpen = false;
        // The briefing chamber is built after build because build ends with resetSpawnArea. That
        // clears x -68..-60, z -4..4 and would wipe the war altar at (-64, 65, 4) if it ran
        // afterwards.
        buildBriefingChamber(level);
        clearSealState();
        // Stage 10 spawns nothing; enemies arrive only when a player right-clicks the war altar in
        // onDungeonSealInteract.
        stage = 10;

        // Players added here do not go through tryJoinRun, so a return point kept from an earlier
        // run is not dropped for them.
        for (ServerPlayer player : level.players()) {
            if (RUN_PLAYERS.size() >= MAX_PARTY_SIZE) break;
            RUN_PLAYERS.add(player.getUUID());
        }

        tickCounter = 0;
        progressionTicks = 0;

        broadcast(level, "ANCIENT DUNGEON — ARRIVAL CHAMBER");
        broadcast(level, "Explore safely. No enemies will spawn until you activate the Ancient War Altar.");
        broadcast(level, "ROUTE: WEST = ENTRY • EAST = FLOOR I / 3 SEALS • CENTER = GRAND ABYSS / 4 SEALS • EAST END = THRONE");
        broadcast(level, "When you are ready, activate the glowing Ancient War Altar in this chamber.");
    }


    private static void spawnRoomOne(ServerLevel level) {
        spawnWraith(level, -32.0, SPAWN_Y, -7.0);
        spawnWraith(level, -32.0, SPAWN_Y, 7.0);
        spawnWraith(level, -27.0, SPAWN_Y, 0.0);

        spawnSkeleton(level, -36.0, SPAWN_Y, 0.0);
        spawnSkeleton(level, -24.0, SPAWN_Y, 10.0);
    }

    /**
     * Rebuilds the two-block-high iron bar fence around the 15×15 floor II arena (x and z -7..7, y
     * 65..66). The tick loop calls it every tick in stages 2 and 21, so a broken bar comes back on
     * the next tick.
     */
    private static void ensureFloorTwoArenaBoundary(ServerLevel level) {
        int cx = 0;
        int cz = 0;
        int half = 7;

        for (int x = cx - half; x <= cx + half; x++) {
            for (int y = SPAWN_Y; y <= SPAWN_Y + 1; y++) {
                level.setBlock(new BlockPos(x, y, cz - half), Blocks.IRON_BARS.defaultBlockState(), 3);
                level.setBlock(new BlockPos(x, y, cz + half), Blocks.IRON_BARS.defaultBlockState(), 3);
            }
        }

        for (int z = cz - half; z <= cz + half; z++) {
            for (int y = SPAWN_Y; y <= SPAWN_Y + 1; y++) {
                level.setBlock(new BlockPos(cx - half, y, z), Blocks.IRON_BARS.defaultBlockState(), 3);
                level.setBlock(new BlockPos(cx + half, y, z), Blocks.IRON_BARS.defaultBlockState(), 3);
            }
        }
    }

    /**
     * Prepares the floor II arena and spawns its wave. Clearing y 65..73 and laying bricks at y 64
     * across x and z -7..7 covers the middle of the abyss pit, and it removes the crying obsidian
     * diamond and the four lanterns that build placed there.
     */
    private static void spawnRoomTwo(ServerLevel level) {
        // Clear the arena and fence it with iron bars before spawning its enemies.
        int cx = 0;
        int cz = 0;
        int half = 7;
        for (int x = cx - half; x <= cx + half; x++) {
            for (int z = cz - half; z <= cz + half; z++) {
                level.setBlock(new BlockPos(x, SPAWN_Y - 1, z), Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState(), 3);
                for (int y = SPAWN_Y; y <= SPAWN_Y + 8; y++) {
                    level.setBlock(new BlockPos(x, y, z), Blocks.AIR.defaultBlockState(), 3);
                }
            }
        }
        for (int x = cx - half; x <= cx + half; x++) {
            for (int y = SPAWN_Y; y <= SPAWN_Y + 1; y++) {
                level.setBlock(new BlockPos(x, y, cz - half), Blocks.IRON_BARS.defaultBlockState(), 3);
                level.setBlock(new BlockPos(x, y, cz + half), Blocks.IRON_BARS.defaultBlockState(), 3);
            }
        }
        for (int z = cz - half; z <= cz + half; z++) {
            for (int y = SPAWN_Y; y <= SPAWN_Y + 1; y++) {
                level.setBlock(new BlockPos(cx - half, y, z), Blocks.IRON_BARS.defaultBlockState(), 3);
                level.setBlock(new BlockPos(cx + half, y, z), Blocks.IRON_BARS.defaultBlockState(), 3);
            }
        }

        // Three wraiths on three corners of an 8-block square around the centre, each moved to its
        // block centre: (-4, 65, -4) becomes (-3.5, 65, -3.5). The fourth corner stays empty.
        spawnWraith(level, 0 - 4.0, SPAWN_Y, 0 - 4.0);
        spawnWraith(level, 0 - 4.0, SPAWN_Y, 0 + 4.0);
        spawnWraith(level, 0 + 4.0, SPAWN_Y, 0 - 4.0);

        // If create gives null, no reaver is spawned and the wave is just the three wraiths.
        // Otherwise the reaver stands at the arena centre, facing yaw 180.
        BoneReaverEntity reaver = ModEntities.BONE_REAVER.get().create(level);
        if (reaver != null) {
            reaver.moveTo(0.5, SPAWN_Y + 1, 0.5, 180.0F, 0.0F);
            reaver.setYRot(180.0F);
            reaver.setXRot(0.0F);
            reaver.addTag(DUNGEON_TAG);
            // Persistence stops the mob from despawning naturally, so stage 2 ends only when the
            // wave is killed or removed.
            reaver.setPersistenceRequired();
            level.addFreshEntity(reaver);
        }
    }

    /**
     * Spawns Umbrael at the throne arena centre with both tags. The entity is created before any
     * block changes, so a null result leaves the arena untouched. It clears x 27..37, z -5..5 from
     * y 65 to 77, which flattens the raised diamond floor, then lays a brick floor at y 64. It is
     * called when the throne opens, when the party crosses, and to respawn a missing boss; the
     * first two check hasDungeonBoss first.
     */
    private static void spawnBoss(ServerLevel level) {
        UmbraelEntity boss = ModEntities.UMBRAEL.get().create(level);
        if (boss == null) return;

        // Clear the throne area and lay a fresh floor before spawning the boss.
        int cx = 32;
        int cz = 0;
        int half = 5;
        for (int x = cx - half; x <= cx + half; x++) {
            for (int z = cz - half; z <= cz + half; z++) {
                for (int y = SPAWN_Y; y <= SPAWN_Y + 12; y++) {
                    level.setBlock(new BlockPos(x, y, z), Blocks.AIR.defaultBlockState(), 3);
                }
                level.setBlock(new BlockPos(x, SPAWN_Y - 1, z), Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState(), 3);
            }
        }
        // 32.5 is the centre of block x 32, the arena centre; the reward chest later goes into
        // this same column at (32, 65, 0).
        boss.moveTo(32.5, SPAWN_Y + 1, 0.5, 180.0F, 0.0F);
        boss.setYRot(180.0F);
        boss.setXRot(0.0F);
        boss.addTag(DUNGEON_TAG);
        boss.addTag(BOSS_TAG);
        boss.setPersistenceRequired();
        level.addFreshEntity(boss);
    }

    /**
     * Every wave helper follows the same steps: centre the mob on the block, tag it with
     * DUNGEON_TAG so the room checks and cleanup can find it, make it persistent, then add it to
     * the level.
     */
    private static void spawnWraith(ServerLevel level, double x, double y, double z) {
        WraithEntity mob = ModEntities.WRAITH.get().create(level);
        if (mob != null) {
            mob.moveTo(x + 0.5, y, z + 0.5, 0.0F, 0.0F);
            mob.addTag(DUNGEON_TAG);
            mob.setPersistenceRequired();
            level.addFreshEntity(mob);
        }
    }

    private static void spawnSkeleton(ServerLevel level, double x, double y, double z) {
        Skeleton mob = EntityType.SKELETON.create(level);
        if (mob != null) {
            mob.moveTo(x + 0.5, y, z + 0.5, 0.0F, 0.0F);
            mob.addTag(DUNGEON_TAG);
            mob.setPersistenceRequired();
            level.addFreshEntity(mob);
        }
    }

    /**
     * Locks or opens the divider on the plane x. Locking fills z -7..7 from y 65 to 80 with iron
     * bars. That covers the 13-block opening at z -6..6, the gate frame in it and one wall column
     * on each side. It then caps y 81, the ceiling layer, with gilded blackstone. Opening hands
     * off to openGateDoorway, which clears a wider area.
     */
    private static void setPassage(ServerLevel level, int x, boolean locked) {
        if (locked) {
            // Complete locked divider without holes.
            for (int y = SPAWN_Y; y <= SPAWN_Y + 15; y++) {
                for (int z = -7; z <= 7; z++) {
                    level.setBlock(new BlockPos(x, y, z), Blocks.IRON_BARS.defaultBlockState(), 3);
                }
            }

            for (int z = -7; z <= 7; z++) {
                level.setBlock(new BlockPos(x, SPAWN_Y + 16, z), Blocks.GILDED_BLACKSTONE.defaultBlockState(), 3);
            }
        } else {
            openGateDoorway(level, x);
        }
    }

    /**
     * Clears x-4..x+4 by z -8..8 from y 65 to 80 and floors it with polished blackstone at y 64.
     * The opening is wider than the 13-block frame, so the frame and part of the divider wall go
     * too; for x = -16 it spans x -20..-12. Each call makes 2,873 setBlock calls (2,448 + 153 +
     * 272), and the tick loop can call it every tick.
     */
    private static void openGateDoorway(ServerLevel level, int x) {
        // Clear a nine-block-wide doorway through the divider.
        for (int gx = x - 4; gx <= x + 4; gx++) {
            for (int y = SPAWN_Y; y <= SPAWN_Y + 15; y++) {
                for (int z = -8; z <= 8; z++) {
                    level.setBlock(new BlockPos(gx, y, z), Blocks.AIR.defaultBlockState(), 3);
                }
            }
        }
        // Flat blackstone threshold under the doorway.
        for (int gx = x - 4; gx <= x + 4; gx++) {
            for (int z = -8; z <= 8; z++) {
                level.setBlock(new BlockPos(gx, SPAWN_Y - 1, z), Blocks.POLISHED_BLACKSTONE.defaultBlockState(), 3);
            }
        }
        for (int y = SPAWN_Y; y <= SPAWN_Y + 15; y++) {
            for (int z = -8; z <= 8; z++) {
                level.setBlock(new BlockPos(x, y, z), Blocks.AIR.defaultBlockState(), 3);
            }
        }
    }

    /**
     * True while any living DUNGEON_TAG mob other than the boss is inside x minX..maxX, y 64..80,
     * z -47..47; the box's upper corner is +1 so that the last block is included. Stage 1 passes
     * -42..-16 and stage 2 passes -14..14, so a wave mob outside these x ranges, for example one
     * that left through an opened doorway, no longer holds the stage.
     */
    private static boolean hasEnemiesInRoom(ServerLevel level, int minX, int maxX) {
        BlockPos min = new BlockPos(minX, SPAWN_Y - 1, MIN + 1);
        BlockPos max = new BlockPos(maxX, SPAWN_Y + 15, MAX - 1);
        List<LivingEntity> enemies = level.getEntitiesOfClass(LivingEntity.class, new AABB(
                min.getX(), min.getY(), min.getZ(),
                max.getX() + 1, max.getY() + 1, max.getZ() + 1
        ), entity -> entity.isAlive() && entity.getTags().contains(DUNGEON_TAG) && !entity.getTags().contains(BOSS_TAG));
        return !enemies.isEmpty();
    }

    /**
     * Looks for any living BOSS_TAG entity in the whole hall, x and z -48..48, y 64..90. A boss
     * outside this box counts as missing.
     */
    private static boolean hasDungeonBoss(ServerLevel level) {
        BlockPos min = new BlockPos(MIN, SPAWN_Y - 1, MIN);
        BlockPos max = new BlockPos(MAX, SPAWN_Y + 25, MAX);
        return !level.getEntitiesOfClass(LivingEntity.class, new AABB(
                min.getX(), min.getY(), min.getZ(),
                max.getX() + 1, max.getY() + 1, max.getZ() + 1
        ), entity -> entity.isAlive() && entity.getTags().contains(BOSS_TAG)).isEmpty();
    }

    /**
     * Drives the run once per server tick. Stage 5 and the briefing, ritual and throne-gate stages
     * each return early. Of the stages this code sets, only 1, 2 and 3 reach the room check at the
     * end, which runs once every 20 ticks.
     */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        if (activeLevel == null) return;
        MinecraftServer server = event.getServer();
        // This local ServerLevel shadows the field of the same name. From here on, activeLevel
        // means the loaded level, and the stored key is reached only through
        // DungeonManager.activeLevel.
        ServerLevel activeLevel = server.getLevel(DungeonManager.activeLevel);
        if (activeLevel == null) return;

        // Ghasts in the dungeon box are discarded every tick, in every stage, as long as a run
        // level is set.
        removeAmbientDungeonMobs(activeLevel);

        // Stage 5 runs only the completion timer and never reaches the stage logic below.
        if (stage == 5) {
            if (stage == 5) {
                completionTicks++;
                if (completionDeadlineGameTime < 0L) {
                    // If completion has not set the deadline, the first stage 5 tick sets it to
                    // 1200 ticks from now.
                    completionDeadlineGameTime = activeLevel.getGameTime() + COMPLETION_LEAVE_TICKS;
                }
                if (completionTicks % 10 == 0) {
                    activeLevel.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, 24.5, SPAWN_Y + 2.0, -11.5, 10, 0.55, 1.5, 1.2, 0.025);
                    activeLevel.sendParticles(ParticleTypes.END_ROD, 24.5, SPAWN_Y + 2.0, -11.5, 5, 0.35, 1.3, 0.9, 0.015);
                }
                if (completionTicks % 20 == 0) {
                    // The countdown is ceil(ticksLeft / 20), computed as (ticksLeft + 19) / 20.
                    // 1181 ticks left shows 60 s, 1180 shows 59 s, and 1 tick shows 1 s.
                    long ticksLeft = Math.max(0L, completionDeadlineGameTime - activeLevel.getGameTime());
                    int secondsLeft = (int) Math.max(0L, (ticksLeft + 19L) / 20L);
                    for (ServerPlayer player : activeLevel.players()) {
                        // true sends the text to the action bar, so each update replaces the last
                        // one instead of filling chat.
                        player.displayClientMessage(Component.literal("Dungeon complete! Exit portal available — automatic return in " + secondsLeft + "s."), true);
                    }
                }
                // When the deadline is reached, everyone still inside is sent home before the
                // reset. This has to come first, because leaveCompletedDungeon refuses to move
                // anyone once the stage is no longer 5.
                if (activeLevel.getGameTime() >= completionDeadlineGameTime) {
                    ArrayList<ServerPlayer> toLeave = new ArrayList<>();
                    // Party members online in the dungeon dimension come first, then any other
                    // player in the run level, each listed once. Both sources are copied, and the
                    // teleports run only in the third loop over toLeave, so no loop walks a
                    // collection that a teleport changes.
                    for (UUID id : new ArrayList<>(RUN_PLAYERS)) {
                        ServerPlayer player = server.getPlayerList().getPlayer(id);
                        if (player != null && player.level().dimension().equals(DUNGEON_LEVEL)) toLeave.add(player);
                    }
                    for (ServerPlayer player : new ArrayList<>(activeLevel.players())) {
                        if (!toLeave.contains(player)) toLeave.add(player);
                    }
                    for (ServerPlayer player : toLeave) {
                        leaveCompletedDungeon(player);
                    }

                    // Back to stage 0 with an empty party and no return points; the next
                    // ensureDungeon call rebuilds the hall and starts a new run.
                    completionTicks = 0;
                    completionDeadlineGameTime = -1L;
                    RUN_PLAYERS.clear();
                    RETURN_POINTS.clear();
                    stage = 0;
                    tickCounter = 0;
                    progressionTicks = 0;
                    clearSealState();
                }
            }
            return;
        }
        // Stage 0 means no run; nothing below acts until ensureDungeon starts one.
        if (stage <= 0) return;

        // During the briefing the only activity is a small soul-fire plume over the war altar
        // every 20 ticks.
        if (stage == 10) {
            tickCounter++;
            if (tickCounter % 20 == 0) {
                activeLevel.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, SPAWN_X, SPAWN_Y + 4, SPAWN_Z + 4, 6, 0.35, 0.6, 0.35, 0.015);
                activeLevel.sendParticles(ParticleTypes.END_ROD, SPAWN_X, SPAWN_Y + 5, SPAWN_Z + 4, 2, 0.15, 0.3, 0.15, 0.01);
            }
            return;
        }

        // The seal stages hand the whole tick to the ritual methods; the seal clicks themselves
        // arrive through onDungeonSealInteract.
        if (stage == 11) {
            runFloorOneRitual(activeLevel);
            return;
        }

        // Stage 21 keeps the arena fence standing while the four Abyss Seals are being lit.
        if (stage == 21) {
            ensureFloorTwoArenaBoundary(activeLevel);
            runFloorTwoRitual(activeLevel);
            return;
        }

        if (stage == 31) {
            // Keep the throne gate open until a player crosses into the throne room.
            if (floorTwoGateOpen) {
                openGateDoorway(activeLevel, 16);
            }
            // The throne side is x 17.0..47.0, east of the divider at x 16 up to the inside of the
            // east wall. The first player found there triggers the lock, and the loop stops after
            // one.
            for (ServerPlayer player : activeLevel.players()) {
                if (player.getX() >= 17.0 && player.getX() <= 47.0) {
                    // Lock the gate behind the party and start the boss fight. The flag goes too,
                    // or the next tick would clear the doorway again.
                    setPassage(activeLevel, 16, true);
                    floorTwoGateOpen = false;
                    broadcast(activeLevel, "The cathedral seals behind you. The throne awakens...");
                    activeLevel.playSound(null, new BlockPos(20, SPAWN_Y + 3, 0), SoundEvents.BEACON_ACTIVATE, SoundSource.BLOCKS, 2.0F, 0.55F);
                    // The boss normally exists already from openFloorTwoGate; it is spawned here
                    // only if it has gone missing.
                    if (!hasDungeonBoss(activeLevel)) {
                        spawnBoss(activeLevel);
                    }
                    stage = 3;
                    tickCounter = 0;
                    progressionTicks = 0;
                    break;
                }
            }
            return;
        }

        if (stage == 3 && !hasDungeonBoss(activeLevel)) {
            // Respawn the boss if it is missing while a player is in the throne room.
            boolean playerInThrone = false;
            for (ServerPlayer player : activeLevel.players()) {
                if (player.getX() >= 17.0 && player.getX() <= 47.0) {
                    playerInThrone = true;
                    break;
                }
            }
            // Nothing in this method leaves stage 3; it ends only through completeDungeon or
            // completeDungeonBossDefeat after the boss dies.
            if (playerInThrone) spawnBoss(activeLevel);
        }

        // In stage 2 the arena fence is rebuilt every tick here, just as stage 21 does above.
        if (stage == 2) ensureFloorTwoArenaBoundary(activeLevel);
        // While floorOneGateOpen is set, the floor II fight keeps the x = -16 doorway clear every
        // tick, undoing any blocks placed in it.
        if ((stage == 2 || stage == 21) && floorOneGateOpen) openGateDoorway(activeLevel, -16);
        if ((stage == 31 || stage == 3 || stage == 5) && floorTwoGateOpen) openGateDoorway(activeLevel, 16);

        // The room checks below run once every 20 ticks, about once a second, since each one is an
        // entity search over a whole room.
        tickCounter++;
        if (tickCounter < 20) return;
        tickCounter = 0;

        removeAmbientDungeonMobs(activeLevel);

        if (stage == 1 && !hasEnemiesInRoom(activeLevel, MIN + 6, -16)) {
            stage = 11;
            progressionTicks = 0;
            broadcast(activeLevel, "The last guardian falls. Three ancient seals begin to awaken...");
            activeLevel.playSound(null, new BlockPos(-29, SPAWN_Y + 3, 0), SoundEvents.BEACON_ACTIVATE, SoundSource.BLOCKS, 1.8F, 0.60F);
        } else if (stage == 2 && !hasEnemiesInRoom(activeLevel, -14, 14)) {
            stage = 21;
            progressionTicks = 0;
            broadcast(activeLevel, "The Warden falls. The Abyss answers with an ancient ritual...");
            activeLevel.playSound(null, new BlockPos(0, SPAWN_Y + 3, 0), SoundEvents.BEACON_ACTIVATE, SoundSource.BLOCKS, 2.0F, 0.5F);
        }
    }

    /**
     * Runs every tick in stage 11. Lit seals get soul-fire and end-rod particles above their pylon
     * and unlit seals get a single enchant particle, which shows players which pylons still need a
     * click.
     */
    private static void runFloorOneRitual(ServerLevel level) {
        progressionTicks++;
        int[][] seals = {{-37, -10}, {-37, 10}, {-23, 0}};
        for (int i = 0; i < seals.length; i++) {
            int x = seals[i][0];
            int z = seals[i][1];
            if (floorOneSeals[i]) {
                level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, x + 0.5, SPAWN_Y + 3.4, z + 0.5, 5, 0.28, 0.45, 0.28, 0.015);
                level.sendParticles(ParticleTypes.END_ROD, x + 0.5, SPAWN_Y + 4.4, z + 0.5, 2, 0.18, 0.5, 0.18, 0.01);
            } else {
                level.sendParticles(ParticleTypes.ENCHANT, x + 0.5, SPAWN_Y + 3.5, z + 0.5, 1, 0.15, 0.25, 0.15, 0.01);
            }
        }

        // If every flag is set when this runs, the hall gets extra particles and a beacon hum
        // every 20 ticks whose pitch rises by 0.001 per tick (0.57 at tick 20, 0.59 at tick 40).
        // The gate opens once progressionTicks reaches 40, two seconds into the stage.
        if (allFloorOneSealsActivated()) {
            level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, -28.0, SPAWN_Y + 5.0, 0.0, 12, 5.0, 1.0, 5.0, 0.025);
            level.sendParticles(ParticleTypes.END_ROD, -28.0, SPAWN_Y + 3.0, 0.0, 10, 4.0, 2.0, 4.0, 0.04);
            if (progressionTicks % 20 == 0) {
                level.playSound(null, new BlockPos(-28, SPAWN_Y + 3, 0), SoundEvents.BEACON_AMBIENT, SoundSource.BLOCKS, 1.5F, 0.55F + progressionTicks * 0.001F);
            }
            if (progressionTicks >= 40) {
                openFloorOneGate(level);
            }
        }
    }

    /**
     * Stage 21 counterpart for the four Abyss Seals at (±10, ±20), which stand outside the arena
     * fence.
     */
    private static void runFloorTwoRitual(ServerLevel level) {
        progressionTicks++;
        int[][] seals = {{-10, -20}, {-10, 20}, {10, -20}, {10, 20}};
        for (int i = 0; i < seals.length; i++) {
            int x = seals[i][0];
            int z = seals[i][1];
            if (floorTwoSeals[i]) {
                level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, x + 0.5, SPAWN_Y + 3.4, z + 0.5, 5, 0.28, 0.45, 0.28, 0.015);
                level.sendParticles(ParticleTypes.END_ROD, x + 0.5, SPAWN_Y + 4.4, z + 0.5, 2, 0.18, 0.5, 0.18, 0.01);
            } else {
                level.sendParticles(ParticleTypes.ENCHANT, x + 0.5, SPAWN_Y + 3.5, z + 0.5, 1, 0.15, 0.25, 0.15, 0.01);
            }
        }

        if (allFloorTwoSealsActivated()) {
            level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, 0.0, SPAWN_Y + 4.0, 0.0, 18, 7.0, 2.0, 7.0, 0.025);
            level.sendParticles(ParticleTypes.END_ROD, 0.0, SPAWN_Y + 7.0, 0.0, 18, 5.0, 3.0, 5.0, 0.04);
            // Here the beacon hum plays every 15 ticks at pitch 0.5 plus 0.002 per tick: 0.53 at
            // tick 15, 0.56 at tick 30.
            if (progressionTicks % 15 == 0) {
                level.playSound(null, new BlockPos(0, SPAWN_Y + 3, 0), SoundEvents.BEACON_AMBIENT, SoundSource.BLOCKS, 1.7F, 0.5F + progressionTicks * 0.002F);
            }
            if (progressionTicks >= 40) {
                openFloorTwoGate(level);
            }
        }
    }

    private static void openFloorOneGate(ServerLevel level) {
        floorOneGateOpen = true;
        openGateDoorway(level, -16);
        broadcast(level, "The three Ancient Seals resonate as one. The Grand Abyss opens...");
        level.playSound(null, new BlockPos(-16, SPAWN_Y + 3, 0), SoundEvents.IRON_DOOR_OPEN, SoundSource.BLOCKS, 2.2F, 0.4F);
        level.sendParticles(ParticleTypes.END_ROD, -16.0, SPAWN_Y + 7.0, 0.0, 120, 1.0, 7.0, 6.0, 0.14);
        level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, -16.0, SPAWN_Y + 3.0, 0.0, 60, 1.0, 5.0, 1.0, 0.04);

        spawnRoomTwo(level);
        clearSealState();
        stage = 2;
        progressionTicks = 0;
        tickCounter = 0;
    }

    /**
     * Moves the run from floor II to the throne stage 31. It opens the x = 16 divider, fills the
     * two side chests, and spawns Umbrael now if none exists, so the boss is already standing when
     * the party crosses. The throne lock in onServerTick closes x = 16 behind them.
     */
    private static void openFloorTwoGate(ServerLevel level) {
        floorTwoGateOpen = true;
        setPassage(level, 16, false);
        createSideTreasure(level);
        broadcast(level, "The four Abyss Seals awaken. The throne cathedral stands exposed...");
        level.playSound(null, new BlockPos(16, SPAWN_Y + 3, 0), SoundEvents.IRON_DOOR_OPEN, SoundSource.BLOCKS, 2.4F, 0.38F);
        level.sendParticles(ParticleTypes.END_ROD, 16.0, SPAWN_Y + 7.0, 0.0, 140, 1.0, 7.0, 6.0, 0.16);
        level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, 16.0, SPAWN_Y + 3.0, 0.0, 70, 1.0, 5.0, 1.0, 0.04);
        if (!hasDungeonBoss(level)) {
            spawnBoss(level);
        }
        clearSealState();
        stage = 31;
        progressionTicks = 0;
        tickCounter = 0;
    }

    /**
     * Resets both floors' flags together; every gate opening and every run start calls it.
     */
    private static void clearSealState() {
        Arrays.fill(floorOneSeals, false);
        Arrays.fill(floorTwoSeals, false);
    }

    /**
     * The arrays have fixed lengths of 3 and 4, so this is true only after each seal on the floor
     * has been set.
     */
    private static boolean allFloorOneSealsActivated() {
        for (boolean activated : floorOneSeals) if (!activated) return false;
        return true;
    }

    private static boolean allFloorTwoSealsActivated() {
        for (boolean activated : floorTwoSeals) if (!activated) return false;
        return true;
    }

    @SubscribeEvent
    public static void onDungeonSealInteract(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!level.dimension().equals(DUNGEON_LEVEL)) return;

        BlockPos clicked = event.getPos();
        // A click on the exit is cancelled only when the teleport happened; otherwise it goes on
        // as a normal click.
        if (stage == 5 && isCompletionExitInteraction(clicked)) {
            if (leaveCompletedDungeon(player)) {
                event.setUseBlock(TriState.FALSE);
                event.setUseItem(TriState.FALSE);
            }
            return;
        }

        if (stage == 10 && isWarAltarInteraction(clicked)) {
            level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, SPAWN_X, SPAWN_Y + 4, SPAWN_Z + 4, 80, 1.2, 2.0, 1.2, 0.04);
            level.sendParticles(ParticleTypes.END_ROD, SPAWN_X, SPAWN_Y + 4, SPAWN_Z + 4, 40, 0.8, 1.5, 0.8, 0.03);
            level.playSound(null, clicked, SoundEvents.BEACON_ACTIVATE, SoundSource.BLOCKS, 2.0F, 0.55F);
            // false posts this to chat, unlike the action-bar messages elsewhere.
            player.displayClientMessage(Component.literal("The Ancient War Altar answers your call. Prepare for battle..."), false);
            spawnRoomOne(level);
            stage = 1;
            tickCounter = 0;
            progressionTicks = 0;
            event.setUseBlock(TriState.FALSE);
            event.setUseItem(TriState.FALSE);
            return;
        }

        // Seals that are already lit are skipped, so each flag is set once and the count shown by
        // activateSeal cannot repeat.
        int index = findSealIndex(clicked, 1);
        if (stage == 11 && index >= 0 && !floorOneSeals[index]) {
            activateSeal(level, player, index, 1);
            event.setUseBlock(TriState.FALSE);
            event.setUseItem(TriState.FALSE);
            return;
        }

        index = findSealIndex(clicked, 2);
        if (stage == 21 && index >= 0 && !floorTwoSeals[index]) {
            activateSeal(level, player, index, 2);
            event.setUseBlock(TriState.FALSE);
            event.setUseItem(TriState.FALSE);
        }
    }

    /**
     * Matches a 3×3 column around the altar block (-64, 65, 4): x -65..-63, z 3..5, y 65..69. That
     * covers the chiseled base, crying obsidian, soul lantern and end rod stacked from y 65 to 68.
     * The gilded pillars three blocks to each side fall outside it.
     */
    private static boolean isWarAltarInteraction(BlockPos pos) {
        return Math.abs(pos.getX() - SPAWN_X) <= 1
                && Math.abs(pos.getZ() - (SPAWN_Z + 4)) <= 1
                && pos.getY() >= SPAWN_Y && pos.getY() <= SPAWN_Y + 4;
    }

    /**
     * Returns the index of the seal whose pylon was clicked, or -1. A hit is within one block of
     * the pylon centre in x and z and at y 65..70, which covers the 3×3 base and the column up to
     * the end rod at 69. Any floor value other than 1 selects the floor II list. Example: a floor
     * 1 click at (-36, 68, -9) is within one block of (-37, -10), so it returns 0.
     */
    private static int findSealIndex(BlockPos pos, int floor) {
        int[][] seals = floor == 1
                ? new int[][]{{-37, -10}, {-37, 10}, {-23, 0}}
                : new int[][]{{-10, -20}, {-10, 20}, {10, -20}, {10, 20}};
        for (int i = 0; i < seals.length; i++) {
            if (Math.abs(pos.getX() - seals[i][0]) <= 1
                    && Math.abs(pos.getZ() - seals[i][1]) <= 1
                    && pos.getY() >= SPAWN_Y && pos.getY() <= SPAWN_Y + 5) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Lights one seal. It sets the flag, swaps the sea lantern at y 68 on the pylon for a soul
     * lantern, and tells the clicking player the new count. The pitch rises with the index: seal 2
     * plays at 0.65 + 2 × 0.08 = 0.81.
     */
    private static void activateSeal(ServerLevel level, ServerPlayer player, int index, int floor) {
        int[][] seals = floor == 1
                ? new int[][]{{-37, -10}, {-37, 10}, {-23, 0}}
                : new int[][]{{-10, -20}, {-10, 20}, {10, -20}, {10, 20}};
        int x = seals[index][0];
        int z = seals[index][1];

        if (floor == 1) floorOneSeals[index] = true;
        else floorTwoSeals[index] = true;

        level.setBlock(new BlockPos(x, SPAWN_Y + 3, z), Blocks.SOUL_LANTERN.defaultBlockState(), 3);
        level.setBlock(new BlockPos(x, SPAWN_Y + 4, z), Blocks.END_ROD.defaultBlockState(), 3);
        level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, x + 0.5, SPAWN_Y + 3.5, z + 0.5, 30, 0.65, 1.2, 0.65, 0.035);
        level.sendParticles(ParticleTypes.END_ROD, x + 0.5, SPAWN_Y + 3.5, z + 0.5, 20, 0.8, 1.0, 0.8, 0.04);
        level.playSound(null, new BlockPos(x, SPAWN_Y + 3, z), SoundEvents.BEACON_ACTIVATE, SoundSource.BLOCKS, 2.0F, 0.65F + index * 0.08F);

        // The count is taken after the flag is set, so lighting the second of three seals reports
        // "Ancient Seal 2/3 awakened.".
        int total = floor == 1 ? floorOneSeals.length : floorTwoSeals.length;
        int activated = floor == 1 ? countActivated(floorOneSeals) : countActivated(floorTwoSeals);
        player.displayClientMessage(Component.literal((floor == 1 ? "Ancient Seal " : "Abyss Seal ") + activated + "/" + total + " awakened."), false);

        // The last seal opens the gate right away. The open method has already changed the stage
        // and reset the flags before the message, sound and particles below play.
        if ((floor == 1 && activated == total) || (floor == 2 && activated == total)) {
            if (floor == 1) openFloorOneGate(level);
            else openFloorTwoGate(level);
            broadcast(level, floor == 1 ? "All three Ancient Seals awaken. The Grand Abyss gate opens!" : "All four Abyss Seals awaken. The throne cathedral gate opens!");
            level.playSound(null, new BlockPos(x, SPAWN_Y + 3, z), SoundEvents.WITHER_SPAWN, SoundSource.BLOCKS, 1.2F, 0.8F);
            level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, x + 0.5, SPAWN_Y + 5.0, z + 0.5, 45, 1.5, 2.0, 1.5, 0.05);
            progressionTicks = 0;
        }
    }

    private static int countActivated(boolean[] seals) {
        int count = 0;
        for (boolean seal : seals) if (seal) count++;
        return count;
    }

    /**
     * Places all seven pylons when the hall is built. These coordinates must match the lists in
     * the ritual, lookup and activation methods.
     */
    private static void buildProgressionSeals(ServerLevel level) {
        buildSealPylon(level, -37, -10);
        buildSealPylon(level, -37, 10);
        buildSealPylon(level, -23, 0);
        for (int[] p : new int[][]{{-10, -20}, {-10, 20}, {10, -20}, {10, 20}}) {
            buildSealPylon(level, p[0], p[1]);
        }
    }

    /**
     * Each pylon has a 3×3 brick base at y 65 and a full 3×3 gilded layer at y 66, then crying
     * obsidian (y 67), a sea lantern (y 68) and an end rod (y 69) on the centre. activateSeal
     * later replaces the y 68 lantern.
     */
    private static void buildSealPylon(ServerLevel level, int x, int z) {
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                level.setBlock(new BlockPos(x + dx, SPAWN_Y, z + dz), Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState(), 3);
            }
        }
        for (int dx : new int[]{-1, 1}) {
            level.setBlock(new BlockPos(x + dx, SPAWN_Y + 1, z), Blocks.GILDED_BLACKSTONE.defaultBlockState(), 3);
            level.setBlock(new BlockPos(x + dx, SPAWN_Y + 1, z + 1), Blocks.GILDED_BLACKSTONE.defaultBlockState(), 3);
            level.setBlock(new BlockPos(x + dx, SPAWN_Y + 1, z - 1), Blocks.GILDED_BLACKSTONE.defaultBlockState(), 3);
        }
        for (int dz : new int[]{-1, 1}) {
            level.setBlock(new BlockPos(x, SPAWN_Y + 1, z + dz), Blocks.GILDED_BLACKSTONE.defaultBlockState(), 3);
        }
        level.setBlock(new BlockPos(x, SPAWN_Y + 1, z), Blocks.GILDED_BLACKSTONE.defaultBlockState(), 3);
        level.setBlock(new BlockPos(x, SPAWN_Y + 2, z), Blocks.CRYING_OBSIDIAN.defaultBlockState(), 3);
        level.setBlock(new BlockPos(x, SPAWN_Y + 3, z), Blocks.SEA_LANTERN.defaultBlockState(), 3);
        level.setBlock(new BlockPos(x, SPAWN_Y + 4, z), Blocks.END_ROD.defaultBlockState(), 3);
    }

    /**
     * Discards every ghast in x -73..48, y 59..90, z -48..48, whatever its tags. The box reaches
     * 25 blocks past the west wall, so the briefing chamber at x -72..-55 is covered too.
     */
    private static void removeAmbientDungeonMobs(ServerLevel level) {
        BlockPos min = new BlockPos(MIN - 25, SPAWN_Y - 6, MIN);
        BlockPos max = new BlockPos(MAX, SPAWN_Y + 25, MAX);
        for (Ghast ghast : level.getEntitiesOfClass(Ghast.class, new AABB(
                min.getX(), min.getY(), min.getZ(),
                max.getX() + 1, max.getY() + 1, max.getZ() + 1
        ))) {
            ghast.discard();
        }
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        if (!(event.getEntity().level() instanceof ServerLevel level)) return;
        if (!level.dimension().equals(DUNGEON_LEVEL)) return;
        LivingEntity dead = event.getEntity();
        if (!dead.getTags().contains(BOSS_TAG)) return;

        level.getServer().execute(() -> completeDungeon(level, dead));
    }

    /**
     * Completes the run after the dungeon boss is defeated: opens the gates, clears the
     * remaining enemies, places the reward chest and builds the exit portal. Only acts
     * while the throne stages are active.
     */
    public static void completeDungeonBossDefeat(ServerLevel level, double x, double y, double z) {
        // Only the throne stages can complete, so repeated calls after completion do nothing.
        // An Umbrael that dies outside the dungeon dimension ends no run.
        if (stage != 31 && stage != 3) return;
        if (!level.dimension().equals(DUNGEON_LEVEL)) return;

        stage = 5;
        completionTicks = 0;
        // The deadline is set here, 1200 ticks ahead, so the tick loop's countdown starts at 60 s.
        completionDeadlineGameTime = level.getGameTime() + COMPLETION_LEAVE_TICKS;
        removeAmbientDungeonMobs(level);
        // Both dividers open, so players anywhere in the hall can reach the reward at (32, 65, 0)
        // and the exit at x 24.
        setPassage(level, -16, false);
        setPassage(level, 16, false);
        // Removes every DUNGEON_TAG mob still present, including leftover wave mobs and the boss's
        // body.
        clearDungeonEnemies(level);
        scheduleRewardChest(level);
        buildCompletionExit(level);

        for (ServerPlayer player : level.players()) {
            player.displayClientMessage(Component.literal("Dungeon complete! Collect your reward. You have 60 seconds to leave, or use the glowing exit portal now."), true);
        }

        broadcast(level, "Umbrael has fallen! The Ancient Dungeon reward is yours.");
    }

    /**
     * Carries out the same completion steps as completeDungeonBossDefeat, reached through
     * onLivingDeath, which has already checked the dimension. Whichever of the two completion
     * methods runs first moves the stage to 5, and the other then returns at its stage test.
     */
    private static void completeDungeon(ServerLevel level, Entity deadBoss) {
        if (stage != 31 && stage != 3) return;

        stage = 5;
        completionTicks = 0;
        completionDeadlineGameTime = level.getGameTime() + COMPLETION_LEAVE_TICKS;
        removeAmbientDungeonMobs(level);
        setPassage(level, -16, false);
        setPassage(level, 16, false);
        clearDungeonEnemies(level);
        // The chest goes through scheduleRewardChest, and createRewardChest checks for stage 5
        // again each time it runs.
        scheduleRewardChest(level);
        buildCompletionExit(level);

        for (ServerPlayer player : level.players()) {
            player.displayClientMessage(Component.literal("Dungeon complete! Collect your reward. You have 60 seconds to leave, or use the glowing exit portal now."), true);
        }

        broadcast(level, "Umbrael has fallen! The Ancient Dungeon reward is yours.");
    }

    /**
     * Fills the two chests beside the throne room when the throne opens. Both hold four void
     * shards in slot 4. The left chest gets six umbral plates and the right one ascendant
     * heartseed in slot 13, the centre of a single chest's 27 slots (row 1, column 4, so 9 + 4).
     */
    private static void createSideTreasure(ServerLevel level) {
        // (34, 65, -18) and (34, 65, 18) are on either side of the throne cathedral.
        // clearRewardChest removes these same two spots.
        BlockPos left = new BlockPos(34, SPAWN_Y, SPAWN_Z - 18);
        BlockPos right = new BlockPos(34, SPAWN_Y, SPAWN_Z + 18);
        level.setBlock(left, Blocks.CHEST.defaultBlockState(), 3);
        level.setBlock(right, Blocks.CHEST.defaultBlockState(), 3);

        // If the placed block has no chest block entity, that side simply gets no items; there is
        // no drop fallback here.
        if (level.getBlockEntity(left) instanceof ChestBlockEntity leftChest) {
            leftChest.setItem(4, new ItemStack(ModItems.VOID_SHARD.get(), 4));
            leftChest.setItem(13, new ItemStack(ModItems.UMBRAL_PLATE.get(), 6));
            leftChest.setChanged();
        }
        if (level.getBlockEntity(right) instanceof ChestBlockEntity rightChest) {
            rightChest.setItem(4, new ItemStack(ModItems.VOID_SHARD.get(), 4));
            rightChest.setItem(13, new ItemStack(ModItems.ASCENDANT_HEARTSEED.get(), 1));
            rightChest.setChanged();
        }
    }

    /**
     * Each run of createRewardChest rebuilds the chest from scratch and refills it, so however
     * many calls run while the stage is 5, the result is one chest holding the same five stacks.
     */
    private static void scheduleRewardChest(ServerLevel level) {
        // Create the reward chest on three successive queued server tasks.
        level.getServer().execute(() -> {
            createRewardChest(level);
            level.getServer().execute(() -> {
                createRewardChest(level);
                level.getServer().execute(() -> createRewardChest(level));
            });
        });
    }

    /**
     * Places the reward chest at (32, 65, 0), the throne arena centre where the boss stood, and
     * fills slots 0 to 4. It returns without changes once the stage has left 5, so a call that
     * runs after the reset places nothing.
     */
    private static void createRewardChest(ServerLevel level) {
        if (stage != 5) return;

        BlockPos rewardPos = new BlockPos(SPAWN_X + 96, SPAWN_Y, SPAWN_Z);

        // Always replace whatever is at the reward position with a fresh chest.
        level.setBlock(rewardPos, Blocks.AIR.defaultBlockState(), 3);
        // The block above is cleared as well, because a chest with a solid block on top cannot be
        // opened.
        level.setBlock(rewardPos.above(), Blocks.AIR.defaultBlockState(), 3);
        level.setBlock(rewardPos, Blocks.CHEST.defaultBlockState(), 3);

        if (level.getBlockEntity(rewardPos) instanceof ChestBlockEntity chest) {
            // clearContent empties every slot first, so only slots 0 to 4 end up holding items.
            chest.clearContent();
            chest.setItem(0, new ItemStack(ModItems.ASCENDANT_UMBRAL_HEART.get(), 1));
            chest.setItem(1, new ItemStack(ModItems.ASCENDANT_BLIGHTFANG.get(), 1));
            chest.setItem(2, new ItemStack(ModItems.VOID_SHARD.get(), 8));
            chest.setItem(3, new ItemStack(ModItems.UMBRAL_PLATE.get(), 12));
            chest.setItem(4, new ItemStack(ModItems.ASCENDANT_HEARTSEED.get(), 1));
            chest.setChanged();
            // These calls mark the block entity as changed and push the new state to clients and
            // neighbours, so the filled chest shows up straight away.
            level.blockEntityChanged(rewardPos);
            level.sendBlockUpdated(rewardPos, level.getBlockState(rewardPos), level.getBlockState(rewardPos), 3);
            level.updateNeighborsAt(rewardPos, Blocks.CHEST);
        } else {
            // Without a chest block entity, drop the rewards as items instead.
            level.setBlock(rewardPos, Blocks.AIR.defaultBlockState(), 3);
            level.addFreshEntity(new ItemEntity(level, rewardPos.getX() + 0.5, rewardPos.getY() + 0.5, rewardPos.getZ() + 0.5, new ItemStack(ModItems.ASCENDANT_UMBRAL_HEART.get(), 1)));
            level.addFreshEntity(new ItemEntity(level, rewardPos.getX() + 0.5, rewardPos.getY() + 0.5, rewardPos.getZ() + 0.5, new ItemStack(ModItems.ASCENDANT_BLIGHTFANG.get(), 1)));
            level.addFreshEntity(new ItemEntity(level, rewardPos.getX() + 0.5, rewardPos.getY() + 0.5, rewardPos.getZ() + 0.5, new ItemStack(ModItems.VOID_SHARD.get(), 8)));
            level.addFreshEntity(new ItemEntity(level, rewardPos.getX() + 0.5, rewardPos.getY() + 0.5, rewardPos.getZ() + 0.5, new ItemStack(ModItems.UMBRAL_PLATE.get(), 12)));
            level.addFreshEntity(new ItemEntity(level, rewardPos.getX() + 0.5, rewardPos.getY() + 0.5, rewardPos.getZ() + 0.5, new ItemStack(ModItems.ASCENDANT_HEARTSEED.get(), 1)));
        }
    }

    /**
     * Discards every entity carrying DUNGEON_TAG in the hall box, x and z -48..48, y 64..90, alive
     * or not. The boss is included because it carries both tags.
     */
    private static void clearDungeonEnemies(ServerLevel level) {
        BlockPos min = new BlockPos(MIN, SPAWN_Y - 1, MIN);
        BlockPos max = new BlockPos(MAX, SPAWN_Y + 25, MAX);
        for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, new AABB(
                min.getX(), min.getY(), min.getZ(),
                max.getX() + 1, max.getY() + 1, max.getZ() + 1
        ), candidate -> candidate.getTags().contains(DUNGEON_TAG))) {
            entity.discard();
        }
    }

    /**
     * Discards item entities in a box two blocks wider than the hall on each side: x and z
     * -50..50, y 59..92. This is the same volume that clearDungeonStructure empties; the briefing
     * chamber further west lies outside it.
     */
    private static void clearDungeonDrops(ServerLevel level) {
        BlockPos min = new BlockPos(MIN - 2, SPAWN_Y - 6, MIN - 2);
        BlockPos max = new BlockPos(MAX + 2, SPAWN_Y + 27, MAX + 2);
        AABB box = new AABB(
                min.getX(), min.getY(), min.getZ(),
                max.getX() + 1, max.getY() + 1, max.getZ() + 1
        );
        for (ItemEntity item : level.getEntitiesOfClass(ItemEntity.class, box)) {
            item.discard();
        }
    }

    /**
     * Removes a chest or barrel from the reward spot (32, 65, 0) or from either side-treasure
     * spot. Any other block at those spots is left as it is.
     */
    private static void clearRewardChest(ServerLevel level) {
        BlockPos[] positions = new BlockPos[] {
                new BlockPos(SPAWN_X + 96, SPAWN_Y, SPAWN_Z),
                new BlockPos(34, SPAWN_Y, SPAWN_Z - 18),
                new BlockPos(34, SPAWN_Y, SPAWN_Z + 18)
        };
        for (BlockPos pos : positions) {
            if (level.getBlockState(pos).is(Blocks.CHEST) || level.getBlockState(pos).is(Blocks.BARREL)) {
                level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
            }
        }
    }

    /**
     * Message for a late joiner, keyed by the same stage groups as getJoinPosition so the text
     * matches where the player appears.
     */
    public static String getJoinMessage() {
        return switch (stage) {
            case 1, 11 -> "Joined the party in Floor I. Shared progress is active.";
            case 2, 21 -> "Joined the party in Floor II. Shared Abyss Seal progress is active.";
            case 3, 31 -> "Joined the party in the Throne. Defeat Umbrael together.";
            case 5 -> "This dungeon run is complete. Collect the reward before the party leaves.";
            case 10 -> "Joined the Ancient Dungeon briefing. Wait for the party leader to start.";
            default -> "Joined the Ancient Dungeon party.";
        };
    }

    /**
     * Posts to chat (overlay false) for every player currently in the given level, whether or not
     * they are in the party.
     */
    private static void broadcast(ServerLevel level, String message) {
        for (ServerPlayer player : level.players()) {
            player.displayClientMessage(Component.literal(message), false);
        }
    }

    /**
     * Sets every block in x and z -50..50, y 59..92 to air. That is 101 × 101 × 34 = 346,834
     * setBlock calls before build places anything, all in one tick. The briefing chamber and the
     * spawn area west of x -50 lie outside this volume; their own builders overwrite them instead.
     */
    private static void clearDungeonStructure(ServerLevel level) {
        for (int x = MIN - 2; x <= MAX + 2; x++) {
            for (int z = MIN - 2; z <= MAX + 2; z++) {
                for (int y = SPAWN_Y - 6; y <= SPAWN_Y + 27; y++) {
                    level.setBlock(new BlockPos(x, y, z), Blocks.AIR.defaultBlockState(), 3);
                }
            }
        }
    }

    /**
     * Rebuilds the whole hall in a fixed order: clear, foundation, outer shell, dividers, floor
     * pattern, then each room's decoration from west to east, seal pylons, lighting, and last
     * resetSpawnArea. Later steps overwrite earlier ones, so the order decides what ends up where.
     * For example, buildAbyss carves through both the foundation and the checkered lanes laid
     * before it.
     */
    private static void build(ServerLevel level) {
        clearDungeonStructure(level);

        // Solid foundation.
        for (int x = MIN; x <= MAX; x++) {
            // Bedrock at y 60 under four layers of polished blackstone, y 61..64; y 64 is the
            // walking floor for every room.
            for (int z = MIN; z <= MAX; z++) {
                level.setBlock(new BlockPos(x, SPAWN_Y - 5, z), Blocks.BEDROCK.defaultBlockState(), 3);
                level.setBlock(new BlockPos(x, SPAWN_Y - 4, z), Blocks.POLISHED_BLACKSTONE.defaultBlockState(), 3);
                level.setBlock(new BlockPos(x, SPAWN_Y - 3, z), Blocks.POLISHED_BLACKSTONE.defaultBlockState(), 3);
                level.setBlock(new BlockPos(x, SPAWN_Y - 2, z), Blocks.POLISHED_BLACKSTONE.defaultBlockState(), 3);
                level.setBlock(new BlockPos(x, SPAWN_Y - 1, z), Blocks.POLISHED_BLACKSTONE.defaultBlockState(), 3);
            }
        }

        // Outer walls.
        for (int y = SPAWN_Y; y <= SPAWN_Y + 15; y++) {
            for (int x = MIN; x <= MAX; x++) {
                level.setBlock(new BlockPos(x, y, MIN), Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState(), 3);
                level.setBlock(new BlockPos(x, y, MAX), Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState(), 3);
            }
            for (int z = MIN; z <= MAX; z++) {
                level.setBlock(new BlockPos(MIN, y, z), Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState(), 3);
                level.setBlock(new BlockPos(MAX, y, z), Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState(), 3);
            }
        }
        for (int x = MIN; x <= MAX; x++) {
            for (int z = MIN; z <= MAX; z++) {
                level.setBlock(new BlockPos(x, SPAWN_Y + 16, z), Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState(), 3);
            }
        }

        // Two dividing walls with a gilded gate frame around the central opening.
        for (int x : new int[]{MIN + 32, MIN + 64}) {
            for (int y = SPAWN_Y; y <= SPAWN_Y + 15; y++) {
                for (int z = MIN + 1; z <= MAX - 1; z++) {
                    if (z < -6 || z > 6) {
                        level.setBlock(new BlockPos(x, y, z), Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState(), 3);
                    }
                }
            }
            buildGateFrame(level, x);
        }

        // Checkered brick pattern in the floor along the central cross lanes.
        for (int x = MIN + 1; x <= MAX - 1; x++) {
            for (int z = MIN + 1; z <= MAX - 1; z++) {
                // The lanes are |x| ≤ 1 or |z| ≤ 1. Within them, bricks go where x + z is even, so
                // (0, 0) and (1, 1) get bricks while (1, 0) stays blackstone. The & 1 test also
                // holds for negatives: -1 + 0 gives 1, an odd sum.
                boolean runnerLane = (Math.abs(x) <= 1 || Math.abs(z) <= 1);
                boolean jumpGap = ((x + z) & 1) == 0;
                if (runnerLane && jumpGap) level.setBlock(new BlockPos(x, SPAWN_Y - 1, z), Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState(), 3);
            }
        }

        // Entry hall at the west end.
        buildSpawnSanctuary(level);
        // Entry wall inside the hall at x -43. The west wall itself is opened at z -4..4 later, by
        // buildBriefingChamber.
        buildMonumentalEntrance(level, MIN + 5, SPAWN_Z);
        buildGiantStatue(level, MIN + 14, SPAWN_Z - 29, true);
        buildGiantStatue(level, MIN + 14, SPAWN_Z + 29, false);
        buildColossalColumn(level, MIN + 20, SPAWN_Z - 22);
        buildColossalColumn(level, MIN + 20, SPAWN_Z + 22);
        buildColossalColumn(level, MIN + 27, SPAWN_Z - 22);
        buildColossalColumn(level, MIN + 27, SPAWN_Z + 22);
        // Stair along z = 0 from x -22 to -17, climbing to y 67 just before the divider at -16.
        buildGrandStair(level, MIN + 26, SPAWN_Z, MIN + 31, SPAWN_Z);

        // Floor I chamber.
        buildAltar(level, MIN + 16, SPAWN_Z - 18);
        buildFloorMedallion(level, MIN + 17, SPAWN_Z, 10);
        buildGateFrame(level, MIN + 32);

        // Grand Abyss in the center.
        buildAbyss(level, 0, 0);
        buildAbyssMonuments(level);
        buildColossalColumn(level, -9, SPAWN_Z - 30);
        buildColossalColumn(level, -9, SPAWN_Z + 30);
        buildColossalColumn(level, 9, SPAWN_Z - 30);
        buildColossalColumn(level, 9, SPAWN_Z + 30);
        buildGiantStatue(level, 0, SPAWN_Z - 39, true);
        buildGiantStatue(level, 0, SPAWN_Z + 39, false);
        // Upper galleries along z -43 and 43 spanning x -11..11.
        buildGallery(level, -11, SPAWN_Z - 43, 11);
        buildGallery(level, -11, SPAWN_Z + 43, 11);
        buildFloorMedallion(level, 0, SPAWN_Z - 27, 9);
        buildFloorMedallion(level, 0, SPAWN_Z + 27, 9);
        // MIN + 1 and MAX - 1 are the z rows just inside the two long walls; buildWallReliefs
        // picks its inner row from which of the two it gets.
        buildWallReliefs(level, MIN + 1);
        buildWallReliefs(level, MAX - 1);

        buildGateFrame(level, MIN + 64);

        // Throne cathedral at the east end.
        buildGiantStatue(level, MIN + 82, SPAWN_Z - 31, true);
        buildGiantStatue(level, MIN + 82, SPAWN_Z + 31, false);
        buildColossalColumn(level, MIN + 73, SPAWN_Z - 22);
        buildColossalColumn(level, MIN + 73, SPAWN_Z + 22);
        buildColossalColumn(level, MIN + 82, SPAWN_Z - 22);
        buildColossalColumn(level, MIN + 82, SPAWN_Z + 22);
        buildGallery(level, MIN + 68, SPAWN_Z - 43, MIN + 91);
        buildGallery(level, MIN + 68, SPAWN_Z + 43, MIN + 91);
        // Throne arena centred on x 32, where the boss spawns and the reward chest appears.
        buildBossArena(level, MIN + 80, SPAWN_Z);
        buildFloorMedallion(level, MIN + 78, SPAWN_Z, 13);
        buildMonumentalRearShrine(level, MIN + 92, SPAWN_Z);

        // The pylons are placed after the rooms, so their blocks replace any decoration at the
        // same spots.
        buildProgressionSeals(level);
        installWallLighting(level);

        // Chandeliers over each hall and rows of hanging ceiling lanterns.
        buildMassiveChandelier(level, MIN + 19, SPAWN_Y + 11, SPAWN_Z);
        buildMassiveChandelier(level, 0, SPAWN_Y + 12, SPAWN_Z);
        buildMassiveChandelier(level, MIN + 77, SPAWN_Y + 11, SPAWN_Z);
        buildCeilingLightRows(level);

        // Runs last, so the area around the briefing spawn is left clear and flat after every
        // rebuild.
        resetSpawnArea(level);
    }


    /**
     * Builds the starting room west of the hall: x -72..-55 by z -8..8, roofed at y 73, with a
     * corridor east into the hall, the war altar and a gilded floor path. It lies outside the
     * volume build clears, so it first carves its own interior to air.
     */
    private static void buildBriefingChamber(ServerLevel level) {
        // Briefing chamber west of the main hall.
        int minX = MIN - 24;
        int maxX = MIN - 7;
        int minZ = -8;
        int maxZ = 8;
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                level.setBlock(new BlockPos(x, SPAWN_Y - 1, z), Blocks.POLISHED_BLACKSTONE.defaultBlockState(), 3);
                for (int y = SPAWN_Y; y <= SPAWN_Y + 7; y++) {
                    level.setBlock(new BlockPos(x, y, z), Blocks.AIR.defaultBlockState(), 3);
                }
            }
        }

        // Chamber walls and roof.
        for (int y = SPAWN_Y; y <= SPAWN_Y + 7; y++) {
            for (int z = minZ; z <= maxZ; z++) {
                level.setBlock(new BlockPos(minX, y, z), Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState(), 3);
                level.setBlock(new BlockPos(maxX, y, z), Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState(), 3);
            }
            for (int x = minX; x <= maxX; x++) {
                level.setBlock(new BlockPos(x, y, minZ), Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState(), 3);
                level.setBlock(new BlockPos(x, y, maxZ), Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState(), 3);
            }
        }
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                level.setBlock(new BlockPos(x, SPAWN_Y + 8, z), Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState(), 3);
            }
        }

        // Corridor from the chamber through the west wall of the main hall.
        int corridorMinX = maxX;
        int corridorMaxX = maxX + 8;
        int corridorMinZ = -4;
        int corridorMaxZ = 4;
        // This carve runs from the chamber's east wall at x -55 through the hall's west wall at x
        // -48, opening both for z -4..4 and y 65..72.
        for (int x = corridorMinX; x <= corridorMaxX; x++) {
            for (int z = corridorMinZ; z <= corridorMaxZ; z++) {
                level.setBlock(new BlockPos(x, SPAWN_Y - 1, z), Blocks.POLISHED_BLACKSTONE.defaultBlockState(), 3);
                for (int y = SPAWN_Y; y <= SPAWN_Y + 7; y++) {
                    level.setBlock(new BlockPos(x, y, z), Blocks.AIR.defaultBlockState(), 3);
                }
                level.setBlock(new BlockPos(x, SPAWN_Y + 8, z), Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState(), 3);
            }
        }
        for (int x = corridorMinX; x <= corridorMaxX; x++) {
            for (int y = SPAWN_Y; y <= SPAWN_Y + 7; y++) {
                level.setBlock(new BlockPos(x, y, corridorMinZ - 1), Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState(), 3);
                level.setBlock(new BlockPos(x, y, corridorMaxZ + 1), Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState(), 3);
            }
            level.setBlock(new BlockPos(x, SPAWN_Y + 8, corridorMinZ - 1), Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState(), 3);
            level.setBlock(new BlockPos(x, SPAWN_Y + 8, corridorMaxZ + 1), Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState(), 3);
        }
        for (int z = corridorMinZ; z <= corridorMaxZ; z++) {
            for (int y = SPAWN_Y; y <= SPAWN_Y + 7; y++) {
                level.setBlock(new BlockPos(corridorMinX, y, z), Blocks.AIR.defaultBlockState(), 3);
            }
        }
        for (int z = corridorMinZ; z <= corridorMaxZ; z++) {
            for (int y = SPAWN_Y; y <= SPAWN_Y + 7; y++) {
                level.setBlock(new BlockPos(MIN, y, z), Blocks.AIR.defaultBlockState(), 3);
            }
        }

        // Ancient War Altar that starts the run.
        BlockPos altar = new BlockPos(SPAWN_X, SPAWN_Y, SPAWN_Z + 4);
        level.setBlock(altar, Blocks.CHISELED_POLISHED_BLACKSTONE.defaultBlockState(), 3);
        level.setBlock(altar.above(), Blocks.CRYING_OBSIDIAN.defaultBlockState(), 3);
        level.setBlock(altar.above(2), Blocks.SOUL_LANTERN.defaultBlockState(), 3);
        level.setBlock(altar.above(3), Blocks.END_ROD.defaultBlockState(), 3);
        for (int x : new int[]{SPAWN_X - 3, SPAWN_X + 3}) {
            level.setBlock(new BlockPos(x, SPAWN_Y, altar.getZ()), Blocks.GILDED_BLACKSTONE.defaultBlockState(), 3);
            level.setBlock(new BlockPos(x, SPAWN_Y + 1, altar.getZ()), Blocks.SEA_LANTERN.defaultBlockState(), 3);
        }

        // Gilded floor path from the back wall toward the corridor.
        for (int x = minX + 1; x <= SPAWN_X + 5; x += 2) {
            level.setBlock(new BlockPos(x, SPAWN_Y - 1, 0), Blocks.GILDED_BLACKSTONE.defaultBlockState(), 3);
        }
        level.setBlock(new BlockPos(SPAWN_X + 6, SPAWN_Y - 1, 0), Blocks.SEA_LANTERN.defaultBlockState(), 3);
    }

    /**
     * Clears a 9×9 area around the spawn, x -68..-60 by z -4..4, up to y 72 and lays a fresh
     * floor, with sea lanterns set into the floor at its four corners.
     */
    private static void resetSpawnArea(ServerLevel level) {
        int minX = SPAWN_X - 4;
        int maxX = SPAWN_X + 4;
        int minZ = -4;
        int maxZ = 4;
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                level.setBlock(new BlockPos(x, SPAWN_Y - 1, z), Blocks.POLISHED_BLACKSTONE.defaultBlockState(), 3);
                for (int y = SPAWN_Y; y <= SPAWN_Y + 7; y++) {
                    level.setBlock(new BlockPos(x, y, z), Blocks.AIR.defaultBlockState(), 3);
                }
            }
        }
        for (int[] p : new int[][]{{-4,-4},{-4,4},{4,-4},{4,4}}) {
            level.setBlock(new BlockPos(SPAWN_X + p[0], SPAWN_Y - 1, SPAWN_Z + p[1]), Blocks.SEA_LANTERN.defaultBlockState(), 3);
        }
    }

    /**
     * Clears the same 9×9 spawn area up to y 69 and puts an entrance wall at x -74, west of the
     * briefing chamber's back wall at -72.
     */
    private static void buildSpawnSanctuary(ServerLevel level) {
        // Clear the spawn area.
        for (int x = SPAWN_X - 4; x <= SPAWN_X + 4; x++) {
            for (int z = -4; z <= 4; z++) {
                level.setBlock(new BlockPos(x, SPAWN_Y - 1, z), Blocks.POLISHED_BLACKSTONE.defaultBlockState(), 3);
                for (int y = SPAWN_Y; y <= SPAWN_Y + 4; y++) level.setBlock(new BlockPos(x, y, z), Blocks.AIR.defaultBlockState(), 3);
            }
        }
        buildMonumentalEntrance(level, SPAWN_X - 10, SPAWN_Z);

        for (int[] p : new int[][]{{-4,-4},{-4,4},{4,-4},{4,4}}) {
            level.setBlock(new BlockPos(SPAWN_X + p[0], SPAWN_Y - 1, SPAWN_Z + p[1]), Blocks.SEA_LANTERN.defaultBlockState(), 3);
        }
    }

    /**
     * A wall across z ±10 at the given x, solid where |dz| ≥ 7 from y 65 to 78, which leaves a
     * 13-block opening in the middle. A gilded lintel at y 79 spans all 21 blocks, and a lantern
     * is set into the wall at dz ±8, y 70.
     */
    private static void buildMonumentalEntrance(ServerLevel level, int x, int z) {
        for (int dz = -10; dz <= 10; dz++) {
            for (int y = SPAWN_Y; y <= SPAWN_Y + 13; y++) {
                if (Math.abs(dz) >= 7) level.setBlock(new BlockPos(x, y, z + dz), Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState(), 3);
            }
        }
        for (int dz = -10; dz <= 10; dz++) level.setBlock(new BlockPos(x, SPAWN_Y + 14, z + dz), Blocks.GILDED_BLACKSTONE.defaultBlockState(), 3);
        for (int dz : new int[]{-9, -7, 7, 9}) {
            for (int y = SPAWN_Y + 2; y <= SPAWN_Y + 9; y++) level.setBlock(new BlockPos(x, y, z + dz), Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState(), 3);
        }
        for (int dz : new int[]{-8, 8}) placeWallLantern(level, x, SPAWN_Y + 5, z + dz);
    }

    /**
     * A 5×5 brick shaft from y 65 to 77, with 7×7 gilded slabs at the base (y 65, replacing the
     * shaft's bottom layer) and as a cap at y 78. A lantern on a brick support stands three blocks
     * out on each x side.
     */
    private static void buildColossalColumn(ServerLevel level, int x, int z) {
        for (int y = SPAWN_Y; y <= SPAWN_Y + 12; y++) {
            for (int dx = -2; dx <= 2; dx++) {
                for (int dz = -2; dz <= 2; dz++) level.setBlock(new BlockPos(x + dx, y, z + dz), Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState(), 3);
            }
        }
        for (int y : new int[]{SPAWN_Y, SPAWN_Y + 13}) {
            for (int dx = -3; dx <= 3; dx++) for (int dz = -3; dz <= 3; dz++) level.setBlock(new BlockPos(x + dx, y, z + dz), Blocks.GILDED_BLACKSTONE.defaultBlockState(), 3);
        }
        placeWallLantern(level, x - 3, SPAWN_Y + 5, z);
        placeWallLantern(level, x + 3, SPAWN_Y + 5, z);
    }

    /**
     * Statue on a 7×7 pedestal two blocks high (y 65..66). The body is a five-wide strip along x
     * up to y 73, the shoulders are nine wide at y 72, the head layers sit at y 74..76, and a sea
     * lantern crowns it at y 77.
     */
    private static void buildGiantStatue(ServerLevel level, int x, int z, boolean leftFacing) {
        // Wide two-layer pedestal.
        for (int dx = -3; dx <= 3; dx++) for (int dz = -3; dz <= 3; dz++) {
            level.setBlock(new BlockPos(x+dx, SPAWN_Y, z+dz), Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState(), 3);
            level.setBlock(new BlockPos(x+dx, SPAWN_Y+1, z+dz), Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState(), 3);
        }
        for (int y = SPAWN_Y+2; y <= SPAWN_Y+8; y++) for (int dx=-2; dx<=2; dx++) level.setBlock(new BlockPos(x+dx,y,z), Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState(), 3);
        // Shoulders and head massing.
        for (int dx=-4; dx<=4; dx++) level.setBlock(new BlockPos(x+dx,SPAWN_Y+7,z), Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState(), 3);
        for (int dz=-2; dz<=2; dz++) level.setBlock(new BlockPos(x,SPAWN_Y+9,z+dz), Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState(), 3);
        for (int dx=-2; dx<=2; dx++) for (int dz=-2; dz<=2; dz++) level.setBlock(new BlockPos(x+dx,SPAWN_Y+10,z+dz), Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState(), 3);
        for (int dx=-1; dx<=1; dx++) level.setBlock(new BlockPos(x+dx,SPAWN_Y+11,z), Blocks.GILDED_BLACKSTONE.defaultBlockState(), 3);
        level.setBlock(new BlockPos(x,SPAWN_Y+12,z), Blocks.SEA_LANTERN.defaultBlockState(), 3);
        placeWallLantern(level, x - 3, SPAWN_Y + 4, z);
        placeWallLantern(level, x + 3, SPAWN_Y + 4, z);
    }

    /**
     * Builds steps from (x1, z1) to (x2, z2) along whichever axis differs, nine blocks wide across
     * it. The steps rise one block every two and stop at five above y 65, with two-high iron bar
     * rails on both edges. For (-22, 0) to (-17, 0) the length is 5: steps 0 and 1 sit at y 65, 2
     * and 3 at y 66, and 4 and 5 at y 67.
     */
    private static void buildGrandStair(ServerLevel level, int x1, int z1, int x2, int z2) {
        int length = Math.max(Math.abs(x2-x1), Math.abs(z2-z1));
        int sx = Integer.signum(x2-x1), sz = Integer.signum(z2-z1);
        for (int i=0;i<=length;i++) {
            int x = x1 + sx*i, z = z1 + sz*i;
            int y = SPAWN_Y + Math.min(i/2, 5);
            for (int w=-4; w<=4; w++) {
                // The width goes on the axis the stair does not move along: a stair moving in x
                // (sz = 0) is widened in z.
                int wx = x + (sz!=0 ? w : 0), wz = z + (sx!=0 ? w : 0);
                level.setBlock(new BlockPos(wx,y,wz), Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState(), 3);
            }
            for (int side : new int[]{-4, 4}) {
                int wx = x + (sz!=0 ? side : 0), wz = z + (sx!=0 ? side : 0);
                level.setBlock(new BlockPos(wx,y+1,wz), Blocks.IRON_BARS.defaultBlockState(), 3);
                level.setBlock(new BlockPos(wx,y+2,wz), Blocks.IRON_BARS.defaultBlockState(), 3);
            }
        }
    }

    /**
     * Empties y 61..64 across x cx±5, z cz±11 and lays polished blackstone at y 60 in place of the
     * bedrock, making the pit four blocks deep. A gilded rim runs along x cx±6 at floor level, and
     * crying obsidian strips cross the pit at y 62 on z cz-9, cz and cz+9.
     */
    private static void buildAbyss(ServerLevel level, int cx, int cz) {
        // Carve a pit into the floor with a gilded rim and crying obsidian strips inside.
        for (int x = cx - 5; x <= cx + 5; x++) {
            for (int z = cz - 11; z <= cz + 11; z++) {
                for (int y = SPAWN_Y-4; y <= SPAWN_Y-1; y++) level.setBlock(new BlockPos(x,y,z), Blocks.AIR.defaultBlockState(), 3);
                level.setBlock(new BlockPos(x,SPAWN_Y-5,z), Blocks.POLISHED_BLACKSTONE.defaultBlockState(), 3);
            }
        }
        for (int x : new int[]{cx-6,cx+6}) for (int z=cz-11;z<=cz+11;z++) level.setBlock(new BlockPos(x,SPAWN_Y-1,z), Blocks.GILDED_BLACKSTONE.defaultBlockState(), 3);
        for (int z : new int[]{cz-9,cz,cz+9}) for (int x=cx-5;x<=cx+5;x++) level.setBlock(new BlockPos(x,SPAWN_Y-3,z), Blocks.CRYING_OBSIDIAN.defaultBlockState(), 3);
    }

    /**
     * Four columns at (±13, ±13) around the pit, a 41-block crying obsidian diamond (|dx| + |dz| ≤
     * 4) at y 67 over its centre, and four lanterns at (±4, ±4) on brick supports at y 68.
     */
    private static void buildAbyssMonuments(ServerLevel level) {
        for (int[] p : new int[][]{{-13,-13},{-13,13},{13,-13},{13,13}}) buildColossalColumn(level, p[0], p[1]);
        for (int dx=-4; dx<=4; dx++) for (int dz=-4; dz<=4; dz++) if (Math.abs(dx)+Math.abs(dz)<=4) level.setBlock(new BlockPos(dx,SPAWN_Y+2,dz), Blocks.CRYING_OBSIDIAN.defaultBlockState(), 3);
        for (int[] p : new int[][]{{-4,-4},{-4,4},{4,-4},{4,4}}) placeWallLantern(level, p[0], SPAWN_Y + 4, p[1]);
    }

    private static void buildBridgeAcrossAbyss(ServerLevel level, int x1, int z, int x2) {
        for (int x = x1; x <= x2; x++) {
            for (int dz=-2; dz<=2; dz++) level.setBlock(new BlockPos(x,SPAWN_Y,z+dz), Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState(), 3);
            for (int dz : new int[]{-3,3}) { level.setBlock(new BlockPos(x,SPAWN_Y+1,z+dz), Blocks.IRON_BARS.defaultBlockState(), 3); level.setBlock(new BlockPos(x,SPAWN_Y+2,z+dz), Blocks.IRON_BARS.defaultBlockState(), 3); }
        }
        for (int x=x1+2; x<=x2-2; x+=4) placeHangingLantern(level,x,SPAWN_Y+11,z);
    }

    /**
     * A walkway seven blocks wide at y 73 from startX to endX, with two-high iron bar railings
     * along both long edges and across both ends. A hanging lantern goes at y 79 every six blocks
     * from startX + 3. For -11..11 that gives x -8, -2 and 4; the next one, 10, is past endX - 3 =
     * 8.
     */
    private static void buildGallery(ServerLevel level, int startX, int z, int endX) {
        for (int x=startX; x<=endX; x++) {
            for (int dz=-3; dz<=3; dz++) level.setBlock(new BlockPos(x,SPAWN_Y+8,z+dz), Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState(), 3);
            for (int dz : new int[]{-3,3}) { level.setBlock(new BlockPos(x,SPAWN_Y+9,z+dz), Blocks.IRON_BARS.defaultBlockState(), 3); level.setBlock(new BlockPos(x,SPAWN_Y+10,z+dz), Blocks.IRON_BARS.defaultBlockState(), 3); }
        }
        for (int x=startX+3;x<=endX-3;x+=6) placeHangingLantern(level,x,SPAWN_Y+14,z);
        for (int endX2 : new int[]{startX,endX}) for (int dz=-2;dz<=2;dz++) { level.setBlock(new BlockPos(endX2,SPAWN_Y+9,z+dz), Blocks.IRON_BARS.defaultBlockState(), 3); level.setBlock(new BlockPos(endX2,SPAWN_Y+10,z+dz), Blocks.IRON_BARS.defaultBlockState(), 3); }
    }

    /**
     * Eight relief strips at x -35, -25, …, 35, made of chiseled blackstone from y 68 to 76, one
     * row further in than z: -47 becomes -46 and 47 becomes 46. The two lanterns on each strip
     * replace relief blocks at y 70 and 75 and turn the blocks beneath them, at y 69 and 74, into
     * bricks.
     */
    private static void buildWallReliefs(ServerLevel level, int z) {
        int inner = z == MIN + 1 ? z + 1 : z - 1;
        for (int x=MIN + 13; x<=MAX - 13; x+=10) {
            for (int y=SPAWN_Y+3; y<=SPAWN_Y+11; y++) level.setBlock(new BlockPos(x,y,inner), Blocks.CHISELED_POLISHED_BLACKSTONE.defaultBlockState(), 3);
            placeWallLantern(level,x,SPAWN_Y+5,inner); placeWallLantern(level,x,SPAWN_Y+10,inner);
        }
    }

    /**
     * A raised diamond of bricks at y 65 within ten blocks (|dx| + |dz| ≤ 10) of the centre.
     * Around it lies a gilded ring at y 65 of the cells whose squared distance is within 3 below
     * r², for r = 12, 13 and 14. For r = 12 that band is 141..144, so (12, 0) is in and (11, 4),
     * at 137, is not. Altars stand 8 blocks to each side of cx.
     */
    private static void buildBossArena(ServerLevel level, int cx, int cz) {
        // Diamond-shaped brick floor ringed by gilded blackstone.
        for (int dx=-10; dx<=10; dx++) {
            for (int dz=-10; dz<=10; dz++) if (Math.abs(dx)+Math.abs(dz) <= 10) level.setBlock(new BlockPos(cx+dx,SPAWN_Y,cz+dz), Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState(), 3);
        }
        for (int r=12; r<=14; r++) for (int dx=-r;dx<=r;dx++) for (int dz=-r;dz<=r;dz++) {
            int d2=dx*dx+dz*dz; if (d2>=r*r-3 && d2<=r*r) level.setBlock(new BlockPos(cx+dx,SPAWN_Y,cz+dz), Blocks.GILDED_BLACKSTONE.defaultBlockState(), 3);
        }
        // The throne's position is fixed at (39, 0) rather than taken from cx.
        buildThrone(level, 39, 0);
        for (int dx : new int[]{-8,8}) buildAltar(level, cx+dx, cz);
    }

    /**
     * Back wall of the throne room at x 44. It is solid where |dz| ≥ 9 across z ±13 from y 65 to
     * 78, with a gilded lintel over the 17-block opening at y 79. A crying obsidian pillar fills
     * the middle from y 67 to 75, with sea lanterns on either side of it at y 73.
     */
    private static void buildMonumentalRearShrine(ServerLevel level, int x, int z) {
        for (int dz=-13; dz<=13; dz++) for (int y=SPAWN_Y; y<=SPAWN_Y+13; y++) {
            if (Math.abs(dz)>=9) level.setBlock(new BlockPos(x,y,z+dz), Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState(), 3);
        }
        for (int dz=-8; dz<=8; dz++) level.setBlock(new BlockPos(x,SPAWN_Y+14,z+dz), Blocks.GILDED_BLACKSTONE.defaultBlockState(), 3);
        for (int y=SPAWN_Y+2; y<=SPAWN_Y+10; y++) level.setBlock(new BlockPos(x,y,z), Blocks.CRYING_OBSIDIAN.defaultBlockState(), 3);
        level.setBlock(new BlockPos(x-1,SPAWN_Y+8,z), Blocks.SEA_LANTERN.defaultBlockState(), 3);
        level.setBlock(new BlockPos(x+1,SPAWN_Y+8,z), Blocks.SEA_LANTERN.defaultBlockState(), 3);
    }

    /**
     * Sea lanterns at y 69 every six blocks along the inside of all four walls, 15 per wall from
     * -42 to 42. More go into the floor every eight blocks along z -8 and 8, from x -40 to 40 (11
     * per row).
     */
    private static void installWallLighting(ServerLevel level) {
        // Sea lanterns along every wall.
        for (int x=MIN+6; x<=MAX-6; x+=6) {
            level.setBlock(new BlockPos(x,SPAWN_Y+4,MIN+1), Blocks.SEA_LANTERN.defaultBlockState(), 3);
            level.setBlock(new BlockPos(x,SPAWN_Y+4,MAX-1), Blocks.SEA_LANTERN.defaultBlockState(), 3);
        }
        for (int z=MIN+6; z<=MAX-6; z+=6) {
            level.setBlock(new BlockPos(MIN+1,SPAWN_Y+4,z), Blocks.SEA_LANTERN.defaultBlockState(), 3);
            level.setBlock(new BlockPos(MAX-1,SPAWN_Y+4,z), Blocks.SEA_LANTERN.defaultBlockState(), 3);
        }
        // Sea lanterns set into the floor on both sides of the central lane.
        for (int x=MIN+8; x<=MAX-8; x+=8) {
            level.setBlock(new BlockPos(x,SPAWN_Y-1,-8), Blocks.SEA_LANTERN.defaultBlockState(), 3);
            level.setBlock(new BlockPos(x,SPAWN_Y-1,8), Blocks.SEA_LANTERN.defaultBlockState(), 3);
        }
    }

    /**
     * Nine soul lanterns on a 3×3 grid four blocks apart, each hung at height y from a chain that
     * runs up to y 80, just under the ceiling.
     */
    private static void buildMassiveChandelier(ServerLevel level, int x, int y, int z) {
        for (int dx : new int[]{-4,0,4}) for (int dz : new int[]{-4,0,4}) placeCeilingAnchoredLantern(level, x+dx, y, z+dz, Blocks.SOUL_LANTERN);
    }

    /**
     * Clamps lanternY to at most 80. It then places chain from y 80 down to one block above the
     * lantern, whatever is already there, and hangs the lantern. For lanternY 76 the chain fills y
     * 80, 79, 78 and 77.
     */
    private static void placeCeilingAnchoredLantern(ServerLevel level, int x, int lanternY, int z, Block lanternBlock) {
        int ceilingY = SPAWN_Y + 16;
        if (lanternY >= ceilingY) lanternY = ceilingY - 1;
        for (int cy = ceilingY - 1; cy > lanternY; cy--) level.setBlock(new BlockPos(x, cy, z), Blocks.CHAIN.defaultBlockState(), 3);
        level.setBlock(new BlockPos(x, lanternY, z), lanternBlock.defaultBlockState().setValue(LanternBlock.HANGING, true), 3);
    }

    private static void buildCeilingLightRows(ServerLevel level) {
        for (int x = MIN + 12; x <= MAX - 12; x += 12) {
            placeHangingSoulLantern(level, x, SPAWN_Y + 11, SPAWN_Z - 12);
            placeHangingSoulLantern(level, x, SPAWN_Y + 11, SPAWN_Z + 12);
        }
        for (int x : new int[]{MIN + 70, MIN + 80, MIN + 90}) {
            for (int z : new int[]{SPAWN_Z - 24, SPAWN_Z - 12, SPAWN_Z + 12, SPAWN_Z + 24}) {
                placeHangingSoulLantern(level, x, SPAWN_Y + 11, z);
            }
        }
    }

    /**
     * Hangs a soul lantern from chains that run down from just below the roof,
     * placing chain only where there is air.
     */
    private static void placeHangingSoulLantern(ServerLevel level, int x, int lanternY, int z) {
        // The anchor y 80 is the top layer of the walls, one below the ceiling at 81. The clamp
        // turns a lanternY of 80 or more into 79. Unlike placeCeilingAnchoredLantern, this keeps
        // any existing block in the chain's path, which leaves a gap in the chain.
        int anchorY = SPAWN_Y + 15;
        if (lanternY >= anchorY) lanternY = anchorY - 1;
        for (int cy = anchorY; cy > lanternY; cy--) {
            BlockPos chainPos = new BlockPos(x, cy, z);
            if (level.getBlockState(chainPos).isAir()) {
                level.setBlock(chainPos, Blocks.CHAIN.defaultBlockState(), 3);
            }
        }
        BlockPos lanternPos = new BlockPos(x, lanternY, z);
        level.setBlock(lanternPos, Blocks.SOUL_LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true), 3);
    }

    /**
     * Same chain rule as placeHangingSoulLantern, but hangs a plain lantern. buildGallery uses it
     * at y 79, which leaves a single chain block at y 80.
     */
    private static void placeHangingLantern(ServerLevel level, int x, int lanternY, int z) {
        int anchorY = SPAWN_Y + 15;
        if (lanternY >= anchorY) lanternY = anchorY - 1;
        for (int cy = anchorY; cy > lanternY; cy--) {
            BlockPos chainPos = new BlockPos(x, cy, z);
            if (level.getBlockState(chainPos).isAir()) {
                level.setBlock(chainPos, Blocks.CHAIN.defaultBlockState(), 3);
            }
        }
        BlockPos lanternPos = new BlockPos(x, lanternY, z);
        level.setBlock(lanternPos, Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true), 3);
    }

    /**
     * Overwrites both the support at y - 1 and the lantern spot, so callers use it to set a
     * lantern into the face of a wall or statue.
     */
    private static void placeWallLantern(ServerLevel level, int x, int y, int z) {
        // Lantern standing on a brick support block.
        BlockPos support = new BlockPos(x, y - 1, z);
        level.setBlock(support, Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState(), 3);
        level.setBlock(new BlockPos(x, y, z), Blocks.LANTERN.defaultBlockState(), 3);
    }

    /**
     * Gilded frame on the plane x around the divider opening: a sill at y 65 and a lintel at y 72
     * across z -6..6, and posts at z ±6 from y 65 to 72, each with a sea lantern set in at y 68.
     * setPassage's bars cover the frame when the passage is locked, and openGateDoorway removes it
     * when opened.
     */
    private static void buildGateFrame(ServerLevel level, int x) {
        for (int z=-6; z<=6; z++) {
            level.setBlock(new BlockPos(x,SPAWN_Y,z),Blocks.GILDED_BLACKSTONE.defaultBlockState(),3);
            level.setBlock(new BlockPos(x,SPAWN_Y+7,z),Blocks.GILDED_BLACKSTONE.defaultBlockState(),3);
        }
        for (int y=SPAWN_Y; y<=SPAWN_Y+7; y++) {
            level.setBlock(new BlockPos(x,y,-6),Blocks.GILDED_BLACKSTONE.defaultBlockState(),3);
            level.setBlock(new BlockPos(x,y,6),Blocks.GILDED_BLACKSTONE.defaultBlockState(),3);
        }
        level.setBlock(new BlockPos(x,SPAWN_Y+3,-6),Blocks.SEA_LANTERN.defaultBlockState(),3);
        level.setBlock(new BlockPos(x,SPAWN_Y+3,6),Blocks.SEA_LANTERN.defaultBlockState(),3);
    }

    private static void buildArch(ServerLevel level, int x, int z, int width, int height) {
        int half = width / 2;
        for (int y=SPAWN_Y; y<=SPAWN_Y+height; y++) {
            level.setBlock(new BlockPos(x,y,z-half), Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState(), 3);
            level.setBlock(new BlockPos(x,y,z+half), Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState(), 3);
        }
        for (int dz=-half; dz<=half; dz++) level.setBlock(new BlockPos(x,SPAWN_Y+height,z+dz), Blocks.GILDED_BLACKSTONE.defaultBlockState(), 3);
        for (int dz=-half+2; dz<=half-2; dz+=4) level.setBlock(new BlockPos(x,SPAWN_Y+height-2,z+dz), Blocks.SEA_LANTERN.defaultBlockState(), 3);
    }

    private static void buildSpawnArch(ServerLevel level, int x, int z) {
        for (int dz : new int[]{-4,4}) for (int y=SPAWN_Y; y<=SPAWN_Y+5; y++) level.setBlock(new BlockPos(x,y,z+dz), Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState(), 3);
        for (int dz=-4; dz<=4; dz++) level.setBlock(new BlockPos(x,SPAWN_Y+6,z+dz), Blocks.GILDED_BLACKSTONE.defaultBlockState(), 3);
        level.setBlock(new BlockPos(x,SPAWN_Y+3,z-4), Blocks.SEA_LANTERN.defaultBlockState(), 3);
        level.setBlock(new BlockPos(x,SPAWN_Y+3,z+4), Blocks.SEA_LANTERN.defaultBlockState(), 3);
    }

    private static void buildPillarPair(ServerLevel level, int x) {
        for (int z : new int[]{-20, 20}) {
            for (int y=SPAWN_Y; y<=SPAWN_Y+8; y++) for (int dx=-1; dx<=1; dx++) for (int dz=-1; dz<=1; dz++) level.setBlock(new BlockPos(x+dx,y,z+dz), Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState(), 3);
            for (int dx=-2; dx<=2; dx++) for (int dz=-2; dz<=2; dz++) level.setBlock(new BlockPos(x+dx,SPAWN_Y+9,z+dz), Blocks.GILDED_BLACKSTONE.defaultBlockState(), 3);
            level.setBlock(new BlockPos(x,SPAWN_Y+10,z),Blocks.SEA_LANTERN.defaultBlockState(),3);
        }
    }

    /**
     * A gilded ring set into the floor at y 64, made of the cells whose squared distance d2 from
     * the centre lies between r² - 3r and r², around a chiseled centre block. For radius 10 the
     * band is 70..100: (10, 0) at 100 and (6, 6) at 72 are in, while (5, 5) at 50 is not.
     */
    private static void buildFloorMedallion(ServerLevel level, int cx, int cz, int radius) {
        int r2=radius*radius;
        for (int dx=-radius; dx<=radius; dx++) for (int dz=-radius; dz<=radius; dz++) {
            int d2=dx*dx+dz*dz;
            if (d2<=r2 && d2>=r2-(radius*3)) level.setBlock(new BlockPos(cx+dx,SPAWN_Y-1,cz+dz),Blocks.GILDED_BLACKSTONE.defaultBlockState(),3);
        }
        level.setBlock(new BlockPos(cx,SPAWN_Y-1,cz),Blocks.CHISELED_POLISHED_BLACKSTONE.defaultBlockState(),3);
    }

    private static void buildRaisedDais(ServerLevel level, int cx, int cz, int radius) {
        for (int dx=-radius; dx<=radius; dx++) for (int dz=-radius; dz<=radius; dz++) {
            if (Math.abs(dx)+Math.abs(dz) <= radius) level.setBlock(new BlockPos(cx+dx,SPAWN_Y,cz+dz),Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState(),3);
        }
        for (int dx=-radius+2; dx<=radius-2; dx++) for (int dz=-radius+2; dz<=radius-2; dz++) {
            if (Math.abs(dx)+Math.abs(dz) <= radius-2) level.setBlock(new BlockPos(cx+dx,SPAWN_Y+1,cz+dz),Blocks.POLISHED_BLACKSTONE.defaultBlockState(),3);
        }
    }

    private static void buildCircularRitual(ServerLevel level, int cx, int cz, int radius) {
        for (int dx=-radius; dx<=radius; dx++) for (int dz=-radius; dz<=radius; dz++) {
            int d2=dx*dx+dz*dz;
            if (d2>=radius*radius-2*radius && d2<=radius*radius) level.setBlock(new BlockPos(cx+dx,SPAWN_Y+1,cz+dz),Blocks.GILDED_BLACKSTONE.defaultBlockState(),3);
        }
        for (int dx : new int[]{-5,5}) for (int dz : new int[]{-5,5}) level.setBlock(new BlockPos(cx+dx,SPAWN_Y+1,cz+dz),Blocks.SEA_LANTERN.defaultBlockState(),3);
        level.setBlock(new BlockPos(cx,SPAWN_Y+2,cz),Blocks.RESPAWN_ANCHOR.defaultBlockState(),3);
    }

    private static void buildBalcony(ServerLevel level, int startX, int z, int endX) {
        for (int x=startX; x<=endX; x++) {
            for (int dz=-2; dz<=2; dz++) level.setBlock(new BlockPos(x,SPAWN_Y+6,z+dz), Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState(),3);
            level.setBlock(new BlockPos(x,SPAWN_Y+7,z-2), Blocks.GILDED_BLACKSTONE.defaultBlockState(),3);
            level.setBlock(new BlockPos(x,SPAWN_Y+7,z+2), Blocks.GILDED_BLACKSTONE.defaultBlockState(),3);
        }
        for (int x=startX+2; x<=endX-2; x+=5) level.setBlock(new BlockPos(x,SPAWN_Y+8,z),Blocks.SEA_LANTERN.defaultBlockState(),3);
    }

    private static void buildBridge(ServerLevel level, int startX, int z, int endX, int z2, int y) {
        for (int x=Math.min(startX,endX); x<=Math.max(startX,endX); x++) {
            for (int dz=-2; dz<=2; dz++) level.setBlock(new BlockPos(x,y,z+dz), Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState(),3);
            for (int dz : new int[]{-3,3}) {
                level.setBlock(new BlockPos(x,y+1,z+dz),Blocks.IRON_BARS.defaultBlockState(),3);
                level.setBlock(new BlockPos(x,y+2,z+dz),Blocks.IRON_BARS.defaultBlockState(),3);
            }
        }
        for (int x=Math.min(startX,endX)+2; x<=Math.max(startX,endX)-2; x+=4) level.setBlock(new BlockPos(x,y+2,z),Blocks.LANTERN.defaultBlockState(),3);
    }

    private static void buildWallWindow(ServerLevel level, int x, int z, int height) {
        int inner = z == MIN + 1 ? z + 1 : z - 1;
        for (int y=SPAWN_Y+3; y<=SPAWN_Y+3+height; y++) for (int dx=-2; dx<=2; dx++) {
            level.setBlock(new BlockPos(x+dx,y,inner),Blocks.CRYING_OBSIDIAN.defaultBlockState(),3);
        }
        for (int y=SPAWN_Y+5; y<=SPAWN_Y+3+height-1; y+=2) level.setBlock(new BlockPos(x,y,inner),Blocks.SEA_LANTERN.defaultBlockState(),3);
    }

    private static void buildChandelier(ServerLevel level, int x, int y) {
        for (int dx : new int[]{-3,0,3}) {
            level.setBlock(new BlockPos(x+dx,y,SPAWN_Z), Blocks.CHAIN.defaultBlockState(),3);
            level.setBlock(new BlockPos(x+dx,y-1,SPAWN_Z), Blocks.SOUL_LANTERN.defaultBlockState().setValue(LanternBlock.HANGING,true),3);
        }
        for (int dz : new int[]{-3,3}) {
            level.setBlock(new BlockPos(x,y,SPAWN_Z+dz), Blocks.CHAIN.defaultBlockState(),3);
            level.setBlock(new BlockPos(x,y-1,SPAWN_Z+dz), Blocks.SOUL_LANTERN.defaultBlockState().setValue(LanternBlock.HANGING,true),3);
        }
        level.setBlock(new BlockPos(x,y,SPAWN_Z), Blocks.CHAIN.defaultBlockState(),3);
        level.setBlock(new BlockPos(x,y-1,SPAWN_Z), Blocks.SEA_LANTERN.defaultBlockState(),3);
    }

    /**
     * Throne on a 5×3 brick base at y 67, with posts at dx ±2 from y 68 to 72, a gilded bar across
     * the top at y 72 and a sea lantern at y 70, one block toward -z.
     */
    private static void buildThrone(ServerLevel level, int x, int z) {
        for (int dx=-2; dx<=2; dx++) for (int dz=-1; dz<=1; dz++) level.setBlock(new BlockPos(x+dx,SPAWN_Y+2,z+dz), Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState(),3);
        for (int y=SPAWN_Y+3; y<=SPAWN_Y+7; y++) for (int dx : new int[]{-2,2}) level.setBlock(new BlockPos(x+dx,y,z), Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState(),3);
        for (int dx=-2; dx<=2; dx++) level.setBlock(new BlockPos(x+dx,SPAWN_Y+7,z), Blocks.GILDED_BLACKSTONE.defaultBlockState(),3);
        level.setBlock(new BlockPos(x,SPAWN_Y+5,z-1), Blocks.SEA_LANTERN.defaultBlockState(),3);
    }

    private static void buildStatue(ServerLevel level, int x, int z) {
        for (int dx=-2; dx<=2; dx++) for (int dz=-2; dz<=2; dz++) { level.setBlock(new BlockPos(x+dx,SPAWN_Y,z+dz), Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState(),3); level.setBlock(new BlockPos(x+dx,SPAWN_Y+1,z+dz), Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState(),3); }
        for (int y=SPAWN_Y+2; y<=SPAWN_Y+9; y++) for (int dx=-1; dx<=1; dx++) level.setBlock(new BlockPos(x+dx,y,z), Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState(),3);
        for (int dx=-2; dx<=2; dx++) level.setBlock(new BlockPos(x+dx,SPAWN_Y+6,z), Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState(),3);
        for (int dx=-2; dx<=2; dx++) for (int dz=-1; dz<=1; dz++) level.setBlock(new BlockPos(x+dx,SPAWN_Y+10,z+dz), Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState(),3);
        level.setBlock(new BlockPos(x,SPAWN_Y+11,z), Blocks.GILDED_BLACKSTONE.defaultBlockState(),3);
        level.setBlock(new BlockPos(x,SPAWN_Y+12,z), Blocks.SEA_LANTERN.defaultBlockState(),3);
    }

    private static void buildStaircase(ServerLevel level, int x1, int z1, int x2, int z2, int y) {
        int length = Math.max(Math.abs(x2-x1), Math.abs(z2-z1));
        int sx = Integer.signum(x2-x1), sz = Integer.signum(z2-z1);
        for (int i=0; i<=length; i++) {
            int x=x1+sx*i, z=z1+sz*i, stepY=y+Math.min(i,4);
            for (int w=-2; w<=2; w++) {
                int wx = x + (sz != 0 ? w : 0), wz = z + (sx != 0 ? w : 0);
                level.setBlock(new BlockPos(wx,stepY,wz), Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState(),3);
            }
        }
    }

    /**
     * Decorative altar: 5×5 polished blackstone at y 65, 3×3 bricks at y 66, then gilded
     * blackstone and a sea lantern on the centre at y 67 and 68.
     */
    private static void buildAltar(ServerLevel level, int x, int z) {
        for (int dx=-2; dx<=2; dx++) for (int dz=-2; dz<=2; dz++) level.setBlock(new BlockPos(x+dx,SPAWN_Y,z+dz), Blocks.POLISHED_BLACKSTONE.defaultBlockState(),3);
        for (int dx=-1; dx<=1; dx++) for (int dz=-1; dz<=1; dz++) level.setBlock(new BlockPos(x+dx,SPAWN_Y+1,z+dz), Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState(),3);
        level.setBlock(new BlockPos(x,SPAWN_Y+2,z), Blocks.GILDED_BLACKSTONE.defaultBlockState(),3);
        level.setBlock(new BlockPos(x,SPAWN_Y+3,z), Blocks.SEA_LANTERN.defaultBlockState(),3);
    }

}
