// Stand-in for Minecraft's LiquidBlock: water or lava standing as a block; nothing collides with it.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.FluidState;

public class LiquidBlock extends Block {
    protected final FlowingFluid fluid;

    public LiquidBlock(FlowingFluid fluid, Properties properties) {
        super(properties);
        this.fluid = fluid;
    }

    @Override protected FluidState getFluidState(BlockState state) { return fluid.getSource(false); }
}
