// Stand-in for Minecraft's Fluids: the empty fluid, water and lava, registered under their vanilla ids.
package net.minecraft.world.level.material;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class Fluids {
    public static final Fluid EMPTY = register("empty", new Fluid(false));
    public static final FlowingFluid WATER = register("water", new FlowingFluid());
    public static final FlowingFluid LAVA = register("lava", new FlowingFluid());

    private static <T extends Fluid> T register(String name, T fluid) {
        BuiltInRegistries.FLUID.register(ResourceLocation.withDefaultNamespace(name), fluid);
        return fluid;
    }
}
