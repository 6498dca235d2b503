/*
 * Stores which guild a hall banner belongs to and which player owns it, and saves both with the
 * block. The setters only mark the block as changed and send no client update, so the values live
 * on the server and in saved data.
 */
package net.zenvoza.brokentrees.block.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class GuildHallBannerBlockEntity extends BlockEntity {

    /**
     * Defaults to "none", and reading a missing key on load gives the same value.
     */
    private String guild = "none";
    private UUID owner = null;

    public GuildHallBannerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.GUILD_HALL_BANNER.get(), pos, state);
    }

    /**
     * A null guild set through setGuild is read back as "none", so saving always writes a name.
     */
    public String getGuild() { return guild == null ? "none" : guild; }

    public void setGuild(String g) {
        this.guild = g;
        setChanged();
    }

    public UUID getOwner() { return owner; }

    public void setOwner(UUID o) {
        this.owner = o;
        setChanged();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putString("Guild", getGuild());
        // The owner key is written only when set. The hasUUID check on load then gives null again
        // for banners that have no owner.
        if (owner != null) tag.putUUID("Owner", owner);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        guild = tag.contains("Guild") ? tag.getString("Guild") : "none";
        owner = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
    }

}
