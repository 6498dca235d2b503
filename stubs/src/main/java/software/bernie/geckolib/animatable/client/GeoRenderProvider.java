// Stand-in for GeckoLib's GeoRenderProvider: plain, only what this project calls.
package software.bernie.geckolib.animatable.client;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;

/** Hands out the client renderers of an animated item. */
public interface GeoRenderProvider {
    default BlockEntityWithoutLevelRenderer getGeoItemRenderer() { return null; }
}
