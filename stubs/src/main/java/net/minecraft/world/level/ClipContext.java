// Stand-in for Minecraft's ClipContext: a ray from one point to another, and which blocks and fluids stop it.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;

public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final Block block;
    private final Fluid fluid;
    private final Entity entity;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
        this.entity = entity;
    }

    public Vec3 getFrom() { return from; }
    public Vec3 getTo() { return to; }
    /** Every block here is a full cube; COLLIDER stops at blocks with collision, OUTLINE and VISUAL at any block but air. */
    boolean stopsAt(BlockState state) { return block == Block.COLLIDER ? state.isSolid() : !state.isAir(); }
    boolean stopsAt(FluidState state) { return fluid == Fluid.ANY ? !state.isEmpty() : fluid == Fluid.SOURCE_ONLY && state.isSource(); }

    public enum Block { COLLIDER, OUTLINE, VISUAL }

    public enum Fluid { NONE, SOURCE_ONLY, ANY }
}
