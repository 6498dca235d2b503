// Stand-in for Minecraft's FlowingFluid: water and lava; only their still source state is modelled.
package net.minecraft.world.level.material;

public class FlowingFluid extends Fluid {
    protected FlowingFluid() {
        super(true);
    }

    public FluidState getSource(boolean falling) { return defaultFluidState(); }
}
