package net.zenvoza.brokentrees.mixin;

import io.redspace.ironsspellbooks.particle.FireParticle;

import net.zenvoza.brokentrees.CastTracker;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Captures the color of the fire spell being cast when the particle is constructed
 * and holds that color for the particle's lifetime.
 */
@Mixin(FireParticle.class)
public class FireParticlePersistentColorMixin {

    /**
     * -1 means no color. It stays so when currentFireSpell returns null.
     */
    @Unique
    private int brokentrees$color = -1;

    @Inject(method = "<init>", at = @At("RETURN"))
    private void brokentrees$capture(CallbackInfo ci) {
        // Only a fire spell that is currently being cast (matching flag) is used.
        String spell = currentFireSpell();
        // currentFireSpell returns null when none of its listed spells is the active cast.
        if (spell != null) {
            brokentrees$color = CastTracker.colorForSpellId("irons_spellbooks:" + spell);
            // A spell without a configured color leaves a negative value, and nothing is applied.
            if (brokentrees$color >= 0) apply();
        }
    }

    @Inject(method = "tick", at = @At("RETURN"))
    private void brokentrees$refresh(CallbackInfo ci) {
        // Reapplied after every tick, so the color captured at construction lasts the particle's
        // lifetime.
        if (brokentrees$color >= 0) apply();
    }

    @Unique
    private void apply() {
        FireParticle self = (FireParticle) (Object) this;
        self.setColor(
                ((brokentrees$color >> 16) & 0xFF) / 255f,
                ((brokentrees$color >> 8) & 0xFF) / 255f,
                (brokentrees$color & 0xFF) / 255f
        );
    }

    @Unique
    private static String currentFireSpell() {
        // Checked in this order, and the first active spell wins. This list is longer than the
        // ember list.
        String[] ids = {"firebolt", "blaze_storm", "burning_dash", "flaming_barrage",
                "flaming_strike", "fire_breath", "dragon_breath"};
        for (String id : ids) {
            if (CastTracker.isMatchingActiveSpell("irons_spellbooks:" + id)) return id;
        }
        return null;
    }
}
