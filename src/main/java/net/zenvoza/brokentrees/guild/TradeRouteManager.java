/*
 * Runs the player-facing trade route commands and the income math. TradeRouteData holds the stored
 * routes, KingdomData supplies level and treasury, and ConquestData supplies site ownership and
 * damage. establish checks membership, kingdom, both sites, cap, duplicates and treasury in that
 * order before it charges the treasury and stores a route. dismantle removes one route, and info
 * prints each route's income. routeCap and routeIncome depend only on kingdom level and site
 * centers, and totalRouteIncome sums routeIncome over a guild's routes. cleanInvalidRoutes drops
 * routes whose endpoints no longer pass the same ownership and health test that establish uses.
 */
package net.zenvoza.brokentrees.guild;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Trade route management. Two healthy outposts held by the same guild can be linked into a
 * trade route; the number of routes is capped by kingdom level. Route income depends on the
 * distance between the site centers and on the kingdom level.
 *
 * Costs: each new route takes 500 treasury tokens, one-time.
 */
public final class TradeRouteManager {

    /** Cost to establish a trade route, in kingdom treasury tokens. */
    public static final long ESTABLISH_COST = 500L;

    private TradeRouteManager() {}

    /** Maximum routes a guild can maintain at a given kingdom level. */
    public static int routeCap(int kingdomLevel) {
        // The level is clamped to 1..5 first. Level 0 or below gets 2 routes, and level 9 gets 10,
        // the same as level 5.
        return switch (Math.max(1, Math.min(5, kingdomLevel))) {
            case 1 -> 2;
            case 2 -> 3;
            case 3 -> 5;
            case 4 -> 7;
            default -> 10;
        };
    }

    /** Per-cycle income for a single route based on site distance + kingdom level. */
    public static long routeIncome(TradeRouteData.TradeRoute r, ServerLevel level, int kLvl) {
        int srcIdx = ConquestRegion.indexOf(r.srcSiteId());
        int dstIdx = ConquestRegion.indexOf(r.dstSiteId());
        // A site id that ConquestRegion.indexOf rejects (a negative index) makes the route earn
        // nothing instead of failing.
        if (srcIdx < 0 || dstIdx < 0) return 0;
        BlockPos src = ConquestRegion.center(level, srcIdx);
        BlockPos dst = ConquestRegion.center(level, dstIdx);
        // 2 tokens per full 100 blocks of straight-line distance
        double dist = Math.sqrt(src.distSqr(dst));
        // Truncates to whole hundreds before doubling. 250 blocks gives (long)2.5 = 2, times 2 =
        // 4; 99 blocks gives 0.
        long distMul = (long)(dist / 100.0) * 2L;
        // Base 15, plus the distance bonus, plus 5 per kingdom level, with levels below 1 counted
        // as 1. For example, 250 blocks at level 3 gives 15 + 4 + 15 = 34. Unlike routeCap, the
        // level has no upper clamp here.
        return 15L + distMul + (long)Math.max(1, kLvl) * 5L;
    }

    /** Total per-cycle income a guild derives from its active routes. */
    public static long totalRouteIncome(net.minecraft.server.MinecraftServer server,
                                          String guild, int kLvl) {
        var routes = TradeRouteData.get(server).routesForGuild(guild);
        // The early return skips fetching the overworld when there is nothing to sum.
        if (routes.isEmpty()) return 0L;
        ServerLevel level = server.overworld();
        long sum = 0L;
        for (var r : routes) sum += routeIncome(r, level, kLvl);
        return sum;
    }

    // ─── Player commands ─────────────────────────────────────────────────────

