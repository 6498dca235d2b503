/*
 * Renders the infernal axe item with GeckoLib. The defaulted model locates its geometry, texture
 * and animation files from the single brokentrees:infernal_greataxe id, and the auto-glowing layer
 * adds an emissive pass on top.
 */
package net.zenvoza.brokentrees.client;

import net.minecraft.resources.ResourceLocation;
import net.zenvoza.brokentrees.item.custom.InfernalAxeItem;

import software.bernie.geckolib.model.DefaultedItemGeoModel;
import software.bernie.geckolib.renderer.GeoItemRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

public class InfernalAxeRenderer extends GeoItemRenderer<InfernalAxeItem> {
    public InfernalAxeRenderer() {
        super(new DefaultedItemGeoModel<>(ResourceLocation.fromNamespaceAndPath("brokentrees", "infernal_greataxe")));
        addRenderLayer(new AutoGlowingGeoLayer<>(this));
    }
}
