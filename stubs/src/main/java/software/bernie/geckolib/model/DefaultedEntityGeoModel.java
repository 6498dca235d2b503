// Stand-in for GeckoLib's DefaultedEntityGeoModel: plain, only what this project calls; resources under entity/.
package software.bernie.geckolib.model;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.animatable.GeoAnimatable;

public class DefaultedEntityGeoModel<T extends GeoAnimatable> extends DefaultedGeoModel<T> {
    /** Whether the model's head bone follows the entity's look; no bones are posed here. */
    private final boolean turnsHead;

    public DefaultedEntityGeoModel(ResourceLocation assetSubpath, boolean turnsHead) {
        super(assetSubpath);
        this.turnsHead = turnsHead;
    }

    @Override protected String subtype() { return "entity"; }
}
