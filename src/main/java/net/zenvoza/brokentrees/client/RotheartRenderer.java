/*
 * Renders the Rotheart entity with a GeckoLib model whose geometry, texture and animation paths
 * DefaultedEntityGeoModel derives from the brokentrees:rotheart id.
 */
package net.zenvoza.brokentrees.client;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.zenvoza.brokentrees.entity.custom.RotheartEntity;

import software.bernie.geckolib.model.DefaultedEntityGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class RotheartRenderer extends GeoEntityRenderer<RotheartEntity> {
    public RotheartRenderer(EntityRendererProvider.Context context) {
        super(context, new DefaultedEntityGeoModel<>(
                ResourceLocation.fromNamespaceAndPath("brokentrees", "rotheart"),
                true
        ));
        // Enlarged to 1.35 times model size, with a 1.6-block shadow radius to match.
        this.withScale(1.35F);
        this.shadowRadius = 1.6F;
    }
}
