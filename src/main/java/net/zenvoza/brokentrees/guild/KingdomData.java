/*
 * Keeps one Kingdom record per guild id in world saved data held by the overworld, created empty
 * on first use and otherwise read back through load. Callers edit a Kingdom's public fields
 * directly and must then call markDirty, because only create and markDirty flag the data for
 * saving. save writes each record as one compound in a list, and load rebuilds records with
 * defaults for absent keys and clamps a few values.
 */
package net.zenvoza.brokentrees.guild;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/** Persistent kingdom treasury and military state keyed by guild. */
public class KingdomData extends SavedData {
    /**
     * Mutable record for one guild; only the guild id is fixed, and instances are made only by
     * create or load.
     */
    public static final class Kingdom {
        public final String guild;
        public String name = "Kingdom";
        public String capitalSite = "";
        public int level = 1;
        public long treasury = 0L;
        // -1 marks a save that was written without an army value.
        public int army = 0;
        public long lastIncomeTick = 0L; // world tick of last income
        /** Army in transit to a target site. */
        public int travelingArmy = 0;
        public String travelTargetSite = "";
        /**
         * World game time after which the traveling army may materialize.
         */
        public long travelArrivalTick = 0L;
        /**
         * Owner UUID whose specialties scale the traveling army; when it is null it is left out of
         * the save.
         */
        public java.util.UUID travelCommander = null;
        /** Economic value of trade routes. */
        public long tradeRouteIncome = 0L;
        public int population = 20;
        public int prosperity = 75;
        public int taxRate = 10;
        public long lastTaxIncome = 0L;
        public long totalTaxesCollected = 0L;
        /**
         * While true, the army tick ignores this kingdom's travel.
         */
        public boolean stasis = false;

        private Kingdom(String guild) { this.guild = guild; }
    }

    /**
     * Keyed by guild id, so create replaces any existing kingdom for the same guild.
     */
    private final Map<String, Kingdom> kingdoms = new HashMap<>();

    /**
     * Returns the shared instance from the overworld's data storage under the key
     * brokentrees_kingdoms, loading it from disk or creating an empty one on first use.
     */
    public static KingdomData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(KingdomData::new, KingdomData::load), "brokentrees_kingdoms");
    }

    public Kingdom get(String guild) { return kingdoms.get(guild); }
    /**
     * Returns the map's live values, so changes to a returned Kingdom change the stored record.
     */
    public Collection<Kingdom> all() { return kingdoms.values(); }
    public Kingdom create(String guild, String name, String capitalSite, long treasury) {
        Kingdom k = new Kingdom(guild);
        // A negative starting treasury is stored as 0.
        k.name = name; k.capitalSite = capitalSite; k.treasury = Math.max(0, treasury); k.lastIncomeTick = 0L;
        kingdoms.put(guild, k); setDirty(); return k;
    }
    public void markDirty() { setDirty(); }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (Kingdom k : kingdoms.values()) {
            CompoundTag t = new CompoundTag();
            t.putString("guild", k.guild); t.putString("name", k.name); t.putString("capital", k.capitalSite);
            t.putInt("level", k.level); t.putLong("treasury", k.treasury); t.putInt("army", k.army); t.putLong("lastIncomeTick", k.lastIncomeTick);
            t.putInt("travelingArmy", k.travelingArmy); t.putString("travelTarget", k.travelTargetSite);
            t.putLong("travelArrivalTick", k.travelArrivalTick);
            if (k.travelCommander != null) t.putUUID("travelCommander", k.travelCommander);
            t.putLong("tradeRouteIncome", k.tradeRouteIncome);
            t.putInt("population", k.population); t.putInt("prosperity", k.prosperity); t.putInt("taxRate", k.taxRate);
            t.putBoolean("stasis", k.stasis);
            t.putLong("lastTaxIncome", k.lastTaxIncome); t.putLong("totalTaxesCollected", k.totalTaxesCollected);
            list.add(t);
        }
        tag.put("kingdoms", list); return tag;
    }

    public static KingdomData load(CompoundTag tag, HolderLookup.Provider registries) {
        KingdomData d = new KingdomData();
        // A missing list reads as empty, so the store starts with no kingdoms.
        ListTag list = tag.getList("kingdoms", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.getCompound(i);
            String guild = t.getString("guild");
            // Entries whose guild fails Guild.isGuild are dropped when loading.
            if (!Guild.isGuild(guild)) continue;
            Kingdom k = new Kingdom(guild);
            // A record saved without a name gets a name built from the guild id.
            k.name = t.contains("name") ? t.getString("name") : "Kingdom of " + guild;
            k.capitalSite = t.contains("capital") ? t.getString("capital") : "";
            k.level = Math.max(1, t.contains("level") ? t.getInt("level") : 1);
            k.treasury = Math.max(0, t.contains("treasury") ? t.getLong("treasury") : 0L);
            // A stored army is floored at 0, while a missing key becomes -1 so later code can
            // recognise it.
            k.army = t.contains("army") ? Math.max(0, t.getInt("army")) : -1;
            k.lastIncomeTick = t.contains("lastIncomeTick") ? t.getLong("lastIncomeTick") : 0L;
            k.travelingArmy = Math.max(0, t.contains("travelingArmy") ? t.getInt("travelingArmy") : 0);
            k.travelTargetSite = t.contains("travelTarget") ? t.getString("travelTarget") : "";
            k.travelArrivalTick = t.contains("travelArrivalTick") ? t.getLong("travelArrivalTick") : 0L;
            k.travelCommander = t.hasUUID("travelCommander") ? t.getUUID("travelCommander") : null;
            k.tradeRouteIncome = t.contains("tradeRouteIncome") ? t.getLong("tradeRouteIncome") : 0L;
            k.population = t.contains("population") ? t.getInt("population") : 20;
            k.prosperity = t.contains("prosperity") ? t.getInt("prosperity") : 75;
            k.taxRate = t.contains("taxRate") ? t.getInt("taxRate") : 10;
            // getBoolean gives false when the key is absent.
            k.stasis = t.getBoolean("stasis");
            k.lastTaxIncome = t.contains("lastTaxIncome") ? t.getLong("lastTaxIncome") : 0L;
            k.totalTaxesCollected = t.contains("totalTaxesCollected") ? t.getLong("totalTaxesCollected") : 0L;
            d.kingdoms.put(guild, k);
        }
        return d;
    }
}
