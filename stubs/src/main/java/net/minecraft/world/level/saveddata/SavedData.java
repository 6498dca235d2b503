// Stand-in for Minecraft's SavedData: a level's data that is written to NBT when dirty and read back on load.
package net.minecraft.world.level.saveddata;

import java.util.function.BiFunction;
import java.util.function.Supplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

public abstract class SavedData {
    private boolean dirty;

    public abstract CompoundTag save(CompoundTag tag, HolderLookup.Provider registries);

    public void setDirty() { setDirty(true); }
    public void setDirty(boolean dirty) { this.dirty = dirty; }
    public boolean isDirty() { return dirty; }

    /** The saved form: the data under "data", as a data file holds it; no longer dirty afterwards. */
    public CompoundTag save(HolderLookup.Provider registries) {
        CompoundTag file = new CompoundTag();
        file.put("data", save(new CompoundTag(), registries));
        setDirty(false);
        return file;
    }

    /** How to make the data new and how to read it from its saved tag. */
    public record Factory<T extends SavedData>(Supplier<T> constructor, BiFunction<CompoundTag, HolderLookup.Provider, T> deserializer) {
    }
}
