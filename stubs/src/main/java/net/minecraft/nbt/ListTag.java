// Stand-in for Minecraft's ListTag: plain, only what this project calls.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();

    @Override public byte getId() { return TAG_LIST; }
    public int getElementType() { return list.isEmpty() ? TAG_END : list.get(0).getId(); }
    @Override public Tag get(int i) { return list.get(i); }
    @Override public int size() { return list.size(); }
    @Override public Tag set(int i, Tag t) { return list.set(i, t); }
    @Override public void add(int i, Tag t) { list.add(i, t); }
    @Override public Tag remove(int i) { return list.remove(i); }
    /**
     * A negative index throws in these getters, unlike Minecraft's ListTag, which gives the empty
     * default for it.
     */
    public CompoundTag getCompound(int i) { return i < size() && get(i) instanceof CompoundTag c ? c : new CompoundTag(); }
    public String getString(int i) { return i < size() ? get(i).getAsString() : ""; }
    public int getInt(int i) { return i < size() && get(i) instanceof NumericTag n ? n.getAsInt() : 0; }
    public double getDouble(int i) { return i < size() && get(i) instanceof NumericTag n ? n.getAsDouble() : 0; }
    public float getFloat(int i) { return i < size() && get(i) instanceof NumericTag n ? n.getAsFloat() : 0; }
    public ListTag getList(int i) { return i < size() && get(i) instanceof ListTag l ? l : new ListTag(); }
    @Override public ListTag copy() {
        ListTag out = new ListTag();
        for (Tag t : list) out.add(t.copy());
        return out;
    }
}
