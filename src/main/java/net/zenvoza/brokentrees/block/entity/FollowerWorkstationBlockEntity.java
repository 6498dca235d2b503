package net.zenvoza.brokentrees.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Shared storage of a Follower Workstation. Followers working nearby deposit what they gather
 * here and take the items they need back out; players open it like a chest.
 */
public class FollowerWorkstationBlockEntity extends ChestBlockEntity {

    public FollowerWorkstationBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.FOLLOWER_WORKSTATION.get(), pos, state);
    }

    @Override
    protected Component getDefaultName() {
        return Component.translatable("block.brokentrees.follower_workstation");
    }
}
