package net.zenvoza.brokentrees.client;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.zenvoza.brokentrees.entity.custom.WraithEntity;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/** Summoned wraiths. One entity type, three boss bodies via {@link WraithGeoModel}
 *  (chosen from the soul type). */
public class WraithRenderer extends GeoEntityRenderer<WraithEntity> {

    public WraithRenderer(EntityRendererProvider.Context ctx) {
        // The model is chosen per entity on each lookup, so one renderer serves all soul types.
        super(ctx, new WraithGeoModel());
        // All three bodies share this scale.
        this.withScale(0.55F);
        this.shadowRadius = 0.4F;
    }
}
