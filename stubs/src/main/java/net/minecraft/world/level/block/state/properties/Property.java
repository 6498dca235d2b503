// Stand-in for Minecraft's Property: a named block-state property with its allowed values, in order.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> clazz;
    private final List<T> values;

    protected Property(String name, Class<T> clazz, List<T> values) {
        this.name = name;
        this.clazz = clazz;
        this.values = List.copyOf(values);
    }

    public String getName() { return name; }
    public Class<T> getValueClass() { return clazz; }
    public List<T> getPossibleValues() { return values; }

    /** A value as written in block-state strings and NBT ("true", "3", "north"). */
    public String getName(T value) { return value instanceof net.minecraft.core.Direction d ? d.getSerializedName() : value.toString(); }

    /** The allowed value written as name, if any. */
    public java.util.Optional<T> getValue(String name) {
        for (T v : values) if (getName(v).equals(name)) return java.util.Optional.of(v);
        return java.util.Optional.empty();
    }

    @Override public String toString() { return getClass().getSimpleName() + "{name=" + name + ", values=" + values + "}"; }
}
