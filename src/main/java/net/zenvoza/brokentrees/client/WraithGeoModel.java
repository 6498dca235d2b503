package net.zenvoza.brokentrees.client;

import net.minecraft.resources.ResourceLocation;
import net.zenvoza.brokentrees.entity.custom.WraithEntity;

import software.bernie.geckolib.model.GeoModel;

/** One shared GeckoLib model that re-skins itself from the summoning soul, so there
 *  is a single wraith entity type (one renderer) but three visually-distinct
 *  silhouettes. */
public class WraithGeoModel extends GeoModel<WraithEntity> {

    /**
     * Indexed by soul type. Order matters: index 0 is also the fallback for unknown types.
     */
    private static final String[] BOSS = {"umbrael", "bone_reaver", "rotheart"};

    /**
     * Out-of-range soul types, including negatives, render as the first entry rather than
     * throwing.
     */
    private static String boss(WraithEntity w) {
        int t = w.getSoulType();
        return BOSS[(t >= 0 && t < BOSS.length) ? t : 0];
    }

    @Override
    public ResourceLocation getModelResource(WraithEntity animatable) {
        // Reuses the boss's own geometry file.
        return ResourceLocation.fromNamespaceAndPath("brokentrees", "geo/entity/" + boss(animatable) + ".geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(WraithEntity animatable) {
        // Texture is separate from the boss's: wraith_ prefix, so a wraith_<name>.png must exist
        // for every BOSS entry.
        return ResourceLocation.fromNamespaceAndPath("brokentrees", "textures/entity/wraith_" + boss(animatable) + ".png");
    }

    @Override
    public ResourceLocation getAnimationResource(WraithEntity animatable) {
        // Boss animations are reused, so the model and animation files must share bone names.
        return ResourceLocation.fromNamespaceAndPath("brokentrees", "animations/entity/" + boss(animatable) + ".animation.json");
    }
}
