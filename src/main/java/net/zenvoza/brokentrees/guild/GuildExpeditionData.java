/*
 * Per-player storage, kept in the overworld's data storage under one fixed name, for each player's
 * active expeditions and their latest outcome. Expeditions are held per player in launch order and
 * addressed by position, so removing one shifts the later ones down. Each player keeps only one
 * `Result`, replaced on every claim or fight. Every change calls `setDirty()` so the next world
 * save writes it. `save` flattens all players into one list tagged with the owner's UUID, and
 * `load` regroups them in that order, converting the old tier-array format into `LegacyTier`
 * knight compounds.
 */
package net.zenvoza.brokentrees.guild;

import java.util.ArrayList;
import java.util.Collections;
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
 * Tracks the active guild expeditions of every player, up to {@link #MAX_ACTIVE} at a time, and
 * each player's latest outcome {@link Result}. Each expedition is claimed individually; its party is
 * stored as knight NBT so each knight returns with its own tier.
 */
public class GuildExpeditionData extends SavedData {

    /**
     * This limit is checked by `GuildExpedition.send`; `add` accepts entries beyond it.
     */
    public static final int MAX_ACTIVE = 4;

    /**
     * `type` indexes `GuildExpedition.TYPES`, `endTime` is the game tick after which the
     * expedition may be claimed, and `knights` holds one saved-knight compound per party member.
     */
    public static final class Exp {
        public final int type;
        public final long endTime;
        public final String guild;
        public final ListTag knights;

        public Exp(int type, long endTime, String guild, ListTag knights) {
            this.type = type;
            this.endTime = endTime;
            this.guild = guild;
            this.knights = knights;
        }

        public int count() {
            return knights.size();
        }
    }

    /**
     * Here `total` equals `returned + lost`, plus any knights that failed to spawn. `loot` is the
     * rounded item count before the stack cap, and `verdict` runs from 0 (nobody returned) to 4.
     */
    public record Result(int type, int total, int returned, int lost, int wounded,
                         int tokens, int rep, int loot, int verdict) {}

    private final Map<UUID, List<Exp>> active = new HashMap<>();
    private final Map<UUID, Result> results = new HashMap<>();

    public static GuildExpeditionData get(MinecraftServer server) {
        // Using the overworld's storage means all dimensions share one instance.
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(GuildExpeditionData::new, GuildExpeditionData::load),
                "brokentrees_guild_expeditions");
    }

    /**
     * Players with nothing active get the shared immutable empty list, so additions must go
     * through `add`.
     */
    public List<Exp> getAll(UUID id) {
        return active.getOrDefault(id, Collections.emptyList());
    }

    public int count(UUID id) {
        return getAll(id).size();
    }

    /**
     * Returns null for an unknown player or an out-of-range index; callers rely on this instead of
     * catching exceptions.
     */
    public Exp get(UUID id, int index) {
        List<Exp> l = active.get(id);
        return (l != null && index >= 0 && index < l.size()) ? l.get(index) : null;
    }

    public void add(UUID id, Exp exp) {
        active.computeIfAbsent(id, k -> new ArrayList<>()).add(exp);
        setDirty();
    }

    public void removeAt(UUID id, int index) {
        List<Exp> l = active.get(id);
        if (l != null && index >= 0 && index < l.size()) {
            l.remove(index);
            // Dropping the emptied list means `getAll` falls back to the empty list and `save`
            // writes no entries for that player.
            if (l.isEmpty()) {
                active.remove(id);
            }
            // An invalid index changes nothing and does not mark the data dirty.
            setDirty();
        }
    }

    public Result result(UUID id) {
        return results.get(id);
    }

    public void setResult(UUID id, Result r) {
        // Only the latest outcome is kept; the previous one is overwritten.
        results.put(id, r);
        setDirty();
    }

    public void clearResult(UUID id) {
        results.remove(id);
        setDirty();
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (var owner : active.entrySet()) {
            for (Exp exp : owner.getValue()) {
                CompoundTag t = new CompoundTag();
                t.putUUID("owner", owner.getKey());
                t.putInt("type", exp.type);
                t.putLong("end", exp.endTime);
                t.putString("guild", exp.guild);
                t.put("knights", exp.knights);
                list.add(t);
            }
        }
        tag.put("expeditions", list);

        ListTag rlist = new ListTag();
        for (var r : results.entrySet()) {
            Result v = r.getValue();
            CompoundTag rt = new CompoundTag();
            rt.putUUID("owner", r.getKey());
            rt.putInt("type", v.type());
            rt.putInt("total", v.total());
            rt.putInt("ret", v.returned());
            rt.putInt("lost", v.lost());
            rt.putInt("wnd", v.wounded());
            rt.putInt("tok", v.tokens());
            rt.putInt("rep", v.rep());
            rt.putInt("loot", v.loot());
            rt.putInt("verdict", v.verdict());
            rlist.add(rt);
        }
        tag.put("results", rlist);
        return tag;
    }

    public static GuildExpeditionData load(CompoundTag tag, HolderLookup.Provider registries) {
        GuildExpeditionData d = new GuildExpeditionData();
        ListTag list = tag.getList("expeditions", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.getCompound(i);
            ListTag knights;
            if (t.contains("knights")) {
                knights = t.getList("knights", Tag.TAG_COMPOUND);
            } else { // legacy: a packed int[] of tiers, no save data
                knights = new ListTag();
                for (int tier : t.getIntArray("tiers")) {
                    CompoundTag k = new CompoundTag();
                    k.putInt("LegacyTier", tier);
                    knights.add(k);
                }
            }
            // Entries are appended in list order, which keeps each player's saved order and so
            // their claim indices.
            d.active.computeIfAbsent(t.getUUID("owner"), kx -> new ArrayList<>())
                    .add(new Exp(t.getInt("type"), t.getLong("end"), t.getString("guild"), knights));
        }
        ListTag rlist = tag.getList("results", Tag.TAG_COMPOUND);
        for (int i = 0; i < rlist.size(); i++) {
            CompoundTag rt = rlist.getCompound(i);
            d.results.put(rt.getUUID("owner"), new Result(rt.getInt("type"), rt.getInt("total"),
                    rt.getInt("ret"), rt.getInt("lost"), rt.getInt("wnd"), rt.getInt("tok"),
                    rt.getInt("rep"), rt.getInt("loot"), rt.getInt("verdict")));
        }
        return d;
    }
}
