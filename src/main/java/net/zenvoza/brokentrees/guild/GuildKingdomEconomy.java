/*
 * Pays each kingdom's treasury on a fixed cycle driven by server ticks. onServerTick checks every
 * 20 overworld ticks, and for each kingdom not in stasis it first stamps lastIncomeTick. Once
 * CYCLE_TICKS have passed it adds outpost income from incomeFor, trade-route income, and tax
 * income built from calculatePopulation, calculateProsperity and calculateTaxIncome. Outpost
 * counts come from ConquestData sites owned by the kingdom's guild, and the results are written
 * back onto each KingdomData.Kingdom before the data is marked dirty once. Online guild members
 * get a chat summary whenever a cycle yields anything.
 */
package net.zenvoza.brokentrees.guild;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Server tick that processes kingdom treasury income each cycle (6000 ticks = 5 min).
 * Also calculates population and prosperity for each kingdom.
 * Manages trade route income.
 */
@EventBusSubscriber(modid = "brokentrees")
public final class GuildKingdomEconomy {

    /**
     * Compared with the overworld game time elapsed since kingdom.lastIncomeTick.
     */
    public static final long CYCLE_TICKS = 6000L; // 5 minutes

    private GuildKingdomEconomy() {}

    /**
     * Income per cycle = territory * 50 + max(1, level) * 25 tokens.
     */
    public static long incomeFor(int territory, int level) {
        // With no undamaged territory there is no outpost income at all, whatever the level.
        if (territory <= 0) return 0;
        // level is floored to 1: territory 3 at level 2 gives 150 + 50 = 200, and territory 1 at
        // level 0 gives 50 + 25 = 75.
        return territory * 50L + Math.max(1, level) * 25L;
    }

    /**
     * Calculate population: 10 per level (at least 1) + 12 and 4 per defense tier for each undamaged outpost.
     */
    public static int calculatePopulation(MinecraftServer server, String guild, int level) {
        // Level 0 still gives a base of 10. Each undamaged owned site adds 12 plus 4 per defense
        // tier, so level 2 with outposts at tiers 0 and 3 gives 20 + 12 + 24 = 56.
        int pop = Math.max(1, level) * 10;
        ConquestData cd = ConquestData.get(server);
        for (ConquestData.SiteState site : cd.all().values()) {
            if (guild.equals(site.ownerGuild) && !site.damaged) {
                pop += 12 + site.defenseTier * 4;
            }
        }
        return pop;
    }

    /**
     * Prosperity (15-100): base 70 + active outposts - damaged outposts + trade routes - high taxes.
     */
    public static int calculateProsperity(MinecraftServer server, KingdomData.Kingdom kingdom) {
        // Unlike population, damaged outposts count here: each damaged one costs 20, while each
        // undamaged one adds 5.
        int prosperity = 70;
        ConquestData cd = ConquestData.get(server);
        for (ConquestData.SiteState site : cd.all().values()) {
            if (kingdom.guild.equals(site.ownerGuild)) {
                if (site.damaged) {
                    prosperity -= 20;
                } else {
                    prosperity += 5;
                }
            }
        }
        // Trade routes boost prosperity
        List<TradeRouteData.TradeRoute> routes = TradeRouteData.get(server).routesForGuild(kingdom.guild);
        // Each route adds 5, capped at 25, which five routes reach.
        prosperity += Math.min(25, routes.size() * 5);

        // Tax rate impacts prosperity (higher taxes = lower prosperity)
        if (kingdom.taxRate <= 5) {
            // Tax rates from 6 to 14 leave prosperity unchanged.
            prosperity += 10;
        } else if (kingdom.taxRate >= 15) {
            prosperity -= 10;
        }

        // For example, 2 undamaged outposts, 1 damaged outpost, 3 routes and a tax rate of 20 give
        // 70 + 10 - 20 + 15 - 10 = 65, and the result is clamped to 15 through 100.
        return Math.max(15, Math.min(100, prosperity));
    }

