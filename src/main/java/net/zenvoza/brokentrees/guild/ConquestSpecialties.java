package net.zenvoza.brokentrees.guild;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

/**
 * Per-region ownership bonuses for conquest bases.
 *
 * <p>Each region grants one rule to its current owner while its core is undamaged. Server code
 * calls these helpers where the operation lives instead of sprinkling region checks through
 * every caller.
 */
public final class ConquestSpecialties {
    private ConquestSpecialties() {}

    /**
     * Always false on the client, because conquest data exists only on the server.
     */
    public static boolean owns(Player player, String regionId) {
        if (player == null || player.level().isClientSide || player.getServer() == null) return false;
        return owns(player.getServer(), player.getUUID(), regionId);
    }

    public static boolean owns(MinecraftServer server, UUID owner, String regionId) {
        if (server == null || owner == null) return false;
        ConquestData.SiteState site = ConquestData.get(server).site(regionId);
        // A damaged core keeps its owner but suspends the bonus.
        return site != null && owner.equals(site.owner) && !site.damaged;
    }

    /** Greenwood — 3 logs per cycle instead of 2. */
    public static int lumberjackLogsPerCycle(Player owner) {
        return owns(owner, "greenwood") ? 3 : 2;
    }

    /** Iron Hills — fortification costs 25% less for the region owner. */
    public static int defenseUpgradeCost(Player owner, int baseCost) {
        // Rounds 75% up. For example, a base of 10 gives (30+3)/4 = 8, and a base of 0 or 1 still
        // costs 1.
        return owns(owner, "ironhills") ? Math.max(1, (baseCost * 3 + 3) / 4) : baseCost;
    }

    /** Saltmarsh — 25% more tribute tokens. */
    public static int tributeTokens(MinecraftServer server, UUID owner, int baseTokens) {
        // Same test as owns(), but it needs a non-null server since there is no server check here.
        if (owner == null) return baseTokens;
        ConquestData.SiteState saltmarsh = ConquestData.get(server).site("saltmarsh");
        // Rounds 125% up. For example, a base of 4 gives 5, a base of 3 gives (15+3)/4 = 4, and a
        // base of 0 gives 1.
        return saltmarsh != null && owner.equals(saltmarsh.owner) && !saltmarsh.damaged
                ? Math.max(1, (baseTokens * 5 + 3) / 4)
                : baseTokens;
    }

    /** Ash Fields — guards hit 20% harder while this region is held. */
    public static double guardPowerScale(MinecraftServer server, UUID owner) {
        return owns(server, owner, "ashfields") ? 1.20 : 1.0;
    }

    /** Frostpeak — guild armies hit 15% harder. */
    public static double armyPowerScale(MinecraftServer server, UUID owner) {
        return owns(server, owner, "frostpeak") ? 1.15 : 1.0;
    }

    /** Duskmoor — raid protection lasts half as long and raid rewards rise 25%. */
    public static int raidRewardTokens(MinecraftServer server, UUID owner, int baseTokens) {
        return owns(server, owner, "duskmoor") ? Math.max(1, (baseTokens * 5 + 3) / 4) : baseTokens;
    }

    public static int raidProtectionTicks(MinecraftServer server, UUID owner, int baseTicks) {
        // Integer halving rounds down; for example 1 becomes 0 and 601 becomes 300.
        return owns(server, owner, "duskmoor") ? baseTicks / 2 : baseTicks;
    }

    /** Black March — armies travel 30% faster (at least 100 ticks). */
    public static long armyTravelTicks(MinecraftServer server, UUID owner, long baseTicks) {
        // For example, 1000 becomes 700. The 100-tick floor also raises any base below 100, so 50
        // becomes 100.
        return owns(server, owner, "blackmarch") ? Math.max(100L, baseTicks * 7L / 10L) : baseTicks;
    }

    /** Dragonspire unlocks dragon-knight command for its owner. */
    public static boolean dragonKnightCommand(MinecraftServer server, UUID owner) {
        return owns(server, owner, "dragonspire");
    }
}
