/*
 * Draws the Seraphina entity through GeckoLib, with its model, texture and animation all looked up
 * from the brokentrees "seraphina" asset name. It scales the body up to 1.8 times, widens the
 * ground shadow and adds a glow pass.
 */
package net.zenvoza.brokentrees.client;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.zenvoza.brokentrees.entity.custom.SeraphinaEntity;

import software.bernie.geckolib.model.DefaultedEntityGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

/**
 * Seraphina boss renderer.
 * Model:     assets/brokentrees/geo/entity/seraphina.geo.json
 * Texture:   assets/brokentrees/textures/entity/seraphina.png
 * Animation: assets/brokentrees/animations/entity/seraphina.animation.json
 */
public class SeraphinaRenderer extends GeoEntityRenderer<SeraphinaEntity> {

    public SeraphinaRenderer(EntityRendererProvider.Context ctx) {
        // The true flag turns the model's head bone to follow the entity's head rotation.
        super(ctx, new DefaultedEntityGeoModel<SeraphinaEntity>(
                ResourceLocation.fromNamespaceAndPath("brokentrees", "seraphina"), true));

        this.withScale(1.8F);

        this.shadowRadius = 1.2F;

        // Adds an emissive pass that draws the texture's glowmask variant at full brightness over
        // the normal model.
        this.addRenderLayer(new AutoGlowingGeoLayer<>(this));
    }
}
