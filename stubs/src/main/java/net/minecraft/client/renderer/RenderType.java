// Stand-in for Minecraft's RenderType: plain, only what this project calls; a name and a texture.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

public class RenderType {
    private final String name;
    private final ResourceLocation texture;

    private RenderType(String name, ResourceLocation texture) {
        this.name = name;
        this.texture = texture;
    }

    /** Full-bright glowing texture, as for eyes. */
    public static RenderType eyes(ResourceLocation texture) {
        return new RenderType("eyes", texture);
    }

    public static RenderType entityCutoutNoCull(ResourceLocation texture) {
        return new RenderType("entity_cutout_no_cull", texture);
    }

    public static RenderType energySwirl(ResourceLocation texture, float u, float v) {
        return new RenderType("energy_swirl", texture);
    }

    /** Line segments, two vertices each (colour and normal, no texture). */
    public static RenderType lines() {
        return new RenderType("lines", null);
    }

    public static RenderType lightning() {
        return new RenderType("lightning", null);
    }

    @Override
    public String toString() {
        return name + "[" + texture + "]";
    }
}
