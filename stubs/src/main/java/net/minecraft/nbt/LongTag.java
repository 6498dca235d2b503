// Stand-in for Minecraft's LongTag: plain, only what this project calls.
package net.minecraft.nbt;

public class LongTag extends NumericTag {
    private LongTag(long value) { super(Tag.TAG_LONG, value); }

    public static LongTag valueOf(long value) { return new LongTag(value); }
}
