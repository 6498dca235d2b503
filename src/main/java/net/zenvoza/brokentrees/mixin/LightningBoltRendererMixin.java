/*
 * Intercepts each buffer lookup in lightning bolt rendering and, when a spell color can be found,
 * passes the buffer and that color to SpellColorWrapper. The color is picked from active casts
 * first and then from the player's items.
 */
package net.zenvoza.brokentrees.mixin;

import com.mojang.blaze3d.vertex.VertexConsumer;

import io.redspace.ironsspellbooks.api.util.Utils;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LightningBoltRenderer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.zenvoza.brokentrees.CastTracker;
import net.zenvoza.brokentrees.SpellColorWrapper;
import net.zenvoza.brokentrees.SpellColors;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Recolors lightning bolt rendering with the Volt Strike or Lightning Bolt cast color,
 * or the spell color stored on the held item or spellbook.
 */
@Mixin(LightningBoltRenderer.class)
public class LightningBoltRendererMixin {

    @Redirect(
            method = "render",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/renderer/MultiBufferSource;getBuffer(Lnet/minecraft/client/renderer/RenderType;)Lcom/mojang/blaze3d/vertex/VertexConsumer;"
            )
    )
    private VertexConsumer brokentrees$recolorLightning(MultiBufferSource source, RenderType renderType) {
        // The real buffer is always fetched, so with no color the render is unchanged.
        VertexConsumer original = source.getBuffer(renderType);
        int color = brokentrees$heldColor();
        return color < 0 ? original : new SpellColorWrapper(original, color);
    }

    /** Best-effort cast/held color, or -1 if none is known. */
    private static int brokentrees$heldColor() {
        // Priority: volt_strike cast > lightning_bolt cast > main hand > off hand > spellbook
        int volt = CastTracker.colorForSpellId("irons_spellbooks:volt_strike");
        // A cast color counts only when that spell is also the matching active cast; a stored
        // color alone is not enough.
        if (volt >= 0 && CastTracker.isMatchingActiveSpell("irons_spellbooks:volt_strike")) {
            return volt;
        }

        int perSpell = CastTracker.colorForSpellId("irons_spellbooks:lightning_bolt");
        if (perSpell >= 0 && CastTracker.isMatchingActiveSpell("irons_spellbooks:lightning_bolt")) {
            return perSpell;
        }

        Player player = Minecraft.getInstance().player;
        // With no local player, for example before a world is loaded, there is no color.
        if (player == null) return -1;
        Integer c = player.getMainHandItem().get(SpellColors.SPELL_COLOR.get());
        if (c == null) c = player.getOffhandItem().get(SpellColors.SPELL_COLOR.get());
        if (c == null) {
            // Any Throwable from the spellbook lookup is swallowed and leaves c null, which ends
            // in -1.
            try {
                ItemStack book = Utils.getPlayerSpellbookStack(player);
                if (book != null && !book.isEmpty()) {
                    c = book.get(SpellColors.SPELL_COLOR.get());
                }
            } catch (Throwable ignored) {}
        }
        // Masking keeps only 0xRRGGBB, so a value with alpha bits such as 0xFF3366FF becomes
        // 0x3366FF and can never equal the -1 sentinel.
        return c == null ? -1 : (c & 0xFFFFFF);
    }
}
