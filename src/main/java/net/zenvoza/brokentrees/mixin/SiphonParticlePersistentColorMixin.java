/*
 * Pins a spell colour onto each siphon particle. The constructor hook reads the Ray of Siphoning
 * colour once into a per-particle field, and the tick hook writes it back after every tick, so any
 * colour the particle's own tick sets is overwritten. A negative value means no colour, and then
 * neither hook touches the particle.
 */
package net.zenvoza.brokentrees.mixin;

import io.redspace.ironsspellbooks.particle.SiphonParticle;

import net.zenvoza.brokentrees.CastTracker;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Latch the Ray of Siphoning colour when the particle is created and reapply it after every tick
@Mixin(SiphonParticle.class)
public class SiphonParticlePersistentColorMixin {
    /**
     * -1 means no colour; any value of 0 or more is read as a packed 0xRRGGBB.
     */
    @Unique
    private int brokentrees$color = -1;

    @Inject(method = "<init>", at = @At("RETURN"))
    private void brokentrees$capture(CallbackInfo ci) {
        // Read once at creation, so a particle keeps this colour even if the tracker's colour
        // changes later.
        brokentrees$color = CastTracker.colorForSpellId("irons_spellbooks:ray_of_siphoning");
        if (brokentrees$color >= 0) {
            apply();
        }
    }

    @Inject(method = "tick", at = @At("RETURN"))
    private void brokentrees$refresh(CallbackInfo ci) {
        // Injected at RETURN, so this runs after the particle's own tick has finished changing its
        // colour.
        if (brokentrees$color >= 0) {
            apply();
        }
    }

    @Unique
    private void apply() {
        SiphonParticle self = (SiphonParticle) (Object) this;
        // Unpacks the colour into 0-1 channels: 0x3366FF gives 51/255 = 0.2, 102/255 = 0.4 and
        // 255/255 = 1.0.
        self.setColor((brokentrees$color >> 16 & 0xFF) / 255f, (brokentrees$color >> 8 & 0xFF) / 255f,
                (brokentrees$color & 0xFF) / 255f);
    }
}
