/*
 * Builds and drops the reward for a vault of a given tier. spawn picks a roll count, a weighted
 * pool and some fixed stacks by tier, drops the fixed stacks first and then draws from the pool
 * once per roll, with each draw's count chosen uniformly within the entry's range. Every stack
 * goes through drop, which spawns it as a moving item entity above the position and adds the tier
 * to boss soul items when the tier is above 0. Mod items are looked up only when they are drawn,
 * through suppliers.
 */
package net.zenvoza.brokentrees.block.custom;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.zenvoza.brokentrees.item.ModItems;
import net.zenvoza.brokentrees.item.custom.BossSoulItem;

/**
 * Vault loot by tier: a few guaranteed valuables plus weighted rolls on a
 * tier-specific pool, dropped as item entities above the given position.
 */
public final class VaultLoot {

    /**
     * A private constructor, so the class cannot be instantiated and is used only through its
     * static spawn.
     */
    private VaultLoot() {}

    /** One pool entry: the item (as a supplier), a stack-size range and a roll weight. */
    private record Entry(Supplier<Item> item, int min, int max, int weight) {}

    /**
     * Used for mod items: the supplier is stored as given, so the registry lookup is not run until
     * a roll calls get().
     */
    private static Entry e(Supplier<Item> item, int min, int max, int weight) {
        return new Entry(item, min, max, weight);
    }

    /**
     * Used for vanilla items that are already resolved: the fixed Item is wrapped in a supplier
     * that returns it, so both kinds of entry share one record type.
     */
    private static Entry v(Item item, int min, int max, int weight) {
        return new Entry(() -> item, min, max, weight);
    }

