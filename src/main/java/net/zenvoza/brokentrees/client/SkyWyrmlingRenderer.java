/*
 * Renders the young sky wyrm with the same "sky_wyrm" GeckoLib assets as the adult renderer, so
 * the two differ only in scale and shadow.
 */
package net.zenvoza.brokentrees.client;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.zenvoza.brokentrees.entity.custom.SkyWyrmlingEntity;

import software.bernie.geckolib.model.DefaultedEntityGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class SkyWyrmlingRenderer extends GeoEntityRenderer<SkyWyrmlingEntity> {
    public SkyWyrmlingRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new DefaultedEntityGeoModel<>(ResourceLocation.fromNamespaceAndPath("brokentrees", "sky_wyrm"), true));
        // At 0.35 it is drawn at about 12 percent of the adult's 3.0 scale.
        this.withScale(0.35F);
        this.shadowRadius = 0.7F;
    }
}
