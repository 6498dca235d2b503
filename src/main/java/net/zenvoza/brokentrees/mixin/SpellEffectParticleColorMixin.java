package net.zenvoza.brokentrees.mixin;

import io.redspace.ironsspellbooks.particle.ElectricityParticle;
import io.redspace.ironsspellbooks.particle.EmberParticle;
import io.redspace.ironsspellbooks.particle.FierySmokeParticle;
import io.redspace.ironsspellbooks.particle.FireParticle;
import io.redspace.ironsspellbooks.particle.SiphonParticle;

import net.zenvoza.brokentrees.CastTracker;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Colours the per-spell particle effects off the actively cast spell: siphon motes, fire/ember/smoke
// and lightning particles. Each particle class maps to the spells that use it, and is recoloured
// after every tick with the color of the first of those spells being cast.
public final class SpellEffectParticleColorMixin {

    /**
     * Holder for the nested mixins. It is never instantiated. Their shared helper is
     * CastTracker.color: merged mixin code can call only public members of other classes.
     */
    private SpellEffectParticleColorMixin() {
    }

    /** Ray of Siphoning motes. */
    @Mixin(SiphonParticle.class)
    public static class Siphon {
        /**
         * TAIL runs after the tick body, so whatever colour the particle sets during tick is
         * replaced on every tick.
         */
        @Inject(method = "tick", at = @At("TAIL"))
        private void brokentrees$color(CallbackInfo ci) {
            CastTracker.color((SiphonParticle) (Object) this, "ray_of_siphoning");
        }
    }

    /** Fire from Blaze Storm, Burning Dash, Flaming Barrage, Firebolt, Fire Breath and Dragon Breath. */
    @Mixin(FireParticle.class)
    public static class Fire {
        @Inject(method = "tick", at = @At("TAIL"))
        private void brokentrees$color(CallbackInfo ci) {
            // Fire covers the two breath spells but not flaming_strike. Ember and Smoke are the
            // other way round.
            CastTracker.color((FireParticle) (Object) this,
                    "blaze_storm", "burning_dash", "flaming_barrage",
                    "firebolt", "fire_breath", "dragon_breath");
        }
    }

    /** Sparks from five fire spells. */
    @Mixin(EmberParticle.class)
    public static class Ember {
        @Inject(method = "tick", at = @At("TAIL"))
        private void brokentrees$color(CallbackInfo ci) {
            CastTracker.color((EmberParticle) (Object) this,
                    "blaze_storm", "burning_dash", "flaming_barrage", "flaming_strike", "firebolt");
        }
    }

    /** Fiery smoke from the same five fire spells as the sparks. */
    @Mixin(FierySmokeParticle.class)
    public static class Smoke {
        @Inject(method = "tick", at = @At("TAIL"))
        private void brokentrees$color(CallbackInfo ci) {
            CastTracker.color((FierySmokeParticle) (Object) this,
                    "blaze_storm", "burning_dash", "flaming_barrage", "flaming_strike", "firebolt");
        }
    }

    /** Lightning Lance, Volt Strike and Electrocute. */
    @Mixin(ElectricityParticle.class)
    public static class Electricity {
        @Inject(method = "tick", at = @At("TAIL"))
        private void brokentrees$color(CallbackInfo ci) {
            CastTracker.color((ElectricityParticle) (Object) this, "lightning_lance", "volt_strike", "electrocute");
        }
    }
}
