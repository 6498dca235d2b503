// Stand-in for Minecraft's ItemCooldowns: per-item cooldowns counted in ticks.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

public class ItemCooldowns {
    private final Map<Item, Integer> cooldowns = new HashMap<>();

    public boolean isOnCooldown(Item item) { return cooldowns.getOrDefault(item, 0) > 0; }
    public void addCooldown(Item item, int ticks) { cooldowns.put(item, ticks); }
    public void removeCooldown(Item item) { cooldowns.remove(item); }
    public void tick() { cooldowns.replaceAll((k, v) -> v - 1); cooldowns.values().removeIf(v -> v <= 0); }
}
