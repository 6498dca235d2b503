// Stand-in for Minecraft's BlockEntityRenderer: plain, only what this project calls.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.entity.BlockEntity;

/** Draws one kind of block entity each frame. */
public interface BlockEntityRenderer<T extends BlockEntity> {
    void render(T blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight, int packedOverlay);

    /** How far away, in blocks, it is still drawn. */
    default int getViewDistance() {
        return 64;
    }

    default boolean shouldRenderOffScreen(T blockEntity) {
        return false;
    }
}
