package net.zenvoza.brokentrees.mixin;

import io.redspace.ironsspellbooks.player.SpinAttackType;

import net.minecraft.resources.ResourceLocation;
import net.zenvoza.brokentrees.CastTracker;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

// While a matching dash is active, swap the spin attack texture for a white copy of the streaks so
// the shader tint (SpinAttackEffectLayerColorMixin) paints it in the spell color.
@Mixin(SpinAttackType.class)
public class SpinAttackTypeTextureMixin {

    /**
     * These must exist under the brokentrees namespace. They are swapped in only while a dash is
     * active.
     */
    private static final ResourceLocation FIRE_WHITE = ResourceLocation.fromNamespaceAndPath(
            "brokentrees", "textures/entity/fire_riptide_white.png");
    private static final ResourceLocation LIGHTNING_WHITE = ResourceLocation.fromNamespaceAndPath(
            "brokentrees", "textures/entity/lightning_riptide_white.png");

    /**
     * Uses the same conditions as the layer tint, so the white texture and the shader colour
     * switch together. Otherwise the original return value stands.
     */
    @Inject(method = "textureId", at = @At("RETURN"), cancellable = true)
    private void brokentrees$useWhiteTexture(CallbackInfoReturnable<ResourceLocation> cir) {
        SpinAttackType self = (SpinAttackType) (Object) this;
        // Only while the matching dash is actually active; otherwise leave the fiery/lightning texture.
        if (self == SpinAttackType.FIRE && CastTracker.isMatchingActiveSpell("irons_spellbooks:burning_dash")) {
            cir.setReturnValue(FIRE_WHITE);
        } else if (self == SpinAttackType.LIGHTNING && CastTracker.isMatchingActiveSpell("irons_spellbooks:volt_strike")) {
            cir.setReturnValue(LIGHTNING_WHITE);
        }
    }
}
