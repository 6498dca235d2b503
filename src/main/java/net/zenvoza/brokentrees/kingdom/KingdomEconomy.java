/*
 * Computes a kingdom's per-cycle income from its population, level and markets, and registers a
 * server-tick listener on the event bus.
 */
package net.zenvoza.brokentrees.kingdom;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "brokentrees")
public final class KingdomEconomy {
    private static final int CYCLE_TICKS = 20 * 60; // 60 seconds

    private KingdomEconomy() {}

    /**
     * For example, population 4, level 2 and 1 market give 5 + 8 + 6 + 6 = 25.
     */
    public static int income(Kingdom k) {
        return 5 + k.population * 2 + k.level * 3 + k.markets * 6;
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
    }
}
