/*
 * Draws the projectile inside its own pushed pose: it moves to the hitbox centre, turns to the
 * camera, emits four corners through the vertex helper, then restores the stack. The bolt reuses
 * the boss's eyes texture through the eyes render type, so it is drawn with the same glow.
 */
package com.example.eldritch.client;

import com.example.eldritch.EldritchBossMod;
import com.example.eldritch.entity.VoidBoltEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

/**
 * Draws the bolt as a glowing square of its texture, turned to face the camera.
 */
public class VoidBoltRenderer extends EntityRenderer<VoidBoltEntity> {
    private static final ResourceLocation TEXTURE = EldritchBossMod.id("textures/entity/nyxaroth_eyes.png");

    public VoidBoltRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void render(VoidBoltEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        poseStack.pushPose();
        // Centred on the 0.5-block hitbox and as wide as it.
        poseStack.translate(0.0D, 0.25D, 0.0D);
        // Rotating by the camera orientation makes the local XY plane face the viewer, so the
        // corners below can stay on a flat z=0 square.
        poseStack.mulPose(Minecraft.getInstance().getEntityRenderDispatcher().cameraOrientation());
        Matrix4f mat = poseStack.last().pose();
        VertexConsumer vc = buffer.getBuffer(RenderType.eyes(TEXTURE));
        // Corners go in order around the square, and the half-width of 0.25 gives the 0.5 side; v
        // runs top to bottom, so the corner (-0.25,-0.25) takes texture corner (0,1).
        vertex(vc, mat, packedLight, -0.25F, -0.25F, 0.0F, 1.0F);
        vertex(vc, mat, packedLight, 0.25F, -0.25F, 1.0F, 1.0F);
        vertex(vc, mat, packedLight, 0.25F, 0.25F, 1.0F, 0.0F);
        vertex(vc, mat, packedLight, -0.25F, 0.25F, 0.0F, 0.0F);
        // Popping before super.render keeps the translate and rotation out of whatever the base
        // renderer draws afterwards.
        poseStack.popPose();
        super.render(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    private static void vertex(VertexConsumer vc, Matrix4f mat, int packedLight, float x, float y, float u, float v) {
        // Opaque white leaves the texture colours unchanged, and the normal is fixed because the
        // quad's facing already follows the camera.
        vc.addVertex(mat, x, y, 0.0F).setColor(255, 255, 255, 255).setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(packedLight).setNormal(0.0F, 1.0F, 0.0F);
    }

    @Override
    public ResourceLocation getTextureLocation(VoidBoltEntity entity) {
        return TEXTURE;
    }
}
