// Stand-in for Minecraft's LightningBoltRenderer: plain, only what this project's mixins name; draws into the buffer it is given.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LightningBolt;

/** Draws a bolt as a pale-blue column from the sky down to the bolt's position. */
public class LightningBoltRenderer extends EntityRenderer<LightningBolt> {
    public LightningBoltRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override public ResourceLocation getTextureLocation(LightningBolt entity) { return ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png"); }

    @Override
    public void render(LightningBolt entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        VertexConsumer consumer = buffer.getBuffer(RenderType.lightning());
        float w = 0.1f, top = 128f;
        consumer.addVertex(poseStack.last().pose(), -w, 0, 0).setColor(115, 115, 153, 77);
        consumer.addVertex(poseStack.last().pose(), -w, top, 0).setColor(115, 115, 153, 77);
        consumer.addVertex(poseStack.last().pose(), w, top, 0).setColor(115, 115, 153, 77);
        consumer.addVertex(poseStack.last().pose(), w, 0, 0).setColor(115, 115, 153, 77);
    }
}
