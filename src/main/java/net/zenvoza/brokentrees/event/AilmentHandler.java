package net.zenvoza.brokentrees.event;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.zenvoza.brokentrees.effect.ModEffects;

/**
 * Ailment system: while a status effect marks an entity, every hit it takes
 * is empowered (Hex) or blunted (Bulwark).
 */
@EventBusSubscriber(modid = "brokentrees")
public class AilmentHandler {

    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        LivingEntity e = event.getEntity();
        // Server only.
        if (e.level().isClientSide) return;

        float amount = event.getAmount();
        float original = amount;

        // Cursed Hex: +20% per level
        MobEffectInstance hex = e.getEffect(ModEffects.HEXED);
        // Amplifier 0 is level I. Hex II (amplifier 1) multiplies damage by 1.4.
        if (hex != null) amount *= 1.0f + 0.20f * (hex.getAmplifier() + 1);

        // Bulwark: -15% per level, never below 10% of the damage
        MobEffectInstance bulwark = e.getEffect(ModEffects.BULWARK);
        if (bulwark != null) amount *= Math.max(0.1f, 1.0f - 0.15f * (bulwark.getAmplifier() + 1));

        // The event is only written when a modifier actually applied.
        if (amount != original) event.setAmount(amount);
    }
}
