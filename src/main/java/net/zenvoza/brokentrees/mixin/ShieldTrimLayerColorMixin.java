/*
 * Tints a shield entity's trim layer with its spell color: the HEAD hook stores the color for the
 * current thread, the colorf redirect multiplies the layer's color by it, and the TAIL hook clears
 * it. The energySwirl redirect also swaps in a white trim texture so the tint shows through.
 */
package net.zenvoza.brokentrees.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import io.redspace.ironsspellbooks.entity.spells.shield.ShieldEntity;
import io.redspace.ironsspellbooks.entity.spells.shield.ShieldTrimLayer;
import io.redspace.ironsspellbooks.render.RenderHelper;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.zenvoza.brokentrees.SpellColorRegistry;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Tints the shield trim layer (RenderHelper.colorf) by the shield entity's spell color.
 * A thread-local limits the tint to this layer's render call.
 */
@Mixin(ShieldTrimLayer.class)
public class ShieldTrimLayerColorMixin {

    /**
     * Holds the color for the render in progress on this thread; -1, the initial value, means
     * colorf is left unchanged.
     */
    private static final ThreadLocal<Integer> BROKENTREES_TRIM_COLOR = ThreadLocal.withInitial(() -> -1);

    @Inject(method = "render(Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;ILio/redspace/ironsspellbooks/entity/spells/shield/ShieldEntity;FFFFFF)V", at = @At("HEAD"))
    private void brokentrees$begin(PoseStack poseStack, MultiBufferSource buffers, int packedLight, ShieldEntity entity,
                                   float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                                   float netHeadYaw, float headPitch, CallbackInfo ci) {
        // This is set before any colorf call in render runs, so the redirect below sees this
        // entity's color.
        BROKENTREES_TRIM_COLOR.set(SpellColorRegistry.colorForEntity(entity));
    }

    @Inject(method = "render(Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;ILio/redspace/ironsspellbooks/entity/spells/shield/ShieldEntity;FFFFFF)V", at = @At("TAIL"))
    private void brokentrees$end(PoseStack poseStack, MultiBufferSource buffers, int packedLight, ShieldEntity entity,
                                 float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                                 float netHeadYaw, float headPitch, CallbackInfo ci) {
        // Drops the per-thread value once the layer is drawn, so nothing lingers on the render
        // thread between calls; get then yields -1 again.
        BROKENTREES_TRIM_COLOR.remove();
    }

    @Redirect(
            method = "render(Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;ILio/redspace/ironsspellbooks/entity/spells/shield/ShieldEntity;FFFFFF)V",
            at = @At(
                    value = "INVOKE",
                    target = "Lio/redspace/ironsspellbooks/render/RenderHelper;colorf(FFF)I"
            )
    )
    private int brokentrees$trimColor(float r, float g, float b) {
        int color = BROKENTREES_TRIM_COLOR.get();
        // With no color, colorf gets the original components.
        if (color < 0) {
            return RenderHelper.colorf(r, g, b);
        }
        // Each channel of the spell color scales the layer's own component; for example, 0x3366FF
        // with input 1, 0.5, 1 gives 0.2, 0.2, 1.0.
        return RenderHelper.colorf(
                ((color >> 16) & 0xFF) / 255f * r,
                ((color >> 8) & 0xFF) / 255f * g,
                (color & 0xFF) / 255f * b
        );
    }

    // White trim texture, so the vertex tint shows the spell color.
    private static final ResourceLocation WHITE_TRIM = ResourceLocation.fromNamespaceAndPath(
            "brokentrees",
            "textures/entity/shield_trim_white.png"
    );

    /**
     * Every energySwirl RenderType built in render uses the white texture, whether or not a spell
     * color was found; the original texture argument is ignored.
     */
    @Redirect(
            method = "render(Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;ILio/redspace/ironsspellbooks/entity/spells/shield/ShieldEntity;FFFFFF)V",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/renderer/RenderType;energySwirl(Lnet/minecraft/resources/ResourceLocation;FF)Lnet/minecraft/client/renderer/RenderType;"
            )
    )
    private RenderType brokentrees$whiteTrimTexture(
            ResourceLocation original, float u, float v) {
        // The u and v offsets are passed through unchanged.
        return RenderType.energySwirl(WHITE_TRIM, u, v);
    }
}
