/*
 * Render layer that draws an extra banner model part on a guild fighter. The part is baked once
 * from GuildFighterRenderer.BANNER_LAYER. Each frame it is placed with the parent model's body
 * transform, pushed 0.18 forward, and textured from the entity's guild string.
 */
package net.zenvoza.brokentrees.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.zenvoza.brokentrees.entity.custom.GuildFighterEntity;

/**
 * Draws the guild's banner on the fighter's chest using a dedicated model part,
 * textured per guild.
 */
public class GuildBannerLayer extends RenderLayer<GuildFighterEntity, HumanoidModel<GuildFighterEntity>> {

    private final ModelPart banner;

    /**
     * The guild string is used verbatim in the path: a guild "oak" gives
     * brokentrees:textures/entity/guild/banner_oak.png, so each guild value needs a matching
     * texture file.
     */
    private static ResourceLocation tex(String guild) {
        return ResourceLocation.fromNamespaceAndPath("brokentrees", "textures/entity/guild/banner_" + guild + ".png");
    }

    public GuildBannerLayer(RenderLayerParent<GuildFighterEntity, HumanoidModel<GuildFighterEntity>> parent, EntityModelSet models) {
        super(parent);
        // Baking needs a layer definition registered for BANNER_LAYER; without one, bakeLayer
        // fails when the renderer is created.
        this.banner = models.bakeLayer(GuildFighterRenderer.BANNER_LAYER);
    }

    @Override
    public void render(PoseStack pose, MultiBufferSource buffer, int light, GuildFighterEntity entity,
            float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        // The push/pop pair keeps the body transform and offset local to this layer, so later
        // layers and the rest of the model are unaffected.
        pose.pushPose();
        getParentModel().body.translateAndRotate(pose); // follow the torso
        pose.translate(0.0F, 0.0F, 0.18F);              // front of the chest
        // Cutout without culling drops transparent pixels and draws both faces; a colour of -1 is
        // opaque white, so the texture is not tinted.
        banner.render(pose, buffer.getBuffer(RenderType.entityCutoutNoCull(tex(entity.getGuild()))), light, OverlayTexture.NO_OVERLAY, -1);
        pose.popPose();
    }
}
