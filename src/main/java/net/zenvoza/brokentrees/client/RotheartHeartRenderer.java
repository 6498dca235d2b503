/*
 * Renders the heart entity with a GeckoLib model whose geometry, texture and animation paths
 * DefaultedEntityGeoModel derives from the brokentrees:rotheart_heart id.
 */
package net.zenvoza.brokentrees.client;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.zenvoza.brokentrees.entity.custom.RotheartHeartEntity;

import software.bernie.geckolib.model.DefaultedEntityGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class RotheartHeartRenderer extends GeoEntityRenderer<RotheartHeartEntity> {
    public RotheartHeartRenderer(EntityRendererProvider.Context context) {
        super(context, new DefaultedEntityGeoModel<>(
                ResourceLocation.fromNamespaceAndPath("brokentrees", "rotheart_heart"),
                true
        ));
        // Drawn at unscaled size, with a shadow radius of half a block.
        this.withScale(1.0F);
        this.shadowRadius = 0.5F;
    }
}
