/*
 * Gives blood particles the ray_of_siphoning color: the color is checked once at construction and,
 * if kept, set again after every tick.
 */
package net.zenvoza.brokentrees.mixin;

import io.redspace.ironsspellbooks.particle.BloodParticle;

import net.zenvoza.brokentrees.CastTracker;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Persistent spell color for blood particles while ray_of_siphoning is the active cast. */
@Mixin(BloodParticle.class)
public class BloodParticlePersistentColorMixin {

    @Unique
    private int brokentrees$color = -1;

    @Inject(method = "<init>", at = @At("RETURN"))
    private void brokentrees$capture(CallbackInfo ci) {
        // A negative result means no color; because && short-circuits, the active-spell check
        // below is only made when a color exists.
        brokentrees$color = CastTracker.colorForSpellId("irons_spellbooks:ray_of_siphoning");
        if (brokentrees$color >= 0 && CastTracker.isMatchingActiveSpell("irons_spellbooks:ray_of_siphoning")) {
            apply();
        } else {
            // Resetting to -1 keeps refresh from recoloring particles spawned while another spell,
            // or none, was being cast.
            brokentrees$color = -1;
        }
    }

    @Inject(method = "tick", at = @At("RETURN"))
    private void brokentrees$refresh(CallbackInfo ci) {
        if (brokentrees$color >= 0) apply();
    }

    @Unique
    private void apply() {
        BloodParticle self = (BloodParticle) (Object) this;
        // Unpacks 0xRRGGBB into 0..1 floats; for example, 0x3366FF gives 0.2, 0.4, 1.0.
        self.setColor(
                ((brokentrees$color >> 16) & 0xFF) / 255f,
                ((brokentrees$color >> 8) & 0xFF) / 255f,
                (brokentrees$color & 0xFF) / 255f
        );
    }
}