    /**
     * Income from population and taxes. Prosperity scales tax collection.
     */
    public static long calculateTaxIncome(int population, int prosperity, int taxRate) {
        // A tax rate of 0 is treated as 1, giving a multiplier of 0.1. With population 56,
        // prosperity 65 and tax 10: 56 * 0.65 * 1.0 * 8 = 291.2, which is truncated to 291.
        double taxMultiplier = Math.max(1, taxRate) / 10.0; // 1.0 at 10%
        double prosperityMultiplier = Math.max(15, prosperity) / 100.0;
        return Math.max(0, (long)(population * prosperityMultiplier * taxMultiplier * 8.0));
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        if (server == null) return;

        long now = server.overworld().getGameTime();
        if (now % 20L != 0) return; // Only process every 20 ticks (once per second)

        KingdomData data = KingdomData.get(server);
        boolean changed = false;

        for (KingdomData.Kingdom kingdom : data.all()) {
            // Kingdoms in stasis are skipped without moving lastIncomeTick, so once stasis ends a
            // single cycle pays at the next check if a cycle's worth of time has passed.
            if (kingdom.stasis) continue;

            // A zero lastIncomeTick marks a kingdom that has never been timed. This check only
            // stamps it, so the first payout comes a full cycle later.
            if (kingdom.lastIncomeTick == 0L) {
                kingdom.lastIncomeTick = now;
                changed = true;
                continue;
            }

            // now is always a multiple of 20 here and lastIncomeTick is taken from now, so cycles
            // land exactly 6000 ticks apart; a longer gap still pays only one cycle.
            if (now - kingdom.lastIncomeTick < CYCLE_TICKS) continue;

            // Calculate income from outposts
            int territory = activeTerritory(server, kingdom.guild);
            long outpostIncome = incomeFor(territory, kingdom.level);

            // Calculate income from trade routes
            TradeRouteManager.cleanInvalidRoutes(server, kingdom.guild);
            // Invalid routes are cleaned first, so they neither pay here nor count toward
            // prosperity below.
            long routeBonus = TradeRouteManager.totalRouteIncome(
                server, kingdom.guild, kingdom.level);
            kingdom.tradeRouteIncome = routeBonus;

            // Calculate population and prosperity
            int pop = calculatePopulation(server, kingdom.guild, kingdom.level);
            int prosp = calculateProsperity(server, kingdom);
            long taxIncome = calculateTaxIncome(pop, prosp, kingdom.taxRate);

            // Population, prosperity and tax figures are stored even when the total is zero, and
            // notifyOnlineMembers reads population and prosperity back from the kingdom.
            kingdom.population = pop;
            kingdom.prosperity = prosp;
            kingdom.lastTaxIncome = taxIncome;
            kingdom.totalTaxesCollected += taxIncome;
            kingdom.lastIncomeTick = now;

            long totalCycleIncome = outpostIncome + routeBonus + taxIncome;

            // With no territory, no route income and zero tax, nothing is added and no one is
            // told, but the cycle timer still resets.
            if (totalCycleIncome > 0L) {
                kingdom.treasury += totalCycleIncome;

                // Broadcast income to all online guild members
                notifyOnlineMembers(server, kingdom, outpostIncome, routeBonus, taxIncome, territory);
            }
            changed = true;
        }

        // A single markDirty covers every kingdom changed during this pass.
        if (changed) data.markDirty();
    }

    /**
     * Counts undamaged sites only, the same set that calculatePopulation adds to.
     */
    private static int activeTerritory(MinecraftServer server, String guild) {
        int count = 0;
        for (ConquestData.SiteState site : ConquestData.get(server).all().values()) {
            if (guild.equals(site.ownerGuild) && !site.damaged) count++;
        }
        return count;
    }

    private static void notifyOnlineMembers(MinecraftServer server,
                                            KingdomData.Kingdom k,
                                            long outpostIncome, long routeBonus, long taxIncome, int territory) {
        long total = outpostIncome + routeBonus + taxIncome;
        // 85 and up is Booming, 65 to 84 Prosperous, 40 to 64 Stable, and below 40 Struggling.
        String prospLabel = k.prosperity >= 85 ? "Booming" : k.prosperity >= 65 ? "Prosperous" :
                           k.prosperity >= 40 ? "Stable" : "Struggling";
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            // Only online players whose guild matches the kingdom's guild are told.
            if (GuildManager.inGuild(player) && k.guild.equals(GuildManager.guild(player))) {
                String msg = "👑 " + k.name + " Economy: +" + total + " tokens " +
                            "(Outposts: +" + outpostIncome + ", Routes: +" + routeBonus +
                            ", Taxes: +" + taxIncome + " [Pop: " + k.population + ", " +
                            k.prosperity + "% " + prospLabel + "]).";
                GuildManager.msg(player, msg, ChatFormatting.GOLD);
            }
        }
    }
}
