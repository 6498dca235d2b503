/*
 * Draws the item an altar holds as a small model hovering above the block, bobbing and turning,
 * and draws nothing when the held stack is empty. The motion comes from world game time plus the
 * partial tick, so every altar moves in step and smoothly between ticks.
 */
package net.zenvoza.brokentrees.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.zenvoza.brokentrees.block.entity.InfusionAltarBlockEntity;

/** Draws the altar's held item floating and spinning above its block. */
public class InfusionAltarRenderer implements BlockEntityRenderer<InfusionAltarBlockEntity> {
    /**
     * Packed light with block and sky light both at 15, so the item is drawn fully lit whatever
     * light value render receives.
     */
    private static final int FULL_BRIGHT = 15 << 20 | 15 << 4;

    private final ItemRenderer itemRenderer;

    public InfusionAltarRenderer(BlockEntityRendererProvider.Context ctx) {
        this.itemRenderer = ctx.getItemRenderer();
    }

    @Override
    public void render(InfusionAltarBlockEntity be, float partialTick, PoseStack pose,
                       MultiBufferSource buffer, int light, int overlay) {
        ItemStack stack = be.getHeld();
        if (stack.isEmpty()) {
            return;
        }
        float t = (be.getLevel() != null ? be.getLevel().getGameTime() : 0) + partialTick;
        // Bobs ±0.07 blocks over about 63 ticks (2π / 0.1), so the item's height swings between
        // 1.23 and 1.37.
        float bob = (float) Math.sin(t * 0.1F) * 0.07F;

        pose.pushPose();
        // Centered over the altar, hovering above it.
        pose.translate(0.5, 1.30 + bob, 0.5);
        // Turns 2.5° per tick, one full turn every 144 ticks; it comes after the translate, so the
        // item spins about the block's vertical centre line.
        pose.mulPose(Axis.YP.rotationDegrees(t * 2.5F));
        pose.scale(0.6F, 0.6F, 0.6F);
        itemRenderer.renderStatic(stack, ItemDisplayContext.FIXED, FULL_BRIGHT,
                OverlayTexture.NO_OVERLAY, pose, buffer, be.getLevel(), 0);
        // Popping restores the pose so these transforms don't carry over into later drawing.
        pose.popPose();
    }
}
