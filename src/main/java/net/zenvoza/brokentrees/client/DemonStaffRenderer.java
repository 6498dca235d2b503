/*
 * Renders the demon staff item through GeckoLib, using a defaulted model that resolves its
 * geometry, texture and animation by the brokentrees:demon_staff path.
 */
package net.zenvoza.brokentrees.client;

import net.minecraft.resources.ResourceLocation;
import net.zenvoza.brokentrees.item.custom.DemonStaffItem;

import software.bernie.geckolib.model.DefaultedItemGeoModel;
import software.bernie.geckolib.renderer.GeoItemRenderer;

public class DemonStaffRenderer extends GeoItemRenderer<DemonStaffItem> {
    public DemonStaffRenderer() {
        super(new DefaultedItemGeoModel<>(
                ResourceLocation.fromNamespaceAndPath("brokentrees", "demon_staff")));
    }
}
