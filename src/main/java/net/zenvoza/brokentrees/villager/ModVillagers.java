/*
 * Registers a point-of-interest type covering every state of the irons_spellbooks arcane_anvil
 * block, and a magician profession that uses it as its job site. When the villager trade event
 * fires, it fills that profession's trade lists. Fixed item trades and random spell-scroll trades
 * are built through helpers that return null when a needed item resolves to air, and add skips
 * those nulls. register must be given the mod event bus so both deferred registers are attached.
 */
package net.zenvoza.brokentrees.villager;

import com.google.common.collect.ImmutableSet;

import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.village.VillagerTradesEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

@EventBusSubscriber(modid = "brokentrees")
public class ModVillagers {
    public static final DeferredRegister<PoiType> POI_TYPES =
            DeferredRegister.create(Registries.POINT_OF_INTEREST_TYPE, "brokentrees");
    public static final DeferredRegister<VillagerProfession> PROFESSIONS =
            DeferredRegister.create(Registries.VILLAGER_PROFESSION, "brokentrees");

    /**
     * Every block state of the anvil counts, so any orientation is recognised, and the first 1
     * lets only one villager claim the site at a time.
     */
    public static final DeferredHolder<PoiType, PoiType> SCROLL_FORGE_POI =
            POI_TYPES.register("scroll_forge_poi", () -> {
                Block block = BuiltInRegistries.BLOCK.get(
                        ResourceLocation.fromNamespaceAndPath("irons_spellbooks", "arcane_anvil"));
                Set<BlockState> states = ImmutableSet.copyOf(
                        block.getStateDefinition().getPossibleStates());
                return new PoiType(states, 1, 1);
            });

    /**
     * The same predicate serves as both the held and the acquirable job site test, so only the
     * scroll forge POI qualifies either way.
     */
    public static final DeferredHolder<VillagerProfession, VillagerProfession> MAGICIAN =
            PROFESSIONS.register("magician", () -> new VillagerProfession(
                    "magician",
                    holder -> holder.is(SCROLL_FORGE_POI.getKey()),
                    holder -> holder.is(SCROLL_FORGE_POI.getKey()),
                    ImmutableSet.of(),
                    ImmutableSet.of(),
                    SoundEvents.VILLAGER_WORK_CLERIC));

    /**
     * Fixed trade whose item counts are the same every time the offer is rolled.
     */
    private record MagicianTrade(Item want, int wantCount, Item get, int getCount,
                                  int maxUses, int xp, float priceMult) implements VillagerTrades.ItemListing {
        @Override
        public MerchantOffer getOffer(Entity trader, RandomSource random) {
            return new MerchantOffer(new ItemCost(want, wantCount),
                    new ItemStack(get, getCount), maxUses, xp, priceMult);
        }
    }

    private record SpellScrollTrade(int minE, int maxE, Item ink, SpellRarity rarity,
                                     int maxUses, int xp, float priceMult) implements VillagerTrades.ItemListing {
        @Override
        public MerchantOffer getOffer(Entity trader, RandomSource random) {
            // Both bounds are inclusive: with minE 5 and maxE 64, nextInt(60) yields 0 to 59,
            // giving 5 to 64 emeralds; if maxE is not above minE, the price is just minE.
            int emeralds = maxE > minE ? minE + random.nextInt(maxE - minE + 1) : minE;
            ItemStack scroll = randomScroll(rarity, random);
            // The ink is the second cost, one per trade, paid alongside the emeralds.
            return new MerchantOffer(new ItemCost(Items.EMERALD, emeralds),
                    Optional.of(new ItemCost(ink, 1)), scroll, maxUses, xp, priceMult);
        }
    }

    /**
     * Collects one entry per spell level whose rarity matches and then picks an entry uniformly,
     * so a spell with two matching levels is twice as likely as a spell with one.
     */
    private static ItemStack randomScroll(SpellRarity rarity, RandomSource random) {
        ItemStack scroll = new ItemStack(item("scroll"));
        List<AbstractSpell> spells = new ArrayList<>();
        List<Integer> levels = new ArrayList<>();
        for (AbstractSpell s : SpellRegistry.getEnabledSpells()) {
            for (int lvl = 1; lvl <= s.getMaxLevel(); lvl++) {
                if (s.getRarity(lvl) == rarity) {
                    spells.add(s);
                    levels.add(lvl);
                }
            }
        }
        // If no enabled spell has this rarity at any level, the scroll is returned without a
        // spell.
        if (spells.isEmpty()) return scroll;
        int i = random.nextInt(spells.size());
        ISpellContainer.createScrollContainer(spells.get(i), levels.get(i), scroll);
        return scroll;
    }

