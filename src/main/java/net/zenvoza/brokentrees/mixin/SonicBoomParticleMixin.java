package net.zenvoza.brokentrees.mixin;

import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.SonicBoomParticle;
import net.zenvoza.brokentrees.CastTracker;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Recolour the sonic boom particle in the current spell's color, as reported
 * by {@link CastTracker#currentSpellColor()}. A negative color means no spell
 * color is set and the particle keeps its own tint.
 *
 * <p>Recoloring happens in the {@code isAlive} hook, overwriting the particle's
 * color fields each time it is called.
 */
@Mixin(Particle.class)
public class SonicBoomParticleMixin {

    @Shadow protected float rCol;
    @Shadow protected float gCol;
    @Shadow protected float bCol;

    @Inject(method = "isAlive", at = @At("HEAD"))
    private void brokentrees$colorSonicBoom(CallbackInfoReturnable<Boolean> cir) {
        // The mixin applies to every Particle, so other particle types must return untouched; the
        // Object cast lets instanceof compile inside the mixin class.
        if (!((Object) this instanceof SonicBoomParticle)) return;
        int color = brokentrees$heldColor();
        // Any value with the top bit set counts as no color.
        if (color < 0) return;
        // Bits above 23 are ignored; 0x3366FF gives r=0.2, g=0.4, b=1.0.
        this.rCol = ((color >> 16) & 0xFF) / 255f;
        this.gCol = ((color >> 8) & 0xFF) / 255f;
        this.bCol = (color & 0xFF) / 255f;
    }

    private static int brokentrees$heldColor() {
        return CastTracker.currentSpellColor();
    }
}
