/*
 * Keeps every player kingdom in overworld saved data, keyed by owner UUID so that each owner has
 * at most one kingdom. found and disband change the map and mark it dirty, so the game writes the
 * full list back under one tag. kingdomAt finds which kingdom's circle covers a position.
 */
package net.zenvoza.brokentrees.kingdom;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public class KingdomData extends SavedData {
    private final Map<UUID, Kingdom> byOwner = new HashMap<>();

    public static KingdomData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(KingdomData::new, KingdomData::load), "brokentrees_player_kingdoms");
    }

    public Kingdom getByOwner(UUID owner) { return byOwner.get(owner); }
    public boolean hasKingdom(UUID owner) { return byOwner.containsKey(owner); }
    /**
     * Returns the map's live values view, so it reflects later founding and disbanding.
     */
    public Collection<Kingdom> all() { return byOwner.values(); }

    public Kingdom found(UUID owner, String name, String dimension, BlockPos center, int radius) {
        Kingdom existing = byOwner.get(owner);
        // Founding again returns the existing kingdom unchanged and ignores the new name, center
        // and radius.
        if (existing != null) return existing;
        Kingdom k = new Kingdom(owner, name, dimension, center.asLong(), radius);
        byOwner.put(owner, k);
        setDirty();
        return k;
    }

    public void disband(UUID owner) {
        if (byOwner.remove(owner) != null) setDirty();
    }

    /**
     * A linear scan over all kingdoms. Where circles overlap, the kingdom the HashMap yields first
     * is returned, so founding order does not decide the result.
     */
    public Kingdom kingdomAt(String dimension, BlockPos pos) {
        for (Kingdom k : byOwner.values()) if (k.contains(dimension, pos)) return k;
        return null;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (Kingdom k : byOwner.values()) list.add(k.save());
        tag.put("kingdoms", list);
        return tag;
    }

    public static KingdomData load(CompoundTag tag, HolderLookup.Provider registries) {
        KingdomData d = new KingdomData();
        ListTag list = tag.getList("kingdoms", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            Kingdom k = Kingdom.load(list.getCompound(i));
            // Entries are keyed by their saved owner, so a duplicate owner in the tag keeps the
            // later entry.
            d.byOwner.put(k.owner, k);
        }
        return d;
    }
}
