package net.zenvoza.brokentrees.guild;

/** 11-step rank ladder derived from reputation. */
public final class GuildRank {
    private GuildRank() {}

    public static final String[] NAMES = {
            "Recruit", "Member", "Veteran", "Elite", "Master",
            "Grandmaster", "Warlord", "Highlord", "Overlord", "Sovereign", "Immortal"
    };
    /** Reputation needed to reach rank i. */
    public static final int[] THRESHOLDS = {0, 100, 300, 700, 1500, 3000, 7000, 15000, 32000, 65000, 130000};
    public static final int MAX = NAMES.length - 1;

    public static final int CAPSTONE = 4;
    public static final int REWARD_STRIDE = NAMES.length;

    public static int rankForRep(int rep) {
        int rank = 0;
        // Thresholds ascend, so the last one met wins. For example, 750 rep gives rank 3 (Elite),
        // and negative rep stays at rank 0.
        for (int i = 0; i < THRESHOLDS.length; i++) if (rep >= THRESHOLDS[i]) rank = i;
        return rank;
    }

    /**
     * The rank is clamped into 0..MAX, so out-of-range values name the nearest end of the ladder.
     */
    public static String name(int rank) { return NAMES[Math.max(0, Math.min(MAX, rank))]; }

    /** Reputation needed for the next rank, or -1 at the top rank. */
    public static int nextThreshold(int rank) { return rank >= MAX ? -1 : THRESHOLDS[rank + 1]; }
}
