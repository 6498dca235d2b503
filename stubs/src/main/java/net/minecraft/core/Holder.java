// Stand-in for Minecraft's Holder: plain, only what this project calls.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T value();

    Optional<ResourceKey<T>> unwrapKey();

    default boolean is(ResourceLocation id) { return unwrapKey().map(k -> k.location().equals(id)).orElse(false); }
    default boolean is(ResourceKey<T> key) { return unwrapKey().map(key::equals).orElse(false); }
    default boolean is(Holder<T> other) { return other != null && other.value() == value(); }
    default boolean is(TagKey<T> tag) { return false; }
    default String getRegisteredName() { return unwrapKey().map(k -> k.location().toString()).orElse("[unregistered]"); }
    default boolean isBound() { return true; }

    static <T> Holder<T> direct(T value) { return new Direct<>(value); }

    record Direct<T>(T value) implements Holder<T> {
        @Override public Optional<ResourceKey<T>> unwrapKey() { return Optional.empty(); }
    }

    final class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final T value;
        private final Registry<T> owner;

        Reference(ResourceKey<T> key, T value, Registry<T> owner) {
            this.key = key;
            this.value = value;
            this.owner = owner;
        }

        public ResourceKey<T> key() { return key; }
        @Override public T value() { return value; }
        @Override public Optional<ResourceKey<T>> unwrapKey() { return Optional.of(key); }
        /**
         * Tag membership is read from the owning MappedRegistry's bindTag data, whereas Minecraft
         * binds tags loaded from data packs onto each reference.
         */
        @Override public boolean is(TagKey<T> tag) { return owner.isInTag(tag, key.location()); }
        @Override public String toString() { return "Reference{" + key.location() + "}"; }
    }
}
