/*
 * Renders the Valkyrie through GeckoLib, enlarged and with a wider shadow.
 */
package net.zenvoza.brokentrees.client;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.zenvoza.brokentrees.entity.custom.ValkyrieEntity;

import software.bernie.geckolib.model.DefaultedEntityGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class ValkyrieRenderer extends GeoEntityRenderer<ValkyrieEntity> {
    public ValkyrieRenderer(EntityRendererProvider.Context context) {
        // Resolves model, texture and animations from default entity paths under brokentrees
        // "valkyrie"; true makes the head bone follow the entity's look direction.
        super(context, new DefaultedEntityGeoModel<>(ResourceLocation.fromNamespaceAndPath("brokentrees", "valkyrie"), true));
        // Rendering only; the hitbox keeps its size.
        this.withScale(1.4f);
        this.shadowRadius = 1.0f;
    }
}
