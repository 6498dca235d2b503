// Stand-in for Minecraft's Registry: plain, only what this project calls.
package net.minecraft.core;

import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public interface Registry<T> extends Iterable<T> {
    ResourceKey<? extends Registry<T>> key();
    T get(ResourceLocation id);
    T get(ResourceKey<T> key);
    ResourceLocation getKey(T value);
    Optional<ResourceKey<T>> getResourceKey(T value);
    boolean containsKey(ResourceLocation id);
    Set<ResourceLocation> keySet();
    Holder.Reference<T> register(ResourceLocation id, T value);
    Optional<Holder.Reference<T>> getHolder(ResourceLocation id);
    Holder<T> wrapAsHolder(T value);
    Stream<T> stream();
    int getId(T value);
    boolean isInTag(TagKey<T> tag, ResourceLocation id);

    default Optional<T> getOptional(ResourceLocation id) { return Optional.ofNullable(get(id)); }
    default Optional<Holder.Reference<T>> getHolder(ResourceKey<T> key) { return getHolder(key.location()); }
    default Holder.Reference<T> getHolderOrThrow(ResourceKey<T> key) {
        return getHolder(key).orElseThrow(() -> new IllegalStateException("Missing key in " + key() + ": " + key));
    }
    /**
     * Copies every entry into a new set, in keySet order, on each call, whereas Minecraft's
     * registry returns an unmodifiable view of its own map.
     */
    default Set<java.util.Map.Entry<ResourceKey<T>, T>> entrySet() {
        java.util.Set<java.util.Map.Entry<ResourceKey<T>, T>> out = new java.util.LinkedHashSet<>();
        for (ResourceLocation id : keySet()) out.add(java.util.Map.entry(ResourceKey.create(key(), id), get(id)));
        return out;
    }

    static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        registry.register(id, value);
        return value;
    }

    static <V, T extends V> T register(Registry<V> registry, String id, T value) {
        return register(registry, ResourceLocation.parse(id), value);
    }
}
