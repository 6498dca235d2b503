// Stand-in for GeckoLib's DefaultedGeoModel: plain, only what this project calls; resources by the default paths.
package software.bernie.geckolib.model;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.animatable.GeoAnimatable;

/** For the asset id ns:x and subtype s: ns:geo/s/x.geo.json, ns:textures/s/x.png and ns:animations/s/x.animation.json. */
public abstract class DefaultedGeoModel<T extends GeoAnimatable> extends GeoModel<T> {
    private final ResourceLocation model, texture, animation;

    protected DefaultedGeoModel(ResourceLocation assetSubpath) {
        String ns = assetSubpath.getNamespace(), path = assetSubpath.getPath(), sub = subtype();
        this.model = ResourceLocation.fromNamespaceAndPath(ns, "geo/" + sub + "/" + path + ".geo.json");
        this.texture = ResourceLocation.fromNamespaceAndPath(ns, "textures/" + sub + "/" + path + ".png");
        this.animation = ResourceLocation.fromNamespaceAndPath(ns, "animations/" + sub + "/" + path + ".animation.json");
    }

    /** The folder under geo/, textures/ and animations/: "entity" or "item". */
    protected abstract String subtype();

    @Override public ResourceLocation getModelResource(T animatable) { return model; }

    @Override public ResourceLocation getTextureResource(T animatable) { return texture; }

    @Override public ResourceLocation getAnimationResource(T animatable) { return animation; }
}
