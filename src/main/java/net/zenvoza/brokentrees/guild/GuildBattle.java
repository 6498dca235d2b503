/*
 * Runs server-side battles between a player's knights and a spawned enemy wave. start checks the
 * player, picks nearby owned knights, spawns a wave around their centre and stores a Battle in
 * GuildBattleData. Every fifth server tick the handler finds each stored battle's knights and
 * enemies again by UUID, points idle fighters at the nearest opponent, and decides whether the
 * fight is swept, wiped or timed out. resolve then grades the outcome, removes leftover enemies,
 * pays rewards and records a Result in GuildExpeditionData. The static SEEN map links spawning,
 * polling and resolution so that enemies that were killed can be told apart from enemies removed
 * some other way.
 */
package net.zenvoza.brokentrees.guild;

import java.util.ArrayList;
import java.util.HashMap;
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
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.zenvoza.brokentrees.entity.ModEntities;
import net.zenvoza.brokentrees.entity.custom.GuildFighterEntity;

/**
 * Field wave battles. Player picks an encounter; idle knights near the player answer as a squad. Each battle is
 * polled every few ticks and reports its outcome when every enemy is down (a clean sweep), the knights are wiped
 * (a loss), or the deadline passes (a partial result). Rewards scale with the share of surviving knights.
 * Spawned enemies are marked persistent so they don't despawn mid-battle.
 */
@EventBusSubscriber(modid = "brokentrees")
public final class GuildBattle {

   /**
    * Added to the server tick count when a battle starts, which gives an absolute deadline tick.
    */
   private static final long TIMEOUT_TICKS = 2_000;   // 100s until the battle resolves as a partial result
   /**
    * Held only in memory and never saved, so after a restart unkilledEnemy skips any id that has
    * no entry. Entries are added at spawn, refreshed on each poll and dropped in resolve.
    */
   private static final Map<UUID, Mob> SEEN = new HashMap<>();   // last known instance of each wave enemy

   private GuildBattle() {
   }

   /** Spawn the wave for {@code typeIndex} around the player's idle knights and begin the poll. */
   public static void start(Player player, int typeIndex) {
      // Client-side calls, and calls with no server, return silently with no message.
      if (!(player instanceof ServerPlayer sp) || sp.getServer() == null) return;
      if (!GuildManager.inGuild(player)) {
         GuildManager.msg(player, "Join a guild first.", ChatFormatting.RED);
         return;
      }
      GuildExpedition.Type t = GuildExpedition.type(typeIndex);
      if (t == null) return;
      GuildBattleData data = GuildBattleData.get(sp.getServer());
      // Battles are keyed by the owner's UUID, so a player can have only one at a time.
      if (data.get(sp.getUUID()) != null) {
         GuildManager.msg(player, "Your knights are already in a battle.", ChatFormatting.RED);
         return;
      }

      ServerLevel level = sp.serverLevel();
      // The search reaches 96 blocks out from the player's box on each axis, and only living,
      // owned fighters that are neither captain nor medic count.
      AABB box = sp.getBoundingBox().inflate(96);
      List<GuildFighterEntity> idle = level.getEntitiesOfClass(GuildFighterEntity.class, box,
            f -> f.isAlive() && !f.isCaptain() && !f.isMedic() && sp.getUUID().equals(f.getOwner()));
      if (idle.size() < t.minKnights()) {
         GuildManager.msg(player, "Need " + t.minKnights() + " knights nearby (have " + idle.size() + ").", ChatFormatting.RED);
         return;
      }

      // Takes the first minKnights in list order, and any further idle knights stay out of the
      // fight.
      List<GuildFighterEntity> party = idle.subList(0, t.minKnights());
      double cx = 0, cz = 0;
      for (GuildFighterEntity f : party) { cx += f.getX(); cz += f.getZ(); }
      // X and Z are the party's average, truncated toward zero (an average of -3.7 becomes -3),
      // and Y is the first knight's. spawnWave replaces the height from the heightmap anyway.
      BlockPos centre = new BlockPos((int) (cx / party.size()), party.get(0).getBlockY(), (int) (cz / party.size()));

      List<UUID> knightIds = new ArrayList<>();
      // setStance(false) runs before the wave spawns, so it has already been applied if start
      // returns below because nothing spawned.
      for (GuildFighterEntity f : party) { knightIds.add(f.getUUID()); f.setStance(false); }

      List<UUID> enemyIds = spawnWave(level, centre, typeIndex, party);
      // Empty only when no roster entry produced a Mob, and in that case no battle record is
      // saved.
      if (enemyIds.isEmpty()) {
         GuildManager.msg(player, "No room to deploy the enemy here.", ChatFormatting.RED);
         return;
      }

      long deadline = sp.getServer().getTickCount() + TIMEOUT_TICKS;
      // The dimension is kept as a string so the tick handler can look up the level again, and
      // startKnights equals the party size.
      data.start(sp.getUUID(), new GuildBattleData.Battle(typeIndex, level.dimension().location().toString(),
            enemyIds, knightIds, knightIds.size(), deadline));
      GuildManager.msg(player, "⚔ " + t.name() + " — battle joined! " + knightIds.size() + " knights engage " + enemyIds.size() + " foes.",
            ChatFormatting.GOLD);
   }

