/*
 * Holds one player's kingdom: its owner, name, dimension, packed center position and radius, plus
 * counters for treasury, level, population and each building type. The kingdom is written to and
 * read from NBT under fixed keys.
 */
package net.zenvoza.brokentrees.kingdom;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;

public class Kingdom {
    public final UUID owner; public String name; public String dimension; public long center; public int radius;
    public int treasury = 0; public int level = 1; public int population = 0; public int houses=0; public int farms=0; public int barracks=0; public int markets=0;
    /**
     * Housing starts at 5 and adds 4 per house, so 3 houses give 17. Food and military scale
     * linearly with farms and barracks.
     */
    public int housingCapacity(){ return 5 + houses*4; } public int foodPerCycle(){ return farms*3; } public int militaryStrength(){ return barracks*5; }
    /**
     * Each count is clamped at zero, so removing more buildings than exist leaves 0 rather than a
     * negative count.
     */
    public void addBuilding(BuildingType t, int delta){ switch(t){ case HOUSE->houses=Math.max(0,houses+delta); case FARM->farms=Math.max(0,farms+delta); case BARRACKS->barracks=Math.max(0,barracks+delta); case MARKET->markets=Math.max(0,markets+delta); default -> { } } }
    public Kingdom(UUID owner, String name, String dimension, long center, int radius) {
        this.owner = owner; this.name = name; this.dimension = dimension; this.center = center; this.radius = radius;
    }
    /**
     * center holds a BlockPos packed with asLong, and it is unpacked here on each call.
     */
    public BlockPos centerPos() { return BlockPos.of(center); }
    public boolean contains(String dim, BlockPos pos) {
        if (!dimension.equals(dim)) return false;
        BlockPos c = centerPos();
        double dx = pos.getX()-c.getX(); double dz = pos.getZ()-c.getZ();
        // A circle test on X and Z only, so height is ignored. Comparing squared distances avoids
        // a square root, and the radius is widened to double before squaring to avoid int
        // overflow.
        return dx*dx + dz*dz <= (double)radius*radius;
    }
    public CompoundTag save() {
        CompoundTag t = new CompoundTag();
        t.putUUID("owner", owner); t.putString("name", name); t.putString("dim", dimension);
        t.putLong("center", center); t.putInt("radius", radius); t.putInt("treasury", treasury); t.putInt("level", level); t.putInt("population", population); t.putInt("houses",houses); t.putInt("farms",farms); t.putInt("barracks",barracks); t.putInt("markets",markets);
        return t;
    }
    public static Kingdom load(CompoundTag t) {
        Kingdom k = new Kingdom(t.getUUID("owner"), t.getString("name"), t.getString("dim"), t.getLong("center"), t.getInt("radius"));
        // Level is raised to at least 1, so a tag missing it loads as level 1 rather than 0.
        k.treasury=t.getInt("treasury"); k.level=Math.max(1,t.getInt("level")); k.population=t.getInt("population"); k.houses=t.getInt("houses"); k.farms=t.getInt("farms"); k.barracks=t.getInt("barracks"); k.markets=t.getInt("markets"); return k;
    }
}
