// Stand-in for Minecraft's DataComponentType: a typed key for a value held by an item stack.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;

import net.minecraft.network.codec.StreamCodec;

public interface DataComponentType<T> {
    Codec<T> codec();

    static <T> Builder<T> builder() { return new Builder<>(); }

    class Builder<T> {
        private Codec<T> codec;

        public Builder<T> persistent(Codec<T> codec) { this.codec = codec; return this; }
        /**
         * The stream codec is dropped here, whereas Minecraft's builder keeps it for syncing the
         * component.
         */
        public Builder<T> networkSynchronized(StreamCodec<? super net.minecraft.network.RegistryFriendlyByteBuf, T> codec) { return this; }

        public DataComponentType<T> build() {
            Codec<T> c = codec;
            return new DataComponentType<>() {
                @Override public Codec<T> codec() { return c; }
                @Override public String toString() { return String.valueOf(net.minecraft.core.registries.BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(this)); }
            };
        }
    }
}
