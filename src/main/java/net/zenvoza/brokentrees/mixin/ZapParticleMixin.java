package net.zenvoza.brokentrees.mixin;

import net.zenvoza.brokentrees.CastTracker;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArgs;
import org.spongepowered.asm.mixin.injection.invoke.arg.Args;

// Recolours zap particles by swapping the setRGBA args in render. Gray shades (r==g==b) are left
// untouched; any other color is replaced with the current spell color.
// Targeted by NAME and applied NON-required so a missing target can't crash the game at mixin load.
@Mixin(targets = "io.redspace.ironsspellbooks.particle.ZapParticle")
public class ZapParticleMixin {

    /**
     * With require = 0, matching no call site is not an error.
     */
    @ModifyArgs(method = "render",
            at = @At(value = "INVOKE", target = "Lio/redspace/ironsspellbooks/particle/ZapParticle;setRGBA(FFFF)V"),
            require = 0)
    private void brokentrees$colorZap(Args args) {
        float r = args.get(0), g = args.get(1), b = args.get(2);
        // Exact float equality: greys, including white and black, keep their values.
        if (r == g && g == b) {
            return;
        }
        // Only the RGB arguments are replaced. Alpha at index 3 is never changed, and a negative
        // colour leaves all four as they are.
        int color = brokentrees$heldColor();
        if (color >= 0) {
            args.set(0, ((color >> 16) & 0xFF) / 255f);
            args.set(1, ((color >> 8) & 0xFF) / 255f);
            args.set(2, (color & 0xFF) / 255f);
        }
    }

    private static int brokentrees$heldColor() {
        return CastTracker.currentSpellColor();
    }
}