    /**
     * Drop a vault reward for {@code tier} on {@code pos}: a couple of guaranteed
     * valuables plus a few rolls on the tier's weighted pool. Soul items dropped
     * for tiers above 0 are stamped with {@code tier}.
     */
    public static void spawn(ServerLevel level, BlockPos pos, int tier) {
        // The level's random source is shared with drop, so guaranteed counts, rolls and drop
        // motion all draw from the same sequence.
        RandomSource rng = level.getRandom();

        List<Entry> pool;
        List<ItemStack> guaranteed = new ArrayList<>();
        int rolls;

        // Only tiers 1 and 2 have their own tables. Any other value, including negatives, gets the
        // default table, but the raw tier is still passed to drop.
        switch (tier) {
            case 1 -> {
                rolls = 6;
                pool = List.of(
                        v(Items.DIAMOND_BLOCK, 1, 1, 6),
                        v(Items.NETHERITE_SCRAP, 1, 2, 6),
                        v(Items.GOLDEN_APPLE, 2, 4, 8),
                        v(Items.ENCHANTED_GOLDEN_APPLE, 1, 1, 2),
                        e(() -> ModItems.HEARTWOOD.get(), 2, 4, 6),
                        e(() -> ModItems.EMBER_HEART.get(), 1, 1, 4),
                        e(() -> ModItems.CORRUPTED_HEARTWOOD.get(), 1, 1, 2),
                        e(() -> ModItems.BLACK_OPAL.get(), 2, 4, 6),
                        v(Items.EMERALD_BLOCK, 1, 2, 5));
                // nextInt(n) returns 0 to n-1, so tier 1 always gives 4 to 7 diamonds and 12 to 20
                // experience bottles.
                guaranteed.add(new ItemStack(Items.DIAMOND, 4 + rng.nextInt(4)));
                guaranteed.add(new ItemStack(Items.EXPERIENCE_BOTTLE, 12 + rng.nextInt(9)));
            }
            case 2 -> {
                rolls = 8;
                pool = List.of(
                        v(Items.NETHERITE_INGOT, 1, 2, 5),
                        v(Items.NETHERITE_BLOCK, 1, 1, 1),
                        v(Items.ENCHANTED_GOLDEN_APPLE, 1, 1, 4),
                        v(Items.DIAMOND, 6, 12, 8),
                        v(Items.NETHER_STAR, 1, 1, 1),
                        e(() -> ModItems.ASCENDANT_HEARTWOOD.get(), 1, 1, 2),
                        e(() -> ModItems.REAVER_SOUL.get(), 1, 1, 2),
                        e(() -> ModItems.UMBRAL_SOUL.get(), 1, 1, 2),
                        e(() -> ModItems.BLACK_OPAL.get(), 3, 6, 6),
                        v(Items.EXPERIENCE_BOTTLE, 16, 28, 8));
                // Tier 2 always gives 1 to 2 netherite ingots, 1 to 2 enchanted golden apples and
                // 2 to 3 diamond blocks.
                guaranteed.add(new ItemStack(Items.NETHERITE_INGOT, 1 + rng.nextInt(2)));
                guaranteed.add(new ItemStack(Items.ENCHANTED_GOLDEN_APPLE, 1 + rng.nextInt(2)));
                guaranteed.add(new ItemStack(Items.DIAMOND_BLOCK, 2 + rng.nextInt(2)));
            }
            default -> { // tier 0 and anything unknown — modest valuables
                rolls = 4;
                pool = List.of(
                        v(Items.DIAMOND, 2, 5, 10),
                        v(Items.GOLD_INGOT, 4, 9, 10),
                        v(Items.EMERALD, 2, 6, 8),
                        v(Items.IRON_BLOCK, 1, 2, 6),
                        v(Items.ENDER_PEARL, 2, 4, 6),
                        v(Items.GOLDEN_APPLE, 1, 2, 4),
                        e(() -> ModItems.HEARTWOOD.get(), 1, 2, 6),
                        e(() -> ModItems.RAW_BLACK_OPAL.get(), 2, 4, 6));
                // The default tier always gives 2 to 4 diamonds and 6 to 12 experience bottles.
                guaranteed.add(new ItemStack(Items.DIAMOND, 2 + rng.nextInt(3)));
                guaranteed.add(new ItemStack(Items.EXPERIENCE_BOTTLE, 6 + rng.nextInt(7)));
            }
        }

        for (ItemStack s : guaranteed) drop(level, pos, s, tier);

        // nextInt needs a positive bound, and every pool here has one: 45 for tier 1, 39 for tier
        // 2 and 56 for the default.
        int totalWeight = pool.stream().mapToInt(Entry::weight).sum();
        for (int i = 0; i < rolls; i++) {
            // Weighted pick: r starts in [0, total) and each entry's weight is subtracted in list
            // order until r goes negative. For example, in the default pool r = 23 becomes 13,
            // then 3, then -5 on the emerald entry.
            int r = rng.nextInt(totalWeight);
            for (Entry entry : pool) {
                r -= entry.weight();
                if (r < 0) {
                    // The count is uniform over [min, max]. For diamonds 2 to 5 the span is 3, and
                    // nextInt(4) adds 0 to 3. A zero span skips the random call and uses min.
                    int span = entry.max() - entry.min();
                    int count = entry.min() + (span > 0 ? rng.nextInt(span + 1) : 0);
                    drop(level, pos, new ItemStack(entry.item().get(), count), tier);
                    break;
                }
            }
        }
    }

    /** Spawns {@code stack} above {@code pos} and stamps soul items with {@code tier}. */
    private static void drop(ServerLevel level, BlockPos pos, ItemStack stack, int tier) {
        if (stack.isEmpty()) return;
        if (tier > 0 && stack.getItem() instanceof BossSoulItem) {
            CustomData.update(DataComponents.CUSTOM_DATA, stack, t -> t.putInt("WraithTier", tier));
        }
        RandomSource rng = level.getRandom();
        ItemEntity ie = new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 1.1, pos.getZ() + 0.5, stack);
        ie.setDeltaMovement((rng.nextDouble() - 0.5) * 0.2, 0.25 + rng.nextDouble() * 0.10, (rng.nextDouble() - 0.5) * 0.2);
        ie.setPickUpDelay(10);
        level.addFreshEntity(ie);
    }
}
