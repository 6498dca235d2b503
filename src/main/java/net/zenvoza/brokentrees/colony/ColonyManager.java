/*
 * Keeps every colony in a map keyed by colony id and stores it as one SavedData entry on the
 * overworld, so a single registry serves all dimensions. Lookups by owner, territory or Town Hall
 * are linear scans that return the first match. Each change to the map calls setDirty so the game
 * writes the data on its next save. save and load convert the map to and from a list of colony
 * compounds.
 */
package net.zenvoza.brokentrees.colony;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;

/** Server-side registry of all colonies, persisted with the world via SavedData. */
public class ColonyManager extends SavedData {

    private final Map<UUID, Colony> byId = new HashMap<>();

    public static ColonyManager get(MinecraftServer server) {
        // computeIfAbsent returns the cached instance, loading it from the named entry or creating
        // an empty one through the constructor on first use, so callers on one server share the
        // same manager.
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(ColonyManager::new, ColonyManager::load), "brokentrees_colonies");
    }

    // --- queries ---
    public Colony get(UUID id) { return byId.get(id); }

    public Collection<Colony> all() { return byId.values(); }

    public Colony getByOwner(UUID owner) {
        // found never creates a second colony for an owner who already has one, so the first match
        // here is the colony found created.
        for (Colony c : byId.values()) if (c.owner.equals(owner)) return c;
        return null;
    }

    public boolean hasColony(UUID owner) { return getByOwner(owner) != null; }

    /** The colony whose territory contains this position, or null. */
    public Colony colonyAt(String dimension, BlockPos pos) {
        // If territories overlap, which colony is returned depends on hash map iteration order.
        for (Colony c : byId.values()) if (c.contains(dimension, pos)) return c;
        return null;
    }

    /** The colony whose Town Hall is exactly at this position, or null. */
    public Colony colonyAtCenter(String dimension, BlockPos pos) {
        for (Colony c : byId.values()) if (c.isCenter(dimension, pos)) return c;
        return null;
    }

    // --- mutations ---
    /** Found a new colony, or return the owner's existing one. */
    public Colony found(UUID owner, String name, String dimension, BlockPos center, int radius, long gameTime) {
        Colony existing = getByOwner(owner);
        // An owner who already leads a colony gets it back unchanged, even if the name, position
        // or radius passed in differ.
        if (existing != null) return existing;

        Colony c = new Colony(UUID.randomUUID(), owner, name, dimension, center.asLong(), radius, gameTime);
        byId.put(c.id, c);
        setDirty();
        return c;
    }

    /** Abandon a colony: drops the claim but leaves the Town Hall block standing in the world. */
    public void abandon(UUID id) {
        // Only an actual removal marks the data dirty; an unknown id does nothing.
        if (byId.remove(id) != null) setDirty();
    }

    // --- response ---
    /** Sends a colony overview to the player. */
    public static void sendOverview(ServerPlayer p, Colony c) {
        BlockPos ctr = c.centerPos();

        p.sendSystemMessage(Component.literal("=== " + c.name + " ===").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
        p.sendSystemMessage(Component.literal("Level " + c.level + "   •   Territory radius " + c.radius + " blocks")
                .withStyle(ChatFormatting.YELLOW));
        // With 3 residences and 5 citizens this reads Citizens: 5 / 6 (3 residences); the plural s
        // is dropped only when there is exactly one.
        p.sendSystemMessage(Component.literal("Citizens: " + c.citizens + " / " + c.housingCapacity()
                        + "   (" + c.residences.size() + " residence" + (c.residences.size() == 1 ? "" : "s") + ")")
                .withStyle(ChatFormatting.AQUA));
        // The construction line is left out when no sites are queued.
        if (!c.sites.isEmpty())
            p.sendSystemMessage(Component.literal("Under construction: " + c.sites.size()
                    + " building" + (c.sites.size() == 1 ? "" : "s")).withStyle(ChatFormatting.GOLD));
        p.sendSystemMessage(Component.literal("Town Hall: " + ctr.getX() + ", " + ctr.getY() + ", " + ctr.getZ())
                .withStyle(ChatFormatting.GRAY));
    }

    // --- persistence ---
    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (Colony c : byId.values()) list.add(c.save());
        tag.put("colonies", list);
        return tag;
    }

    public static ColonyManager load(CompoundTag tag, HolderLookup.Provider registries) {
        ColonyManager d = new ColonyManager();
        // Type 10 reads only compound entries; a missing list yields an empty manager.
        ListTag list = tag.getList("colonies", 10);
        for (int i = 0; i < list.size(); i++) {
            Colony c = Colony.load(list.getCompound(i));
            d.byId.put(c.id, c);
        }
        return d;
    }
}
