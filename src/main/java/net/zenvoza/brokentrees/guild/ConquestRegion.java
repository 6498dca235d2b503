package net.zenvoza.brokentrees.guild;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Region metadata table. Each entry pins down the gating knight count, capture time,
 * recurring income, the reputation awarded on conquest, and the region's ruler, parley
 * cost and ruler quest.
 *
 * <p>Centres are computed separately because they depend on the world's spawn point: one set
 * of {@link #REGIONS} is shared across all worlds, placed at fixed offsets from spawn.
 */
public record ConquestRegion(
        String id,
        String name,
        int minKnights,
        int captureTicks,
        int income,
        int rep,
        int difficulty,
        String ruler,
        String temperament,
        String specialty,
        int parleyCost,
        String questType,
        String questTarget,
        int questGoal,
        String questText) {

    /** All known regions, ordered Greenwood → Dragonspire by minKnights. {@link #difficulty}
     *  runs 0 (Greenwood) to 7 (Dragonspire) and sets how far from spawn each centre lies. */
    public static final ConquestRegion[] REGIONS = {
            new ConquestRegion("greenwood",  "Greenwood Vale", 2,  6000,   6, 4,  0, "Warden Elowen",        "Stewardly and patient",      "Rangers",     80, "kill", "minecraft:skeleton", 8, "Cull 8 skeletons threatening the vale"),
            new ConquestRegion("ironhills",  "Iron Hills",     3,  9000,  10, 7,  1, "Thane Brakka",          "Proud and practical",        "Smiths",     140, "deliver", "minecraft:iron_ingot", 32, "Deliver 32 iron ingots for the forges"),
            new ConquestRegion("saltmarsh",  "Saltmarsh",      4, 12000,  14, 10, 2, "Admiral Sable",         "Cautious and calculating",   "Traders",    200, "deliver", "minecraft:emerald", 12, "Deliver 12 emeralds for harbor trade"),
            new ConquestRegion("ashfields",  "Ash Fields",     6, 16000,  20, 14, 3, "Marshal Veyr",          "Disciplined and severe",     "Legionnaires", 280, "kill", "minecraft:pillager", 10, "Defeat 10 pillager scouts"),
            new ConquestRegion("frostpeak",  "Frostpeak",      8, 20000,  28, 20, 4, "Jarl Skadi",            "Honors strength",            "Berserkers", 380, "kill", "minecraft:stray", 12, "Defeat 12 strays in the cold"),
            new ConquestRegion("duskmoor",   "Duskmoor",       10, 24000, 36, 26, 5, "Mistress Nox",          "Secretive and suspicious",   "Spies",      500, "deliver", "minecraft:ender_pearl", 8, "Deliver 8 ender pearls without questions"),
            new ConquestRegion("blackmarch", "Black March",    13, 30000, 48, 34, 6, "Warlord Kargan",         "Brutal and defiant",         "Siegebreakers", 650, "kill", "minecraft:ravager", 2, "Slay 2 ravagers to prove your force"),
            new ConquestRegion("dragonspire","Dragonspire",    16, 38000, 64, 46, 7, "Archon Pyrra",           "Ancient and imperious",      "Dragon knights", 850, "kill", "minecraft:phantom", 16, "Purge 16 phantoms from Dragonspire skies"),
    };

    /**
     * Returns null for an unknown id.
     */
    public static ConquestRegion byId(String id) {
        for (ConquestRegion r : REGIONS) if (r.id.equals(id)) return r;
        return null;
    }

    /** Index in {@link #REGIONS} (used to drive {@link ConquestMenu} button ids). Returns -1 if unknown. */
    public static int indexOf(String id) {
        for (int i = 0; i < REGIONS.length; i++) if (REGIONS[i].id.equals(id)) return i;
        return -1;
    }

    /** Region at menu button index {@code i}, or {@code null} when out of range. */
    public static ConquestRegion at(int i) {
        return (i >= 0 && i < REGIONS.length) ? REGIONS[i] : null;
    }

    /**
     * Deterministic compass placement: fan the 8 regions around spawn, 45° apart, at a distance
     * tuned by {@code difficulty}. Harder ⇒ farther from spawn.
     */
    public static int[] centerXZ(ServerLevel level, int index) {
        // The index must be within REGIONS, or the difficulty lookup below throws.
        BlockPos spawn = level.getSharedSpawnPos();
        // The bearing comes from the array index, not from difficulty. Eight entries fill the
        // circle, and a ninth would share the first one's bearing.
        double ang = index * (Math.PI / 4.0);                 // 8 bases, 45° apart
        // For Iron Hills (index 1, difficulty 1) the radius is 500 at 45°, giving an offset of
        // round(353.55) = 354 on both x and z.
        int radius = 300 + REGIONS[index].difficulty * 200;   // 0=300 … 7=1700
        int x = spawn.getX() + (int) Math.round(Math.cos(ang) * radius);
        int z = spawn.getZ() + (int) Math.round(Math.sin(ang) * radius);
        return new int[]{ x, z };
    }

    public static BlockPos center(ServerLevel level, int index) {
        int[] xz = centerXZ(level, index);
        // WORLD_SURFACE counts any non-air block, so y sits on top of trees or water rather than
        // on the ground.
        int y = level.getHeight(Heightmap.Types.WORLD_SURFACE, xz[0], xz[1]);
        return new BlockPos(xz[0], y, xz[1]);
    }
}
