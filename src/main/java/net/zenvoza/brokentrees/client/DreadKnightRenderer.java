/*
 * Renders the dread knight entity through GeckoLib, from the defaulted model at
 * brokentrees:dread_knight; the true flag makes the model's head follow the entity's look
 * direction.
 */
package net.zenvoza.brokentrees.client;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.zenvoza.brokentrees.entity.custom.DreadKnightEntity;

import software.bernie.geckolib.model.DefaultedEntityGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class DreadKnightRenderer extends GeoEntityRenderer<DreadKnightEntity> {

    public DreadKnightRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new DefaultedEntityGeoModel<>(
                ResourceLocation.fromNamespaceAndPath("brokentrees", "dread_knight"), true));
        // Draws the model 1.4 times larger, with a wider shadow to match the bigger body.
        this.withScale(1.4f);
        this.shadowRadius = 1.3f;
    }
}
