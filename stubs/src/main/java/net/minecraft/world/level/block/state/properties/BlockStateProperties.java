// Stand-in for Minecraft's BlockStateProperties: the shared properties that this project and the stand-in's blocks use.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

public class BlockStateProperties {
    public static final DirectionProperty HORIZONTAL_FACING = DirectionProperty.create("facing", Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST);
    public static final BooleanProperty LIT = BooleanProperty.create("lit");
    public static final BooleanProperty HANGING = BooleanProperty.create("hanging");
    public static final IntegerProperty AGE_7 = IntegerProperty.create("age", 0, 7);
}
