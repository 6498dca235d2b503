// Stand-in for Minecraft's ModelLayerLocation: plain, only what this project calls.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

/** The key of one baked model layer: a model id and the name of a layer of it. */
public record ModelLayerLocation(ResourceLocation model, String layer) {
    @Override
    public String toString() {
        return model + "#" + layer;
    }
}
