// Stand-in for Minecraft's RegistryAccess: the built-in registries, and the data-driven ones (enchantments, biomes)
// read once from every mod's data/<ns>/<registry>/ folder, besides the vanilla entries that the stand-in knows.
package net.minecraft.core;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.stream.Stream;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.biome.Biome;
import net.neoforged.fml.ModLoader;

public final class RegistryAccess implements HolderLookup.Provider {
    public static final RegistryAccess INSTANCE = new RegistryAccess();
    private final Map<ResourceKey<?>, Registry<?>> dataRegistries = new ConcurrentHashMap<>();

    private RegistryAccess() {
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public <T> Registry<T> registryOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
        Registry<?> r = BuiltInRegistries.REGISTRY.get(key.location());
        if (r == null) r = dataRegistries.computeIfAbsent(key, k -> loadData((ResourceKey) k));
        if (r == null) throw new IllegalStateException("Missing registry: " + key);
        return (Registry<T>) r;
    }

    @Override public <T> HolderLookup.RegistryLookup<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
        Registry<T> r = registryOrThrow(key);
        return new HolderLookup.RegistryLookup<>() {
            @Override public ResourceKey<? extends Registry<? extends T>> key() { return key; }
            @Override public java.util.Optional<Holder.Reference<T>> get(ResourceKey<T> k) { return r.getHolder(k.location()); }
            @Override public Stream<Holder.Reference<T>> listElements() { return r.keySet().stream().map(id -> r.getHolder(id).orElseThrow()); }
        };
    }

    /**
     * Only the enchantment and biome keys are read from data; any other key gives null, so
     * registryOrThrow throws for it.
     */
    private static <T> Registry<T> loadData(ResourceKey<Registry<T>> key) {
        Function<JsonObject, ?> reader;
        if (key.equals(Registries.ENCHANTMENT)) reader = Enchantment::fromJson;
        else if (key.equals(Registries.BIOME)) reader = j -> new Biome();
        else return null;
        MappedRegistry<T> registry = new MappedRegistry<>(key);
        // Plains alone stands in for the many vanilla biomes.
        if (key.equals(Registries.BIOME)) registry.register(ResourceLocation.withDefaultNamespace("plains"), cast(new Biome()));
        if (key.equals(Registries.ENCHANTMENT)) net.minecraft.world.item.enchantment.Enchantments.bootstrap(cast(registry));
        for (Map.Entry<ResourceLocation, URL> e : ModLoader.listData(key.location().getPath()).entrySet()) {
            try (InputStreamReader in = new InputStreamReader(e.getValue().openStream(), StandardCharsets.UTF_8)) {
                registry.register(e.getKey(), cast(reader.apply(JsonParser.parseReader(in).getAsJsonObject())));
            } catch (java.io.IOException ex) {
                throw new IllegalStateException("Cannot read " + e.getValue(), ex);
            }
        }
        return registry;
    }

    @SuppressWarnings("unchecked")
    private static <T> T cast(Object o) { return (T) o; }
}
