/*
 * Renders the Voidmaw entity through GeckoLib from the default "voidmaw" asset paths, with head
 * turning enabled.
 */
package net.zenvoza.brokentrees.client;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.zenvoza.brokentrees.entity.custom.VoidmawEntity;

import software.bernie.geckolib.model.DefaultedEntityGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class VoidmawRenderer extends GeoEntityRenderer<VoidmawEntity> {
    public VoidmawRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new DefaultedEntityGeoModel<>(ResourceLocation.fromNamespaceAndPath("brokentrees", "voidmaw"), true));
        // Scaled to 1.6, with a 1.4-block shadow, wider than Umbrael's at a similar size.
        this.withScale(1.6F);
        this.shadowRadius = 1.4F;
    }
}
