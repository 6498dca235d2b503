package net.zenvoza.brokentrees.block.custom;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.zenvoza.brokentrees.block.entity.FECableBlockEntity;
import net.zenvoza.brokentrees.block.entity.ModBlockEntities;

/**
 * Forge Energy cable. Its block entity moves energy each tick between the devices around it and
 * evens out the charge of neighbouring cables.
 */
public class FECableBlock extends Block implements EntityBlock {

    public FECableBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new FECableBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                  BlockEntityType<T> type) {
        // Plain and encased cables share the FE_CABLE type, so one check covers both. serverTick
        // returns early on the client.
        return type == ModBlockEntities.FE_CABLE.get()
                ? (l, p, s, be) -> FECableBlockEntity.serverTick(l, p, s, (FECableBlockEntity) be)
                : null;
    }
}
