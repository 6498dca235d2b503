/*
 * Draws the Bone Reaver entity with GeckoLib at 1.9 times model size, with a 1.5-block shadow and
 * an emissive glow layer.
 */
package net.zenvoza.brokentrees.client;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.zenvoza.brokentrees.entity.custom.BoneReaverEntity;

import software.bernie.geckolib.model.DefaultedEntityGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

/**
 * GeckoLib renderer for the Bone Reaver, scaled up and with the emissive layer enabled.
 */
public class BoneReaverRenderer extends GeoEntityRenderer<BoneReaverEntity> {

    public BoneReaverRenderer(EntityRendererProvider.Context ctx) {
        // The true flag makes the model turn its head bone toward where the entity is looking.
        super(ctx, new DefaultedEntityGeoModel<>(
                ResourceLocation.fromNamespaceAndPath("brokentrees", "bone_reaver"),
                true));
        this.withScale(1.9f);
        // The shadow radius is a field separate from the model scale, so it is set on its own here
        // to suit the enlarged body.
        this.shadowRadius = 1.5f;
        this.addRenderLayer(new AutoGlowingGeoLayer<>(this));
    }
}
