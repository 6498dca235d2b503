// Stand-in for Minecraft's NbtIo: the binary NBT format (a named root compound; big-endian numbers, modified-UTF-8
// strings), plain or gzip-compressed, as .nbt, .litematic and .schem files hold it.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Holds only the compound-root reading and writing paths; Minecraft's NbtIo also reads and writes
 * bare tags of any type.
 */
public final class NbtIo {
    private NbtIo() {
    }

    public static CompoundTag readCompressed(InputStream in, NbtAccounter accounter) throws IOException {
        return read(new DataInputStream(new BufferedInputStream(new GZIPInputStream(in))), accounter);
    }

    public static CompoundTag readCompressed(Path file, NbtAccounter accounter) throws IOException {
        try (InputStream in = Files.newInputStream(file)) { return readCompressed(in, accounter); }
    }

    public static void writeCompressed(CompoundTag tag, OutputStream out) throws IOException {
        DataOutputStream data = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(out)));
        write(tag, data);
        data.close();
    }

    public static void writeCompressed(CompoundTag tag, Path file) throws IOException {
        // Opens the file with the default create, truncate and write options; Minecraft's NbtIo
        // also asks for SYNC when writing a compressed file.
        try (OutputStream out = Files.newOutputStream(file)) { writeCompressed(tag, out); }
    }

    public static CompoundTag read(DataInput in) throws IOException { return read(in, NbtAccounter.unlimitedHeap()); }

    /** The root: a compound under a (usually empty) name. */
    public static CompoundTag read(DataInput in, NbtAccounter accounter) throws IOException {
        byte type = in.readByte();
        if (type != Tag.TAG_COMPOUND) throw new IOException("Root tag must be a named compound tag");
        in.readUTF();
        return (CompoundTag) readPayload(in, type, accounter, 0);
    }

    public static void write(CompoundTag tag, DataOutput out) throws IOException {
        out.writeByte(Tag.TAG_COMPOUND);
        out.writeUTF("");
        writePayload(tag, out);
    }

    private static Tag readPayload(DataInput in, byte type, NbtAccounter accounter, int depth) throws IOException {
        // Depth travels as a parameter here and exceeding it raises an IOException; Minecraft
        // tracks depth inside NbtAccounter and throws its runtime NbtAccounterException instead.
        if (depth > 512) throw new IOException("Tried to read NBT tag with too high complexity, depth > 512");
        switch (type) {
            case Tag.TAG_BYTE: accounter.accountBytes(9); return ByteTag.valueOf(in.readByte());
            case Tag.TAG_SHORT: accounter.accountBytes(10); return ShortTag.valueOf(in.readShort());
            case Tag.TAG_INT: accounter.accountBytes(12); return IntTag.valueOf(in.readInt());
            case Tag.TAG_LONG: accounter.accountBytes(16); return LongTag.valueOf(in.readLong());
            case Tag.TAG_FLOAT: accounter.accountBytes(12); return FloatTag.valueOf(in.readFloat());
            case Tag.TAG_DOUBLE: accounter.accountBytes(16); return DoubleTag.valueOf(in.readDouble());
            case Tag.TAG_BYTE_ARRAY: {
                int n = in.readInt();
                accounter.accountBytes(24 + n);
                byte[] a = new byte[n];
                in.readFully(a);
                return new ByteArrayTag(a);
            }
            case Tag.TAG_STRING: {
                String s = in.readUTF();
                accounter.accountBytes(36 + 2L * s.length());
                return StringTag.valueOf(s);
            }
            case Tag.TAG_LIST: {
                byte elementType = in.readByte();
                int n = in.readInt();
                if (elementType == Tag.TAG_END && n > 0) throw new IOException("Missing type on ListTag");
                accounter.accountBytes(37 + 4L * n);
                ListTag list = new ListTag();
                for (int i = 0; i < n; i++) list.add(readPayload(in, elementType, accounter, depth + 1));
                return list;
            }
            case Tag.TAG_COMPOUND: {
                accounter.accountBytes(48);
                CompoundTag tag = new CompoundTag();
                byte t;
                while ((t = in.readByte()) != Tag.TAG_END) {
                    String key = in.readUTF();
                    accounter.accountBytes(28 + 2L * key.length());
                    tag.put(key, readPayload(in, t, accounter, depth + 1));
                }
                return tag;
            }
            case Tag.TAG_INT_ARRAY: {
                int n = in.readInt();
                accounter.accountBytes(24 + 4L * n);
                int[] a = new int[n];
                for (int i = 0; i < n; i++) a[i] = in.readInt();
                return new IntArrayTag(a);
            }
            case Tag.TAG_LONG_ARRAY: {
                int n = in.readInt();
                accounter.accountBytes(24 + 8L * n);
                long[] a = new long[n];
                for (int i = 0; i < n; i++) a[i] = in.readLong();
                return new LongArrayTag(a);
            }
            default: throw new IOException("Unknown NBT tag type " + type);
        }
    }

    private static void writePayload(Tag tag, DataOutput out) throws IOException {
        switch (tag.getId()) {
            case Tag.TAG_BYTE -> out.writeByte(((NumericTag) tag).getAsByte());
            case Tag.TAG_SHORT -> out.writeShort(((NumericTag) tag).getAsShort());
            case Tag.TAG_INT -> out.writeInt(((NumericTag) tag).getAsInt());
            case Tag.TAG_LONG -> out.writeLong(((NumericTag) tag).getAsLong());
            case Tag.TAG_FLOAT -> out.writeFloat(((NumericTag) tag).getAsFloat());
            case Tag.TAG_DOUBLE -> out.writeDouble(((NumericTag) tag).getAsDouble());
            case Tag.TAG_BYTE_ARRAY -> {
                byte[] a = ((ByteArrayTag) tag).getAsByteArray();
                out.writeInt(a.length);
                out.write(a);
            }
            case Tag.TAG_STRING -> out.writeUTF(((StringTag) tag).value());
            case Tag.TAG_LIST -> {
                ListTag list = (ListTag) tag;
                out.writeByte(list.getElementType());
                out.writeInt(list.size());
                for (Tag t : list) writePayload(t, out);
            }
            case Tag.TAG_COMPOUND -> {
                CompoundTag c = (CompoundTag) tag;
                for (String key : c.getAllKeys()) {
                    Tag t = c.get(key);
                    out.writeByte(t.getId());
                    out.writeUTF(key);
                    writePayload(t, out);
                }
                out.writeByte(Tag.TAG_END);
            }
            case Tag.TAG_INT_ARRAY -> {
                int[] a = ((IntArrayTag) tag).getAsIntArray();
                out.writeInt(a.length);
                for (int v : a) out.writeInt(v);
            }
            case Tag.TAG_LONG_ARRAY -> {
                long[] a = ((LongArrayTag) tag).getAsLongArray();
                out.writeInt(a.length);
                for (long v : a) out.writeLong(v);
            }
            default -> throw new IOException("Unknown NBT tag type " + tag.getId());
        }
    }
}
