// Stand-in for DataFixerUpper's Codec: turns a value into an NBT tag and back (the only format the stand-in saves to).
package com.mojang.serialization;

import java.util.function.Function;

import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

public interface Codec<A> {
    Codec<Integer> INT = of(IntTag::valueOf, t -> ((NumericTag) t).getAsInt());
    Codec<String> STRING = of(StringTag::valueOf, Tag::getAsString);
    Codec<Long> LONG = of(net.minecraft.nbt.LongTag::valueOf, t -> ((NumericTag) t).getAsLong());

    Tag encode(A value);

    A decode(Tag tag);

    static <A> Codec<A> of(Function<A, Tag> encoder, Function<Tag, A> decoder) {
        return new Codec<>() {
            @Override public Tag encode(A value) { return encoder.apply(value); }
            @Override public A decode(Tag tag) { return decoder.apply(tag); }
        };
    }
}
