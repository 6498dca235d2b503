package net.zenvoza.brokentrees.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;

/**
 * Voidrot: the void eats at its bearer, dealing magic damage every so often while the armour shred (the attribute
 * modifier that ModEffects adds) lasts.
 */
public class VoidrotEffect extends MobEffect {

    public VoidrotEffect(MobEffectCategory category, int color) {
        super(category, color);
    }

    @Override
    public boolean applyEffectTick(LivingEntity entity, int amplifier) {
        entity.hurt(entity.damageSources().magic(), 1.0F);
        return true;
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        // Level I rots every two seconds, each level halving the wait.
        int interval = 40 >> amplifier;
        return interval <= 0 || duration % interval == 0;
    }
}
