package net.zenvoza.brokentrees.block.custom;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.zenvoza.brokentrees.colony.Colony;
import net.zenvoza.brokentrees.colony.ColonyFeature;
import net.zenvoza.brokentrees.colony.ColonyManager;

/**
 * A Colony Residence. Inside a colony's territory it counts as one residence of that colony,
 * housing two citizens, from the moment it is placed until it is removed. Does nothing while
 * ColonyFeature is off.
 */
public class ColonyResidenceBlock extends Block {

    public ColonyResidenceBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        if (oldState.is(this)) return;
        Colony c = colonyAt(level, pos);
        if (c != null && c.addResidence(pos.asLong())) ColonyManager.get(level.getServer()).setDirty();
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (!state.is(newState.getBlock())) {
            Colony c = colonyAt(level, pos);
            if (c != null && c.removeResidence(pos.asLong())) ColonyManager.get(level.getServer()).setDirty();
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    /** The colony whose territory holds the position, or null (also when the feature is off). */
    private static Colony colonyAt(Level level, BlockPos pos) {
        if (!ColonyFeature.ENABLED || level.isClientSide || level.getServer() == null) return null;
        return ColonyManager.get(level.getServer()).colonyAt(level.dimension().location().toString(), pos);
    }
}
