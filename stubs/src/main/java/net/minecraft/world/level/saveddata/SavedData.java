// Stand-in for Minecraft's SavedData: a level's data, kept in memory while the server runs (there is no world save).
package net.minecraft.world.level.saveddata;

import java.util.function.BiFunction;
import java.util.function.Supplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

public abstract class SavedData {
    public abstract CompoundTag save(CompoundTag tag, HolderLookup.Provider registries);

    /** Minecraft writes dirty data when the world saves; the stand-in keeps it in memory. */
    public void setDirty() { }

    /** How to make the data new and how to read it from its saved tag. */
    public record Factory<T extends SavedData>(Supplier<T> constructor, BiFunction<CompoundTag, HolderLookup.Provider, T> deserializer) {
    }
}
