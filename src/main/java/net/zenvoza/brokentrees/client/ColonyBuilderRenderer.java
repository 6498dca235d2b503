/*
 * Draws the colony builder as a zombie-shaped humanoid using the shared guild worker texture. It
 * casts a 0.5-block shadow and adds an armor layer so any worn armor is drawn on the body.
 */
package net.zenvoza.brokentrees.client;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.resources.ResourceLocation;
import net.zenvoza.brokentrees.entity.custom.ColonyBuilderEntity;

public class ColonyBuilderRenderer extends HumanoidMobRenderer<ColonyBuilderEntity, HumanoidModel<ColonyBuilderEntity>> {
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("brokentrees", "textures/entity/guild/worker.png");

    public ColonyBuilderRenderer(EntityRendererProvider.Context ctx) {
        // Baked zombie layers supply the body and both armor models, and HumanoidMobRenderer adds
        // its own held-item and head layers.
        super(ctx, new HumanoidModel<>(ctx.bakeLayer(ModelLayers.ZOMBIE)), 0.5F);
        this.addLayer(new HumanoidArmorLayer<>(this,
                new HumanoidModel<>(ctx.bakeLayer(ModelLayers.ZOMBIE_INNER_ARMOR)),
                new HumanoidModel<>(ctx.bakeLayer(ModelLayers.ZOMBIE_OUTER_ARMOR)),
                ctx.getModelManager()));
    }

    @Override
    public ResourceLocation getTextureLocation(ColonyBuilderEntity entity) {
        return TEXTURE;
    }
}
