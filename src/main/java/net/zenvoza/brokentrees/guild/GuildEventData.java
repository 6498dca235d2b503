/*
 * Keeps one server-wide guild event in saved world data: its type, goal, progress, start day and a
 * kill count per player UUID. A type of -1 means no event is running. lastEndDay and
 * lastPayoutWeek outlive start and end so later checks can measure time from them. Every mutator
 * calls setDirty so the storage writes the new state. load restores the same fields and puts -1
 * for the two cursors when they are missing.
 */
package net.zenvoza.brokentrees.guild;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/** Server-wide guild event state, per-player kill contributions and weekly-payout cursor. */
public class GuildEventData extends SavedData {
    /**
     * type -1 is the "no event" marker that isActive and end rely on; any value 0 or above is an
     * active event type.
     */
    private int type = -1, progress = 0, goal = 0;
    private long startDay = 0;
    private long lastEndDay = -1;
    private long lastPayoutWeek = -1;
    private final Map<UUID, Integer> contributions = new HashMap<>();

    /**
     * Held in the overworld's data storage under one key, so there is a single instance per
     * server. computeIfAbsent returns the cached one, loads it from disk, or builds an empty one.
     */
    public static GuildEventData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new Factory<>(GuildEventData::new, GuildEventData::load), "brokentrees_guild_event");
    }

    public boolean isActive() { return type >= 0; }
    public int type() { return type; }
    public int progress() { return progress; }
    public int goal() { return goal; }
    public long startDay() { return startDay; }
    public long lastEndDay() { return lastEndDay; }
    public long lastPayoutWeek() { return lastPayoutWeek; }
    public void setLastPayoutWeek(long w) { this.lastPayoutWeek = w; setDirty(); }
    public int contribution(UUID id) { return contributions.getOrDefault(id, 0); }

    /**
     * Starting resets progress and clears contributions but keeps lastEndDay and lastPayoutWeek.
     */
    public void start(int type, int goal, long day) {
        this.type = type; this.goal = goal; this.progress = 0; this.startDay = day;
        contributions.clear(); setDirty();
    }

    /**
     * Returns the new total. For example, two kills by one player from a fresh start give progress
     * 2 and a contribution of 2 for that UUID.
     */
    public int addKill(UUID id) { progress++; contributions.merge(id, 1, Integer::sum); setDirty(); return progress; }

    public void setGoal(int g) { this.goal = g; setDirty(); }

    /**
     * Recording the end day here is what initLastEnd later leaves alone, since lastEndDay is then
     * no longer negative.
     */
    public void end(long day) {
        type = -1; progress = 0; goal = 0; lastEndDay = day;
        contributions.clear(); setDirty();
    }

    /** Sets the last end day only if it has never been set. */
    public void initLastEnd(long day) { if (lastEndDay < 0) { lastEndDay = day; setDirty(); } }

    /**
     * Returns the backing map itself, not a copy.
     */
    public Map<UUID, Integer> contributions() { return contributions; }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putInt("type", type); tag.putInt("progress", progress); tag.putInt("goal", goal);
        tag.putLong("startDay", startDay); tag.putLong("lastEndDay", lastEndDay);
        tag.putLong("lastPayoutWeek", lastPayoutWeek);
        // Each contribution is stored as a compound holding the UUID under "id" and the count
        // under "k".
        ListTag list = new ListTag();
        for (Map.Entry<UUID, Integer> e : contributions.entrySet()) {
            CompoundTag t = new CompoundTag();
            t.putUUID("id", e.getKey()); t.putInt("k", e.getValue());
            list.add(t);
        }
        tag.put("contrib", list);
        return tag;
    }

    public static GuildEventData load(CompoundTag tag, HolderLookup.Provider registries) {
        GuildEventData d = new GuildEventData();
        d.type = tag.getInt("type"); d.progress = tag.getInt("progress"); d.goal = tag.getInt("goal");
        d.startDay = tag.getLong("startDay");
        // A save without these keys loads them as -1, the same as the never-set default, rather
        // than getLong's 0.
        d.lastEndDay = tag.contains("lastEndDay") ? tag.getLong("lastEndDay") : -1;
        d.lastPayoutWeek = tag.contains("lastPayoutWeek") ? tag.getLong("lastPayoutWeek") : -1;
        // 10 is the NBT compound tag type; if the list is missing, an empty list comes back and no
        // contributions are loaded.
        ListTag list = tag.getList("contrib", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.getCompound(i);
            d.contributions.put(t.getUUID("id"), t.getInt("k"));
        }
        return d;
    }
}
