package net.zenvoza.brokentrees.rpg.data;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;

/**
 * RPG data holder backed by the player's persistent entity data.
 */
public class RPGDataAttachment {
    private RPGPlayerData data;

    public RPGDataAttachment() {
        this.data = new RPGPlayerData();
    }

    public RPGDataAttachment(RPGPlayerData data) {
        this.data = data;
    }

    /**
     * Get RPG data from player's persistent data
     */
    public static RPGPlayerData get(Player player) {
        // A null player gets a fresh default that is never stored.
        if (player == null) {
            return new RPGPlayerData();
        }

        // Get from persistent data
        if (!player.getPersistentData().contains("rpg_data")) {
            // The first access writes an empty tag, so this getter changes the player's data.
            player.getPersistentData().put("rpg_data", new CompoundTag());
        }

        CompoundTag tag = player.getPersistentData().getCompound("rpg_data");
        // Each call builds a new copy. Changes persist only once passed to set.
        RPGPlayerData data = new RPGPlayerData();
        data.load(tag);
        return data;
    }

    /**
     * Set RPG data to player's persistent data
     */
    public static void set(Player player, RPGPlayerData data) {
        if (player != null) {
            player.getPersistentData().put("rpg_data", data.save());
        }
    }

    public RPGPlayerData getData() {
        return data;
    }

    public void setData(RPGPlayerData data) {
        this.data = data;
    }

    public CompoundTag serializeNBT() {
        return data.save();
    }

    public void deserializeNBT(CompoundTag tag) {
        // Loads into the current instance. Learned spells merge with any already held, because
        // load never clears them.
        this.data.load(tag);
    }
}
