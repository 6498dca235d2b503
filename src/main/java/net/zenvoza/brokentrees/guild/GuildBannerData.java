/*
 * Records banner positions per owner UUID as dimension-plus-block positions, kept in overworld
 * saved data. add ignores a position the owner already has, and remove deletes a position from
 * every owner's list. save flattens the map into one list of owner-tagged entries, and load
 * rebuilds the map from that list.
 */
package net.zenvoza.brokentrees.guild;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

/** Every placed banner: owner -> list of positions. Survives restarts. */
public class GuildBannerData extends SavedData {
    private final Map<UUID, List<GlobalPos>> banners = new HashMap<>();

    public static GuildBannerData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(GuildBannerData::new, GuildBannerData::load), "brokentrees_guild_banners");
    }

    /**
     * Unknown owners get an immutable empty list, so adding to the result throws; known owners get
     * the live stored list.
     */
    public List<GlobalPos> list(UUID owner) { return banners.getOrDefault(owner, List.of()); }

    public void add(UUID owner, GlobalPos pos) {
        // The owner's list is created even when the position turns out to be a duplicate, and the
        // duplicate check is a linear scan using GlobalPos equality.
        List<GlobalPos> l = banners.computeIfAbsent(owner, k -> new ArrayList<>());
        if (!l.contains(pos)) { l.add(pos); setDirty(); }
    }

    public void remove(GlobalPos pos) { // forget this position for every owner
        boolean changed = false;
        // The non-short-circuit |= visits every owner's list, and a list left empty stays in the
        // map.
        for (List<GlobalPos> l : banners.values()) changed |= l.remove(pos);
        if (changed) setDirty();
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        // Each position becomes its own compound, so owners with empty lists write nothing and are
        // gone after a reload.
        for (Map.Entry<UUID, List<GlobalPos>> e : banners.entrySet()) {
            for (GlobalPos gp : e.getValue()) {
                CompoundTag t = new CompoundTag();
                t.putUUID("owner", e.getKey());
                t.putString("dim", gp.dimension().location().toString());
                t.putInt("x", gp.pos().getX());
                t.putInt("y", gp.pos().getY());
                t.putInt("z", gp.pos().getZ());
                list.add(t);
            }
        }
        tag.put("banners", list);
        return tag;
    }

    public static GuildBannerData load(CompoundTag tag, HolderLookup.Provider registries) {
        GuildBannerData d = new GuildBannerData();
        ListTag list = tag.getList("banners", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.getCompound(i);
            ResourceKey<Level> dim = ResourceKey.create(Registries.DIMENSION,
                    ResourceLocation.parse(t.getString("dim")));
            GlobalPos gp = GlobalPos.of(dim, new BlockPos(t.getInt("x"), t.getInt("y"), t.getInt("z")));
            // Load appends entries in saved order without checking for duplicates, relying on add
            // having prevented them.
            d.banners.computeIfAbsent(t.getUUID("owner"), k -> new ArrayList<>()).add(gp);
        }
        return d;
    }
}
