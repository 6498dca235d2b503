/*
 * Renders the ascended infernal greataxe item through GeckoLib. Its model, texture and animation
 * are all resolved from the single brokentrees:ascended_infernal_greataxe location, and a glow
 * layer draws its emissive parts at full brightness.
 */
package net.zenvoza.brokentrees.client;

import net.minecraft.resources.ResourceLocation;
import net.zenvoza.brokentrees.item.custom.AscendedInfernalAxeItem;

import software.bernie.geckolib.model.DefaultedItemGeoModel;
import software.bernie.geckolib.renderer.GeoItemRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

public class AscendedInfernalAxeRenderer extends GeoItemRenderer<AscendedInfernalAxeItem> {
    public AscendedInfernalAxeRenderer() {
        super(new DefaultedItemGeoModel<>(
                ResourceLocation.fromNamespaceAndPath("brokentrees", "ascended_infernal_greataxe")));
        addRenderLayer(new AutoGlowingGeoLayer<>(this));
    }
}
