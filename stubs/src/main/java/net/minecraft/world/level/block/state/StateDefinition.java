// Stand-in for Minecraft's StateDefinition: every combination of an owner's property values, made once.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.block.state.properties.Property;

public class StateDefinition<O, S extends StateHolder<O, S>> {
    private final O owner;
    private final List<Property<?>> properties;
    private final List<S> states;

    private StateDefinition(O owner, List<Property<?>> properties, Factory<O, S> factory) {
        this.owner = owner;
        // Minecraft orders properties by name; here they keep the order they were added in, which
        // sets state order.
        this.properties = Collections.unmodifiableList(properties);
        Map<Map<Property<?>, Comparable<?>>, S> byValues = new LinkedHashMap<>();
        List<Map<Property<?>, Comparable<?>>> combos = new ArrayList<>();
        combos.add(new LinkedHashMap<>());
        for (Property<?> p : properties) {
            List<Map<Property<?>, Comparable<?>>> next = new ArrayList<>();
            for (Map<Property<?>, Comparable<?>> c : combos) {
                for (Comparable<?> v : p.getPossibleValues()) {
                    Map<Property<?>, Comparable<?>> m = new LinkedHashMap<>(c);
                    m.put(p, v);
                    next.add(m);
                }
            }
            combos = next;
        }
        for (Map<Property<?>, Comparable<?>> c : combos) byValues.put(c, factory.create(owner, c));
        for (Map.Entry<Map<Property<?>, Comparable<?>>, S> e : byValues.entrySet()) {
            for (Property<?> p : properties) {
                for (Comparable<?> v : p.getPossibleValues()) {
                    Map<Property<?>, Comparable<?>> m = new LinkedHashMap<>(e.getKey());
                    m.put(p, v);
                    e.getValue().putNeighbour(p, v, byValues.get(m));
                }
            }
        }
        this.states = List.copyOf(byValues.values());
    }

    /** The first state: each property at its first allowed value. */
    public S any() { return states.get(0); }
    public List<S> getPossibleStates() { return states; }
    public O getOwner() { return owner; }

    public Property<?> getProperty(String name) {
        for (Property<?> p : properties) if (p.getName().equals(name)) return p;
        return null;
    }

    public interface Factory<O, S> {
        S create(O owner, Map<Property<?>, Comparable<?>> values);
    }

    public static class Builder<O, S extends StateHolder<O, S>> {
        private final O owner;
        private final List<Property<?>> properties = new ArrayList<>();

        public Builder(O owner) {
            this.owner = owner;
        }

        /**
         * Minecraft also rejects names outside lowercase letters, digits and underscores, and
         * properties with fewer than two values; this stub checks only duplicates.
         */
        public Builder<O, S> add(Property<?>... props) {
            for (Property<?> p : props) {
                for (Property<?> q : properties) {
                    if (q.getName().equals(p.getName())) throw new IllegalArgumentException(owner + " has duplicate property: " + p.getName());
                }
                properties.add(p);
            }
            return this;
        }

        public StateDefinition<O, S> create(Factory<O, S> factory) {
            return new StateDefinition<>(owner, new ArrayList<>(properties), factory);
        }
    }
}
