/*
 * Keeps conquest-base state in one SavedData instance attached to the overworld, keyed by region
 * id, and converts it to and from NBT. Callers fetch the instance with get. They then read a site
 * with site, where null means neutral and untouched, or create one with getOrCreate. load rebuilds
 * every SiteState from the sites list that save writes, filling defaults for missing tags. Only
 * creating a site marks the data dirty here, so a caller that edits fields of an existing
 * SiteState must mark it dirty itself for the change to be saved.
 */
package net.zenvoza.brokentrees.guild;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Persistent state for every conquest base. Registered lazily on first access via the
 * overworld's DataStorage. One {@link SiteState} per region id; absence of an entry means
 * the base is still neutral.
 *
 * <p>Every field written is read back with a default, every list is a collection of UUIDs,
 * and the per-site POJO is what every public method operates on.
 */
public class ConquestData extends SavedData {

    /**
     * Keyed by SiteState.siteId. load puts each entry under the id stored in its own tag, so a
     * repeated id keeps only the last entry read.
     */
    private final Map<String, SiteState> sites = new HashMap<>();

    /**
     * Always reads through the overworld's storage, so every dimension sees the same instance. The
     * first call builds it with load from the saved file if one exists, and with the no-arg
     * constructor otherwise.
     */
    public static ConquestData get(MinecraftServer server) {
        return server.overworld().getDataStorage()
                .computeIfAbsent(new SavedData.Factory<>(ConquestData::new, ConquestData::load),
                        "brokentrees_conquest_bases");
    }

    /**
     * Returns null when the region has never been touched, which callers treat as neutral and not
     * materialized.
     */
    public SiteState site(String siteId) {
        return sites.get(siteId);
    }

    /**
     * setDirty runs inside the mapping function, so it fires only when a new SiteState is
     * inserted, not when an existing one is returned.
     */
    public SiteState getOrCreate(String siteId) {
        return sites.computeIfAbsent(siteId, k -> {
            setDirty();
            return new SiteState(k);
        });
    }

    /**
     * Returns the live backing map, not a copy, so entries added or removed through it skip
     * setDirty.
     */
    public Map<String, SiteState> all() {
        return sites;
    }

    /** Number of conquest bases currently held by {@code owner}. */
    public int heldBy(UUID owner) {
        // owner must not be null, since equals is called on it. Neutral sites hold a null owner
        // and never count. For example, two sites owned by the same UUID plus one neutral site
        // give 2.
        int n = 0;
        for (SiteState s : sites.values()) {
            if (owner.equals(s.owner)) {
                n++;
            }
        }
        return n;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // Writes one compound per site into a single list under sites. Nullable fields are written
        // only when set, and load tests for them before reading.
        ListTag list = new ListTag();
        for (SiteState s : sites.values()) {
            CompoundTag t = new CompoundTag();
            t.putString("site", s.siteId);
            if (s.owner != null) {
                t.putUUID("owner", s.owner);
            }
            t.putString("ownerName", s.ownerName);
            // A null guild is saved as none, the same value load falls back to.
            t.putString("ownerGuild", s.ownerGuild == null ? "none" : s.ownerGuild);
            t.putBoolean("mat", s.materialized);
            // The three coordinates are written together, so load checks only cx before reading
            // all three.
            if (s.corePos != null) {
                t.putInt("cx", s.corePos.getX());
                t.putInt("cy", s.corePos.getY());
                t.putInt("cz", s.corePos.getZ());
            }
            t.putLong("nextIncome", s.nextIncome);
            t.putBoolean("damaged", s.damaged);
            t.putInt("defenseTier", s.defenseTier);
            t.putBoolean("diplomaticAccord", s.diplomaticAccord);
            if (s.accordSponsor != null) {
                t.putUUID("accordSponsor", s.accordSponsor);
            }
            t.putInt("rulerQuestProgress", s.rulerQuestProgress);
            t.putBoolean("rulerQuestComplete", s.rulerQuestComplete);
            if (s.raidAttacker != null) {
                t.putUUID("raidAttacker", s.raidAttacker);
            }
            // Each UUID list is stored as compounds holding one id tag, the shape load expects
            // when it filters entries by hasUUID.
            ListTag rp = new ListTag();
            for (UUID id : s.raidParticipants) {
                CompoundTag e = new CompoundTag();
                e.putUUID("id", id);
                rp.add(e);
            }
            t.put("raidParticipants", rp);
            t.putLong("raidCooldownUntil", s.raidCooldownUntil);
            ListTag g = new ListTag();
            for (UUID id : s.garrison) {
                CompoundTag e = new CompoundTag();
                e.putUUID("id", id);
                g.add(e);
            }
            t.put("garrison", g);
            ListTag gu = new ListTag();
            for (UUID id : s.guards) {
                CompoundTag e = new CompoundTag();
                e.putUUID("id", id);
                gu.add(e);
            }
            t.put("guards", gu);
            // A null siege guild is saved as the same inactive marker that load uses when the tag
            // is absent.
            t.putString("kingdomSiegeGuild", s.kingdomSiegeGuild == null ? "" : s.kingdomSiegeGuild);
            t.putLong("kingdomSiegeStarted", s.kingdomSiegeStarted);
            ListTag ka = new ListTag();
            for (UUID id : s.kingdomAttackers) {
                CompoundTag e = new CompoundTag();
                e.putUUID("id", id);
                ka.add(e);
            }
            t.put("kingdomAttackers", ka);
            list.add(t);
        }
        tag.put("sites", list);
        return tag;
    }

