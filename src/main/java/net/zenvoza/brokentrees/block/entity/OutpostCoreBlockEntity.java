/*
 * Remembers which conquest site a placed outpost core belongs to and saves it under the key Site.
 */
package net.zenvoza.brokentrees.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Stores the conquest site id bound to a physical outpost core block.
 */
public class OutpostCoreBlockEntity extends BlockEntity {

    /**
     * An empty string means no site is bound; the value is never null.
     */
    private String siteId = "";

    public OutpostCoreBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.OUTPOST_CORE.get(), pos, state);
    }

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String s) {
        // Null is stored as empty, keeping the non-null rule, and setChanged makes the chunk save
        // the new id.
        this.siteId = (s == null) ? "" : s;
        setChanged();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putString("Site", siteId);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // getString returns an empty string for a missing key, so data without Site loads as
        // unbound.
        this.siteId = tag.getString("Site");
    }
}
