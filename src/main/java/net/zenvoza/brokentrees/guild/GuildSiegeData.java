/*
 * Persists active sieges by player UUID in the overworld's saved-data storage under a fixed name,
 * so missions survive restarts. start and remove mark the data dirty. touch does the same for
 * callers that change a Siege's stage in place. Knight UUID lists are written as flat long arrays,
 * with two longs per UUID, and rebuilt on load.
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

public final class GuildSiegeData extends SavedData {
    private final Map<UUID, Siege> active = new HashMap<>();

    /**
     * Always reads from overworld storage, so every dimension shares one instance; computeIfAbsent
     * loads the saved copy or creates an empty one.
     */
    public static GuildSiegeData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
            new SavedData.Factory<>(GuildSiegeData::new, GuildSiegeData::load),
            "brokentrees_guild_sieges"
        );
    }

    public Siege get(UUID player) { return active.get(player); }
    /**
     * Returns the live map, so callers that remove entries while iterating must iterate over a
     * copy.
     */
    public Map<UUID, Siege> all() { return active; }

    public void start(UUID player, Siege siege) {
        active.put(player, siege);
        setDirty();
    }

    public void remove(UUID player) {
        active.remove(player);
        setDirty();
    }

    public void touch() {
        setDirty();
    }

    private static long[] toLongs(List<UUID> ids) {
        // Each UUID takes two slots, most significant bits first; 3 knights give a 6-long array.
        long[] out = new long[ids.size() * 2];
        for (int i = 0; i < ids.size(); i++) {
            out[i * 2] = ids.get(i).getMostSignificantBits();
            out[i * 2 + 1] = ids.get(i).getLeastSignificantBits();
        }
        return out;
    }

    private static List<UUID> toUuids(long[] values) {
        List<UUID> out = new ArrayList<>();
        // The i + 1 bound drops a trailing unpaired long instead of reading past the end.
        for (int i = 0; i + 1 < values.length; i += 2) {
            out.add(new UUID(values[i], values[i + 1]));
        }
        return out;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (var entry : active.entrySet()) {
            Siege s = entry.getValue();
            CompoundTag t = new CompoundTag();
            t.putUUID("player", entry.getKey());
            t.putInt("type", s.type);
            t.putInt("stage", s.stage);
            t.putInt("x", s.x);
            t.putInt("y", s.y);
            t.putInt("z", s.z);
            t.putInt("startKnights", s.startKnights);
            t.putLongArray("knights", toLongs(s.knights));
            list.add(t);
        }
        tag.put("sieges", list);
        return tag;
    }

    public static GuildSiegeData load(CompoundTag tag, HolderLookup.Provider registries) {
        GuildSiegeData data = new GuildSiegeData();
        // Type 10 is the NBT compound tag id, so only compound entries are read.
        ListTag list = tag.getList("sieges", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.getCompound(i);
            // Entries without a player UUID are skipped; missing numeric fields read as 0 and a
            // missing knight array yields an empty list.
            if (t.hasUUID("player")) {
                data.active.put(t.getUUID("player"), new Siege(
                    t.getInt("type"),
                    t.getInt("stage"),
                    t.getInt("x"),
                    t.getInt("y"),
                    t.getInt("z"),
                    t.getInt("startKnights"),
                    toUuids(t.getLongArray("knights"))
                ));
            }
        }
        return data;
    }

    /**
     * stage is the only mutable field; the constructor copies the knight list so later changes to
     * the caller's list do not affect it.
     */
    public static final class Siege {
        public final int type;
        public int stage;
        public final int x;
        public final int y;
        public final int z;
        public final int startKnights;
        public final List<UUID> knights;

        public Siege(int type, int stage, int x, int y, int z, int startKnights, List<UUID> knights) {
            this.type = type;
            this.stage = stage;
            this.x = x;
            this.y = y;
            this.z = z;
            this.startKnights = startKnights;
            this.knights = new ArrayList<>(knights);
        }
    }
}
