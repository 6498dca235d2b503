/*
 * Overrides the colour returned by the summoned sword renderer whenever SpellColorRegistry has a
 * colour for the entity being drawn. The hook runs at the head of getRenderColor. On a
 * non-negative colour it sets the return value, which skips the renderer's own colour logic; a
 * negative colour leaves the default in place.
 */
package net.zenvoza.brokentrees.mixin;

import io.redspace.ironsspellbooks.entity.spells.summoned_weapons.SummonedSwordRenderer;
import io.redspace.ironsspellbooks.entity.spells.summoned_weapons.SummonedWeaponEntity;

import net.zenvoza.brokentrees.SpellColorRegistry;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import software.bernie.geckolib.util.Color;

// Recolors the rendered sword itself: when the SpellColorRegistry has a color for the entity,
// we hand it back as the render color.
@Mixin(SummonedSwordRenderer.class)
public class SummonedSwordRendererColorMixin {

    @Inject(method = "getRenderColor(Lio/redspace/ironsspellbooks/entity/spells/summoned_weapons/SummonedWeaponEntity;FI)Lsoftware/bernie/geckolib/util/Color;",
            at = @At("HEAD"),
            cancellable = true)
    private void brokentrees$colorSummonedWeapon(SummonedWeaponEntity entity, float partialTick, int packedLight, CallbackInfoReturnable<Color> cir) {
        int color = SpellColorRegistry.colorForEntity(entity);
        if (color >= 0) {
            // Color.ofRGB takes 0-255 ints, so the channels are only masked, not divided: 0xFF8000
            // gives 255, 128 and 0.
            cir.setReturnValue(Color.ofRGB((color >> 16) & 0xFF, (color >> 8) & 0xFF, color & 0xFF));
        }
    }
}
