/*
 * Holds the latest expedition, guild-quest, kingdom-march and siege snapshot as static volatile
 * fields. A single call to set replaces every field at once, and static getters read them back.
 * Fields are not thread-local, so every reader sees the same shared snapshot.
 */
package net.zenvoza.brokentrees.guild;

/** Client-side copy of your active expeditions, plus your guild-quest state. */
public final class ExpeditionHudState {
    private ExpeditionHudState() {}

    /**
     * types and ends are parallel arrays, where index i of each describes the same expedition; set
     * stores the caller's arrays as given, without copying.
     */
    private static volatile int[] types = new int[0];
    private static volatile long[] ends  = new long[0];

    // per-player quest progress (guild quest)
    private static volatile String  questId = "none";
    private static volatile int     questProgress = 0;

    // your guild's kingdom march
    private static volatile boolean marching = false;
    private static volatile String  marchTarget = "";
    private static volatile int     marchArmy = 0;
    private static volatile long    marchArrivalTick = 0;

    // your active siege; siegeType < 0 = none
    private static volatile boolean siegeActive = false;
    /**
     * siegeType -1 with siegeActive false is the starting "no siege" state, and the stage,
     * coordinates and knight count carry no meaning then.
     */
    private static volatile int siegeType = -1, siegeStage = 0, siegeX = 0, siegeY = 0, siegeZ = 0, siegeKnights = 0;

    public static void set(int[] t, long[] e, String qId, int qProg,
            boolean marching, String target, int army, long arrival, boolean siege,
            int sType, int sStage, int sX, int sY, int sZ, int sKnights) {
        types = t; ends = e; questId = qId; questProgress = qProg;
        ExpeditionHudState.marching = marching;
        // A null target is stored as "" and a negative army is clamped, so kingdomTarget never
        // returns null and kingdomArmy never goes below zero; for example, army -3 is stored as 0.
        marchTarget = target == null ? "" : target; marchArmy = Math.max(0, army); marchArrivalTick = arrival;
        siegeActive = siege; siegeType = sType; siegeStage = sStage; siegeX = sX; siegeY = sY; siegeZ = sZ;
        // The knight count gets the same clamp at zero that the march army gets.
        siegeKnights = Math.max(0, sKnights);
    }

    /**
     * The getters hand back the stored array itself, so callers must not modify it or they would
     * alter the shared snapshot.
     */
    public static int[] types() { return types; }
    public static long[] ends() { return ends; }
    public static String questId() { return questId; }
    public static int  questProgress() { return questProgress; }
    public static boolean kingdomMarching() { return marching; }
    public static String kingdomTarget() { return marchTarget; }
    public static int kingdomArmy() { return marchArmy; }
    public static long kingdomArrivalTick() { return marchArrivalTick; }
    public static boolean siegeActive() { return siegeActive; }
    public static int siegeType() { return siegeType; }
    public static int siegeStage() { return siegeStage; }
    public static int siegeX() { return siegeX; }
    public static int siegeY() { return siegeY; }
    public static int siegeZ() { return siegeZ; }
    public static int siegeKnights() { return siegeKnights; }
}
