// Stand-in for Minecraft's SpinAttackEffectLayer: plain, only what this project's mixins name; draws nothing.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

/** The riptide streaks drawn around a spinning entity. */
public class SpinAttackEffectLayer<T extends LivingEntity> extends RenderLayer<T, EntityModel<T>> {
    public static final ResourceLocation TEXTURE = ResourceLocation.withDefaultNamespace("textures/entity/trident_riptide.png");

    public SpinAttackEffectLayer(RenderLayerParent<T, EntityModel<T>> renderer) {
        super(renderer);
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource buffer, int packedLight, T entity, float limbSwing,
            float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        // Only fetches the buffer and draws nothing, whereas Minecraft's layer draws the riptide
        // model while the entity is spin-attacking.
        buffer.getBuffer(RenderType.entityCutoutNoCull(TEXTURE));
    }
}
