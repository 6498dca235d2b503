// Stand-in for Minecraft's FriendlyByteBuf: a Netty buffer (a view on the one it wraps) with the game's var-int and
// string encodings.
package net.minecraft.network;

import java.nio.charset.StandardCharsets;

import io.netty.buffer.ByteBuf;

/**
 * Keeps its own reader and writer indices, so reads and writes here do not move the wrapped
 * buffer's indices, while Minecraft's FriendlyByteBuf forwards every call to the buffer it wraps.
 */
@SuppressWarnings("deprecation")
public class FriendlyByteBuf extends io.netty.buffer.DuplicatedByteBuf {
    public FriendlyByteBuf(ByteBuf source) {
        super(source);
    }

    public static void writeVarInt(ByteBuf buf, int v) {
        while ((v & ~0x7F) != 0) {
            buf.writeByte(v & 0x7F | 0x80);
            v >>>= 7;
        }
        buf.writeByte(v);
    }

    public static int readVarInt(ByteBuf buf) {
        int v = 0, shift = 0;
        byte b;
        do {
            if (shift >= 35) throw new IllegalStateException("VarInt too big");
            b = buf.readByte();
            v |= (b & 0x7F) << shift;
            shift += 7;
        } while ((b & 0x80) != 0);
        return v;
    }

    public static void writeUtf(ByteBuf buf, String s, int maxLength) {
        if (s.length() > maxLength) throw new IllegalArgumentException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        writeVarInt(buf, bytes.length);
        buf.writeBytes(bytes);
    }

    public static String readUtf(ByteBuf buf, int maxLength) {
        byte[] bytes = new byte[readVarInt(buf)];
        buf.readBytes(bytes);
        String s = new String(bytes, StandardCharsets.UTF_8);
        if (s.length() > maxLength) throw new IllegalStateException("The received string is longer than " + maxLength);
        return s;
    }

    public FriendlyByteBuf writeVarInt(int v) { writeVarInt(this, v); return this; }
    public int readVarInt() { return readVarInt(this); }
    public FriendlyByteBuf writeUtf(String s) { return writeUtf(s, Short.MAX_VALUE); }
    public FriendlyByteBuf writeUtf(String s, int maxLength) { writeUtf(this, s, maxLength); return this; }
    public String readUtf() { return readUtf(Short.MAX_VALUE); }
    public String readUtf(int maxLength) { return readUtf(this, maxLength); }
    /** A block position, packed into one long. */
    public FriendlyByteBuf writeBlockPos(net.minecraft.core.BlockPos pos) { writeLong(pos.asLong()); return this; }
    public net.minecraft.core.BlockPos readBlockPos() { return net.minecraft.core.BlockPos.of(readLong()); }
}
