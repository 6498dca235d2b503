// Stand-in for Minecraft's FluidTags: the fluid tags that this project asks about, bound to the stand-in's fluids.
package net.minecraft.tags;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;

public final class FluidTags {
    public static final TagKey<Fluid> LAVA = create("lava", "lava");

    private FluidTags() {
    }

    private static TagKey<Fluid> create(String name, String... fluids) {
        TagKey<Fluid> tag = TagKey.create(Registries.FLUID, ResourceLocation.withDefaultNamespace(name));
        for (String f : fluids) ((MappedRegistry<Fluid>) BuiltInRegistries.FLUID).bindTag(tag, ResourceLocation.withDefaultNamespace(f));
        return tag;
    }
}