    public static boolean establish(ServerPlayer p, String srcSiteId, String dstSiteId) {
        if (!GuildManager.inGuild(p)) {
            GuildManager.msg(p, "Join a guild first.", ChatFormatting.RED); return false;
        }
        MinecraftServer server = p.getServer();
        if (server == null) return false;
        String guild = GuildManager.guild(p);
        // Same-site requests are rejected before any data lookups.
        if (srcSiteId == null || dstSiteId == null || srcSiteId.equals(dstSiteId)) {
            GuildManager.msg(p, "Choose two different outposts.", ChatFormatting.RED); return false;
        }
        KingdomData.Kingdom k = KingdomData.get(server).get(guild);
        if (k == null) {
            GuildManager.msg(p, "Found your kingdom first.", ChatFormatting.RED); return false;
        }
        ConquestData cd = ConquestData.get(server);
        var srcSite = cd.site(srcSiteId);
        var dstSite = cd.site(dstSiteId);
        // Each endpoint must exist, be owned by the player's guild and not be damaged.
        // cleanInvalidRoutes later drops routes that fail this same test.
        if (srcSite == null || !guild.equals(srcSite.ownerGuild) || srcSite.damaged) {
            GuildManager.msg(p, "You do not control a healthy outpost at " + srcSiteId + ".",
                    ChatFormatting.RED); return false;
        }
        if (dstSite == null || !guild.equals(dstSite.ownerGuild) || dstSite.damaged) {
            GuildManager.msg(p, "You do not control a healthy outpost at " + dstSiteId + ".",
                    ChatFormatting.RED); return false;
        }
        TradeRouteData rd = TradeRouteData.get(server);
        // The cap is compared against routes already held, so at level 1 a guild with 2 routes is
        // refused a third.
        int current = rd.routesForGuild(guild).size();
        int cap = routeCap(k.level);
        if (current >= cap) {
            GuildManager.msg(p, "Trade route limit reached: " + current + "/" + cap
                    + ". Upgrade your kingdom for more.", ChatFormatting.RED);
            return false;
        }
        // routeExists matches either direction, so an existing A-B route also blocks B-A.
        if (rd.routeExists(guild, srcSiteId, dstSiteId)) {
            GuildManager.msg(p, "A trade route already exists between those outposts.",
                    ChatFormatting.YELLOW);
            return false;
        }
        if (k.treasury < ESTABLISH_COST) {
            GuildManager.msg(p, "Kingdom treasury needs " + ESTABLISH_COST + " tokens."
                    + " Current: " + k.treasury + ".", ChatFormatting.RED);
            return false;
        }
        // The treasury is charged only after every check has passed, so a refused request costs
        // nothing. The kingdom store is marked dirty because k is changed in place.
        k.treasury -= ESTABLISH_COST;
        KingdomData.get(server).markDirty();
        // The overworld game time becomes both the established tick and the last-income tick of
        // the new route.
        long now = server.overworld().getGameTime();
        rd.add(guild, srcSiteId, dstSiteId, now);
        ConquestRegion srcRegion = ConquestRegion.byId(srcSiteId);
        ConquestRegion dstRegion = ConquestRegion.byId(dstSiteId);
        // Falls back to the raw site id when ConquestRegion.byId has no region for it.
        String srcName = srcRegion != null ? srcRegion.name() : srcSiteId;
        String dstName = dstRegion != null ? dstRegion.name() : dstSiteId;
        GuildManager.msg(p, "\uD83D\uDEE4 Trade route established: " + srcName + " <-> " + dstName
                + " (-" + ESTABLISH_COST + " treasury).", ChatFormatting.GREEN);
        return true;
    }

    public static boolean dismantle(ServerPlayer p, String srcSiteId, String dstSiteId) {
        if (!GuildManager.inGuild(p)) {
            GuildManager.msg(p, "Join a guild first.", ChatFormatting.RED); return false;
        }
        MinecraftServer server = p.getServer();
        if (server == null) return false;
        String guild = GuildManager.guild(p);
        TradeRouteData rd = TradeRouteData.get(server);
        // Removal matches either direction and gives no treasury refund. No kingdom or site checks
        // run before it.
        if (!rd.remove(guild, srcSiteId, dstSiteId)) {
            GuildManager.msg(p, "No trade route found between those outposts.",
                    ChatFormatting.YELLOW);
            return false;
        }
        ConquestRegion srcRegion = ConquestRegion.byId(srcSiteId);
        ConquestRegion dstRegion = ConquestRegion.byId(dstSiteId);
        String srcName = srcRegion != null ? srcRegion.name() : srcSiteId;
        String dstName = dstRegion != null ? dstRegion.name() : dstSiteId;
        GuildManager.msg(p, "\uD83D\uDEE4 Trade route dismantled: " + srcName + " <-> " + dstName + ".",
                ChatFormatting.YELLOW);
        return true;
    }

