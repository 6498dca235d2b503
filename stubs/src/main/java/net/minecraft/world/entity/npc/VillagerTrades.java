// Stand-in for Minecraft's VillagerTrades: the trades that each profession offers by level, as the trade events leave them.
package net.minecraft.world.entity.npc;

import java.util.HashMap;
import java.util.Map;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.trading.MerchantOffer;

public class VillagerTrades {
    /** Filled at server start (VillagerTradingManager) from VillagerTradesEvent: level 1 (novice) to 5 (master). */
    public static final Map<VillagerProfession, Int2ObjectMap<ItemListing[]>> TRADES = new HashMap<>();

    /** Makes one offer for a trader; null offers nothing. */
    public interface ItemListing {
        MerchantOffer getOffer(Entity trader, RandomSource random);
    }
}
