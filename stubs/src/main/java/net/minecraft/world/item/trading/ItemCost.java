// Stand-in for Minecraft's ItemCost: plain, only what this project calls; what a trade asks for.
package net.minecraft.world.item.trading;

import net.minecraft.world.item.Item;

public record ItemCost(Item item, int count) {
}
