package net.zenvoza.brokentrees.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Holds the single item resting on an Infusion Altar. The altar's tier lives in the block state;
 * only the item is kept here, and it is sent to clients so the renderer can draw it.
 */
public class InfusionAltarBlockEntity extends BlockEntity {

    /**
     * Never null; EMPTY means the altar holds nothing.
     */
    private ItemStack held = ItemStack.EMPTY;

    public InfusionAltarBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.INFUSION_ALTAR.get(), pos, state);
    }

    public boolean isEmpty() {
        return held.isEmpty();
    }

    /**
     * Returns the stored stack itself, not a copy. Callers that hand it out clear the altar with
     * setHeld(ItemStack.EMPTY) first.
     */
    public ItemStack getHeld() {
        return held;
    }

    public void setHeld(ItemStack stack) {
        // Null is stored as EMPTY so isEmpty and saving never meet a null stack.
        this.held = stack == null ? ItemStack.EMPTY : stack;
        setChanged();
        // Flag 3 sends the new item to clients. Only the server sends it.
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // An empty altar writes no "Held" key, and loading then restores EMPTY.
        if (!held.isEmpty()) tag.put("Held", held.save(registries));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        held = tag.contains("Held") ? ItemStack.parseOptional(registries, tag.getCompound("Held")) : ItemStack.EMPTY;
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        // The client only needs the item, which is the whole saved state.
        saveAdditional(tag, registries);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