    /**
     * The item registry yields air for an unregistered id, so returning null here drops trades
     * whose items are missing.
     */
    private static MagicianTrade trade(Item want, int wantCount, Item get, int getCount,
                                        int stock, int xp, float mult) {
        return want == Items.AIR || get == Items.AIR ? null :
                new MagicianTrade(want, wantCount, get, getCount, stock, xp, mult);
    }

    private static SpellScrollTrade spell(int minE, int maxE, Item ink, SpellRarity rarity,
                                           int stock, int xp, float mult) {
        // Only the ink is checked; the scroll item itself is looked up later in randomScroll.
        return ink == Items.AIR ? null :
                new SpellScrollTrade(minE, maxE, ink, rarity, stock, xp, mult);
    }

    private static Item item(String path) {
        return BuiltInRegistries.ITEM.get(
                ResourceLocation.fromNamespaceAndPath("irons_spellbooks", path));
    }

    /**
     * Attaches both deferred registers to the mod bus; without this call the holders are never
     * filled and MAGICIAN.get() in onTrades has no value.
     */
    public static void register(IEventBus modEventBus) {
        POI_TYPES.register(modEventBus);
        PROFESSIONS.register(modEventBus);
    }

    @SubscribeEvent
    public static void onTrades(VillagerTradesEvent event) {
        // The trade event fires for every profession, and this check leaves the others unchanged.
        if (event.getType() != MAGICIAN.get()) return;

        // Novice
        add(event, 1, trade(Items.EMERALD, 12, item("blood_vial"), 1, 12, 1, 0.05f));
        add(event, 1, trade(item("arcane_essence"), 24, Items.EMERALD, 1, 16, 2, 0.05f));
        add(event, 1, trade(Items.EMERALD, 9, item("common_ink"), 1, 12, 1, 0.05f));
        // Spell scroll trade: 5 to 64 emeralds plus one common ink for a scroll holding a random
        // common-rarity spell level.
        add(event, 1, spell(5, 64, item("common_ink"), SpellRarity.COMMON, 12, 1, 0.2f));

        // Apprentice
        add(event, 2, trade(Items.EMERALD, 14, item("divine_pearl"), 1, 12, 5, 0.05f));
        add(event, 2, trade(item("hogskin"), 8, Items.EMERALD, 1, 12, 10, 0.05f));
        add(event, 2, trade(Items.EMERALD, 12, item("uncommon_ink"), 1, 12, 5, 0.05f));
        add(event, 2, spell(8, 64, item("uncommon_ink"), SpellRarity.UNCOMMON, 12, 5, 0.2f));

        // Journeyman
        add(event, 3, trade(Items.EMERALD, 16, item("frozen_bone"), 1, 12, 10, 0.05f));
        add(event, 3, trade(item("mithril_ingot"), 2, Items.EMERALD, 1, 12, 20, 0.05f));
        add(event, 3, trade(Items.EMERALD, 15, item("rare_ink"), 1, 12, 10, 0.05f));
        add(event, 3, spell(12, 64, item("rare_ink"), SpellRarity.RARE, 12, 10, 0.2f));

        // Expert
        add(event, 4, trade(item("cinder_essence"), 10, Items.EMERALD, 1, 12, 30, 0.05f));
        add(event, 4, trade(Items.EMERALD, 18, item("epic_ink"), 1, 12, 15, 0.05f));
        add(event, 4, spell(16, 64, item("epic_ink"), SpellRarity.EPIC, 12, 15, 0.2f));
        add(event, 4, trade(Items.EMERALD, 20, item("bottle_of_lightning"), 1, 12, 15, 0.2f));

        // Master
        add(event, 5, spell(20, 64, item("legendary_ink"), SpellRarity.LEGENDARY, 12, 30, 0.05f));
        add(event, 5, trade(Items.EMERALD, 28, item("blank_rune"), 1, 12, 15, 0.2f));
        add(event, 5, trade(Items.EMERALD, 24, item("legendary_ink"), 1, 12, 30, 0.05f));
    }

    private static void add(VillagerTradesEvent event, int level, VillagerTrades.ItemListing listing) {
        // The level selects the trade list for that villager level, and null listings from trade
        // or spell are skipped.
        if (listing != null) event.getTrades().get(level).add(listing);
    }
}
