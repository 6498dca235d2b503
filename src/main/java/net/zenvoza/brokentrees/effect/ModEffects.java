/*
 * Registers six mob effects in the brokentrees namespace through one deferred register, which the
 * mod event bus receives through register. Each supplier runs only when the registry event fires,
 * so a holder can't be read before then. Two effects use their own classes. Of the four anonymous
 * MobEffect subclasses, two change an attribute while active.
 */
package net.zenvoza.brokentrees.effect;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModEffects {
    public static final DeferredRegister<MobEffect> MOB_EFFECTS =
            DeferredRegister.create(Registries.MOB_EFFECT, "brokentrees");

    public static final DeferredHolder<MobEffect, MobEffect> EMBERBRAND = MOB_EFFECTS.register(
            "emberbrand", () -> new EmberbrandEffect(MobEffectCategory.HARMFUL, 0xFF6A1A));

    /**
     * Takes 3 armor per level while active, because the amount is multiplied by amplifier + 1;
     * amplifier 1 gives -6.
     */
    public static final DeferredHolder<MobEffect, MobEffect> VOIDROT = MOB_EFFECTS.register(
            "voidrot", () -> new VoidrotEffect(MobEffectCategory.HARMFUL, 0x5A2E8C)
                    .addAttributeModifier(Attributes.ARMOR,
                            id("voidrot_armor"), -3.0, AttributeModifier.Operation.ADD_VALUE));

    // Marker effects with no behaviour of their own.
    public static final DeferredHolder<MobEffect, MobEffect> HEXED = MOB_EFFECTS.register(
            "hexed", () -> new MobEffect(MobEffectCategory.HARMFUL, 0xC724B1) {});

    public static final DeferredHolder<MobEffect, MobEffect> BULWARK = MOB_EFFECTS.register(
            "bulwark", () -> new MobEffect(MobEffectCategory.BENEFICIAL, 0x3A78C2) {});

    /**
     * Scales the same way: 2 extra attack damage at amplifier 0 and 4 at amplifier 1.
     */
    public static final DeferredHolder<MobEffect, MobEffect> ASHEN_MIGHT = MOB_EFFECTS.register(
            "ashen_might", () -> new MobEffect(MobEffectCategory.BENEFICIAL, 0xE0A33A) {}
                    .addAttributeModifier(Attributes.ATTACK_DAMAGE,
                            id("ashen_might_dmg"), 2.0, AttributeModifier.Operation.ADD_VALUE));

    /**
     * Takes the whole jump strength away while it lasts.
     */
    public static final DeferredHolder<MobEffect, MobEffect> ROOTED = MOB_EFFECTS.register(
            "rooted", () -> new MobEffect(MobEffectCategory.HARMFUL, 0x5B4A2E) {}
                    .addAttributeModifier(Attributes.JUMP_STRENGTH,
                            id("rooted_jump"), -1.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));

    /**
     * Each modifier id has to be unique on its attribute so the effect's modifier can be added and
     * removed without touching other modifiers.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("brokentrees", path);
    }

    /**
     * Must run during mod construction so the register is listening when the registry event fires.
     */
    public static void register(IEventBus bus) {
        MOB_EFFECTS.register(bus);
    }
}
