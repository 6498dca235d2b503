/*
 * Keeps the active battles, keyed by owner UUID, in overworld saved data so they survive a
 * restart. GuildBattle adds and removes them through start and remove and iterates them through
 * all. save flattens each UUID list into pairs of longs, and load rebuilds the lists in the same
 * order.
 */
package net.zenvoza.brokentrees.guild;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Persists ongoing knight battles so each runs on the server regardless of GUI state.
 * A battle spawns a wave of enemies around the engaged knights; the tick loop keeps
 * every live enemy fighting and resolves the battle when the enemies are all down,
 * every knight is dead, or the deadline passes. Player-keyed.
 */
public class GuildBattleData extends SavedData {

   /**
    * The fields are final, but the lists are the caller's own objects, stored as passed.
    */
   public static final class Battle {
      public final int type;
      public final String dim;
      public final List<UUID> enemies;
      public final List<UUID> knights;
      public final int startKnights;
      public final long deadline; // server tick after which the battle resolves as a partial result

      public Battle(int type, String dim, List<UUID> enemies, List<UUID> knights, int startKnights, long deadline) {
         this.type = type;
         this.dim = dim;
         this.enemies = enemies;
         this.knights = knights;
         this.startKnights = startKnights;
         this.deadline = deadline;
      }
   }

   private final Map<UUID, Battle> active = new HashMap<>();

   /**
    * Always stored in the overworld's data storage, whatever dimension the battle is in.
    * computeIfAbsent loads the saved copy or creates an empty one.
    */
   public static GuildBattleData get(MinecraftServer server) {
      return server.overworld().getDataStorage()
            .computeIfAbsent(new SavedData.Factory<>(GuildBattleData::new, GuildBattleData::load), "brokentrees_guild_battles");
   }

   public Battle get(UUID id) { return active.get(id); }

   /**
    * Returns the live backing map, and GuildBattle copies its entries before iterating.
    */
   public Map<UUID, Battle> all() { return active; }

   public void start(UUID id, Battle b) { active.put(id, b); setDirty(); }

   public void remove(UUID id) { active.remove(id); setDirty(); }

   /**
    * Marks the data dirty without changing it, so changes made to battles directly still get
    * saved.
    */
   public void touch() { setDirty(); }

   private static long[] toLongs(List<UUID> ids) {
      // Writes two longs per UUID, most significant bits first, so 3 ids give 6 longs.
      long[] longs = new long[ids.size() * 2];
      for (int i = 0; i < ids.size(); i++) {
         longs[i * 2] = ids.get(i).getMostSignificantBits();
         longs[i * 2 + 1] = ids.get(i).getLeastSignificantBits();
      }
      return longs;
   }

   private static List<UUID> toUuids(long[] longs) {
      List<UUID> uuids = new ArrayList<>();
      // A trailing odd long is ignored, and an empty array gives an empty list.
      for (int i = 0; i + 1 < longs.length; i += 2) uuids.add(new UUID(longs[i], longs[i + 1]));
      return uuids;
   }

   @Override
   public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
      ListTag list = new ListTag();
      for (var e : active.entrySet()) {
         Battle b = e.getValue();
         CompoundTag t = new CompoundTag();
         t.putUUID("owner", e.getKey());
         t.putInt("type", b.type);
         t.putString("dim", b.dim);
         t.putLongArray("enemies", toLongs(b.enemies));
         t.putLongArray("knights", toLongs(b.knights));
         t.putInt("startK", b.startKnights);
         t.putLong("deadline", b.deadline);
         list.add(t);
      }
      tag.put("battles", list);
      return tag;
   }

   public static GuildBattleData load(CompoundTag tag, HolderLookup.Provider registries) {
      GuildBattleData d = new GuildBattleData();
      // getList returns an empty list when the key is absent, so a fresh tag loads with no
      // battles.
      ListTag list = tag.getList("battles", Tag.TAG_COMPOUND);
      for (int i = 0; i < list.size(); i++) {
         CompoundTag t = list.getCompound(i);
         d.active.put(t.getUUID("owner"), new Battle(t.getInt("type"), t.getString("dim"),
               toUuids(t.getLongArray("enemies")), toUuids(t.getLongArray("knights")),
               t.getInt("startK"), t.getLong("deadline")));
      }
      return d;
   }
}