    public static ConquestData load(CompoundTag tag, HolderLookup.Provider registries) {
        ConquestData d = new ConquestData();
        // An absent or differently typed sites tag yields an empty list, so a fresh save loads
        // with no sites.
        ListTag list = tag.getList("sites", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.getCompound(i);
            SiteState s = new SiteState(t.getString("site"));
            if (t.hasUUID("owner")) {
                s.owner = t.getUUID("owner");
            }
            // Missing string, long, int and boolean tags read back as blank, 0 and false. These
            // match the SiteState defaults except for ownerGuild, which is handled on the next
            // line.
            s.ownerName = t.getString("ownerName");
            s.ownerGuild = t.contains("ownerGuild") ? t.getString("ownerGuild") : "none";
            s.materialized = t.getBoolean("mat");
            if (t.contains("cx")) {
                s.corePos = new BlockPos(t.getInt("cx"), t.getInt("cy"), t.getInt("cz"));
            }
            s.nextIncome = t.getLong("nextIncome");
            s.damaged = t.getBoolean("damaged");
            // Clamped into 0..4, so a stored 7 becomes 4 and a stored -2 becomes 0.
            s.defenseTier = Math.max(0, Math.min(4, t.getInt("defenseTier")));
            s.diplomaticAccord = t.getBoolean("diplomaticAccord");
            s.accordSponsor = t.hasUUID("accordSponsor") ? t.getUUID("accordSponsor") : null;
            // Floored at zero, so a negative stored value loads as 0.
            s.rulerQuestProgress = Math.max(0, t.getInt("rulerQuestProgress"));
            s.rulerQuestComplete = t.getBoolean("rulerQuestComplete");
            if (t.hasUUID("raidAttacker")) {
                s.raidAttacker = t.getUUID("raidAttacker");
            }
            ListTag rp = t.getList("raidParticipants", Tag.TAG_COMPOUND);
            for (int j = 0; j < rp.size(); j++) {
                if (rp.getCompound(j).hasUUID("id")) {
                    s.raidParticipants.add(rp.getCompound(j).getUUID("id"));
                }
            }
            // A save with an attacker but no participant list gets the attacker as its only
            // participant. After load, a site with an attacker therefore always lists at least
            // that attacker.
            if (s.raidAttacker != null && s.raidParticipants.isEmpty()) {
                s.raidParticipants.add(s.raidAttacker);
            }
            s.raidCooldownUntil = t.getLong("raidCooldownUntil");
            ListTag g = t.getList("garrison", Tag.TAG_COMPOUND);
            for (int j = 0; j < g.size(); j++) {
                if (g.getCompound(j).hasUUID("id")) {
                    s.garrison.add(g.getCompound(j).getUUID("id"));
                }
            }
            ListTag gu = t.getList("guards", Tag.TAG_COMPOUND);
            for (int j = 0; j < gu.size(); j++) {
                if (gu.getCompound(j).hasUUID("id")) {
                    s.guards.add(gu.getCompound(j).getUUID("id"));
                }
            }
            // Kingdom army siege — tolerant defaults (older saves lack these tags → none).
            s.kingdomSiegeGuild = t.contains("kingdomSiegeGuild") ? t.getString("kingdomSiegeGuild") : "";
            s.kingdomSiegeStarted = t.contains("kingdomSiegeStarted") ? t.getLong("kingdomSiegeStarted") : 0L;
            ListTag ka = t.getList("kingdomAttackers", Tag.TAG_COMPOUND);
            for (int j = 0; j < ka.size(); j++) {
                if (ka.getCompound(j).hasUUID("id")) {
                    s.kingdomAttackers.add(ka.getCompound(j).getUUID("id"));
                }
            }
            d.sites.put(s.siteId, s);
        }
        return d;
    }

    /**
     * A mutable per-region record that save and load map field by field. neutral() is true exactly
     * when owner is null.
     */
    public static final class SiteState {
        public final String siteId;
        /** Currently-holding player UUID; null when neutral. */
        public UUID owner;
        /** The owner's name as of the moment of conquest — used by the War Map menu. */
        public String ownerName = "";
        /** The owner's guild at conquest time. */
        public String ownerGuild = "none";
        /** True once this base has been materialized in the world. */
        public boolean materialized;
        /** Core block position. Null until materialized. */
        public BlockPos corePos;
        /** Server tick of the next income payout. */
        public long nextIncome;
        /** True once the core has been damaged; a damaged base grants no specialty. */
        public boolean damaged;
        /** Defensive fortification level, clamped to 0..4 on load. */
        public int defenseTier;
        public boolean diplomaticAccord;
        public UUID accordSponsor;
        public int rulerQuestProgress;
        public boolean rulerQuestComplete;
        public UUID raidAttacker;
        /**
         * Filled from the raidParticipants tag on load, with raidAttacker added when that list
         * comes back empty.
         */
        public final List<UUID> raidParticipants = new ArrayList<>();
        public long raidCooldownUntil;
        public final List<UUID> garrison = new ArrayList<>();
        public final List<UUID> guards = new ArrayList<>();
        /** Guild besieging this base with a kingdom army ("" = inactive). */
        public String kingdomSiegeGuild = "";
        public long kingdomSiegeStarted;
        public final List<UUID> kingdomAttackers = new ArrayList<>();

        public SiteState(String siteId) {
            this.siteId = siteId;
        }

        public boolean neutral() {
            return owner == null;
        }
    }
}
