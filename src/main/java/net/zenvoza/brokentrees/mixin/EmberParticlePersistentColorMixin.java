/*
 * Recolors ember particles for the listed fire spells: the first one reported as the matching
 * active cast at construction supplies the color, which is reapplied after each tick.
 */
package net.zenvoza.brokentrees.mixin;

import io.redspace.ironsspellbooks.particle.EmberParticle;

import net.zenvoza.brokentrees.CastTracker;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Persistent spell color for ember particles of fire spells: the color of the spell
 * being cast at spawn time is reapplied every tick.
 */
@Mixin(EmberParticle.class)
public class EmberParticlePersistentColorMixin {

    @Unique
    private int brokentrees$color = -1;

    @Inject(method = "<init>", at = @At("RETURN"))
    private void brokentrees$capture(CallbackInfo ci) {
        // Only these five ids are checked; a fire spell outside the list leaves embers uncolored.
        String[] ids = {"firebolt", "blaze_storm", "burning_dash", "flaming_barrage", "flaming_strike"};
        for (String id : ids) {
            if (CastTracker.isMatchingActiveSpell("irons_spellbooks:" + id)) {
                brokentrees$color = CastTracker.colorForSpellId("irons_spellbooks:" + id);
                // Stopping at the first match means list order decides which spell wins, and a
                // matched spell with no color still ends the search.
                break;
            }
        }
        if (brokentrees$color >= 0) apply();
    }

    @Inject(method = "tick", at = @At("RETURN"))
    private void brokentrees$refresh(CallbackInfo ci) {
        // Because it is reapplied after every tick, the captured color stays for the particle's
        // life.
        if (brokentrees$color >= 0) apply();
    }

    @Unique
    private void apply() {
        EmberParticle self = (EmberParticle) (Object) this;
        self.setColor(
                ((brokentrees$color >> 16) & 0xFF) / 255f,
                ((brokentrees$color >> 8) & 0xFF) / 255f,
                (brokentrees$color & 0xFF) / 255f
        );
    }
}
