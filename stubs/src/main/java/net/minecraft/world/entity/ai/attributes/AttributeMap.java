// Stand-in for Minecraft's AttributeMap: an entity's attribute instances, made from its type's supplier.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;

public class AttributeMap {
    private final Map<Holder<Attribute>, AttributeInstance> instances = new LinkedHashMap<>();
    private final AttributeSupplier supplier;

    public AttributeMap(AttributeSupplier supplier) {
        this.supplier = supplier;
        supplier.values().forEach((a, v) -> getInstance(a).setBaseValue(v));
    }

    public AttributeInstance getInstance(Holder<Attribute> a) {
        Holder<Attribute> key = canonical(a);
        if (!supplier.hasAttribute(key)) return null;
        return instances.computeIfAbsent(key, k -> new AttributeInstance(k, i -> { }));
    }

    private Holder<Attribute> canonical(Holder<Attribute> a) {
        for (Holder<Attribute> k : supplier.values().keySet()) if (k.value() == a.value()) return k;
        return a;
    }

    public boolean hasAttribute(Holder<Attribute> a) { return supplier.hasAttribute(canonical(a)); }
    /**
     * Without the attribute, getInstance gives null, so this throws NullPointerException;
     * Minecraft's map asks the supplier instead, which throws IllegalArgumentException.
     */
    public double getValue(Holder<Attribute> a) { return getInstance(a).getValue(); }
    public double getBaseValue(Holder<Attribute> a) { return getInstance(a).getBaseValue(); }
}
