// Stand-in for Minecraft's Fluid: a kind of fluid (empty, water or lava).
package net.minecraft.world.level.material;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;

public class Fluid {
    private final FluidState source;

    protected Fluid(boolean source) {
        this.source = new FluidState(this, source);
    }

    public FluidState defaultFluidState() { return source; }
    public boolean is(TagKey<Fluid> tag) { return BuiltInRegistries.FLUID.isInTag(tag, BuiltInRegistries.FLUID.getKey(this)); }
    @Override public String toString() { return "Fluid{" + BuiltInRegistries.FLUID.getKey(this) + "}"; }
}
