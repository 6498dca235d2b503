// Stand-in for Iron's Spells' ShieldTrimLayer: plain, only what this project's mixins name; draws into the buffer it is given.
package io.redspace.ironsspellbooks.entity.spells.shield;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import io.redspace.ironsspellbooks.render.RenderHelper;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;

/** The swirling trim drawn over a shield's model, tinted grey. */
public class ShieldTrimLayer extends RenderLayer<ShieldEntity, EntityModel<ShieldEntity>> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("irons_spellbooks", "textures/entity/shield/shield_trim.png");

    public ShieldTrimLayer(RenderLayerParent<ShieldEntity, EntityModel<ShieldEntity>> renderer) {
        super(renderer);
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, ShieldEntity entity, float limbSwing,
            float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        float f = entity.tickCount + partialTick;
        VertexConsumer consumer = bufferSource.getBuffer(RenderType.energySwirl(TEXTURE, f * 0.02f % 1f, f * 0.01f % 1f));
        getParentModel().renderToBuffer(poseStack, consumer, packedLight, 0, RenderHelper.colorf(0.65f, 0.65f, 0.65f));
    }
}
