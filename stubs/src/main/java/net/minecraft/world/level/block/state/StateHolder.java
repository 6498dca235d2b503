// Stand-in for Minecraft's StateHolder: one combination of property values, with its neighbours one value apart.
package net.minecraft.world.level.block.state;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.world.level.block.state.properties.Property;

public abstract class StateHolder<O, S> {
    protected final O owner;
    private final Map<Property<?>, Comparable<?>> values;
    /** For each property, the state that differs from this one only in that property's value. */
    private final Map<Property<?>, Map<Comparable<?>, S>> neighbours = new HashMap<>();

    protected StateHolder(O owner, Map<Property<?>, Comparable<?>> values) {
        this.owner = owner;
        this.values = Collections.unmodifiableMap(values);
    }


    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Comparable<?> v = values.get(property);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
        return property.getValueClass().cast(v);
    }

    public <T extends Comparable<T>, V extends T> S setValue(Property<T> property, V value) {
        Map<Comparable<?>, S> row = neighbours.get(property);
        if (row == null) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
        S s = row.get(value);
        if (s == null) throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner + ", it is not an allowed value");
        return s;
    }

    /** The next allowed value of the property, wrapping round after the last. */
    public <T extends Comparable<T>> S cycle(Property<T> property) {
        T current = getValue(property);
        Iterator<T> it = property.getPossibleValues().iterator();
        while (it.hasNext()) {
            if (it.next().equals(current)) return setValue(property, it.hasNext() ? it.next() : property.getPossibleValues().iterator().next());
        }
        return setValue(property, current);
    }

    void putNeighbour(Property<?> property, Comparable<?> value, S state) {
        neighbours.computeIfAbsent(property, k -> new HashMap<>()).put(value, state);
    }

    @Override public String toString() {
        if (values.isEmpty()) return String.valueOf(owner);
        StringBuilder sb = new StringBuilder(String.valueOf(owner)).append('[');
        String sep = "";
        for (Map.Entry<Property<?>, Comparable<?>> e : values.entrySet()) {
            // Each value is printed with its own toString, whereas the real StateHolder writes it
            // through Property.getName(value), so values whose toString differs from their
            // serialized name print differently here.
            sb.append(sep).append(e.getKey().getName()).append('=').append(e.getValue());
            sep = ",";
        }
        return sb.append(']').toString();
    }
}
