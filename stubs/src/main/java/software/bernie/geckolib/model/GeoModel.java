// Stand-in for GeckoLib's GeoModel: plain, only what this project calls; models are not loaded.
package software.bernie.geckolib.model;

import software.bernie.geckolib.animatable.GeoAnimatable;

public abstract class GeoModel<T extends GeoAnimatable> {
}
