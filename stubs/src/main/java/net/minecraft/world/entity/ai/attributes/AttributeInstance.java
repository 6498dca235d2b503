// Stand-in for Minecraft's AttributeInstance: a base value and its modifiers, computed as vanilla orders them.
package net.minecraft.world.entity.ai.attributes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public class AttributeInstance {
    private final Holder<Attribute> attribute;
    private final Map<ResourceLocation, AttributeModifier> modifiers = new LinkedHashMap<>();
    private final Map<ResourceLocation, AttributeModifier> permanent = new LinkedHashMap<>();
    private final Consumer<AttributeInstance> onDirty;
    private double baseValue;

    public AttributeInstance(Holder<Attribute> attribute, Consumer<AttributeInstance> onDirty) {
        this.attribute = attribute;
        this.onDirty = onDirty;
        this.baseValue = attribute.value().getDefaultValue();
    }

    public Holder<Attribute> getAttribute() { return attribute; }
    public double getBaseValue() { return baseValue; }
    public void setBaseValue(double v) { if (v != baseValue) { baseValue = v; onDirty.accept(this); } }

    public double getValue() {
        double v = baseValue;
        for (AttributeModifier m : modifiers.values()) if (m.operation() == AttributeModifier.Operation.ADD_VALUE) v += m.amount();
        double result = v;
        for (AttributeModifier m : modifiers.values()) if (m.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_BASE) result += v * m.amount();
        for (AttributeModifier m : modifiers.values()) if (m.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL) result *= 1 + m.amount();
        return attribute.value().sanitizeValue(result);
    }

    public AttributeModifier getModifier(ResourceLocation id) { return modifiers.get(id); }
    public boolean hasModifier(ResourceLocation id) { return modifiers.containsKey(id); }

    public void addTransientModifier(AttributeModifier m) {
        if (modifiers.putIfAbsent(m.id(), m) != null) throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        onDirty.accept(this);
    }

    public void addOrUpdateTransientModifier(AttributeModifier m) {
        modifiers.put(m.id(), m);
        onDirty.accept(this);
    }

    public void addPermanentModifier(AttributeModifier m) {
        addTransientModifier(m);
        permanent.put(m.id(), m);
    }

    public void addOrReplacePermanentModifier(AttributeModifier m) {
        modifiers.put(m.id(), m);
        permanent.put(m.id(), m);
        onDirty.accept(this);
    }

    public boolean removeModifier(ResourceLocation id) {
        permanent.remove(id);
        boolean had = modifiers.remove(id) != null;
        if (had) onDirty.accept(this);
        return had;
    }

    public void removeModifier(AttributeModifier m) { removeModifier(m.id()); }
}
