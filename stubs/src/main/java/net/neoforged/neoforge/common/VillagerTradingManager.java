// Stand-in for NeoForge's VillagerTradingManager: posts VillagerTradesEvent once per profession and keeps the result in VillagerTrades.TRADES.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.List;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.neoforged.neoforge.event.village.VillagerTradesEvent;

public final class VillagerTradingManager {
    private VillagerTradingManager() {
    }

    /** Called as the server starts. */
    public static void loadTrades() {
        // The vanilla trades are cleared and each level starts empty, so only listeners' trades
        // remain, while NeoForge starts from the vanilla ones.
        VillagerTrades.TRADES.clear();
        for (VillagerProfession profession : BuiltInRegistries.VILLAGER_PROFESSION) {
            Int2ObjectMap<List<VillagerTrades.ItemListing>> trades = new Int2ObjectOpenHashMap<>();
            for (int level = 1; level <= 5; level++) trades.put(level, new ArrayList<>());
            NeoForge.EVENT_BUS.post(new VillagerTradesEvent(trades, profession));
            Int2ObjectMap<VillagerTrades.ItemListing[]> kept = new Int2ObjectOpenHashMap<>();
            trades.forEach((level, list) -> kept.put((int) level, list.toArray(new VillagerTrades.ItemListing[0])));
            VillagerTrades.TRADES.put(profession, kept);
        }
    }
}
