// Stand-in for Minecraft's ModelLayers: plain, only the vanilla layers this project and the stand-in's renderers bake.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public class ModelLayers {
    public static final ModelLayerLocation VILLAGER = layer("villager", "main");
    public static final ModelLayerLocation WANDERING_TRADER = layer("wandering_trader", "main");
    public static final ModelLayerLocation ZOMBIE = layer("zombie", "main");
    public static final ModelLayerLocation ZOMBIE_INNER_ARMOR = layer("zombie", "inner_armor");
    public static final ModelLayerLocation ZOMBIE_OUTER_ARMOR = layer("zombie", "outer_armor");

    private static ModelLayerLocation layer(String model, String layer) {
        return new ModelLayerLocation(ResourceLocation.withDefaultNamespace(model), layer);
    }
}
