/*
 * Holds each guild's token shop as an ordered list of offers and performs purchases from it. A
 * static initializer fills four lists, one per guild, with Offer records. offersFor maps a guild
 * string to its list, and buy picks an offer by its position in that list. A purchase checks guild
 * membership, index, minimum rank and token balance, calls GuildManager.spendTokens, and gives the
 * item only if that call succeeds. Because buy works on indexes, the order of add calls within one
 * guild's list is what any caller passing an index depends on.
 */
package net.zenvoza.brokentrees.guild;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.zenvoza.brokentrees.item.ModItems;

/**
 * The token shop. Per-guild offers behind a rank gate, paid for in guild tokens.
 */
public final class GuildShop {
    private GuildShop() {}

    /**
     * @param id      offer id
     * @param stack   what they receive (supplier so ModItems is resolved lazily)
     * @param cost    tokens
     * @param minRank rank gate (GuildRank index)
     */
    public record Offer(String id, Supplier<ItemStack> stack, int cost, int minRank) {}

    // ---- per-guild storefront; tweak cost/minRank to retune the token economy ----
    private static final List<Offer> MAGE = new ArrayList<>();
    private static final List<Offer> HUNTER = new ArrayList<>();
    private static final List<Offer> MERC = new ArrayList<>();
    private static final List<Offer> THIEF = new ArrayList<>();

    /**
     * Takes arguments as id, cost, minRank, supplier and reorders them into the record's id,
     * stack, cost, minRank, so the table below reads price and gate before the item.
     */
    private static Offer of(String id, int cost, int minRank,
                            Supplier<ItemStack> s) { return new Offer(id, s, cost, minRank); }

