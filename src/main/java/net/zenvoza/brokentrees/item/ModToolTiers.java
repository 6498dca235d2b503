/*
 * Defines six tool tiers as shared constants. Every tier uses the netherite "incorrect for" block
 * tag, so they can all harvest the same blocks as netherite tools. They differ only in durability,
 * mining speed, attack bonus, enchantability and a lazily supplied repair item.
 */
package net.zenvoza.brokentrees.item;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.neoforge.common.SimpleTier;

public class ModToolTiers {

    /**
     * The argument order labelled here also holds for every tier below: tag, durability, speed,
     * damage bonus, enchantability, repair ingredient.
     */
    public static final Tier BLACK_OPAL = new SimpleTier(
            BlockTags.INCORRECT_FOR_NETHERITE_TOOL,
            3000,    // durability
            10.0f,   // harvestSpeed
            5.0f,    // attack damage bonus
            18,      // enchantability
            () -> Ingredient.of(ModItems.BLACK_OPAL.get())
    );
    /**
     * Sits one step above black opal, with +500 durability, +1 speed, +1 damage and +4
     * enchantability.
     */
    public static final Tier DEMON   = new SimpleTier(
            BlockTags.INCORRECT_FOR_NETHERITE_TOOL,
            3500,
            11.0f,
            6.0f,
            22,
            () -> Ingredient.of(ModItems.DEMON_GEM.get())
    );
    public static final Tier INFERNAL  = new SimpleTier(
            BlockTags.INCORRECT_FOR_NETHERITE_TOOL,
            5000,
            13.0f,
            7.0f,   // +7 attack damage bonus
            25,
            () -> Ingredient.of(ModItems.EMBER_HEART.get())
    );
    /**
     * Has the highest durability (9000), speed and damage bonus of the six, and ties the top
     * enchantability of 25.
     */
    public static final Tier ASCENDED_INFERNAL  = new SimpleTier(
            BlockTags.INCORRECT_FOR_NETHERITE_TOOL,
            9000,
            15.0f,
            9.0f,   // +9 attack damage bonus
            25,
            () -> Ingredient.of(ModItems.ASCENDED_EMBER_HEART.get())
    );
    /**
     * Has the lowest durability of the six (2600), below black opal's 3000, with the same speed
     * and damage bonus.
     */
    public static final Tier BLIGHT = new SimpleTier(
            BlockTags.INCORRECT_FOR_NETHERITE_TOOL,
            2600,
            10.0f,
            5.0f,
            20,
            () -> Ingredient.of(ModItems.HEARTWOOD.get())
    );
    public static final Tier ASCENDANT_BLIGHT = new SimpleTier(
            BlockTags.INCORRECT_FOR_NETHERITE_TOOL,
            5000,
            12.0f,
            6.0f,
            25,
            () -> Ingredient.of(ModItems.ASCENDANT_HEARTWOOD.get())
    );
}
