package net.zenvoza.brokentrees.mixin;

import io.redspace.ironsspellbooks.particle.ZapParticle;

import net.zenvoza.brokentrees.CastTracker;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArgs;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.invoke.arg.Args;

// Captures the Lightning Lance or Volt Strike color when a zap particle is created and writes it into
// every setRGBA(FFFF) call of ZapParticle.render.
@Mixin(ZapParticle.class)
public class ZapParticlePersistentColorMixin {

    @Unique
    private int brokentrees$color = -1;

    @Inject(method = "<init>", at = @At("RETURN"))
    private void brokentrees$capture(CallbackInfo ci) { // capture at construction - this is when we decide lightning lance or volt strike
        // Both colours are read up front, but only the one whose spell is active is kept.
        int lance = CastTracker.colorForSpellId("irons_spellbooks:lightning_lance");
        int volt = CastTracker.colorForSpellId("irons_spellbooks:volt_strike");

        // Lightning Lance is checked before Volt Strike. If neither is active, or the active one
        // has no colour, the field stays -1.
        if (CastTracker.isMatchingActiveSpell("irons_spellbooks:lightning_lance")) {
            brokentrees$color = lance;
        } else if (CastTracker.isMatchingActiveSpell("irons_spellbooks:volt_strike")) {
            brokentrees$color = volt;
        }
    }

    /**
     * Unlike ZapParticleMixin, this rewrites every setRGBA call in render, greys included. Alpha
     * is left as passed.
     */
    @ModifyArgs(method = "render",
            at = @At(value = "INVOKE", target = "Lio/redspace/ironsspellbooks/particle/ZapParticle;setRGBA(FFFF)V"))
    private void brokentrees$colorZap(Args args) {
        if (brokentrees$color < 0) {
            return;
        }
        args.set(0, ((brokentrees$color >> 16) & 0xFF) / 255f);
        args.set(1, ((brokentrees$color >> 8) & 0xFF) / 255f);
        args.set(2, (brokentrees$color & 0xFF) / 255f);
    }
}
