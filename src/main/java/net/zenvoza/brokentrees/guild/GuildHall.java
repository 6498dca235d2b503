package net.zenvoza.brokentrees.guild;

/** Guild Hall progression. Knight power scales with hall level +
 *  guild rank (see {@code GuildGarrison.powerScale}). */
public final class GuildHall {
    private GuildHall() {}

    /**
     * Thresholds must stay ascending, because levelFor keeps the last index whose threshold is
     * met.
     */
    public static final int[] XP = {0, 200, 500, 1000, 1800, 3000, 5000, 8000}; // level 0..7
    public static final int MAX_LEVEL = XP.length - 1;

    public static int levelFor(int xp) {
        int l = 0;
        // Example: 999 XP meets 0, 200 and 500, so the level is 2.
        for (int i = 0; i < XP.length; i++) if (xp >= XP[i]) l = i;
        return l;
    }

    /** XP needed to reach the next level, or -1 at cap. */
    public static int nextThreshold(int level) {
        return level >= MAX_LEVEL ? -1 : XP[level + 1];
    }

    /** A higher hall raises the knight cap (6 → 20). */
    public static int maxKnights(int level) {
        // Level 0 allows 6 knights and level 7 allows 20, so the 20 limit is reached exactly at
        // the top level.
        return Math.min(20, 6 + level * 2);
    }

    /** A higher hall discounts recruit/promotion costs (down to 70%). */
    public static double costMul(int level) {
        // Level 5 gives 0.8. Within levels 0..7 the floor of 0.7 is never reached, since level 7
        // gives 0.72.
        return Math.max(0.7, 1.0 - level * 0.04);
    }

    public static int discount(int baseCost, int level) {
        // Rounds up, so a fractional discounted price never loses a token.
        return (int) Math.ceil(baseCost * costMul(level));
    }

    /** Level that unlocks the squad aura. */
    public static final int AURA_LEVEL = 3;

    public static boolean hasAura(int level) {
        return level >= AURA_LEVEL;
    }
}
