/*
 * Renders the fallen angel entity through GeckoLib, from the defaulted model at brokentrees:angel;
 * the true flag makes the model's head turn with the entity's look direction.
 */
package net.zenvoza.brokentrees.client;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.zenvoza.brokentrees.entity.custom.FallenAngelEntity;

import software.bernie.geckolib.model.DefaultedEntityGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class FallenAngelRenderer extends GeoEntityRenderer<FallenAngelEntity> {

    public FallenAngelRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new DefaultedEntityGeoModel<>(
                ResourceLocation.fromNamespaceAndPath("brokentrees", "angel"), true));
        // Draws the model 1.2 times larger and widens the shadow to match.
        this.withScale(1.2f);
        this.shadowRadius = 1.3f;
    }
}
