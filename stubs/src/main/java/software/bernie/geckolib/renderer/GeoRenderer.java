// Stand-in for GeckoLib's GeoRenderer: plain, only what this project calls.
package software.bernie.geckolib.renderer;

import software.bernie.geckolib.animatable.GeoAnimatable;

public interface GeoRenderer<T extends GeoAnimatable> {
}
