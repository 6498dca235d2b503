/*
 * Renders the Umbrael entity through GeckoLib from the "umbrael" model, texture and animation,
 * scaled to 1.5 with a 1.1-block shadow.
 */
package net.zenvoza.brokentrees.client;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.zenvoza.brokentrees.entity.custom.UmbraelEntity;

import software.bernie.geckolib.model.DefaultedEntityGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

public class UmbraelRenderer extends GeoEntityRenderer<UmbraelEntity> {
    public UmbraelRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new DefaultedEntityGeoModel<>(ResourceLocation.fromNamespaceAndPath("brokentrees", "umbrael"), true));
        this.withScale(1.5F);
        this.shadowRadius = 1.1F;
        // Draws an extra emissive pass from the texture's glowmask, so the marked parts stay
        // bright in darkness.
        this.addRenderLayer(new AutoGlowingGeoLayer<>(this));
    }
}
