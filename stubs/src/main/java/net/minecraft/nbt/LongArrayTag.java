// Stand-in for Minecraft's LongArrayTag: plain, only what this project calls.
package net.minecraft.nbt;

public class LongArrayTag implements Tag {
    private final long[] data;
    public LongArrayTag(long[] data) { this.data = data; }
    public long[] getAsLongArray() { return data; }
    @Override public byte getId() { return TAG_LONG_ARRAY; }
    @Override public Tag copy() { return new LongArrayTag(data.clone()); }
}
