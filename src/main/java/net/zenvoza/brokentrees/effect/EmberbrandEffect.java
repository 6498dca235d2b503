package net.zenvoza.brokentrees.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;

/**
 * Emberbrand: a brand of embers that burns its bearer while it lasts. Higher levels burn more often.
 */
public class EmberbrandEffect extends MobEffect {

    public EmberbrandEffect(MobEffectCategory category, int color) {
        super(category, color);
    }

    @Override
    public boolean applyEffectTick(LivingEntity entity, int amplifier) {
        entity.hurt(entity.damageSources().onFire(), 1.0F);
        return true;
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        // Level I burns once a second, level II twice, and so on up to every tick.
        int interval = 20 >> amplifier;
        return interval <= 0 || duration % interval == 0;
    }
}
