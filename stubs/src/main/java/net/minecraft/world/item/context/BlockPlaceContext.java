// Stand-in for Minecraft's BlockPlaceContext: where a block item puts its block (the clicked block if it can be
// replaced, else the one against the clicked face) and which way the player faces.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

public class BlockPlaceContext extends UseOnContext {
    private final BlockPos placePos;

    public BlockPlaceContext(UseOnContext context) {
        super(context.getLevel(), context.getPlayer(), context.getHand(), context.getClickedPos(), context.getClickedFace());
        this.placePos = replaceable(getLevel().getBlockState(context.getClickedPos())) ? context.getClickedPos() : context.getClickedPos().relative(context.getClickedFace());
    }

    private static boolean replaceable(BlockState state) { return state.canBeReplaced(); }

    @Override public BlockPos getClickedPos() { return placePos; }
    public boolean canPlace() { return replaceable(getLevel().getBlockState(placePos)); }

    /** The horizontal direction the player looks in (north when there is no player). */
    public Direction getHorizontalDirection() {
        return getPlayer() == null ? Direction.NORTH : getPlayer().getDirection();
    }
}
