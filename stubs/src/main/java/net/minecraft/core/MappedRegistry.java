// Stand-in for Minecraft's MappedRegistry: an ordered id -> value map with holders and tags.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final List<T> byIndex = new ArrayList<>();
    private final Map<ResourceLocation, Set<ResourceLocation>> tags = new HashMap<>();
    private final ResourceLocation defaultId;

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this(key, null);
    }

    public MappedRegistry(ResourceKey<? extends Registry<T>> key, ResourceLocation defaultId) {
        this.key = key;
        this.defaultId = defaultId;
    }

    @Override public ResourceKey<? extends Registry<T>> key() { return key; }

    /**
     * Registration never freezes here, whereas Minecraft's registries refuse new entries once they
     * are frozen.
     */
    @Override public synchronized Holder.Reference<T> register(ResourceLocation id, T value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id + " in " + key.location());
        @SuppressWarnings("unchecked")
        Holder.Reference<T> ref = new Holder.Reference<>(ResourceKey.create((ResourceKey<Registry<T>>) key, id), value, this);
        byId.put(id, ref);
        byValue.put(value, ref);
        byIndex.add(value);
        return ref;
    }

    @Override public T get(ResourceLocation id) {
        Holder.Reference<T> ref = id == null ? null : byId.get(id);
        // Every MappedRegistry built with a default id falls back to that id's value for unknown
        // or null ids; in Minecraft only a defaulted registry does this, and a plain one gives
        // null.
        if (ref == null) return defaultId == null || !byId.containsKey(defaultId) ? null : byId.get(defaultId).value();
        return ref.value();
    }
    @Override public T get(ResourceKey<T> k) { return k == null ? null : get(k.location()); }
    @Override public ResourceLocation getKey(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref == null ? defaultId : ref.key().location();
    }
    @Override public Optional<ResourceKey<T>> getResourceKey(T value) {
        return Optional.ofNullable(byValue.get(value)).map(Holder.Reference::key);
    }
    @Override public boolean containsKey(ResourceLocation id) { return byId.containsKey(id); }
    @Override public Set<ResourceLocation> keySet() { return Collections.unmodifiableSet(new LinkedHashSet<>(byId.keySet())); }
    @Override public Optional<Holder.Reference<T>> getHolder(ResourceLocation id) { return Optional.ofNullable(byId.get(id)); }
    @Override public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref != null ? ref : Holder.direct(value);
    }
    @Override public Stream<T> stream() { return new ArrayList<>(byIndex).stream(); }
    @Override public Iterator<T> iterator() { return new ArrayList<>(byIndex).iterator(); }
    @Override public int getId(T value) { return byIndex.indexOf(value); }
    public T byId(int id) { return id >= 0 && id < byIndex.size() ? byIndex.get(id) : null; }
    public int size() { return byIndex.size(); }

    /** Puts ids into a tag of this registry (the stand-in's own tag data). */
    public void bindTag(TagKey<T> tag, ResourceLocation... ids) {
        Set<ResourceLocation> set = tags.computeIfAbsent(tag.location(), k -> new LinkedHashSet<>());
        Collections.addAll(set, ids);
    }

    @Override public boolean isInTag(TagKey<T> tag, ResourceLocation id) {
        Set<ResourceLocation> set = tags.get(tag.location());
        return set != null && set.contains(id);
    }
}
