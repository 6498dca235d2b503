/*
 * Renders follower entities as a humanoid body that can show worn armour, always using one fixed
 * texture.
 */
package net.zenvoza.brokentrees.client;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.resources.ResourceLocation;
import net.zenvoza.brokentrees.entity.custom.PlayerFollowerEntity;

/** Renders PlayerFollowerEntity as an armored humanoid with the shared
 *  worker texture. */
public class PlayerFollowerRenderer
        extends HumanoidMobRenderer<PlayerFollowerEntity, HumanoidModel<PlayerFollowerEntity>> {

    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "brokentrees", "textures/entity/guild/worker.png");

    public PlayerFollowerRenderer(EntityRendererProvider.Context ctx) {
        // The body geometry comes from the zombie model layer, and 0.5 is the shadow radius.
        super(ctx, new HumanoidModel<>(ctx.bakeLayer(ModelLayers.ZOMBIE)), 0.5f);
        // The armour layer draws equipped armour with the zombie inner and outer armour models, so
        // the armour fits the body model.
        this.addLayer(new HumanoidArmorLayer<>(this,
                new HumanoidModel<>(ctx.bakeLayer(ModelLayers.ZOMBIE_INNER_ARMOR)),
                new HumanoidModel<>(ctx.bakeLayer(ModelLayers.ZOMBIE_OUTER_ARMOR)),
                ctx.getModelManager()));
    }

    /**
     * Every follower gets the same texture, whatever its state.
     */
    @Override
    public ResourceLocation getTextureLocation(PlayerFollowerEntity entity) {
        return TEXTURE;
    }
}
