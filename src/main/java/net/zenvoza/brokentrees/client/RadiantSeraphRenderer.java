/*
 * Draws the radiant seraph with GeckoLib, which finds its model, texture and animations from the
 * brokentrees radiant_seraph asset path.
 */
package net.zenvoza.brokentrees.client;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.zenvoza.brokentrees.entity.custom.RadiantSeraphEntity;

import software.bernie.geckolib.model.DefaultedEntityGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

public class RadiantSeraphRenderer extends GeoEntityRenderer<RadiantSeraphEntity> {

    public RadiantSeraphRenderer(EntityRendererProvider.Context context) {
        // The true flag lets the head bone turn toward where the entity looks.
        super(context, new DefaultedEntityGeoModel<>(
                ResourceLocation.fromNamespaceAndPath("brokentrees", "radiant_seraph"), true));
        // The seraph is drawn at 1.8× scale, with a shadow sized to match.
        this.withScale(1.8f);
        this.shadowRadius = 1.4f;
        // Adds GeckoLib's glowmask layer, which draws the glowing texture parts at full
        // brightness.
        this.addRenderLayer(new AutoGlowingGeoLayer<>(this));
    }
}
