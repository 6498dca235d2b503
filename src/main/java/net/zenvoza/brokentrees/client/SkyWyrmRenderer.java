/*
 * Renders the sky wyrm through GeckoLib from the default brokentrees "sky_wyrm" model, texture and
 * animation paths, with head turning enabled.
 */
package net.zenvoza.brokentrees.client;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.zenvoza.brokentrees.entity.custom.SkyWyrmEntity;

import software.bernie.geckolib.model.DefaultedEntityGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class SkyWyrmRenderer extends GeoEntityRenderer<SkyWyrmEntity> {
    public SkyWyrmRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new DefaultedEntityGeoModel<>(ResourceLocation.fromNamespaceAndPath("brokentrees", "sky_wyrm"), true));
        // Drawn at three times model size, with a 2.5-block shadow to suit the enlarged body.
        this.withScale(3.0F);
        this.shadowRadius = 2.5F;
    }
}
