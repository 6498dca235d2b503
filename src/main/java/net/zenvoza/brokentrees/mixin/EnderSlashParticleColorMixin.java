/*
 * Tints each new ender slash particle once, at construction, with the stored shadow_slash color.
 */
package net.zenvoza.brokentrees.mixin;

import io.redspace.ironsspellbooks.particle.EnderSlashParticle;

import net.zenvoza.brokentrees.CastTracker;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(EnderSlashParticle.class)
public class EnderSlashParticleColorMixin {

    @Inject(method = "<init>", at = @At("RETURN"))
    private void brokentrees$color(CallbackInfo ci) {
        int color = CastTracker.colorForSpellId("irons_spellbooks:shadow_slash");
        // No active-cast check is made and nothing reapplies the color after construction; a
        // negative value keeps the default color.
        if (color >= 0) {
            ((EnderSlashParticle) (Object) this).setColor(
                    ((color >> 16) & 0xFF) / 255f,
                    ((color >> 8) & 0xFF) / 255f,
                    (color & 0xFF) / 255f
            );
        }
    }
}
