package net.zenvoza.brokentrees.mixin;

import net.minecraft.client.particle.TextureSheetParticle;
import net.zenvoza.brokentrees.CastTracker;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Recolours spell-cast particles at construction. Every TextureSheetParticle is hooked, and the
// concrete particle is identified by its class name to pick the spells whose color may apply.
@Mixin(TextureSheetParticle.class)
public class SpellParticleColorMixin {

    /**
     * Fires for every TextureSheetParticle subclass. The colour is picked once here and is not
     * reapplied later.
     */
    @Inject(method = "<init>", at = @At("RETURN"))
    private void brokentrees$colorParticle(CallbackInfo ci) {
        TextureSheetParticle self = (TextureSheetParticle) (Object) this;
        String name = self.getClass().getName();
        String spell = null;

        // Names are matched by suffix only, in any package, and the first matching branch wins.
        if (name.endsWith("FireParticle") && !name.endsWith("DragonFireParticle")) {
            spell = currentAmong("firebolt", "blaze_storm", "burning_dash",
                    "flaming_barrage", "fire_breath", "dragon_breath");
        } else if (name.endsWith("EmberParticle") || name.endsWith("FierySmokeParticle")) {
            // Sparks and fire smoke take the color of the held fire spell.
            spell = currentAmong("burning_dash", "blaze_storm", "flaming_barrage",
                    "flaming_strike", "firebolt");
        } else if (name.endsWith("ElectricityParticle")) {
            spell = currentAmong("electrocute", "lightning_lance", "volt_strike");
        } else if (name.endsWith("SiphonParticle")) {
            spell = currentAmong("ray_of_siphoning");
        } else if (name.endsWith("SnowflakeParticle") || name.endsWith("SnowDustParticle")) {
            spell = currentAmong("snowball", "blizzard");
        } else if (name.endsWith("DragonFireParticle")) {
            spell = currentAmong("dragon_breath", "fire_breath");
        } else {
            // All other particle types are left untouched.
            return;
        }

        if (spell == null) {
            return;
        }
        // The active spell is chosen first and its colour looked up after. A negative colour
        // leaves the default.
        int color = CastTracker.colorForSpellId("irons_spellbooks:" + spell);
        if (color >= 0) {
            self.setColor(((color >> 16) & 0xFF) / 255f, ((color >> 8) & 0xFF) / 255f, (color & 0xFF) / 255f);
        }
    }

    /** Returns the first of the given spell ids that is actively being cast, else null. */
    private static String currentAmong(String... spells) {
        for (String spell : spells) {
            if (CastTracker.isMatchingActiveSpell("irons_spellbooks:" + spell)) {
                return spell;
            }
        }
        return null;
    }
}
