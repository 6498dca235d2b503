/*
 * During electrocute rendering, this overwrites three of drawHull's four int arguments with the
 * red, green and blue bytes of the stored electrocute color.
 */
package net.zenvoza.brokentrees.mixin;

import io.redspace.ironsspellbooks.entity.spells.electrocute.ElectrocuteRenderer;

import net.zenvoza.brokentrees.CastTracker;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArgs;
import org.spongepowered.asm.mixin.injection.invoke.arg.Args;

/**
 * Replaces the electrocute hull draw color args with the electrocute spell color.
 */
@Mixin(ElectrocuteRenderer.class)
public class ElectrocuteRendererColorMixin {

    @ModifyArgs(
            method = "render(Lio/redspace/ironsspellbooks/entity/spells/electrocute/ElectrocuteProjectile;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V",
            at = @At(value = "INVOKE", target = "Lio/redspace/ironsspellbooks/entity/spells/electrocute/ElectrocuteRenderer;drawHull(Lnet/minecraft/world/phys/Vec3;Lnet/minecraft/world/phys/Vec3;FFLcom/mojang/blaze3d/vertex/PoseStack$Pose;Lcom/mojang/blaze3d/vertex/VertexConsumer;IIII)V")
    )
    private void brokentrees$colorElectrocute(Args args) {
        int color = CastTracker.colorForSpellId("irons_spellbooks:electrocute");
        // With no stored color the draw args are left alone; unlike the particle mixins, no
        // active-cast check is made here.
        if (color < 0) return;
        // Indices count from zero over drawHull's parameters, so 6, 7 and 8 are its first three
        // ints and the fourth, at 9, is kept; for example, 0x3366FF sets 51, 102, 255.
        args.set(6, (color >> 16) & 0xFF);
        args.set(7, (color >> 8) & 0xFF);
        args.set(8, color & 0xFF);
    }
}