   /** Each wave is a fixed roster of husks and skeletons; later waves add sky wyrmlings and bone reavers. */
   private static List<EntityType<?>> wave(int idx) {
      // Index 0 gives 3 husks and index 5 gives 16 mobs. Any other index, including negative ones,
      // falls to the default of 20.
      List<EntityType<?>> w = new ArrayList<>();
      switch (idx) {
         case 0 -> add(w, EntityType.HUSK, 3);
         case 1 -> { add(w, EntityType.HUSK, 4); add(w, EntityType.SKELETON, 2); }
         case 2 -> { add(w, EntityType.HUSK, 4); add(w, ModEntities.SKY_WYRMLING.get(), 2); }
         case 3 -> { add(w, EntityType.HUSK, 5); add(w, EntityType.SKELETON, 2); add(w, ModEntities.SKY_WYRMLING.get(), 2); }
         case 4 -> { add(w, EntityType.HUSK, 6); add(w, EntityType.SKELETON, 3); add(w, ModEntities.BONE_REAVER.get(), 1); }
         case 5 -> { add(w, EntityType.HUSK, 8); add(w, EntityType.SKELETON, 4); add(w, ModEntities.SKY_WYRMLING.get(), 3); add(w, ModEntities.BONE_REAVER.get(), 1); }
         default -> { add(w, EntityType.HUSK, 10); add(w, EntityType.SKELETON, 5); add(w, ModEntities.SKY_WYRMLING.get(), 3); add(w, ModEntities.BONE_REAVER.get(), 2); }
      }
      return w;
   }

   private static void add(List<EntityType<?>> w, EntityType<?> type, int count) {
      for (int i = 0; i < count; i++) w.add(type);
   }

