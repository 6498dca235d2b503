/*
 * One JEI infusion entry: base plus catalyst gives result, at a minimum altar tier.
 */
package net.zenvoza.brokentrees.compat.jei;

import net.minecraft.world.item.Item;

public record InfusionRecipe(Item base, Item catalyst, Item result, int minTier) {}
