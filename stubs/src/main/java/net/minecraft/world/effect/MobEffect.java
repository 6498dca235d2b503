// Stand-in for Minecraft's MobEffect: a category, a colour and the attribute modifiers it applies while active.
package net.minecraft.world.effect;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public class MobEffect {
    private final MobEffectCategory category;
    private final int color;
    private final Map<Holder<Attribute>, AttributeModifier> modifiers = new LinkedHashMap<>();

    protected MobEffect(MobEffectCategory category, int color) {
        this.category = category;
        this.color = color;
    }

    public int getColor() { return color; }

    /** Runs each tick that shouldApplyEffectTickThisTick allows; false ends the effect. */
    public boolean applyEffectTick(LivingEntity entity, int amplifier) { return true; }
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) { return false; }
    public void onEffectStarted(LivingEntity entity, int amplifier) { }
    public void onEffectAdded(LivingEntity entity, int amplifier) { }

    public MobEffect addAttributeModifier(Holder<Attribute> attribute, ResourceLocation id, double amount, AttributeModifier.Operation op) {
        modifiers.put(attribute, new AttributeModifier(id, amount, op));
        return this;
    }

    /** Puts this effect's modifiers on the entity, each scaled by amplifier + 1. */
    public void addAttributeModifiers(LivingEntity entity, int amplifier) {
        modifiers.forEach((a, m) -> {
            AttributeInstance inst = entity.getAttribute(a);
            if (inst != null) inst.addOrUpdateTransientModifier(new AttributeModifier(m.id(), m.amount() * (amplifier + 1), m.operation()));
        });
    }

    public void removeAttributeModifiers(LivingEntity entity) {
        modifiers.forEach((a, m) -> {
            AttributeInstance inst = entity.getAttribute(a);
            if (inst != null) inst.removeModifier(m.id());
        });
    }

    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.MOB_EFFECT.getKey(this);
        // An unregistered effect gives "effect.unregistered" here, where Minecraft gives
        // "effect.unregistered_sadface".
        return id == null ? "effect.unregistered" : id.toLanguageKey("effect");
    }

    public Component getDisplayName() { return Component.translatable(getDescriptionId()); }
}
