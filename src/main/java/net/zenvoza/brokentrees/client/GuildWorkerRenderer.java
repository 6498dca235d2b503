/*
 * Gives every guild worker the same skin, whatever the entity's state, over a zombie body model
 * with a 0.5 shadow radius. The armor layer's inner and outer models are baked from the zombie
 * armor layers so worn equipment fits that body.
 */
package net.zenvoza.brokentrees.client;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.resources.ResourceLocation;
import net.zenvoza.brokentrees.entity.custom.GuildWorkerEntity;

/**
 * Worker renderer — zombie-sized humanoid with a single worker texture and an
 * armor layer.
 */
public class GuildWorkerRenderer extends HumanoidMobRenderer<GuildWorkerEntity, HumanoidModel<GuildWorkerEntity>> {

    /**
     * Resolves to brokentrees:textures/entity/guild/worker.png, the same folder as the guild
     * fighter skins.
     */
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("brokentrees", "textures/entity/guild/worker.png");

    public GuildWorkerRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new HumanoidModel<>(ctx.bakeLayer(ModelLayers.ZOMBIE)), 0.5F);
        addLayer(new HumanoidArmorLayer<>(this,
                new HumanoidModel<>(ctx.bakeLayer(ModelLayers.ZOMBIE_INNER_ARMOR)),
                new HumanoidModel<>(ctx.bakeLayer(ModelLayers.ZOMBIE_OUTER_ARMOR)),
                ctx.getModelManager()));
    }

    @Override
    public ResourceLocation getTextureLocation(GuildWorkerEntity worker) {
        return TEXTURE;
    }
}
