/*
 * Keeps one reputation snapshot per player UUID (name, guild index, rep) as world saved data on
 * the overworld, stored under a fixed key. Calls to update insert or drop rows and mark the data
 * dirty, so the game later calls save to write the map as a list of compound tags. The load method
 * rebuilds the same map from that list. The top and topEntries methods read the map, copy and sort
 * it by rep from highest to lowest, and return at most n rows.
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
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/** Saved per-player reputation snapshot (name, guild index, rep), so a
 *  leaderboard can be served with player names. */
public class GuildLeaderboardData extends SavedData {

    public static final class Entry {
        public final String name;
        public final int guild;
        public final int rep;
        public Entry(String name, int guild, int rep) { this.name = name; this.guild = guild; this.rep = rep; }
    }

    /**
     * Keyed by player UUID, so a second update for the same player replaces the earlier row
     * instead of adding one.
     */
    private final Map<UUID, Entry> entries = new HashMap<>();

    /**
     * computeIfAbsent returns the instance already held in the overworld's data storage; on first
     * access it reads the stored file through load, or starts empty through the constructor.
     */
    public static GuildLeaderboardData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(GuildLeaderboardData::new, GuildLeaderboardData::load), "brokentrees_guild_lb");
    }

    /** Record/refresh a member's snapshot (no-guild/non-positive-rep rows are dropped). */
    public void update(UUID id, String name, int guild, int rep) {
        // A player with guild -1 or rep 0 has their row removed, so only guild members with
        // positive rep appear on the board.
        if (guild < 0 || rep <= 0) entries.remove(id); else entries.put(id, new Entry(name, guild, rep));
        // Marks dirty on every call, even when the removed id was not present.
        setDirty();
    }

    public List<Entry> top(int n) {
        List<Entry> l = new ArrayList<>(entries.values());
        // Comparing b to a gives descending rep; equal reps keep HashMap iteration order, which is
        // unspecified.
        l.sort((a, b) -> Integer.compare(b.rep, a.rep));
        // Math.min caps the cut at the list size: with 3 rows and n=5, all 3 are returned. The
        // copy detaches the result from the temporary list. n must not be negative, or subList
        // throws.
        return new ArrayList<>(l.subList(0, Math.min(n, l.size())));
    }

    /** Like {@link #top} but retains the UUID key. */
    public List<Map.Entry<java.util.UUID, Entry>> topEntries(int n) {
        List<Map.Entry<java.util.UUID, Entry>> l = new ArrayList<>(entries.entrySet());
        l.sort((a, b) -> Integer.compare(b.getValue().rep, a.getValue().rep));
        return new ArrayList<>(l.subList(0, Math.min(n, l.size())));
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (Map.Entry<UUID, Entry> e : entries.entrySet()) {
            CompoundTag t = new CompoundTag();
            t.putUUID("id", e.getKey());
            t.putString("name", e.getValue().name);
            t.putInt("guild", e.getValue().guild);
            t.putInt("rep", e.getValue().rep);
            list.add(t);
        }
        tag.put("entries", list);
        return tag;
    }

    public static GuildLeaderboardData load(CompoundTag tag, HolderLookup.Provider registries) {
        GuildLeaderboardData d = new GuildLeaderboardData();
        // 10 is the NBT compound tag type; a missing "entries" key yields an empty list and so an
        // empty board.
        ListTag list = tag.getList("entries", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.getCompound(i);
            d.entries.put(t.getUUID("id"), new Entry(t.getString("name"), t.getInt("guild"), t.getInt("rep")));
        }
        return d;
    }
}
