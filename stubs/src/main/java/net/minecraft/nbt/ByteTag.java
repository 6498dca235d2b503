// Stand-in for Minecraft's ByteTag: plain, only what this project calls.
package net.minecraft.nbt;

public class ByteTag extends NumericTag {
    private ByteTag(byte value) { super(Tag.TAG_BYTE, value); }

    public static ByteTag valueOf(byte value) { return new ByteTag(value); }
}
