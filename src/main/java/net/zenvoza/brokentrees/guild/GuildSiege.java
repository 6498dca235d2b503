/*
 * Runs a two-stage siege mission for one player at a time. start checks that the player is in a
 * guild, has no siege or battle running and has enough owned knights within 96 blocks. It then
 * picks a surface point 400 to 700 blocks away in the overworld and records the siege at stage 0
 * in GuildSiegeData. On every tenth server tick, once the player is within 30 blocks of that
 * point, startPhysicalBattle spawns a scaled raider army, registers it with GuildBattleData and
 * the siege moves to stage 1. When that battle record disappears, the siege is removed and the
 * GuildExpeditionData verdict is announced.
 */
package net.zenvoza.brokentrees.guild;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.raid.Raider;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.zenvoza.brokentrees.entity.custom.GuildFighterEntity;

@EventBusSubscriber(modid = "brokentrees")
public final class GuildSiege {
    /**
     * Indexed by siege type 0 to 2; its length is the bound start uses to reject an invalid type,
     * and the same index selects the knight requirement, roster, difficulty and battle duration.
     */
    public static final String[] NAMES = {
        "Assault the Bandit Camp", "Storm the Raider Fortress", "Break the Warband Stronghold"
    };
    /**
     * Minimum number of owned knights for each type, and also the exact number enlisted, so extra
     * nearby knights stay out of the mission.
     */
    private static final int[] REQUIRED = {3, 6, 9};
    private static final int[] ENEMIES = {8, 14, 21};
    private static final int[] TOKENS = {350, 700, 1200};
    private static final int[] REP = {250, 500, 900};
    /**
     * Kept squared so it can be compared directly with distanceToSqr without a square root; the
     * arrival radius is 30 blocks.
     */
    private static final double ARRIVAL_RADIUS_SQ = 30.0 * 30.0;

    private GuildSiege() { }

    public static void start(ServerPlayer player, int type) {
        if (player.getServer() == null) return;
        if (!GuildManager.inGuild(player)) {
            GuildManager.msg(player, "Join a guild first.", ChatFormatting.RED);
            return;
        }
        // An out-of-range type is dropped without a message, unlike the other failed checks.
        if (type < 0 || type >= NAMES.length) return;
        GuildSiegeData data = GuildSiegeData.get(player.getServer());
        if (data.get(player.getUUID()) != null) {
            GuildManager.msg(player, "You already have an active siege mission.", ChatFormatting.YELLOW);
            return;
        }
        // A siege creates its own battle under the same player UUID, so an unrelated battle that
        // is already running blocks a new siege.
        if (GuildBattleData.get(player.getServer()).get(player.getUUID()) != null) {
            GuildManager.msg(player, "Finish your current battle first.", ChatFormatting.YELLOW);
            return;
        }

        ServerLevel level = player.serverLevel();
        // Counts only living fighters that the player owns and that are not kingdom army, within
        // 96 blocks of the player's bounding box in the player's current level.
        List<GuildFighterEntity> knights = level.getEntitiesOfClass(GuildFighterEntity.class,
            player.getBoundingBox().inflate(96),
            f -> f.isAlive() && !f.isKingdomArmy() && player.getUUID().equals(f.getOwner()));
        if (knights.size() < REQUIRED[type]) {
            GuildManager.msg(player, "Need " + REQUIRED[type] + " knights nearby (have " + knights.size() + ").", ChatFormatting.RED);
            return;
        }

        // The target is always placed in the overworld but is built from the player's own X, Y and
        // Z, even when the player is in another dimension.
        BlockPos target = chooseTarget(player.getServer().overworld(), player);
        if (target == null) {
            GuildManager.msg(player, "Could not find a safe siege location.", ChatFormatting.RED);
            return;
        }

        List<UUID> knightIds = new ArrayList<>();
        int use = REQUIRED[type];
        // Enlists the first REQUIRED knights in the order the query returned them; for type 1 with
        // 8 knights nearby, only the first 6 are recorded.
        for (int i = 0; i < use; i++) {
            GuildFighterEntity knight = knights.get(i);
            knightIds.add(knight.getUUID());
            knight.setStance(false);
        }

        // Stage 0: marching towards the target.
        data.start(player.getUUID(), new GuildSiegeData.Siege(
            type,
            0,
            target.getX(),
            target.getY(),
            target.getZ(),
            use,
            knightIds
        ));

        GuildManager.msg(player, "⚔ " + NAMES[type] + " accepted! Lead your " + use + " knights to X " + target.getX() + ", Z " + target.getZ() + ".", ChatFormatting.GOLD);
        GuildManager.msg(player, "Your knights will follow you. Reach the target to begin the battle.", ChatFormatting.YELLOW);
    }

