// Stand-in for Minecraft's ResourceKey: plain, only what this project calls.
package net.minecraft.resources;

import net.minecraft.core.Registry;

public final class ResourceKey<T> {
    /** Keys are interned, as in the game, so that == compares them. */
    private static final java.util.Map<String, ResourceKey<?>> VALUES = new java.util.concurrent.ConcurrentHashMap<>();
    private final ResourceLocation registryName;
    private final ResourceLocation location;

    private ResourceKey(ResourceLocation registryName, ResourceLocation location) {
        this.registryName = registryName;
        this.location = location;
    }

    public static <T> ResourceKey<T> create(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return intern(registry.location, location);
    }

    @SuppressWarnings("unchecked")
    private static <T> ResourceKey<T> intern(ResourceLocation registryName, ResourceLocation location) {
        return (ResourceKey<T>) VALUES.computeIfAbsent(registryName + " / " + location, k -> new ResourceKey<>(registryName, location));
    }

    public static <T> ResourceKey<Registry<T>> createRegistryKey(ResourceLocation location) {
        return intern(ResourceLocation.withDefaultNamespace("root"), location);
    }

    public ResourceLocation location() { return location; }
    public ResourceLocation registry() { return registryName; }

    @Override public boolean equals(Object o) {
        return o instanceof ResourceKey<?> k && k.registryName.equals(registryName) && k.location.equals(location);
    }
    @Override public int hashCode() { return registryName.hashCode() * 31 + location.hashCode(); }
    @Override public String toString() { return "ResourceKey[" + registryName + " / " + location + "]"; }
}
