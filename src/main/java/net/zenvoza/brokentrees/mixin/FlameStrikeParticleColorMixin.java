/*
 * Tints each flame strike particle once, when it is constructed, with the stored flaming_strike
 * color.
 */
package net.zenvoza.brokentrees.mixin;

import io.redspace.ironsspellbooks.particle.FlameStrikeParticle;

import net.zenvoza.brokentrees.CastTracker;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(FlameStrikeParticle.class)
public class FlameStrikeParticleColorMixin {

    @Inject(method = "<init>", at = @At("RETURN"))
    private void brokentrees$color(CallbackInfo ci) {
        int color = CastTracker.colorForSpellId("irons_spellbooks:flaming_strike");
        // Any non-negative stored color is used, whether or not flaming_strike is being cast; a
        // negative value keeps the default, and ticks never reapply it.
        if (color >= 0) {
            ((FlameStrikeParticle) (Object) this).setColor(
                    ((color >> 16) & 0xFF) / 255f,
                    ((color >> 8) & 0xFF) / 255f,
                    (color & 0xFF) / 255f
            );
        }
    }
}