    public static void info(ServerPlayer p) {
        if (!GuildManager.inGuild(p)) {
            GuildManager.msg(p, "Join a guild first.", ChatFormatting.RED); return;
        }
        MinecraftServer server = p.getServer();
        if (server == null) return;
        String guild = GuildManager.guild(p);
        KingdomData.Kingdom k = KingdomData.get(server).get(guild);
        if (k == null) {
            GuildManager.msg(p, "Found your kingdom first.", ChatFormatting.RED); return;
        }
        // The header shows the current route count against routeCap for the kingdom's level.
        var routes = TradeRouteData.get(server).routesForGuild(guild);
        int cap = routeCap(k.level);
        GuildManager.msg(p, "=== Trade Routes (" + routes.size() + "/" + cap + ") ===",
                ChatFormatting.GOLD);
        if (routes.isEmpty()) {
            GuildManager.msg(p, "No active trade routes. Establish one from the Kingdom menu.",
                    ChatFormatting.GRAY);
            return;
        }
        ServerLevel level = server.overworld();
        long income = 0L;
        for (TradeRouteData.TradeRoute r : routes) {
            // Per-route income is computed here rather than through totalRouteIncome so each line
            // can show its own amount. The total printed at the end equals what totalRouteIncome
            // returns for the same level.
            long inc = routeIncome(r, level, k.level);
            income += inc;
            ConquestRegion src = ConquestRegion.byId(r.srcSiteId());
            ConquestRegion dst = ConquestRegion.byId(r.dstSiteId());
            String srcName = src != null ? src.name() : r.srcSiteId();
            String dstName = dst != null ? dst.name() : r.dstSiteId();
            GuildManager.msg(p, "  " + srcName + " <-> " + dstName
                    + "  (+" + inc + "/cycle)", ChatFormatting.GREEN);
        }
        GuildManager.msg(p, "Total route income: +" + income
                + " tokens / 5 min", ChatFormatting.GOLD);
    }

    /**
     * Iterate all trade routes for a guild and remove any whose endpoints no longer
     * meet the guild-control criterion (site dropped out of guild control or became
     * damaged). Notifies online members in the guild. Returns the number of routes
     * dropped.
     */
    public static int cleanInvalidRoutes(MinecraftServer server, String guild) {
        TradeRouteData rd = TradeRouteData.get(server);
        // routesForGuild returns a copy, so the loop below reads a snapshot.
        var routes = rd.routesForGuild(guild);
        if (routes.isEmpty()) return 0;
        ConquestData cd = ConquestData.get(server);
        // Bad routes are collected as id pairs first and removed afterwards. Each removal sends
        // one notice to every online player whose guild matches.
        List<String[]> toRemove = new ArrayList<>();
        for (TradeRouteData.TradeRoute r : routes) {
            var src = cd.site(r.srcSiteId());
            var dst = cd.site(r.dstSiteId());
            // A route fails if either endpoint is missing, held by another guild, or damaged.
            boolean srcBad = src == null || !guild.equals(src.ownerGuild) || src.damaged;
            boolean dstBad = dst == null || !guild.equals(dst.ownerGuild) || dst.damaged;
            if (!srcBad && !dstBad) continue;
            toRemove.add(new String[]{r.srcSiteId(), r.dstSiteId()});
        }
        for (String[] pair : toRemove) {
            rd.remove(guild, pair[0], pair[1]);
            ConquestRegion src = ConquestRegion.byId(pair[0]);
            ConquestRegion dst = ConquestRegion.byId(pair[1]);
            String srcName = src != null ? src.name() : pair[0];
            String dstName = dst != null ? dst.name() : pair[1];
            for (ServerPlayer online : server.getPlayerList().getPlayers()) {
                if (!GuildManager.inGuild(online)) continue;
                if (!guild.equals(GuildManager.guild(online))) continue;
                GuildManager.msg(online, "\uD83D\uDEE4 Trade route lost: " + srcName + " <-> "
                        + dstName + " (outpost no longer controlled).", ChatFormatting.RED);
            }
        }
        // Returns the number of routes found invalid.
        return toRemove.size();
    }

    /** Decode an offset (src * 8 + dst) into [srcId, dstId]; null unless src index is below dst index. */
    public static String[] decodeRouteIndex(int offset) {
        // The offset packs two indices in base 8: 11 decodes to src 1 and dst 3, and 10 decodes to
        // 1 and 2.
        int srcIdx = offset / 8;
        int dstIdx = offset % 8;
        ConquestRegion src = ConquestRegion.at(srcIdx);
        ConquestRegion dst = ConquestRegion.at(dstIdx);
        // Only pairs with src below dst pass, so each unordered pair has exactly one valid offset;
        // 9 (1,1) and 25 (3,1) both give null. Null is also returned when ConquestRegion.at has no
        // region at either index.
        if (src == null || dst == null || srcIdx >= dstIdx) return null;
        return new String[] { src.id(), dst.id() };
    }
}
