// Stand-in for GeckoLib's DefaultedItemGeoModel: plain, only what this project calls; keeps the asset id.
package software.bernie.geckolib.model;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.animatable.GeoAnimatable;

public class DefaultedItemGeoModel<T extends GeoAnimatable> extends GeoModel<T> {
    private final ResourceLocation assetSubpath;

    public DefaultedItemGeoModel(ResourceLocation assetSubpath) {
        this.assetSubpath = assetSubpath;
    }
}
