/*
 * Tints the spin-attack layer while a dash spell is active. The HEAD hook picks Burning Dash for a
 * FIRE spin or Volt Strike for a LIGHTNING spin, but only when CastTracker reports that spell
 * active. It then sets the global shader colour to that spell's colour and records this in a flag.
 * The RETURN hook resets the shader colour to white only when the flag is set, so the tint does
 * not leak into later rendering, and an untinted render leaves the shader colour alone.
 */
package net.zenvoza.brokentrees.mixin;

import com.mojang.blaze3d.systems.RenderSystem;

import io.redspace.ironsspellbooks.capabilities.magic.SyncedSpellData;
import io.redspace.ironsspellbooks.player.ClientMagicData;
import io.redspace.ironsspellbooks.player.SpinAttackType;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.layers.SpinAttackEffectLayer;
import net.zenvoza.brokentrees.CastTracker;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Dash attack: tints the spin attack layer with the shader color of the matching active dash spell
// (Burning Dash or Volt Strike) and resets the shader color to white after the layer renders.
@Mixin(value = SpinAttackEffectLayer.class, priority = 900)
public class SpinAttackEffectLayerColorMixin {

    /**
     * True only between a HEAD hook that changed the shader colour and the matching RETURN.
     */
    private boolean brokentrees$colored;

    @Inject(method = "render", at = @At("HEAD"))
    private void brokentrees$beginColor(CallbackInfo ci) {
        // Cleared first, so an early return or a caught exception never leaves a reset pending.
        brokentrees$colored = false;
        try {
            Minecraft mc = Minecraft.getInstance();
            if (mc.player == null) {
                return;
            }
            SyncedSpellData data = ClientMagicData.getSyncedSpellData(mc.player);
            // Null data gives a null type, which matches neither branch.
            SpinAttackType type = data == null ? null : data.getSpinAttackType();

            String spellId = null;
            if (type == SpinAttackType.FIRE
                    && CastTracker.isMatchingActiveSpell("irons_spellbooks:burning_dash")) {
                spellId = "irons_spellbooks:burning_dash";
            } else if (type == SpinAttackType.LIGHTNING
                    && CastTracker.isMatchingActiveSpell("irons_spellbooks:volt_strike")) {
                spellId = "irons_spellbooks:volt_strike";
            }
            if (spellId == null) {
                return;
            }

            int color = CastTracker.colorForSpellId(spellId);
            if (color < 0) {
                return;
            }
            float r = ((color >> 16) & 0xFF) / 255f;
            float g = ((color >> 8) & 0xFF) / 255f;
            float b = (color & 0xFF) / 255f;
            // Alpha 1 multiplies the layer's own alpha by one, leaving its transparency as drawn.
            RenderSystem.setShaderColor(r, g, b, 1.0f);
            // Set only after the shader colour has actually changed, so RETURN undoes only what
            // this hook did.
            brokentrees$colored = true;
        } catch (Throwable ignored) {
            // render path must never crash
        }
    }

    @Inject(method = "render", at = @At("RETURN"))
    private void brokentrees$endColor(CallbackInfo ci) {
        if (brokentrees$colored) {
            // White (1,1,1,1) is the neutral multiplier, restoring the state later draws expect.
            RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
            brokentrees$colored = false;
        }
    }
}
