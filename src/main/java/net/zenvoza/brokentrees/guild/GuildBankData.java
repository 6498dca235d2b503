/*
 * Keeps one long balance per guild in overworld saved data under a fixed key, indexed by position
 * in Guild.ALL. get loads or creates the instance, add changes a balance and marks it dirty so it
 * is saved.
 */
package net.zenvoza.brokentrees.guild;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/** Shared guild treasuries: one balance per guild, persisted in the overworld save. */
public class GuildBankData extends SavedData {
    private final long[] balances = new long[Guild.ALL.length]; // indexed by position in Guild.ALL

    public static GuildBankData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(GuildBankData::new, GuildBankData::load), "brokentrees_guild_bank");
    }

    /**
     * An out-of-range index reads as 0 rather than throwing.
     */
    public long balance(int guild) { return guild >= 0 && guild < balances.length ? balances[guild] : 0; }

    public void add(int guild, long amount) {
        if (guild < 0 || guild >= balances.length) return;
        // Balances are clamped at zero, so a balance of 50 plus -80 becomes 0.
        balances[guild] = Math.max(0, balances[guild] + amount);
        setDirty();
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putLongArray("balances", balances.clone());
        return tag;
    }

    public static GuildBankData load(CompoundTag tag, HolderLookup.Provider registries) {
        GuildBankData d = new GuildBankData();
        long[] arr = tag.getLongArray("balances");
        // Only the overlapping length is copied: a shorter saved array leaves the remaining guilds
        // at 0, and extra saved entries are ignored.
        for (int i = 0; i < d.balances.length && i < arr.length; i++) d.balances[i] = arr[i];
        return d;
    }
}
