// Stand-in for Minecraft's AttributeSupplier: the attributes an entity type has, with their base values.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;

public class AttributeSupplier {
    private final Map<Holder<Attribute>, Double> values;

    AttributeSupplier(Map<Holder<Attribute>, Double> values) {
        this.values = new LinkedHashMap<>(values);
    }

    public static Builder builder() { return new Builder(); }

    public boolean hasAttribute(Holder<Attribute> a) { return values.containsKey(a); }
    public double getBaseValue(Holder<Attribute> a) {
        Double v = values.get(a);
        if (v == null) throw new IllegalArgumentException("Can't find attribute " + a.getRegisteredName());
        return v;
    }
    public double getValue(Holder<Attribute> a) { return getBaseValue(a); }
    public Map<Holder<Attribute>, Double> values() { return values; }

    public static class Builder {
        private final Map<Holder<Attribute>, Double> values = new LinkedHashMap<>();

        public Builder() {
        }

        public Builder(AttributeSupplier base) {
            values.putAll(base.values);
        }

        public Builder add(Holder<Attribute> a) { return add(a, a.value().getDefaultValue()); }
        public Builder add(Holder<Attribute> a, double v) { values.put(a, v); return this; }
        public boolean hasAttribute(Holder<Attribute> a) { return values.containsKey(a); }
        public AttributeSupplier build() { return new AttributeSupplier(values); }
    }
}
