package net.zenvoza.brokentrees.block.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.zenvoza.brokentrees.guild.GuildManager;
import net.zenvoza.brokentrees.guild.GuildWorkers;
import net.zenvoza.brokentrees.guild.ModGuildAttachments;

/**
 * Heart of a player's guild colony. Keeps a snapshot of its owner's colony (name, worker count,
 * guild hall level) for the name plate the client draws above it. The snapshot is refreshed once
 * a second while the owner is online.
 */
public class GuildTownCenterBlockEntity extends BlockEntity {

    private UUID owner = null;
    private String colonyName = "Colony";
    private int population = 0;
    private int colonyLevel = 0;

    public GuildTownCenterBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.GUILD_TOWN_CENTER.get(), pos, state);
    }

    public void setOwner(UUID o) {
        this.owner = o;
        sync();
    }

    public String getColonyName() { return colonyName; }
    public int getPopulation() { return population; }
    public int getColonyLevel() { return colonyLevel; }

    public static void serverTick(Level level, BlockPos pos, BlockState state, GuildTownCenterBlockEntity be) {
        if (level.isClientSide || be.owner == null || level.getServer() == null) return;
        // Once a second is often enough for a name plate.
        if (level.getGameTime() % 20L != 0L) return;
        ServerPlayer p = level.getServer().getPlayerList().getPlayer(be.owner);
        // An offline owner leaves the last snapshot on display.
        if (p == null) return;
        String name = p.getData(ModGuildAttachments.COLONY_NAME);
        // An unnamed colony shows "Colony", as the guild screen does.
        name = name == null || name.isEmpty() ? "Colony" : name;
        // The owner's workers are counted wherever they are loaded, as for the recruit cap.
        int pop = GuildWorkers.count(p);
        int lvl = GuildManager.hallLevel(p);
        if (!name.equals(be.colonyName) || pop != be.population || lvl != be.colonyLevel) {
            be.colonyName = name;
            be.population = pop;
            be.colonyLevel = lvl;
            be.sync();
        }
    }

    private void sync() {
        setChanged();
        // Flag 3 sends the new snapshot to clients. Only the server sends it.
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        if (owner != null) tag.putUUID("Owner", owner);
        tag.putString("ColonyName", colonyName);
        tag.putInt("Population", population);
        tag.putInt("ColonyLevel", colonyLevel);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        owner = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
        colonyName = tag.contains("ColonyName") ? tag.getString("ColonyName") : "Colony";
        population = tag.getInt("Population");
        colonyLevel = tag.getInt("ColonyLevel");
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        // The name plate needs the whole snapshot, which is the whole saved state.
        saveAdditional(tag, registries);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
