/*
 * Holds one colony's claim: owner, dimension, a packed Town Hall position and a radius, plus
 * housing and construction state. Territory checks use a circle on the X/Z plane around the Town
 * Hall. save and load convert every field to and from an NBT compound using matching keys.
 */
package net.zenvoza.brokentrees.colony;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.zenvoza.brokentrees.colony.build.ConstructionSite;

/** A player-owned territory. */
public class Colony {

    public final UUID id;
    public UUID owner;
    public String name;
    public String dimension;
    /**
     * Packed with BlockPos.asLong and unpacked by centerPos; isCenter compares the packed values
     * directly.
     */
    public long center;          // packed Town Hall position
    public int radius;           // territory radius
    public int level = 1;        // colony level
    public int citizens = 0;     // citizen head count
    public long foundedGameTime;

    /** Packed positions of registered residences; each holds 2 citizens. */
    public final Set<Long> residences = new HashSet<>();

    /** Buildings currently under construction. */
    public final List<ConstructionSite> sites = new ArrayList<>();

    public Colony(UUID id, UUID owner, String name, String dimension, long center, int radius, long foundedGameTime) {
        this.id = id;
        this.owner = owner;
        this.name = name;
        this.dimension = dimension;
        this.center = center;
        this.radius = radius;
        this.foundedGameTime = foundedGameTime;
    }

    public BlockPos centerPos() { return BlockPos.of(center); }

    // ---- residences & housing -------------------------------------------------------------------------------

    public boolean addResidence(long packed) { return residences.add(packed); }

    /**
     * Both calls report whether the set changed: registering a position twice, or removing one
     * that was never registered, returns false.
     */
    public boolean removeResidence(long packed) { return residences.remove(packed); }

    /** Each residence houses two citizens. */
    public int housingCapacity() { return residences.size() * 2; }

    // ---- territory ------------------------------------------------------------------------------------------

    public boolean contains(String dim, BlockPos pos) {
        // Territory is per dimension, compared against the dimension string exactly as stored.
        if (!dimension.equals(dim)) return false;
        BlockPos c = centerPos();
        double dx = pos.getX() - c.getX();
        double dz = pos.getZ() - c.getZ();
        // Height is ignored, and the squares are taken in double to avoid int overflow. With
        // radius 48 around (0, 0), the point (30, 40) gives 900 + 1600 = 2500 > 2304, so it is
        // outside.
        return dx * dx + dz * dz <= (double) radius * radius;
    }

    public boolean isCenter(String dim, BlockPos pos) {
        return dimension.equals(dim) && center == pos.asLong();
    }

    // ---- persistence ----------------------------------------------------------------------------------------

    public CompoundTag save() {
        CompoundTag t = new CompoundTag();
        t.putUUID("id", id);
        t.putUUID("owner", owner);
        t.putString("name", name);
        t.putString("dim", dimension);
        t.putLong("center", center);
        t.putInt("radius", radius);
        t.putInt("level", level);
        t.putInt("citizens", citizens);
        t.putLong("founded", foundedGameTime);

        // The set is stored as a plain long array, in set iteration order.
        t.putLongArray("residences", residences.stream().mapToLong(Long::longValue).toArray());

        ListTag siteList = new ListTag();
        for (ConstructionSite s : sites) siteList.add(s.save());
        t.put("sites", siteList);

        return t;
    }

    public static Colony load(CompoundTag t) {
        Colony c = new Colony(t.getUUID("id"), t.getUUID("owner"), t.getString("name"), t.getString("dim"),
                t.getLong("center"), t.getInt("radius"), t.getLong("founded"));
        // A missing level reads as 0, so it is clamped to at least 1.
        c.level = Math.max(1, t.getInt("level"));
        c.citizens = t.getInt("citizens");

        for (long packed : t.getLongArray("residences")) c.residences.add(packed);

        // Type 10 is the NBT compound type, so only compound entries are read back as sites.
        ListTag siteList = t.getList("sites", 10);
        for (int i = 0; i < siteList.size(); i++) c.sites.add(ConstructionSite.load(siteList.getCompound(i)));
        return c;
    }
}
