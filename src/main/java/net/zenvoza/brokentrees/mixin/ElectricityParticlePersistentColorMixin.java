/*
 * Tints electricity particles with the color of whichever listed lightning spell is the matching
 * active cast at construction, then reapplies it after each tick so it stays on the particle.
 */
package net.zenvoza.brokentrees.mixin;

import io.redspace.ironsspellbooks.particle.ElectricityParticle;

import net.zenvoza.brokentrees.CastTracker;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Persistent spell color for lightning particles. Only captures when lightning is the
 * active cast (volt_strike / lightning_lance / electrocute).
 */
@Mixin(ElectricityParticle.class)
public class ElectricityParticlePersistentColorMixin {

    @Unique
    private int brokentrees$color = -1;

    @Inject(method = "<init>", at = @At("RETURN"))
    private void brokentrees$capture(CallbackInfo ci) {
        String[] ids = {"volt_strike", "lightning_lance", "electrocute"};
        // List order decides ties: the first id that matches wins and the loop stops, even if that
        // spell has no color, which leaves a negative value.
        for (String id : ids) {
            if (CastTracker.isMatchingActiveSpell("irons_spellbooks:" + id)) {
                brokentrees$color = CastTracker.colorForSpellId("irons_spellbooks:" + id);
                break;
            }
        }
        // A negative color, from no match or no stored color, leaves the particle's own color and
        // makes refresh do nothing.
        if (brokentrees$color >= 0) apply();
    }

    @Inject(method = "tick", at = @At("RETURN"))
    private void brokentrees$refresh(CallbackInfo ci) {
        if (brokentrees$color >= 0) apply();
    }

    @Unique
    private void apply() {
        ElectricityParticle self = (ElectricityParticle) (Object) this;
        self.setColor(
                ((brokentrees$color >> 16) & 0xFF) / 255f,
                ((brokentrees$color >> 8) & 0xFF) / 255f,
                (brokentrees$color & 0xFF) / 255f
        );
    }
}