    /**
     * Clears any running battle before the siege record, so the tick handler never sees a stage-1
     * siege without a battle and announces a result for it.
     */
    public static void abandon(ServerPlayer player) {
        if (player.getServer() == null) return;
        GuildSiegeData data = GuildSiegeData.get(player.getServer());
        GuildSiegeData.Siege siege = data.get(player.getUUID());
        if (siege == null) {
            GuildManager.msg(player, "You have no active siege mission.", ChatFormatting.GRAY);
            return;
        }

        GuildBattleData.Battle battle = GuildBattleData.get(player.getServer()).get(player.getUUID());
        if (battle != null) {
            // The battle stores its dimension as a string id, which is parsed back into a level
            // key; if that level is not loaded, no enemies are discarded but the battle record is
            // still removed.
            ServerLevel level = player.getServer().getLevel(ResourceKey.create(
                Registries.DIMENSION, ResourceLocation.parse(battle.dim)));
            if (level != null) {
                // Enemies that the level cannot find as loaded entities are left in the world.
                for (UUID id : battle.enemies) if (level.getEntity(id) != null) level.getEntity(id).discard();
            }
            GuildBattleData.get(player.getServer()).remove(player.getUUID());
        }

        // The enlisted knights are not touched, so they stay with the player.
        data.remove(player.getUUID());
        GuildManager.msg(player, "Siege mission abandoned. Your knights remain under your command.", ChatFormatting.YELLOW);
    }

    /**
     * Picks a uniformly random direction and a distance of 400 to 700 blocks inclusive; for
     * example, angle 0 with distance 500 gives x = player X + 500 with Z unchanged. The heightmap
     * lookup then replaces Y with the surface height there, ignoring leaves.
     */
    private static BlockPos chooseTarget(ServerLevel level, ServerPlayer player) {
        double angle = level.random.nextDouble() * Math.PI * 2.0;
        int distance = 400 + level.random.nextInt(301);
        int x = Mth.floor(player.getX() + Math.cos(angle) * distance);
        int z = Mth.floor(player.getZ() + Math.sin(angle) * distance);
        return level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, new BlockPos(x, (int) player.getY(), z));
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        // Does its work only on every tenth server tick.
        if (server == null || server.getTickCount() % 10 != 0) return;
        GuildSiegeData data = GuildSiegeData.get(server);
        GuildBattleData battles = GuildBattleData.get(server);
        boolean dirty = false;

