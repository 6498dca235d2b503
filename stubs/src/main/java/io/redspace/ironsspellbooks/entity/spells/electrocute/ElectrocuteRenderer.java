// Stand-in for Iron's Spells' ElectrocuteRenderer: plain, only what this project's mixins name; draws into the buffer it is given.
package io.redspace.ironsspellbooks.entity.spells.electrocute;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

/** Draws the electrocute bolt as a light-blue hull from the cone along its look, with a white core. */
public class ElectrocuteRenderer extends EntityRenderer<ElectrocuteProjectile> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("irons_spellbooks", "textures/entity/electric_beams/beam.png");
    private static final float LENGTH = 6f;

    public ElectrocuteRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override public ResourceLocation getTextureLocation(ElectrocuteProjectile entity) { return TEXTURE; }

    @Override
    public void render(ElectrocuteProjectile entity, float yaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int light) {
        VertexConsumer consumer = bufferSource.getBuffer(RenderType.entityCutoutNoCull(TEXTURE));
        Vec3 end = entity.getLookAngle().scale(LENGTH);
        drawHull(Vec3.ZERO, end, 0.25f, 0.25f, poseStack.last(), consumer, 0, 156, 255, 30);
        drawHull(Vec3.ZERO, end, 0.1f, 0.1f, poseStack.last(), consumer, 255, 255, 255, 255);
    }

    /** One quad from start to end, width wide, in the given colour (0..255 channels). */
    public void drawHull(Vec3 start, Vec3 end, float width, float height, PoseStack.Pose pose, VertexConsumer consumer, int r, int g, int b, int a) {
        float w = width / 2, h = height / 2;
        consumer.addVertex(pose.pose(), (float) start.x - w, (float) start.y - h, (float) start.z).setColor(r, g, b, a);
        consumer.addVertex(pose.pose(), (float) start.x + w, (float) start.y + h, (float) start.z).setColor(r, g, b, a);
        consumer.addVertex(pose.pose(), (float) end.x + w, (float) end.y + h, (float) end.z).setColor(r, g, b, a);
        consumer.addVertex(pose.pose(), (float) end.x - w, (float) end.y - h, (float) end.z).setColor(r, g, b, a);
    }
}