    static {
        // ===================== MAGE =====================
        MAGE.add(of("mage_lapis",  20, 0, () -> new ItemStack(Items.LAPIS_BLOCK, 6)));
        // Position within a list is the index buy receives: for MAGE, mage_lapis is 0, mage_glow
        // 1, mage_xp 2, and so on. Inserting or removing an entry shifts every later index in that
        // guild's list.
        MAGE.add(of("mage_glow",   25, 0, () -> new ItemStack(Items.GLOWSTONE, 16)));
        MAGE.add(of("mage_xp",     30, 0, () -> new ItemStack(Items.EXPERIENCE_BOTTLE, 32)));
        MAGE.add(of("mage_opal",   80, 1, () -> new ItemStack(ModItems.BLACK_OPAL.get(), 2)));
        MAGE.add(of("mage_gapple",150, 2, () -> new ItemStack(Items.ENCHANTED_GOLDEN_APPLE, 1)));
        // ===================== HUNTER =====================
        HUNTER.add(of("hunt_arrow", 15, 0, () -> new ItemStack(Items.ARROW, 64)));
        // Each supplier builds a new ItemStack on every call, so repeated purchases never share a
        // stack. The ModItems entries are read only when an offer is bought, not when this class
        // loads.
        HUNTER.add(of("hunt_spec",  25, 0, () -> new ItemStack(Items.SPECTRAL_ARROW, 32)));
        HUNTER.add(of("hunt_carrot",25, 0, () -> new ItemStack(Items.GOLDEN_CARROT, 16)));
        HUNTER.add(of("hunt_opal",  80, 1, () -> new ItemStack(ModItems.BLACK_OPAL.get(), 2)));
        HUNTER.add(of("hunt_ember",150, 3, () -> new ItemStack(ModItems.EMBER_HEART.get(), 1)));
        // ===================== MERCENARY =====================
        MERC.add(of("merc_iron",  30, 0, () -> new ItemStack(Items.IRON_BLOCK, 4)));
        MERC.add(of("merc_gold",  40, 0, () -> new ItemStack(Items.GOLD_BLOCK, 2)));
        MERC.add(of("merc_diam",  60, 1, () -> new ItemStack(Items.DIAMOND, 6)));
        MERC.add(of("merc_opal",  80, 1, () -> new ItemStack(ModItems.BLACK_OPAL.get(), 2)));
        MERC.add(of("merc_scrap",160, 2, () -> new ItemStack(Items.NETHERITE_SCRAP, 2)));
        // ===================== THIEVES =====================
        THIEF.add(of("thief_pearl", 20, 0, () -> new ItemStack(Items.ENDER_PEARL, 8)));
        THIEF.add(of("thief_key",   50, 0, () -> new ItemStack(ModItems.VAULT_KEY.get(), 1)));
        THIEF.add(of("thief_diam",  40, 1, () -> new ItemStack(Items.DIAMOND, 4)));
        THIEF.add(of("thief_opal",  80, 1, () -> new ItemStack(ModItems.BLACK_OPAL.get(), 2)));
        THIEF.add(of("thief_gild", 180, 2, () -> new ItemStack(ModItems.GILDED_VAULT_KEY.get(), 1)));
        // ---- bigger offers ----
        MAGE.add(of("mage_amethyst",  30, 0, () -> new ItemStack(Items.AMETHYST_SHARD, 8)));
        // These appends continue the same lists, so mage_amethyst becomes MAGE index 5, directly
        // after the five offers above.
        MAGE.add(of("mage_books",     40, 0, () -> new ItemStack(Items.BOOKSHELF, 6)));
        MAGE.add(of("mage_glow2",     45, 1, () -> new ItemStack(Items.GLOWSTONE, 32)));
        MAGE.add(of("mage_eye",       50, 1, () -> new ItemStack(Items.ENDER_EYE, 4)));
        MAGE.add(of("mage_diamblock",120, 2, () -> new ItemStack(Items.DIAMOND_BLOCK, 1)));
        MAGE.add(of("mage_totem",    250, 3, () -> new ItemStack(Items.TOTEM_OF_UNDYING, 1)));

        HUNTER.add(of("hunt_blaze",   35, 0, () -> new ItemStack(Items.BLAZE_ROD, 8)));
        HUNTER.add(of("hunt_spec2",   45, 1, () -> new ItemStack(Items.SPECTRAL_ARROW, 64)));
        HUNTER.add(of("hunt_gapple2", 50, 1, () -> new ItemStack(Items.GOLDEN_APPLE, 4)));
        HUNTER.add(of("hunt_diamblock",120, 2, () -> new ItemStack(Items.DIAMOND_BLOCK, 1)));
        HUNTER.add(of("hunt_scrap",   180, 3, () -> new ItemStack(Items.NETHERITE_SCRAP, 3)));
        HUNTER.add(of("hunt_totem",   250, 4, () -> new ItemStack(Items.TOTEM_OF_UNDYING, 1)));

        MERC.add(of("merc_obsid",     30, 0, () -> new ItemStack(Items.OBSIDIAN, 16)));
        MERC.add(of("merc_emblock",   50, 0, () -> new ItemStack(Items.EMERALD_BLOCK, 2)));
        MERC.add(of("merc_diamblock",110, 2, () -> new ItemStack(Items.DIAMOND_BLOCK, 1)));
        MERC.add(of("merc_debris",   160, 2, () -> new ItemStack(Items.ANCIENT_DEBRIS, 2)));
        MERC.add(of("merc_totem",    250, 3, () -> new ItemStack(Items.TOTEM_OF_UNDYING, 1)));
        MERC.add(of("merc_ingot",    280, 3, () -> new ItemStack(Items.NETHERITE_INGOT, 1)));

        THIEF.add(of("thief_pearl2",    40, 1, () -> new ItemStack(Items.ENDER_PEARL, 16)));
        THIEF.add(of("thief_eye",       60, 1, () -> new ItemStack(Items.ENDER_EYE, 6)));
        THIEF.add(of("thief_key2",     90, 1, () -> new ItemStack(ModItems.VAULT_KEY.get(), 2)));
        THIEF.add(of("thief_echo",     70, 2, () -> new ItemStack(Items.ECHO_SHARD, 4)));
        THIEF.add(of("thief_diamblock",120, 2, () -> new ItemStack(Items.DIAMOND_BLOCK, 1)));
        THIEF.add(of("thief_gild2",    320, 3, () -> new ItemStack(ModItems.GILDED_VAULT_KEY.get(), 2)));

        // ---- luxury goods: Ascendant pieces + high-tier parts/currency (ranks 3-4) ----
        MAGE.add(of("mage_lux_book",  1500, 4, () -> new ItemStack(ModItems.ASCENDANT_ELDRITCH_SPELLBOOK.get(), 1)));
        MAGE.add(of("mage_lux_sigil", 1200, 4, () -> new ItemStack(ModItems.ASCENDANT_SIGIL.get(), 1)));
        MAGE.add(of("mage_lux_heart", 1000, 4, () -> new ItemStack(ModItems.ASCENDANT_UMBRAL_HEART.get(), 1)));
        // Lists are not sorted by rank or cost: this minRank 3 offer comes after minRank 4 ones,
        // so anything walking the list sees insertion order, not gate order.
        MAGE.add(of("mage_lux_soul",   700, 3, () -> new ItemStack(ModItems.UMBRAL_SOUL.get(), 1)));
        MAGE.add(of("mage_lux_shard",  600, 3, () -> new ItemStack(ModItems.VAULT_SHARD.get(), 16)));
        HUNTER.add(of("hunt_lux_axe",   1500, 4, () -> new ItemStack(ModItems.ASCENDED_INFERNAL_AXE.get(), 1)));
        HUNTER.add(of("hunt_lux_ember", 1200, 4, () -> new ItemStack(ModItems.ASCENDED_EMBER_HEART.get(), 1)));
        HUNTER.add(of("hunt_lux_key",    900, 4, () -> new ItemStack(ModItems.ASCENDANT_REAVER_KEY.get(), 1)));
        HUNTER.add(of("hunt_lux_soul",   700, 3, () -> new ItemStack(ModItems.REAVER_SOUL.get(), 1)));
        HUNTER.add(of("hunt_lux_shard",  600, 3, () -> new ItemStack(ModItems.VAULT_SHARD.get(), 16)));
        MERC.add(of("merc_lux_plate",    1800, 4, () -> new ItemStack(ModItems.ASCENDANT_UMBRAL_CHESTPLATE.get(), 1)));
        MERC.add(of("merc_lux_insignia", 1000, 4, () -> new ItemStack(ModItems.INSIGNIA_BLOODKNIGHT.get(), 1)));
        MERC.add(of("merc_lux_gem",       800, 3, () -> new ItemStack(ModItems.DEMON_GEM.get(), 4)));
        MERC.add(of("merc_lux_shard",    1000, 4, () -> new ItemStack(ModItems.VAULT_SHARD.get(), 32)));
        MERC.add(of("merc_lux_soul",      650, 3, () -> new ItemStack(ModItems.ROTTEN_SOUL.get(), 1)));
        THIEF.add(of("thief_lux_avk",    1500, 4, () -> new ItemStack(ModItems.ASCENDANT_VAULT_KEY.get(), 1)));
        THIEF.add(of("thief_lux_avoid",  1500, 4, () -> new ItemStack(ModItems.ASCENDANT_VOID_KEY.get(), 1)));
        THIEF.add(of("thief_lux_amulet", 1200, 4, () -> new ItemStack(ModItems.VOIDHEART_AMULET.get(), 1)));
        THIEF.add(of("thief_lux_shard",   800, 3, () -> new ItemStack(ModItems.VAULT_SHARD.get(), 32)));
        THIEF.add(of("thief_lux_soul",    700, 3, () -> new ItemStack(ModItems.ROTTEN_SOUL.get(), 1)));

        // ---- rank 5: end-game gear + relics ----
        MAGE.add(of("mage_gm_block",   1500, 5, () -> new ItemStack(Items.NETHERITE_BLOCK, 4)));
        MAGE.add(of("mage_gm_voidheart",2800, 5, () -> new ItemStack(ModItems.ASCENDANT_VOID_HEART.get(), 1)));
        MAGE.add(of("mage_gm_helm",    2200, 5, () -> new ItemStack(ModItems.ASCENDANT_UMBRAL_HELMET.get(), 1)));
        MAGE.add(of("mage_relic",      2000, 5, () -> new ItemStack(ModItems.RELIC_MAGE.get(), 1)));
        HUNTER.add(of("hunt_gm_block",  1500, 5, () -> new ItemStack(Items.NETHERITE_BLOCK, 4)));
        HUNTER.add(of("hunt_gm_heartwood",2800, 5, () -> new ItemStack(ModItems.ASCENDANT_HEARTWOOD.get(), 1)));
        HUNTER.add(of("hunt_gm_boots", 2200, 5, () -> new ItemStack(ModItems.ASCENDANT_UMBRAL_BOOTS.get(), 1)));
        HUNTER.add(of("hunt_relic",    2000, 5, () -> new ItemStack(ModItems.RELIC_HUNTER.get(), 1)));
        MERC.add(of("merc_gm_block",    1500, 5, () -> new ItemStack(Items.NETHERITE_BLOCK, 4)));
        MERC.add(of("merc_gm_insignia", 2800, 5, () -> new ItemStack(ModItems.INSIGNIA_VOIDCALLER.get(), 1)));
        MERC.add(of("merc_gm_legs",     2200, 5, () -> new ItemStack(ModItems.ASCENDANT_UMBRAL_LEGGINGS.get(), 1)));
        MERC.add(of("merc_relic",       2000, 5, () -> new ItemStack(ModItems.RELIC_MERCENARY.get(), 1)));
        THIEF.add(of("thief_gm_block",  1500, 5, () -> new ItemStack(Items.NETHERITE_BLOCK, 4)));
        THIEF.add(of("thief_gm_heartseed",2800, 5, () -> new ItemStack(ModItems.ASCENDANT_HEARTSEED.get(), 1)));
        THIEF.add(of("thief_gm_sigil",   2200, 5, () -> new ItemStack(ModItems.ASCENDANT_SIGIL.get(), 1)));
        THIEF.add(of("thief_relic",      2000, 5, () -> new ItemStack(ModItems.RELIC_THIEVES.get(), 1)));

        // ---- ranks 6-10: late gear behind large token costs ----
        MERC.add(of("merc_wl_blightfang",3500, 6, () -> new ItemStack(ModItems.BLIGHTFANG.get(), 1)));
        // Adds here alternate between guilds. Only the relative order of adds to the same list
        // affects that guild's indexes, so merc_wl_blightfang still directly follows merc_relic in
        // MERC.
        MERC.add(of("merc_hl_opalchest", 4800, 7, () -> new ItemStack(ModItems.BLACK_OPAL_CHESTPLATE.get(), 1)));
        HUNTER.add(of("hunt_wl_infaxe",  3500, 6, () -> new ItemStack(ModItems.INFERNAL_AXE.get(), 1)));
        HUNTER.add(of("hunt_hl_opalaxe", 4800, 7, () -> new ItemStack(ModItems.BLACK_OPAL_AXE.get(), 1)));
        MAGE.add(of("mage_wl_spellbook",3500,6, () -> new ItemStack(ModItems.ELDRITCH_SPELLBOOK.get(), 1)));
        THIEF.add(of("thief_wl_opalsword", 3500, 6, () -> new ItemStack(ModItems.BLACK_OPAL_SWORD.get(), 1)));

        MAGE.add(of("mage_hl_umbralchest",  4800, 7, () -> new ItemStack(ModItems.UMBRAL_CHESTPLATE.get(), 1)));
        MAGE.add(of("mage_ov_umbrallegs",   6500, 8, () -> new ItemStack(ModItems.UMBRAL_LEGGINGS.get(), 1)));
        MAGE.add(of("mage_sv_bloodstaff",   9000, 9, () -> new ItemStack(ModItems.BLOOD_STAFF.get(), 1)));
        MAGE.add(of("mage_im_demonstaff",  13000,10, () -> new ItemStack(ModItems.DEMON_STAFF.get(), 1)));
        HUNTER.add(of("hunt_ov_umbralhelm", 6500, 8, () -> new ItemStack(ModItems.UMBRAL_HELMET.get(), 1)));
        HUNTER.add(of("hunt_sv_umbralboots",9000, 9, () -> new ItemStack(ModItems.UMBRAL_BOOTS.get(), 1)));
        // Stack size is part of the offer: this minRank 10 offer gives 16 void shards, while the
        // other minRank 10 offers give one or two items.
        HUNTER.add(of("hunt_im_voidshard", 13000,10, () -> new ItemStack(ModItems.VOID_SHARD.get(), 16)));
        MERC.add(of("merc_ov_opallegs",     6500, 8, () -> new ItemStack(ModItems.BLACK_OPAL_LEGGINGS.get(), 1)));
        MERC.add(of("merc_sv_opalhelm",     9000, 9, () -> new ItemStack(ModItems.BLACK_OPAL_HELMET.get(), 1)));
        MERC.add(of("merc_im_ascblight",   13000,10, () -> new ItemStack(ModItems.ASCENDANT_BLIGHTFANG.get(), 1)));
        THIEF.add(of("thief_hl_opalboots",  4800, 7, () -> new ItemStack(ModItems.BLACK_OPAL_BOOTS.get(), 1)));
        THIEF.add(of("thief_ov_opalpick",   6500, 8, () -> new ItemStack(ModItems.BLACK_OPAL_PICKAXE.get(), 1)));
        THIEF.add(of("thief_sv_demonblock", 9000, 9, () -> new ItemStack(ModItems.DEMON_BLOCK.get(), 4)));
        THIEF.add(of("thief_im_voidkey",   13000,10, () -> new ItemStack(ModItems.VOID_KEY.get(), 2)));
    }

