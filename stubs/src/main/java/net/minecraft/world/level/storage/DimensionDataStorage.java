// Stand-in for Minecraft's DimensionDataStorage: a level's SavedData, one instance per id, read from and saved to that
// level's data files (kept in memory: saved tags by id).
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final Map<String, CompoundTag> files = new HashMap<>();
    private final HolderLookup.Provider registries;

    public DimensionDataStorage(HolderLookup.Provider registries) {
        this.registries = registries;
    }

    /** The data under the id: the one already in use, else read from its file, else new. */
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String id) {
        T data = get(factory, id);
        if (data == null) {
            data = factory.constructor().get();
            set(id, data);
        }
        return data;
    }

    /** The data under the id: the one already in use, else read from its file; null if there is neither. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(SavedData.Factory<T> factory, String id) {
        SavedData data = cache.get(id);
        if (data == null && files.containsKey(id)) {
            data = factory.deserializer().apply(files.get(id).getCompound("data"), registries);
            cache.put(id, data);
        }
        return (T) data;
    }

    public void set(String id, SavedData data) { cache.put(id, data); }

    /** Writes each dirty data to its file. */
    public void save() {
        cache.forEach((id, data) -> { if (data.isDirty()) files.put(id, data.save(registries)); });
    }

    /** The data files, saved tag by id: what save wrote, and what get reads (a world save's data folder). */
    public Map<String, CompoundTag> files() { return files; }
}
