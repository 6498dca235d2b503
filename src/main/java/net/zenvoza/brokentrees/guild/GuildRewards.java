/*
 * Builds the item stacks awarded when a player reaches a guild rank and hands them over. kit
 * starts from a rank-scaled base of emeralds, experience bottles and diamonds, then adds one
 * guild's items by matching the guild string. It then appends extras for rank 4 and above, for
 * exactly rank 5, and for rank 6 and above. give calls kit and either places each non-empty stack
 * in the inventory or drops it. A guild string matching none of the four cases gets only the
 * guild-independent items, and a null guild makes the String switch throw NullPointerException.
 */
package net.zenvoza.brokentrees.guild;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.zenvoza.brokentrees.item.ModItems;

/**
 * Reward kit per guild+rank. Edit the switches below to rebalance rewards.
 */
public final class GuildRewards {
    private GuildRewards() {}

    /** Items granted when reaching {@code rank} in {@code guild}. */
    public static List<ItemStack> kit(String guild, int rank) {
        List<ItemStack> out = new ArrayList<>();
        // The offset of one keeps rank 0 from producing zero counts: rank 0 gives r = 1, so 4
        // emeralds and 6 bottles; rank 3 gives r = 4, so 16 emeralds and 24 bottles.
        int r = rank + 1; // multiplier: higher ranks get more

        // ---- universal kit (by rank) ----
        out.add(new ItemStack(Items.EMERALD, 4 * r));
        out.add(new ItemStack(Items.EXPERIENCE_BOTTLE, 6 * r));
        // Gated because rank 0 would give a zero-count stack; rank 2 yields 4 diamonds.
        if (rank >= 1) out.add(new ItemStack(Items.DIAMOND, rank * 2));

        // ---- guild-specific items ----
        switch (guild) {
            // Worked case: a mage at rank 3 gets 4 lapis blocks (r = 4) plus one enchanted golden
            // apple here.
            case "mage":
                out.add(new ItemStack(Items.LAPIS_BLOCK, r));
                if (rank >= 3) out.add(new ItemStack(Items.ENCHANTED_GOLDEN_APPLE, 1));
                break;
            case "hunter":
                out.add(new ItemStack(Items.ARROW, 16 * r));
                if (rank >= 3) out.add(new ItemStack(ModItems.EMBER_HEART.get(), 1));
                break;
            case "mercenary":
                out.add(new ItemStack(Items.GOLD_BLOCK, r));
                if (rank >= 3) out.add(new ItemStack(Items.NETHERITE_SCRAP, rank - 2));
                break;
            case "thieves":
                out.add(new ItemStack(ModItems.VAULT_KEY.get(), 1));
                if (rank >= 4) out.add(new ItemStack(ModItems.GILDED_VAULT_KEY.get(), 1));
                break;
            default:
                break;
        }

        // Thresholds are cumulative: a rank 6 player still receives these two stacks as well as
        // the rank 6 block below.
        if (rank >= 4) {
            out.add(new ItemStack(Items.NETHERITE_INGOT, 2));
            out.add(new ItemStack(ModItems.BLACK_OPAL.get(), 4));
        }
        // Equality means ranks above 5 skip this block and its signature item; the rank 6 block
        // supplies their extras instead.
        if (rank == 5) {
            out.add(new ItemStack(Items.NETHERITE_BLOCK, 1));
            out.add(new ItemStack(ModItems.BLACK_OPAL.get(), 8));
            // Guild signature item at rank 5.
            switch (guild) {
                case "mage":
                    out.add(new ItemStack(ModItems.ASCENDANT_ELDRITCH_SPELLBOOK.get(), 1)); break;
                case "hunter":
                    out.add(new ItemStack(ModItems.ASCENDED_INFERNAL_AXE.get(), 1)); break;
                case "mercenary":
                    out.add(new ItemStack(ModItems.ASCENDANT_UMBRAL_CHESTPLATE.get(), 1)); break;
                case "thieves":
                    out.add(new ItemStack(ModItems.ASCENDANT_VAULT_KEY.get(), 1)); break;
                default: break;
            }
        }
        // At rank 6 this gives 1 netherite block, 12 black opals and 2 diamond blocks; each count
        // grows with rank.
        if (rank >= 6) {
            out.add(new ItemStack(Items.NETHERITE_BLOCK, rank - 5));
            out.add(new ItemStack(ModItems.BLACK_OPAL.get(), rank * 2));
            out.add(new ItemStack(Items.DIAMOND_BLOCK, rank - 4));
            // Final guild signature item, earned at the top rank.
            if (rank >= GuildRank.MAX) {
                // Only ranks at or above GuildRank.MAX reach this second signature switch.
                switch (guild) {
                    case "mage":
                        out.add(new ItemStack(ModItems.ASCENDANT_ELDRITCH_SPELLBOOK.get(), 1)); break;
                    case "hunter":
                        out.add(new ItemStack(ModItems.ASCENDED_INFERNAL_AXE.get(), 1)); break;
                    case "mercenary":
                        out.add(new ItemStack(ModItems.ASCENDANT_BLIGHTFANG.get(), 1)); break;
                    case "thieves":
                        out.add(new ItemStack(ModItems.ASCENDANT_VAULT_KEY.get(), 2)); break;
                    default: break;
                }
            }
        }
        return out;
    }

    /** Give the rank kit to the player, dropping what doesn't fit. */
    public static void give(Player p, String guild, int rank) {
        for (ItemStack s : kit(guild, rank)) {
            // Skips zero-count stacks, such as the emerald and bottle stacks a rank of -1 would
            // produce (r = 0).
            if (s.isEmpty()) continue;
            // If the inventory add reports failure, the stack is dropped at the player instead.
            if (!p.getInventory().add(s)) p.drop(s, false);
        }
    }
}
