/*
 * Keeps the server-wide list of guild trade routes as saved data stored with the overworld, and
 * writes it to NBT and reads it back. Lookups and removals match a site pair in either order
 * through samePair. Each method that changes the list calls setDirty so the game saves it. No
 * cost, cap or duplicate checks happen here; TradeRouteManager.establish runs those before it
 * calls add.
 */
package net.zenvoza.brokentrees.guild;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Persisted trade routes between outposts held by the same guild.
 */
public class TradeRouteData extends SavedData {

    /**
     * One route. establishedTick and lastIncomeTick are game-time ticks: add sets both to the
     * creation tick, and save and load carry them through unchanged.
     */
    public record TradeRoute(String guild, String srcSiteId, String dstSiteId,
                              long establishedTick, long lastIncomeTick) {}

    private final List<TradeRoute> routes = new ArrayList<>();

    public static TradeRouteData get(net.minecraft.server.MinecraftServer server) {
        // Returns the single instance stored under this key in the overworld's data storage. On
        // first use it creates an empty one or loads the saved one, so every caller shares the
        // same list.
        return server.overworld().getDataStorage()
                .computeIfAbsent(new SavedData.Factory<>(TradeRouteData::new, TradeRouteData::load),
                        "brokentrees_trade_routes");
    }

    /**
     * Returns the backing list itself, not a copy.
     */
    public List<TradeRoute> all() { return routes; }

    public List<TradeRoute> routesForGuild(String guild) {
        // Builds a fresh list, so callers can keep or iterate it while the stored routes change.
        List<TradeRoute> r = new ArrayList<>();
        for (TradeRoute tr : routes) if (guild.equals(tr.guild())) r.add(tr);
        return r;
    }

    /** True if the guild already has a route between the two sites, in either direction. */
    public boolean routeExists(String guild, String srcId, String dstId) {
        for (TradeRoute tr : routes) {
            if (!guild.equals(tr.guild())) continue;
            if (samePair(tr, srcId, dstId)) return true;
        }
        return false;
    }

    public TradeRoute add(String guild, String srcId, String dstId, long gameTime) {
        TradeRoute tr = new TradeRoute(guild, srcId, dstId, gameTime, gameTime);
        routes.add(tr);
        setDirty();
        return tr;
    }

    public boolean remove(String guild, String srcId, String dstId) {
        // Only the first matching route is removed. With A to B stored, remove(guild, B, A) also
        // matches and returns true.
        Iterator<TradeRoute> it = routes.iterator();
        while (it.hasNext()) {
            TradeRoute tr = it.next();
            if (!guild.equals(tr.guild())) continue;
            if (samePair(tr, srcId, dstId)) {
                it.remove();
                setDirty();
                return true;
            }
        }
        return false;
    }

    /** Drop every route of the guild that involves the given site. */
    public int removeRoutesForSite(String guild, String siteId) {
        int n = 0;
        Iterator<TradeRoute> it = routes.iterator();
        while (it.hasNext()) {
            TradeRoute tr = it.next();
            if (!guild.equals(tr.guild())) continue;
            if (tr.srcSiteId().equals(siteId) || tr.dstSiteId().equals(siteId)) {
                it.remove();
                n++;
            }
        }
        // Marks the data dirty once, and only when something was removed.
        if (n > 0) setDirty();
        return n;
    }

    private static boolean samePair(TradeRoute tr, String a, String b) {
        // Order-insensitive match: a stored route with src X and dst Y matches both (X, Y) and (Y,
        // X).
        return (tr.srcSiteId().equals(a) && tr.dstSiteId().equals(b))
                || (tr.srcSiteId().equals(b) && tr.dstSiteId().equals(a));
    }

    // ─── Save / Load ─────────────────────────────────────────────────────────

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (TradeRoute tr : routes) {
            CompoundTag t = new CompoundTag();
            t.putString("guild", tr.guild());
            t.putString("src",   tr.srcSiteId());
            t.putString("dst",   tr.dstSiteId());
            t.putLong  ("established", tr.establishedTick());
            t.putLong  ("lastIncome",  tr.lastIncomeTick());
            list.add(t);
        }
        tag.put("routes", list);
        return tag;
    }

    public static TradeRouteData load(CompoundTag tag, HolderLookup.Provider registries) {
        TradeRouteData d = new TradeRouteData();
        // Type 10 reads the list as compound entries. A missing key gives an empty list and so
        // empty data.
        ListTag list = tag.getList("routes", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.getCompound(i);
            String guild = t.getString("guild");
            // Entries whose guild fails Guild.isGuild, or whose site ids are empty, are skipped
            // instead of failing the load.
            if (!Guild.isGuild(guild)) continue;
            String src = t.getString("src");
            String dst = t.getString("dst");
            if (src.isEmpty() || dst.isEmpty()) continue;
            long established = t.getLong("established");
            // Entries without lastIncome fall back to the established tick.
            long lastIncome = t.contains("lastIncome") ? t.getLong("lastIncome") : established;
            d.routes.add(new TradeRoute(guild, src, dst, established, lastIncome));
        }
        return d;
    }
}
