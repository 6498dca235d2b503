/*
 * Defines a block that carries a void stabilizer block entity and attaches that entity's static
 * serverTick as the block's ticker. It does no logic of its own: it creates the entity and passes
 * each tick to it.
 */
package net.zenvoza.brokentrees.block.custom;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.zenvoza.brokentrees.block.entity.ModBlockEntities;
import net.zenvoza.brokentrees.block.entity.VoidStabilizerBlockEntity;

public class VoidStabilizerBlock extends Block implements EntityBlock {

    public VoidStabilizerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // A fresh entity is made for each placed block at its position and state.
        return new VoidStabilizerBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                  BlockEntityType<T> type) {
        // A ticker is returned only when the type matches the void stabilizer type, which makes
        // the cast to VoidStabilizerBlockEntity hold. Any other type gets null, meaning no ticker.
        return type == ModBlockEntities.VOID_STABILIZER.get()
                ? (l, p, s, be) -> VoidStabilizerBlockEntity.serverTick(l, p, s, (VoidStabilizerBlockEntity) be)
                : null;
    }
}
