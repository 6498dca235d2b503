/*
 * Keeps a set of unordered kingdom-name pairs that are currently at war, saved through the
 * overworld's saved-data storage under one fixed name. get returns the stored instance, loading it
 * from disk or creating an empty one the first time. declare adds a pair and marks the data dirty
 * so the game later calls save. load rebuilds the set from the saved list.
 */
package net.zenvoza.brokentrees.guild;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Server-side registry of active wars between kingdoms. Stored in the
 * overworld SavedData.
 */
public final class KingdomWarData extends SavedData {

    private final Set<String> wars = new HashSet<>();

    public static KingdomWarData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(KingdomWarData::new, KingdomWarData::load),
                "brokentrees_kingdom_wars");
    }

    // Order-independent pair key, so a war between A and B is the same as between B and A.
    private static String key(String a, String b) {
        // Puts the lexically smaller name first, so key("b", "a") and key("a", "b") both give
        // "a|b".
        return a.compareTo(b) < 0 ? a + "|" + b : b + "|" + a;
    }

    public boolean atWar(String kingdomA, String kingdomB) {
        // A null name, or a kingdom paired with itself, is never at war, even if such a key were
        // stored.
        return kingdomA != null && kingdomB != null && !kingdomA.equals(kingdomB)
                && wars.contains(key(kingdomA, kingdomB));
    }

    public boolean declare(String kingdomA, String kingdomB) {
        boolean added = wars.add(key(kingdomA, kingdomB));
        // Only a new pair marks the data dirty; declaring an existing war returns false and
        // schedules no save.
        if (added) setDirty();
        return added;
    }

    /**
     * Returns an unmodifiable snapshot, so callers cannot change the stored set through it.
     */
    public Set<String> wars() { return Set.copyOf(wars); }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider lookup) {
        ListTag list = new ListTag();
        for (String s : wars) {
            CompoundTag c = new CompoundTag();
            c.putString("war", s);
            list.add(c);
        }
        tag.put("wars", list);
        return tag;
    }

    public static KingdomWarData load(CompoundTag tag, HolderLookup.Provider lookup) {
        KingdomWarData data = new KingdomWarData();
        // If the "wars" key is missing or not a list of compounds, this yields an empty list and
        // the data loads with no wars.
        ListTag list = tag.getList("wars", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            String s = list.getCompound(i).getString("war");
            // Entries without the separator, including ones whose "war" string is missing and
            // reads as empty, are skipped.
            if (s.contains("|")) data.wars.add(s);
        }
        return data;
    }
}