   private static List<UUID> spawnWave(ServerLevel level, BlockPos centre, int idx, List<GuildFighterEntity> party) {
      List<UUID> ids = new ArrayList<>();
      List<EntityType<?>> def = wave(idx);
      int total = def.size();
      for (int i = 0; i < total; i++) {
         // Spreads the mobs evenly round a circle, and Math.max guards against a total of zero.
         // For total 6 and i=1 the angle is 60° and the radius 7, so the offsets are round(3.5)=4
         // on X and round(6.06)=6 on Z.
         double ang = 2 * Math.PI * i / Math.max(1, total);
         // The radius cycles through 6, 7 and 8, which staggers the ring.
         double radius = 6 + (i % 3);
         int ex = centre.getX() + (int) Math.round(Math.cos(ang) * radius);
         int ez = centre.getZ() + (int) Math.round(Math.sin(ang) * radius);
         // Takes the top surface of the column, ignoring leaves, so centre's Y has no effect on
         // where a mob stands.
         BlockPos gp = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
               new BlockPos(ex, centre.getY(), ez));
         // Entries whose create gives null or a non-Mob are skipped, so ids can be shorter than
         // the roster.
         if (def.get(i).create(level) instanceof Mob m) {
            m.moveTo(gp.getX() + 0.5, gp.getY(), gp.getZ() + 0.5, level.random.nextFloat() * 360F, 0);
            m.setPersistenceRequired();
            // Each mob starts on a random party knight.
            if (!party.isEmpty()) m.setTarget(party.get(level.random.nextInt(party.size())));
            level.addFreshEntity(m);
            ids.add(m.getUUID());
            SEEN.put(m.getUUID(), m);
         }
      }
      return ids;
   }

   @SubscribeEvent
   public static void onServerTick(ServerTickEvent.Post event) {
      MinecraftServer server = event.getServer();
      // Polls only on ticks that are multiples of 5.
      if (server == null || server.getTickCount() % 5 != 0) return;
      GuildBattleData data = GuildBattleData.get(server);
      if (data.all().isEmpty()) return;

      // Iterates a copy because data.remove inside the loop changes the map.
      for (Map.Entry<UUID, GuildBattleData.Battle> e : new ArrayList<>(data.all().entrySet())) {
         UUID owner = e.getKey();
         GuildBattleData.Battle b = e.getValue();
         ServerPlayer sp = server.getPlayerList().getPlayer(owner);
         // A battle whose owner is offline is left as it is. Its deadline is an absolute tick, so
         // it can be settled on the first poll after the owner returns.
         if (sp == null) continue;
         ServerLevel level = server.getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(b.dim)));
         if (level == null) continue;

         // Only entities the level can currently find and that are alive count; an enemy that
         // unloaded or was removed without being killed still blocks a clean sweep.
         List<LivingEntity> knights = alive(level, b.knights);
         List<Mob> enemies = aliveEnemies(level, b.enemies);

         // Keep every live enemy fighting: a target that isn't a live knight -> nearest live knight.
         for (Mob foe : enemies) {
            LivingEntity tgt = foe.getTarget();
            if (tgt == null || !(tgt instanceof GuildFighterEntity) || !tgt.isAlive())
               foe.setTarget(nearest(foe, knights));
         }
         // Unlike enemies, a knight keeps any living target even if it is not a wave enemy, and it
         // is re-aimed only when it has no target or a dead one.
         for (LivingEntity kn : knights) {
            if (kn instanceof Mob km && (km.getTarget() == null || !km.getTarget().isAlive()))
               km.setTarget(nearest(kn, enemies));
         }

         // The sweep check comes first, so if both sides are gone on the same poll it counts as a
         // sweep. When an enemy left without being killed, the sweep is refused and the later
         // checks decide.
         boolean timeUp = server.getTickCount() >= b.deadline;
         if (enemies.isEmpty() && !unkilledEnemy(level, b.enemies)) resolve(sp, b, knights, enemies, 0);       // clean sweep
         else if (knights.isEmpty()) resolve(sp, b, knights, enemies, 2);  // wiped
         else if (timeUp) resolve(sp, b, knights, enemies, 1);             // deadline passed, partial
         else continue;
         // Reached only after one of the three resolve calls, since the else branch continues.
         data.remove(owner);
      }
   }

   /** Grade the clash, discard leftover enemies, award rewards, and record the result. */
   private static void resolve(ServerPlayer sp, GuildBattleData.Battle b, List<LivingEntity> knights, List<Mob> enemies, int outcome) {
      // t is null when the stored type index no longer resolves, and then every reward is zero.
      GuildExpedition.Type t = GuildExpedition.type(b.type);
      int startK = b.startKnights;
      int aliveK = knights.size();
      int lost = Math.max(0, startK - aliveK);
      int wounded = 0;
      // A knight counts as wounded below half of its maximum health.
      for (LivingEntity k : knights) if (k.getHealth() < k.getMaxHealth() * 0.5F) wounded++;
      for (Mob m : enemies) m.discard(); // leftover enemies don't linger after the battle
      for (UUID id : b.enemies) SEEN.remove(id);

      // With 5 starting knights and 3 alive, frac is 0.6, which gives verdict 3 and a multiplier
      // of 0.96. With all 5 alive the result is verdict 4 at 1.2.
      double frac = startK > 0 ? aliveK / (double) startK : 0;
      int verdict;
      double mult;
      if (outcome == 0) { verdict = frac >= 0.99 ? 4 : (frac >= 0.6 ? 3 : 2); mult = 0.6 + 0.6 * frac; } // sweep
      else if (outcome == 1) { verdict = 1; mult = 0.4; }   // partial / deadline passed
      else { verdict = 0; mult = 0; }                       // wiped

      // Rounded after scaling, so 50 base tokens at 0.96 gives 48.
      int tokens = t != null ? (int) Math.round(t.tokens() * mult) : 0;
      int rep = t != null ? (int) Math.round(t.rep() * mult) : 0;
      int loot = 0;
      // Nothing is paid without a surviving knight. A partial result with survivors pays 0.4 of
      // the base.
      if (t != null && aliveK > 0) {
         GuildManager.addTokens(sp, tokens);
         GuildManager.addRep(sp, rep);
         ItemStack reward = t.reward().get();
         loot = (int) Math.round(reward.getCount() * mult);
         if (loot > 0) {
            // The item count is capped at the stack limit, but the recorded loot figure is the
            // uncapped count.
            reward.setCount(Math.min(loot, reward.getMaxStackSize()));
            // If the inventory cannot take the stack, it is dropped at the player instead.
            if (!sp.getInventory().add(reward)) sp.drop(reward, false);
         }
      }
      // A result is recorded for every outcome, wipes included.
      GuildExpeditionData.get(sp.getServer()).setResult(sp.getUUID(),
            new GuildExpeditionData.Result(b.type, startK, aliveK, lost, wounded, tokens, rep, loot, verdict));
   }

   private static List<LivingEntity> alive(ServerLevel level, List<UUID> ids) {
      List<LivingEntity> out = new ArrayList<>();
      for (UUID id : ids)
         if (level.getEntity(id) instanceof LivingEntity le && le.isAlive()) out.add(le);
      return out;
   }

   private static List<Mob> aliveEnemies(ServerLevel level, List<UUID> ids) {
      List<Mob> out = new ArrayList<>();
      for (UUID id : ids)
         if (level.getEntity(id) instanceof Mob m) { SEEN.put(id, m); if (m.isAlive()) out.add(m); }
      return out;
   }

   /**
    * Looks only at enemies the level can no longer find but SEEN still holds, and returns true if
    * any of them was removed for a reason other than KILLED.
    */
   private static boolean unkilledEnemy(ServerLevel level, List<UUID> ids) {
      for (UUID id : ids) {
         Mob m = SEEN.get(id);
         if (m == null || level.getEntity(id) != null) continue;
         Entity.RemovalReason r = m.getRemovalReason();
         if (r != null && r != Entity.RemovalReason.KILLED) return true;
      }
      return false;
   }

   /**
    * Returns null for an empty list, and on a tie the first closest entry wins.
    */
   private static <T extends LivingEntity> T nearest(LivingEntity from, List<T> options) {
      T best = null;
      double bd = Double.MAX_VALUE;
      for (T o : options) {
         double d = o.distanceToSqr(from);
         if (d < bd) { bd = d; best = o; }
      }
      return best;
   }
}