    /**
     * Returns the shared static list itself, not a copy. A guild string other than these four gets
     * an empty immutable list, against which buy rejects every index.
     */
    public static List<Offer> offersFor(String guild) {
        return switch (guild) {
            case "mage" -> MAGE;
            case "hunter" -> HUNTER;
            case "mercenary" -> MERC;
            case "thieves" -> THIEF;
            default -> List.of();
        };
    }

    /** Buy offer #index for the player if their rank + token balance allow it. */
    public static void buy(Player p, int index) {
        // Checks run in a fixed order (membership, index, rank, balance), and each failure returns
        // before any token is spent.
        if (!GuildManager.inGuild(p)) { GuildManager.msg(p, "Join a guild first.", ChatFormatting.RED); return; }
        String guild = GuildManager.guild(p);
        List<Offer> offers = offersFor(guild);
        // Out-of-range indexes, including every index for a guild with no offers, return without a
        // message.
        if (index < 0 || index >= offers.size()) return;
        Offer offer = offers.get(index);
        // Gate example: a rank 2 mage can buy mage_gapple (minRank 2) but is refused mage_totem
        // (minRank 3), with the message naming the rank through GuildRank.name.
        if (GuildManager.rank(p) < offer.minRank()) {
            GuildManager.msg(p, "Requires rank " + GuildRank.name(offer.minRank()) + ".", ChatFormatting.RED);
            return;
        }
        // Example: with a balance of 50, mage_opal (cost 80) is refused with the text Not enough
        // tokens (50/80). The balance is read again for the message.
        if (GuildManager.tokens(p) < offer.cost()) {
            GuildManager.msg(p, "Not enough tokens (" + GuildManager.tokens(p) + "/" + offer.cost() + ").", ChatFormatting.RED);
            return;
        }
        // The purchased stack is built only after every check has passed.
        ItemStack item = offer.stack().get();
        // Count and display name are read before the stack goes to the inventory, so the
        // confirmation reports the bought amount whatever the insert does to the stack.
        int bought = item.getCount();
        String name = item.getHoverName().getString();
        // Delivery and the confirmation happen only if spendTokens returns true; on false, nothing
        // is given and no message is sent.
        if (GuildManager.spendTokens(p, offer.cost())) {
            // If the inventory add reports failure, the stack is dropped at the player instead.
            if (!p.getInventory().add(item)) p.drop(item, false);
            GuildManager.msg(p, "Purchased " + bought + "x " + name + " for " + offer.cost() + " tokens.", ChatFormatting.GREEN);
        }
    }
}
