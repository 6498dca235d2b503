// Stand-in for Minecraft's ByteBufCodecs: the stream codecs that this project names.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.FriendlyByteBuf;

public interface ByteBufCodecs {
    StreamCodec<ByteBuf, Integer> INT = StreamCodec.of(ByteBuf::writeInt, ByteBuf::readInt);
    StreamCodec<ByteBuf, String> STRING_UTF8 = StreamCodec.of((b, s) -> FriendlyByteBuf.writeUtf(b, s, Short.MAX_VALUE),
            b -> FriendlyByteBuf.readUtf(b, Short.MAX_VALUE));
}
