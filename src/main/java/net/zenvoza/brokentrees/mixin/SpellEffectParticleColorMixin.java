package net.zenvoza.brokentrees.mixin;

import io.redspace.ironsspellbooks.particle.ElectricityParticle;
import io.redspace.ironsspellbooks.particle.EmberParticle;
import io.redspace.ironsspellbooks.particle.FierySmokeParticle;
import io.redspace.ironsspellbooks.particle.FireParticle;
import io.redspace.ironsspellbooks.particle.SiphonParticle;

import net.minecraft.client.particle.Particle;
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
     * Holder for the nested mixins and the shared helper. It is never instantiated.
     */
    private SpellEffectParticleColorMixin() {
    }

    /** Paints {@code particle} with the color of the first listed IS spell that is actively being cast. */
    private static void color(Particle particle, String... spells) {
        // List order is priority. The first spell that both has a colour and is actively cast
        // wins. If none matches, the particle keeps the colour it already has.
        for (String spell : spells) {
            int c = CastTracker.colorForSpellId("irons_spellbooks:" + spell);
            if (c >= 0 && CastTracker.isMatchingActiveSpell("irons_spellbooks:" + spell)) {
                // Packed 0xRRGGBB is split into 0-1 floats: 0x00FF80 gives 0.0, 1.0, about 0.502.
                particle.setColor(((c >> 16) & 0xFF) / 255f, ((c >> 8) & 0xFF) / 255f, (c & 0xFF) / 255f);
                return;
            }
        }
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
            color((SiphonParticle) (Object) this, "ray_of_siphoning");
        }
    }

    /** Fire from Blaze Storm, Burning Dash, Flaming Barrage, Firebolt, Fire Breath and Dragon Breath. */
    @Mixin(FireParticle.class)
    public static class Fire {
        @Inject(method = "tick", at = @At("TAIL"))
        private void brokentrees$color(CallbackInfo ci) {
            // Fire covers the two breath spells but not flaming_strike. Ember and Smoke are the
            // other way round.
            color((FireParticle) (Object) this,
                    "blaze_storm", "burning_dash", "flaming_barrage",
                    "firebolt", "fire_breath", "dragon_breath");
        }
    }

    /** Sparks from five fire spells. */
    @Mixin(EmberParticle.class)
    public static class Ember {
        @Inject(method = "tick", at = @At("TAIL"))
        private void brokentrees$color(CallbackInfo ci) {
            color((EmberParticle) (Object) this,
                    "blaze_storm", "burning_dash", "flaming_barrage", "flaming_strike", "firebolt");
        }
    }

    /** Fiery smoke from the same five fire spells as the sparks. */
    @Mixin(FierySmokeParticle.class)
    public static class Smoke {
        @Inject(method = "tick", at = @At("TAIL"))
        private void brokentrees$color(CallbackInfo ci) {
            color((FierySmokeParticle) (Object) this,
                    "blaze_storm", "burning_dash", "flaming_barrage", "flaming_strike", "firebolt");
        }
    }

    /** Lightning Lance, Volt Strike and Electrocute. */
    @Mixin(ElectricityParticle.class)
    public static class Electricity {
        @Inject(method = "tick", at = @At("TAIL"))
        private void brokentrees$color(CallbackInfo ci) {
            color((ElectricityParticle) (Object) this, "lightning_lance", "volt_strike", "electrocute");
        }
    }
}
