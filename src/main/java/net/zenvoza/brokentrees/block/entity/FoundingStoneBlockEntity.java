package net.zenvoza.brokentrees.block.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Stores the owner of a Founding Stone, whose kingdom the stone anchors.
 */
public class FoundingStoneBlockEntity extends BlockEntity {

    private UUID owner = null;

    public FoundingStoneBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.FOUNDING_STONE.get(), pos, state);
    }

    /**
     * Null for a stone with no recorded owner; breaking such a stone touches no kingdom.
     */
    public UUID getOwner() { return owner; }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Owner is left out when null, and loadAdditional then restores it as null.
        if (owner != null) tag.putUUID("Owner", owner);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        owner = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
    }
}
