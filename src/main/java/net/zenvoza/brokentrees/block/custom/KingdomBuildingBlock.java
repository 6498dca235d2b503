package net.zenvoza.brokentrees.block.custom;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.zenvoza.brokentrees.kingdom.BuildingType;
import net.zenvoza.brokentrees.kingdom.Kingdom;
import net.zenvoza.brokentrees.kingdom.KingdomData;
import net.zenvoza.brokentrees.kingdom.KingdomFeature;

/**
 * A kingdom building (house, farm, barracks or market). Inside a kingdom's territory it counts as
 * one building of its type for that kingdom while it stands. Does nothing while KingdomFeature is
 * off.
 */
public class KingdomBuildingBlock extends Block {
    /**
     * Fixed per registered block, see ModBlocks.
     */
    private final BuildingType type;

    public KingdomBuildingBlock(Properties properties, BuildingType type) {
        super(properties);
        this.type = type;
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        if (!oldState.is(this)) count(level, pos, 1);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (!state.is(newState.getBlock())) count(level, pos, -1);
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    private void count(Level level, BlockPos pos, int delta) {
        if (!KingdomFeature.ENABLED || level.isClientSide || level.getServer() == null) return;
        KingdomData data = KingdomData.get(level.getServer());
        Kingdom k = data.kingdomAt(level.dimension().location().toString(), pos);
        if (k == null) return;
        k.addBuilding(type, delta);
        data.setDirty();
    }
}
