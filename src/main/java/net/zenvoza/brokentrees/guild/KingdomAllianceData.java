/*
 * Stores guild alliances as a set of order-independent pair keys and pending proposals as a list
 * of directed "proposer|receiver" strings, both kept in the overworld's data storage. Callers
 * fetch the shared instance through get; propose adds a directed entry unless the pair is already
 * allied or has a proposal either way, accept turns a matching proposal into an alliance, and
 * breakAlliance removes one. Each of these marks the data dirty only when it changed something, so
 * it is written on the next save.
 */
package net.zenvoza.brokentrees.guild;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Alliances between guilds and pending alliance proposals, persisted with the overworld until
 * broken.
 */
public final class KingdomAllianceData extends SavedData {
    /**
     * Each alliance is stored once under key(a, b), so membership checks need not try both orders.
     */
    private final Set<String> alliances = new HashSet<>(); // sorted "A|B" pairs
    /** Pending proposals stored as "proposer|receiver". */
    private final List<String> proposals = new ArrayList<>();

    public static KingdomAllianceData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(KingdomAllianceData::new, KingdomAllianceData::load),
                "brokentrees_kingdom_alliances");
    }

    /**
     * Orders the two names lexicographically, e.g. key("Oak", "Elm") and key("Elm", "Oak") both
     * give "Elm|Oak".
     */
    private static String key(String a, String b) { return a.compareTo(b) < 0 ? a + "|" + b : b + "|" + a; }

    /**
     * A guild is never allied with itself, and a null name on either side is never allied.
     */
    public boolean allied(String a, String b) { return a != null && b != null && !a.equals(b) && alliances.contains(key(a, b)); }

    /** Proposes an alliance from {@code from} to {@code to}. */
    public boolean propose(String from, String to) {
        if (allied(from, to)) return false;
        String k = from + "|" + to; String rev = to + "|" + from;
        // Blocks a duplicate proposal and also a counter-proposal while the other side's offer is
        // pending.
        for (String p : proposals) if (p.equals(k) || p.equals(rev)) return false;
        proposals.add(k); setDirty(); return true;
    }

    public boolean accept(String accepter, String proposer) {
        String k = proposer + "|" + accepter; String rev = accepter + "|" + proposer;
        // Only a proposal sent by the proposer to the accepter counts, and only one entry is removed.
        boolean found = proposals.remove(k);
        // The alliance key is sorted, so it doesn't matter which side proposed.
        if (found) { alliances.add(key(accepter, proposer)); setDirty(); }
        return found;
    }

    public boolean breakAlliance(String a, String b) {
        // Only the alliance is removed; proposals are not checked here.
        boolean removed = alliances.remove(key(a, b));
        if (removed) setDirty();
        return removed;
    }

    public List<String> alliesOf(String guild) {
        List<String> out = new ArrayList<>();
        if (guild == null) return out;
        for (String a : alliances) {
            // split takes a regex, hence the escaped bar; a key that splits into other than two
            // parts, as when a name itself contains a bar, is skipped.
            String[] parts = a.split("\\|");
            if (parts.length != 2) continue;
            if (guild.equals(parts[0])) out.add(parts[1]);
            else if (guild.equals(parts[1])) out.add(parts[0]);
        }
        return out;
    }

    /** Pending proposals awaiting {@code guild}'s response. */
    public List<String> pendingFor(String guild) {
        List<String> out = new ArrayList<>();
        if (guild == null) return out;
        for (String p : proposals) {
            String[] parts = p.split("\\|");
            // Returns the proposers, the part before the bar, for entries whose receiver is guild.
            if (parts.length == 2 && guild.equals(parts[1])) out.add(parts[0]);
        }
        return out;
    }

    /** Pending proposals {@code guild} has sent. */
    public List<String> sentBy(String guild) {
        List<String> out = new ArrayList<>();
        if (guild == null) return out;
        for (String p : proposals) {
            String[] parts = p.split("\\|");
            if (parts.length == 2 && guild.equals(parts[0])) out.add(parts[1]);
        }
        return out;
    }

    @Override public CompoundTag save(CompoundTag tag, HolderLookup.Provider reg) {
        ListTag a = new ListTag();
        for (String s : alliances) { CompoundTag t = new CompoundTag(); t.putString("pair", s); a.add(t); }
        tag.put("alliances", a);
        ListTag p = new ListTag();
        for (String s : proposals) { CompoundTag t = new CompoundTag(); t.putString("proposal", s); p.add(t); }
        tag.put("proposals", p);
        return tag;
    }

    public static KingdomAllianceData load(CompoundTag tag, HolderLookup.Provider reg) {
        KingdomAllianceData d = new KingdomAllianceData();
        // Type 10 is the NBT compound tag id, matching how save wraps each string; entries without
        // a bar are dropped.
        ListTag a = tag.getList("alliances", 10);
        for (int i = 0; i < a.size(); i++) {
            String s = a.getCompound(i).getString("pair");
            if (s.contains("|")) d.alliances.add(s);
        }
        ListTag p = tag.getList("proposals", 10);
        for (int i = 0; i < p.size(); i++) {
            String s = p.getCompound(i).getString("proposal");
            if (s.contains("|")) d.proposals.add(s);
        }
        return d;
    }
}
