// Stand-in for Minecraft's DimensionDataStorage: a level's SavedData, one instance per id, kept in memory while the
// server runs.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();

    /** The data under the id: the one already in use, else new. */
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String id) {
        T data = get(factory, id);
        if (data == null) {
            data = factory.constructor().get();
            set(id, data);
        }
        return data;
    }

    /** The data under the id, or null if there is none yet. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(SavedData.Factory<T> factory, String id) {
        return (T) cache.get(id);
    }

    public void set(String id, SavedData data) { cache.put(id, data); }
}