        // Iterates over a copy of the entries because startPhysicalBattle and data.remove can
        // remove sieges from the live map during the loop.
        for (Map.Entry<UUID, GuildSiegeData.Siege> entry : new ArrayList<>(data.all().entrySet())) {
            UUID playerId = entry.getKey();
            GuildSiegeData.Siege siege = entry.getValue();
            ServerPlayer player = server.getPlayerList().getPlayer(playerId);
            // Sieges of offline players are kept unchanged until the player is back online.
            if (player == null) continue;

            // Stage 0: marching; stage 1: battle in progress.
            if (siege.stage == 0) {
                BlockPos target = new BlockPos(siege.x, siege.y, siege.z);
                // Arrival is measured to the centre of the target block and only counts while the
                // player is in the overworld.
                if (player.level() == server.overworld() && player.distanceToSqr(target.getX() + 0.5, target.getY(), target.getZ() + 0.5) <= ARRIVAL_RADIUS_SQ) {
                    // If too few knights arrived, startPhysicalBattle has already removed the
                    // siege. If no enemies could be spawned, the siege stays at stage 0 and is
                    // retried on the next check while the player remains in range.
                    if (startPhysicalBattle(server, player, siege)) {
                        siege.stage = 1;
                        // The stage is changed in place on the stored object, so the data must be
                        // marked dirty explicitly for the new stage to be saved.
                        data.touch();
                        dirty = true;
                    }
                }
                continue;
            }

            // A stage-1 siege with no battle record means the battle has ended and been cleared
            // elsewhere.
            if (siege.stage == 1 && battles.get(playerId) == null) {
                GuildSiegeData.Siege finished = data.get(playerId);
                if (finished != null) {
                    GuildExpeditionData.Result result = GuildExpeditionData.get(server).result(playerId);
                    // A verdict of 3 or more counts as decisive; with no stored result the siege
                    // is still removed, but no message is sent.
                    if (result != null && result.verdict() >= 3) {
                        GuildManager.msg(player, "🏆 Siege mission complete! Claim your after-action report from the War Table.", ChatFormatting.GOLD);
                    } else if (result != null) {
                        GuildManager.msg(player, "⚠ Siege mission ended without a decisive victory.", ChatFormatting.YELLOW);
                    }
                    data.remove(playerId);
                    dirty = true;
                }
            }
        }
        if (dirty) data.setDirty();
    }

    /**
     * Re-resolves the saved knight UUIDs in the overworld and keeps only those that are alive and
     * still owned by the player. These knights become both the enemies' targets and the battle's
     * knight list.
     */
    private static boolean startPhysicalBattle(MinecraftServer server, ServerPlayer player, GuildSiegeData.Siege siege) {
        ServerLevel level = server.overworld();
        BlockPos target = new BlockPos(siege.x, siege.y, siege.z);
        List<UUID> knightIds = new ArrayList<>();
        List<GuildFighterEntity> knights = new ArrayList<>();

        for (UUID id : siege.knights) {
            if (level.getEntity(id) instanceof GuildFighterEntity f && f.isAlive() && player.getUUID().equals(f.getOwner())) {
                knights.add(f);
                knightIds.add(id);
            }
        }
        // The minimum is min(2, startKnights), but never below 1; for siege starts it is 2, so a
        // 6-knight siege where only 1 knight arrives is cancelled.
        if (knights.size() < Math.max(1, Math.min(2, siege.startKnights))) {
            GuildManager.msg(player, "Your army did not arrive with enough knights. Siege cancelled.", ChatFormatting.RED);
            // Removes the siege here and returns false so the caller does not advance the stage.
            GuildSiegeData.get(server).remove(player.getUUID());
            return false;
        }

        List<UUID> enemyIds = spawnEnemyArmy(level, target, siege.type, knights);
        if (enemyIds.isEmpty()) {
            GuildManager.msg(player, "The enemy army could not be deployed here. Try again.", ChatFormatting.RED);
            return false;
        }

        // The time limit is 4 minutes plus 2 minutes per type, at 20 ticks per second: type 0
        // gives 4800 ticks and type 2 gives 9600 ticks after the current tick.
        long deadline = server.getTickCount() + 20L * 60L * (4L + siege.type * 2L);
        GuildBattleData.get(server).start(player.getUUID(), new GuildBattleData.Battle(
            19 + siege.type,
            level.dimension().location().toString(),
            enemyIds,
            knightIds,
            knightIds.size(),
            deadline
        ));

        GuildManager.msg(player, "⚔ " + NAMES[siege.type] + " — enemy army engaged! Fight alongside your knights!", ChatFormatting.GOLD);
        return true;
    }

    /**
     * Builds a fixed roster of 8, 14 or 21 entities for types 0, 1 and 2, and rates the player's
     * knights and the roster with the same formula. It scales every spawned enemy by the ratio
     * needed to reach a multiple of the knights' power, then rings the enemies around the target,
     * each aimed at a knight.
     */
    private static List<UUID> spawnEnemyArmy(ServerLevel level, BlockPos target, int type, List<GuildFighterEntity> knights) {
        List<UUID> ids = new ArrayList<>();
        List<EntityType<?>> roster = new ArrayList<>();

        if (type == 0) { add(roster, EntityType.PILLAGER, 5); add(roster, EntityType.VINDICATOR, 3); }
        else if (type == 1) { add(roster, EntityType.PILLAGER, 7); add(roster, EntityType.VINDICATOR, 5); add(roster, EntityType.WITCH, 1); add(roster, EntityType.RAVAGER, 1); }
        else { add(roster, EntityType.PILLAGER, 10); add(roster, EntityType.VINDICATOR, 7); add(roster, EntityType.WITCH, 2); add(roster, EntityType.RAVAGER, 2); }

        double armyPower = 0.0;
        for (GuildFighterEntity knight : knights) {
            double health = knight.getMaxHealth();
            double attack = knight.getAttributeValue(Attributes.ATTACK_DAMAGE);
            double armor = knight.getAttributeValue(Attributes.ARMOR);
            double gear = 1.0;
            // If gearPower throws, the knight is rated with a gear value of 1.0.
            try { gear = knight.gearPower(); } catch (Exception ignored) { }
            armyPower += health * 0.50 + attack * 8.0 + armor * 4.0 + gear * 15.0;
        }

        double enemyBasePower = 0.0;
        for (EntityType<?> entityType : roster) {
            LivingEntity sample = null;
            // A throwaway instance of each roster entry is created only to read its attributes,
            // then discarded without being added to the level.
            if (entityType.create(level) instanceof LivingEntity living) sample = living;
            if (sample != null) {
                double hp = sample.getMaxHealth();
                double atk = sample.getAttributeValue(Attributes.ATTACK_DAMAGE);
                double armor = sample.getAttributeValue(Attributes.ARMOR);
                enemyBasePower += hp * 0.50 + atk * 8.0 + armor * 4.0;
                sample.discard();
            }
        }

        double difficultyMultiplier = switch (type) {
            case 1 -> 1.75;
            case 2 -> 2.00;
            default -> 1.50;
        };

        // Taking the maximum keeps the scale at 1 or above; for example, army power 1000 on type 0
        // gives a target of 1500, and with base power 500 the scale is 3. The result is then
        // clamped to 8.
        double targetEnemyPower = Math.max(enemyBasePower, armyPower * difficultyMultiplier);
        double scale = enemyBasePower > 0.0 ? targetEnemyPower / enemyBasePower : 1.0;
        scale = Math.max(1.0, Math.min(8.0, scale));

        for (int i = 0; i < roster.size(); i++) {
            // Spaces the enemies evenly around the target; with 8 enemies each is 45 degrees from
            // the next, at radii cycling through 12, 14 and 16 blocks.
            double angle = i * (Math.PI * 2.0 / Math.max(1, roster.size()));
            double radius = 12.0 + (i % 3) * 2.0;
            int x = (int) Math.round(target.getX() + Math.cos(angle) * radius);
            int z = (int) Math.round(target.getZ() + Math.sin(angle) * radius);
            BlockPos spawn = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, new BlockPos(x, target.getY(), z));
            Entity created = roster.get(i).create(level);
            // Raider is tested first because it is also a Mob; entities that are not Mobs are
            // skipped, so the returned list can be shorter than the roster.
            if (created instanceof Raider raider) {
                raider.moveTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, level.random.nextFloat() * 360f, 0);
                scaleMobForSiege(raider, scale);
                raider.setPersistenceRequired();
                raider.addTag("BrokenTreesSiegeEnemy");
                // Targets cycle through the knights; the caller guarantees at least one knight, so
                // the modulo never divides by zero.
                raider.setTarget(knights.get(i % knights.size()));
                level.addFreshEntity(raider);
                ids.add(raider.getUUID());
            } else if (created instanceof Mob mob) {
                mob.moveTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, level.random.nextFloat() * 360f, 0);
                scaleMobForSiege(mob, scale);
                mob.setPersistenceRequired();
                mob.addTag("BrokenTreesSiegeEnemy");
                mob.setTarget(knights.get(i % knights.size()));
                level.addFreshEntity(mob);
                ids.add(mob.getUUID());
            }
        }
        return ids;
    }

    /**
     * Multiplies the base max health and attack damage by the scale, then refills health so the
     * mob starts at its new maximum. A mob without an attack attribute only has its health scaled.
     */
    private static void scaleMobForSiege(LivingEntity mob, double scale) {
        AttributeInstance health = mob.getAttribute(Attributes.MAX_HEALTH);
        if (health != null) health.setBaseValue(health.getBaseValue() * scale);
        AttributeInstance attack = mob.getAttribute(Attributes.ATTACK_DAMAGE);
        if (attack != null) attack.setBaseValue(attack.getBaseValue() * scale);
        mob.setHealth(mob.getMaxHealth());
    }

    private static void add(List<EntityType<?>> list, EntityType<?> type, int count) {
        for (int i = 0; i < count; i++) list.add(type);
    }
}
