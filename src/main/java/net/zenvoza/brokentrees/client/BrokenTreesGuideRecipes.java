/*
 * Holds a fixed table of recipe descriptions for the guide's Recipes section, plus helpers that
 * turn those descriptions into display items and caption text. The static initializer runs once
 * when the class is initialized. It fills ALL with Entry objects, each giving a recipe type, a
 * result id and count, and a nine-cell ingredient grid. The list is then wrapped read-only.
 * Entries hold only id strings. Entry.stack and Entry.result look items up in the item registry
 * each time they are called, so icons depend on what the registry holds when the guide renders,
 * not when ALL is built. typeLabel and prettyId work on the same entries to produce caption text.
 */
package net.zenvoza.brokentrees.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/**
 * Recipe data for the guide's Recipes section.
 *
 * Items are resolved from registry ids at runtime so the guide GUI can
 * render item icons and tooltips.
 */
final class BrokenTreesGuideRecipes {

    /** A single recipe shown in the guide. */
    static final class Entry {
        /** Recipe id, e.g. "infernal_axe". */
        final String id;
        /** Minecraft recipe type id, e.g. "minecraft:crafting_shaped". */
        final String type;
        /** Registry id of the result item, e.g. "brokentrees:infernal_axe". */
        final String resultId;
        /** Result stack count. */
        final int resultCount;
        /**
         * 9-cell grid, top-left first. Empty string = empty slot. For
         * shapeless/smelting recipes, only the cells that are actually filled
         * contain ingredient ids.
         */
        final String[] slots;

        /**
         * Stores its arguments as given, with no checks. Nothing here verifies that slots has nine
         * cells or that the ids parse, so a malformed id only shows up later, when stack() turns
         * it into an empty stack. Every entry below is written as nine cells read row by row, so
         * cell index = row * 3 + column and index 4 is the centre.
         */
        Entry(String id, String type, String resultId, int resultCount, String[] slots) {
            this.id = id;
            this.type = type;
            this.resultId = resultId;
            this.resultCount = resultCount;
            // The array is kept by reference, so the grid an Entry reports is the very array
            // passed in; each call site below passes its own fresh array literal.
            this.slots = slots;
        }

        /** Build an ItemStack from a registry id, or ItemStack.EMPTY if unknown. */
        ItemStack stack(String id) {
            // The parameter id shadows the recipe-id field, so here id is the argument. Null and
            // "" both return ItemStack.EMPTY before any parsing; this is how the blank grid cells
            // become empty slots without a registry lookup.
            if (id == null || id.isEmpty()) return ItemStack.EMPTY;
            // ResourceLocation.parse throws for text that is not a valid namespace:path id, and
            // the catch below turns that into ItemStack.EMPTY. An id that parses but names no
            // registered item does not throw here; the stack wraps whatever the registry returns
            // for a miss, so callers should test isEmpty() rather than compare with
            // ItemStack.EMPTY.
            try {
                ItemLike item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(id));
                // Builds a new stack of count 1 on every call, so a caller may change its count,
                // as result() does, without affecting any other stack.
                return new ItemStack(item);
            } catch (Exception e) {
                // Catches any Exception from parsing or lookup, not only format errors, so one bad
                // cell shows as a blank icon instead of the exception leaving this method.
                return ItemStack.EMPTY;
            }
        }

        /** Resolved result ItemStack, or ItemStack.EMPTY if unknown. */
        ItemStack result() {
            // Goes through stack(), so resultId gets the same null, empty and unparsable handling
            // as the grid cells.
            ItemStack s = stack(resultId);
            // The count is applied only to a non-empty stack, which leaves the shared
            // ItemStack.EMPTY constant untouched. For example, demon_gem_from_block has
            // resultCount 9, so it resolves to one demon_gem stack of 9; the same recipe with an
            // unknown result id would return an empty stack with no count set.
            if (!s.isEmpty()) s.setCount(resultCount);
            return s;
        }
    }

    /** All recipes the guide can show, in display order. */
    static final List<Entry> ALL;

    static {
        // A local list is filled and published only through ALL at the end, so no code can see a
        // half-built table. The order of the add calls is the display order, and the entries are
        // written in ascending order of recipe id.
        List<Entry> list = new ArrayList<>();
        // A shapeless entry lists its ingredients packed from cell 0 with no meaning to position;
        // here cell 0 holds the base item and cell 1 the ingredient added to it, and the other
        // seven cells stay blank.
        list.add(new Entry(
            "ascendant_blightfang",
            "minecraft:crafting_shapeless",
            "brokentrees:ascendant_blightfang",
            1,
            new String[] {
                "brokentrees:blightfang", "brokentrees:ascendant_heartwood", "",
                "", "", "",
                "", "", "" }));
        // Same two-cell shapeless form as above, with the spellbook and a void heart item.
        list.add(new Entry(
            "ascendant_eldritch_spellbook",
            "minecraft:crafting_shapeless",
            "brokentrees:ascendant_eldritch_spellbook",
            1,
            new String[] {
                "brokentrees:eldritch_spellbook", "brokentrees:ascendant_void_heart", "",
                "", "", "",
                "", "", "" }));
        // Ring layout: heartwood in the corners (0, 2, 6, 8) and in the middle-row sides (3, 5),
        // blank top and bottom middles (1, 7), and a nether star in the centre (4). That is six
        // corrupted_heartwood plus one star.
        list.add(new Entry(
            "ascendant_heartseed",
            "minecraft:crafting_shaped",
            "brokentrees:ascendant_heartseed",
            1,
            new String[] {
                "brokentrees:corrupted_heartwood",
                "",
                "brokentrees:corrupted_heartwood",
                "brokentrees:corrupted_heartwood",
                "minecraft:nether_star",
                "brokentrees:corrupted_heartwood",
                "brokentrees:corrupted_heartwood",
                "",
                "brokentrees:corrupted_heartwood"
            }));
        // Same ring layout as ascendant_heartseed, with six corrupted_ember_heart around the
        // centre nether star.
        list.add(new Entry(
            "ascendant_reaver_key",
            "minecraft:crafting_shaped",
            "brokentrees:ascendant_reaver_key",
            1,
            new String[] {
                "brokentrees:corrupted_ember_heart",
                "",
                "brokentrees:corrupted_ember_heart",
                "brokentrees:corrupted_ember_heart",
                "minecraft:nether_star",
                "brokentrees:corrupted_ember_heart",
                "brokentrees:corrupted_ember_heart",
                "",
                "brokentrees:corrupted_ember_heart"
            }));
        // Variant of the ring: umbral_plate in the four corners, corrupted_umbral_heart at cells 3
        // and 5, a nether star in the centre, and cells 1 and 7 blank.
        list.add(new Entry(
            "ascendant_sigil",
            "minecraft:crafting_shaped",
            "brokentrees:ascendant_sigil",
            1,
            new String[] {
                "brokentrees:umbral_plate",
                "",
                "brokentrees:umbral_plate",
                "brokentrees:corrupted_umbral_heart",
                "minecraft:nether_star",
                "brokentrees:corrupted_umbral_heart",
                "brokentrees:umbral_plate",
                "",
                "brokentrees:umbral_plate"
            }));
        // The four ascendant umbral armor entries share one form: the matching umbral armor piece
        // in cell 0 and ascendant_umbral_heart in cell 1.
        list.add(new Entry(
            "ascendant_umbral_boots",
            "minecraft:crafting_shapeless",
            "brokentrees:ascendant_umbral_boots",
            1,
            new String[] {
                "brokentrees:umbral_boots", "brokentrees:ascendant_umbral_heart", "",
                "", "", "",
                "", "", "" }));
        list.add(new Entry(
            "ascendant_umbral_chestplate",
            "minecraft:crafting_shapeless",
            "brokentrees:ascendant_umbral_chestplate",
            1,
            new String[] {
                "brokentrees:umbral_chestplate", "brokentrees:ascendant_umbral_heart", "",
                "", "", "",
                "", "", "" }));
        list.add(new Entry(
            "ascendant_umbral_helmet",
            "minecraft:crafting_shapeless",
            "brokentrees:ascendant_umbral_helmet",
            1,
            new String[] {
                "brokentrees:umbral_helmet", "brokentrees:ascendant_umbral_heart", "",
                "", "", "",
                "", "", "" }));
        list.add(new Entry(
            "ascendant_umbral_leggings",
            "minecraft:crafting_shapeless",
            "brokentrees:ascendant_umbral_leggings",
            1,
            new String[] {
                "brokentrees:umbral_leggings", "brokentrees:ascendant_umbral_heart", "",
                "", "", "",
                "", "", "" }));
        // A shapeless entry that fills all nine cells: one gilded_vault_key, seven vault_shard and
        // one netherite_ingot, so 1 + 7 + 1 = 9.
        list.add(new Entry(
            "ascendant_vault_key",
            "minecraft:crafting_shapeless",
            "brokentrees:ascendant_vault_key",
            1,
            new String[] {
                "brokentrees:gilded_vault_key",
                "brokentrees:vault_shard",
                "brokentrees:vault_shard",
                "brokentrees:vault_shard",
                "brokentrees:vault_shard",
                "brokentrees:vault_shard",
                "brokentrees:vault_shard",
                "brokentrees:vault_shard",
                "minecraft:netherite_ingot"
            }));
        // Same ring as ascendant_heartseed, built from six corrupted_void_heart around the nether
        // star.
        list.add(new Entry(
            "ascendant_void_key",
            "minecraft:crafting_shaped",
            "brokentrees:ascendant_void_key",
            1,
            new String[] {
                "brokentrees:corrupted_void_heart",
                "",
                "brokentrees:corrupted_void_heart",
                "brokentrees:corrupted_void_heart",
                "minecraft:nether_star",
                "brokentrees:corrupted_void_heart",
                "brokentrees:corrupted_void_heart",
                "",
                "brokentrees:corrupted_void_heart"
            }));
        // Two-cell shapeless form again: the infernal axe in cell 0 and ascended_ember_heart in
        // cell 1.
        list.add(new Entry(
            "ascended_infernal_axe",
            "minecraft:crafting_shapeless",
            "brokentrees:ascended_infernal_axe",
            1,
            new String[] {
                "brokentrees:infernal_axe", "brokentrees:ascended_ember_heart", "",
                "", "", "",
                "", "", "" }));
        // Reading the grid row by row gives "OO.", "OS.", ".S." (O = black_opal, S = stick): three
        // opals and two sticks, with the handle in the middle column.
        list.add(new Entry(
            "black_opal_axe",
            "minecraft:crafting_shaped",
            "brokentrees:black_opal_axe",
            1,
            new String[] {
                "brokentrees:black_opal",
                "brokentrees:black_opal",
                "",
                "brokentrees:black_opal",
                "minecraft:stick",
                "",
                "",
                "minecraft:stick",
                ""
            }));
        // All nine cells hold the same id, so the guide shows a full 3x3 of black_opal.
        list.add(new Entry(
            "black_opal_block",
            "minecraft:crafting_shaped",
            "brokentrees:black_opal_block",
            1,
            new String[] {
                "brokentrees:black_opal",
                "brokentrees:black_opal",
                "brokentrees:black_opal",
                "brokentrees:black_opal",
                "brokentrees:black_opal",
                "brokentrees:black_opal",
                "brokentrees:black_opal",
                "brokentrees:black_opal",
                "brokentrees:black_opal"
            }));
        // Boots layout "O.O", "O.O", "...": four opals in the left and right columns of the top
        // two rows, with the bottom row empty.
        list.add(new Entry(
            "black_opal_boots",
            "minecraft:crafting_shaped",
            "brokentrees:black_opal_boots",
            1,
            new String[] {
                "brokentrees:black_opal",
                "",
                "brokentrees:black_opal",
                "brokentrees:black_opal",
                "",
                "brokentrees:black_opal",
                "",
                "",
                ""
            }));
        // Chestplate layout "O.O", "OOO", "OOO": eight opals, with only the top-middle cell (1)
        // blank.
        list.add(new Entry(
            "black_opal_chestplate",
            "minecraft:crafting_shaped",
            "brokentrees:black_opal_chestplate",
            1,
            new String[] {
                "brokentrees:black_opal",
                "",
                "brokentrees:black_opal",
                "brokentrees:black_opal",
                "brokentrees:black_opal",
                "brokentrees:black_opal",
                "brokentrees:black_opal",
                "brokentrees:black_opal",
                "brokentrees:black_opal"
            }));
        // A smelting entry puts its single input, raw_black_opal, in cell 0 and leaves the other
        // eight blank; typeLabel captions it "Furnace / Smelting".
        list.add(new Entry(
            "black_opal_from_smelting",
            "minecraft:smelting",
            "brokentrees:black_opal",
            1,
            new String[] {
                "brokentrees:raw_black_opal", "", "",
                "", "", "",
                "", "", "" }));
        // Helmet layout "OOO", "O.O", "...": five opals across the top two rows.
        list.add(new Entry(
            "black_opal_helmet",
            "minecraft:crafting_shaped",
            "brokentrees:black_opal_helmet",
            1,
            new String[] {
                "brokentrees:black_opal",
                "brokentrees:black_opal",
                "brokentrees:black_opal",
                "brokentrees:black_opal",
                "",
                "brokentrees:black_opal",
                "",
                "",
                ""
            }));
        // Hoe layout "OO.", ".S.", ".S.": two opals and two sticks.
        list.add(new Entry(
            "black_opal_hoe",
            "minecraft:crafting_shaped",
            "brokentrees:black_opal_hoe",
            1,
            new String[] {
                "brokentrees:black_opal",
                "brokentrees:black_opal",
                "",
                "",
                "minecraft:stick",
                "",
                "",
                "minecraft:stick",
                ""
            }));
        // Leggings layout "OOO", "O.O", "O.O": seven opals, with the centre (4) and bottom middle
        // (7) blank.
        list.add(new Entry(
            "black_opal_leggings",
            "minecraft:crafting_shaped",
            "brokentrees:black_opal_leggings",
            1,
            new String[] {
                "brokentrees:black_opal",
                "brokentrees:black_opal",
                "brokentrees:black_opal",
                "brokentrees:black_opal",
                "",
                "brokentrees:black_opal",
                "brokentrees:black_opal",
                "",
                "brokentrees:black_opal"
            }));
        // Pickaxe layout "OOO", ".S.", ".S.": three opals over two sticks in the middle column.
        list.add(new Entry(
            "black_opal_pickaxe",
            "minecraft:crafting_shaped",
            "brokentrees:black_opal_pickaxe",
            1,
            new String[] {
                "brokentrees:black_opal",
                "brokentrees:black_opal",
                "brokentrees:black_opal",
                "",
                "minecraft:stick",
                "",
                "",
                "minecraft:stick",
                ""
            }));
        // Shovel layout down the left column only: opal at cell 0 and sticks at cells 3 and 6.
        list.add(new Entry(
            "black_opal_shovel",
            "minecraft:crafting_shaped",
            "brokentrees:black_opal_shovel",
            1,
            new String[] {
                "brokentrees:black_opal",
                "",
                "",
                "minecraft:stick",
                "",
                "",
                "minecraft:stick",
                "",
                ""
            }));
        // Sword layout down the left column: opals at cells 0 and 3 and a stick at cell 6.
        list.add(new Entry(
            "black_opal_sword",
            "minecraft:crafting_shaped",
            "brokentrees:black_opal_sword",
            1,
            new String[] {
                "brokentrees:black_opal",
                "",
                "",
                "brokentrees:black_opal",
                "",
                "",
                "minecraft:stick",
                "",
                ""
            }));
        // The recipe id and the result path differ here, so prettyId gives "Blightbough" from id
        // but "Blightfang" from resultId. The grid is one left column: heartwood, void_shard,
        // stick.
        list.add(new Entry(
            "blightbough",
            "minecraft:crafting_shaped",
            "brokentrees:blightfang",
            1,
            new String[] {
                "brokentrees:heartwood", "", "",
                "brokentrees:void_shard", "", "",
                "minecraft:stick", "", "" }));
        // Corners hold crimson_stem, the four edge cells hold wither_rose, and the centre holds a
        // nether star.
        list.add(new Entry(
            "blighted_heartseed",
            "minecraft:crafting_shaped",
            "brokentrees:blighted_heartseed",
            1,
            new String[] {
                "minecraft:crimson_stem", "minecraft:wither_rose", "minecraft:crimson_stem",
                "minecraft:wither_rose", "minecraft:nether_star", "minecraft:wither_rose",
                "minecraft:crimson_stem", "minecraft:wither_rose", "minecraft:crimson_stem" }));
        // A smithing entry uses cells 0 to 2 in the smithing table's template, base, addition
        // order; here that is the upgrade template, the demon staff and a demon block. typeLabel
        // shows "Smithing".
        list.add(new Entry(
            "blood_staff_smithing",
            "minecraft:smithing_transform",
            "brokentrees:blood_staff",
            1,
            new String[] {
                "brokentrees:blood_upgrade_smithing_template",
                "brokentrees:demon_staff",
                "brokentrees:demon_block",
                "",
                "",
                "",
                "",
                "",
                "" }));
        // Same ring layout as ascendant_heartseed, with six plain heartwood around the nether
        // star.
        list.add(new Entry(
            "corrupted_heartseed",
            "minecraft:crafting_shaped",
            "brokentrees:corrupted_heartseed",
            1,
            new String[] {
                "brokentrees:heartwood",
                "",
                "brokentrees:heartwood",
                "brokentrees:heartwood",
                "minecraft:nether_star",
                "brokentrees:heartwood",
                "brokentrees:heartwood",
                "",
                "brokentrees:heartwood"
            }));
        // Same ring layout, with six ember_heart around the nether star.
        list.add(new Entry(
            "corrupted_reaver_key",
            "minecraft:crafting_shaped",
            "brokentrees:corrupted_reaver_key",
            1,
            new String[] {
                "brokentrees:ember_heart",
                "",
                "brokentrees:ember_heart",
                "brokentrees:ember_heart",
                "minecraft:nether_star",
                "brokentrees:ember_heart",
                "brokentrees:ember_heart",
                "",
                "brokentrees:ember_heart"
            }));
        // Same form as ascendant_sigil but with plain umbral_heart at cells 3 and 5.
        list.add(new Entry(
            "corrupted_sigil",
            "minecraft:crafting_shaped",
            "brokentrees:corrupted_sigil",
            1,
            new String[] {
                "brokentrees:umbral_plate",
                "",
                "brokentrees:umbral_plate",
                "brokentrees:umbral_heart",
                "minecraft:nether_star",
                "brokentrees:umbral_heart",
                "brokentrees:umbral_plate",
                "",
                "brokentrees:umbral_plate"
            }));
        // Same ring layout, with six void_shard around the nether star.
        list.add(new Entry(
            "corrupted_void_key",
            "minecraft:crafting_shaped",
            "brokentrees:corrupted_void_key",
            1,
            new String[] {
                "brokentrees:void_shard",
                "",
                "brokentrees:void_shard",
                "brokentrees:void_shard",
                "minecraft:nether_star",
                "brokentrees:void_shard",
                "brokentrees:void_shard",
                "",
                "brokentrees:void_shard"
            }));
        // Same axe layout as black_opal_axe, with demon_gem in place of black opal.
        list.add(new Entry(
            "demon_axe",
            "minecraft:crafting_shaped",
            "brokentrees:demon_axe",
            1,
            new String[] {
                "brokentrees:demon_gem",
                "brokentrees:demon_gem",
                "",
                "brokentrees:demon_gem",
                "minecraft:stick",
                "",
                "",
                "minecraft:stick",
                ""
            }));
        // Nine demon_gem fill the grid; the entry two below reverses this.
        list.add(new Entry(
            "demon_block",
            "minecraft:crafting_shaped",
            "brokentrees:demon_block",
            1,
            new String[] {
                "brokentrees:demon_gem",
                "brokentrees:demon_gem",
                "brokentrees:demon_gem",
                "brokentrees:demon_gem",
                "brokentrees:demon_gem",
                "brokentrees:demon_gem",
                "brokentrees:demon_gem",
                "brokentrees:demon_gem",
                "brokentrees:demon_gem"
            }));
        // Bow layout ".GS", "G.S", ".GS": demon gems at cells 1, 3 and 7 and string down the right
        // column at cells 2, 5 and 8.
        list.add(new Entry(
            "demon_bow",
            "minecraft:crafting_shaped",
            "brokentrees:demon_bow",
            1,
            new String[] {
                "",
                "brokentrees:demon_gem",
                "minecraft:string",
                "brokentrees:demon_gem",
                "",
                "minecraft:string",
                "",
                "brokentrees:demon_gem",
                "minecraft:string"
            }));
        // The reverse of demon_block: one block in cell 0 yields resultCount 9, so nine gems go in
        // as a block and nine come back out.
        list.add(new Entry(
            "demon_gem_from_block",
            "minecraft:crafting_shapeless",
            "brokentrees:demon_gem",
            9,
            new String[] {
                "brokentrees:demon_block", "", "",
                "", "", "",
                "", "", "" }));
        // Spear layout in the left column: a gem at cell 0 and sticks at cells 3 and 6, the same
        // shape as black_opal_shovel.
        list.add(new Entry(
            "demon_spear",
            "minecraft:crafting_shaped",
            "brokentrees:demon_spear",
            1,
            new String[] {
                "brokentrees:demon_gem",
                "",
                "",
                "minecraft:stick",
                "",
                "",
                "minecraft:stick",
                "",
                ""
            }));
        // The base cell names an item in the irons_spellbooks namespace; it shows an icon only if
        // the registry holds that id, and otherwise stack() yields an empty stack.
        list.add(new Entry(
            "demon_staff_smithing",
            "minecraft:smithing_transform",
            "brokentrees:demon_staff",
            1,
            new String[] {
                "brokentrees:blood_upgrade_smithing_template",
                "irons_spellbooks:blood_staff",
                "brokentrees:demon_block",
                "",
                "",
                "",
                "",
                "",
                "" }));
        // Same left-column sword layout as black_opal_sword, using demon_gem.
        list.add(new Entry(
            "demon_sword",
            "minecraft:crafting_shaped",
            "brokentrees:demon_sword",
            1,
            new String[] {
                "brokentrees:demon_gem",
                "",
                "",
                "brokentrees:demon_gem",
                "",
                "",
                "minecraft:stick",
                "",
                ""
            }));
        // Corners hold wither_skeleton_skull, the edges crying_obsidian, and the centre a nether
        // star.
        list.add(new Entry(
            "dusk_sigil",
            "minecraft:crafting_shaped",
            "brokentrees:dusk_sigil",
            1,
            new String[] {
                "minecraft:wither_skeleton_skull",
                "minecraft:crying_obsidian",
                "minecraft:wither_skeleton_skull",
                "minecraft:crying_obsidian",
                "minecraft:nether_star",
                "minecraft:crying_obsidian",
                "minecraft:wither_skeleton_skull",
                "minecraft:crying_obsidian",
                "minecraft:wither_skeleton_skull"
            }));
        // Mixes three namespaces: void_shard in the corners, eldritch:void_heart on the edges, and
        // irons_spellbooks:chained_book in the centre. Each cell resolves on its own, so a missing
        // namespace blanks only its own cells.
        list.add(new Entry(
            "eldritch_spellbook",
            "minecraft:crafting_shaped",
            "brokentrees:eldritch_spellbook",
            1,
            new String[] {
                "brokentrees:void_shard",
                "eldritch:void_heart",
                "brokentrees:void_shard",
                "eldritch:void_heart",
                "irons_spellbooks:chained_book",
                "eldritch:void_heart",
                "brokentrees:void_shard",
                "eldritch:void_heart",
                "brokentrees:void_shard"
            }));
        // Corners hold gold_block, the edges echo_shard, and the centre a nether star.
        list.add(new Entry(
            "fallen_halo",
            "minecraft:crafting_shaped",
            "brokentrees:fallen_halo",
            1,
            new String[] {
                "minecraft:gold_block",
                "minecraft:echo_shard",
                "minecraft:gold_block",
                "minecraft:echo_shard",
                "minecraft:nether_star",
                "minecraft:echo_shard",
                "minecraft:gold_block",
                "minecraft:echo_shard",
                "minecraft:gold_block"
            }));
        // Shapeless with eight filled cells and cell 8 blank: one vault_key, six vault_shard and a
        // diamond.
        list.add(new Entry(
            "gilded_vault_key",
            "minecraft:crafting_shapeless",
            "brokentrees:gilded_vault_key",
            1,
            new String[] {
                "brokentrees:vault_key",
                "brokentrees:vault_shard",
                "brokentrees:vault_shard",
                "brokentrees:vault_shard",
                "brokentrees:vault_shard",
                "brokentrees:vault_shard",
                "brokentrees:vault_shard",
                "minecraft:diamond",
                ""
            }));
        // Eight gold_ingot ring a chest placed in the centre cell.
        list.add(new Entry(
            "guild_bank",
            "minecraft:crafting_shaped",
            "brokentrees:guild_bank",
            1,
            new String[] {
                "minecraft:gold_ingot",
                "minecraft:gold_ingot",
                "minecraft:gold_ingot",
                "minecraft:gold_ingot",
                "minecraft:chest",
                "minecraft:gold_ingot",
                "minecraft:gold_ingot",
                "minecraft:gold_ingot",
                "minecraft:gold_ingot"
            }));
        // Eight oak_planks ring a book in the centre.
        list.add(new Entry(
            "guild_board",
            "minecraft:crafting_shaped",
            "brokentrees:guild_board",
            1,
            new String[] {
                "minecraft:oak_planks",
                "minecraft:oak_planks",
                "minecraft:oak_planks",
                "minecraft:oak_planks",
                "minecraft:book",
                "minecraft:oak_planks",
                "minecraft:oak_planks",
                "minecraft:oak_planks",
                "minecraft:oak_planks"
            }));
        // Three shapeless ingredients fill the top row, cells 0 to 2.
        list.add(new Entry(
            "guild_charter",
            "minecraft:crafting_shapeless",
            "brokentrees:guild_charter",
            1,
            new String[] {
                "minecraft:book", "minecraft:paper", "minecraft:emerald",
                "", "", "",
                "", "", "" }));
        // Plus shape: iron_ingot at the edge cells 1, 3, 5 and 7, a smithing_table in the centre,
        // and the four corners blank.
        list.add(new Entry(
            "guild_forge",
            "minecraft:crafting_shaped",
            "brokentrees:guild_forge",
            1,
            new String[] {
                "",
                "minecraft:iron_ingot",
                "",
                "minecraft:iron_ingot",
                "minecraft:smithing_table",
                "minecraft:iron_ingot",
                "",
                "minecraft:iron_ingot",
                ""
            }));
        // The top two rows are white_wool except an emerald_block at the centre (4); the bottom
        // row holds three sticks.
        list.add(new Entry(
            "guild_hall_banner",
            "minecraft:crafting_shaped",
            "brokentrees:guild_hall_banner",
            1,
            new String[] {
                "minecraft:white_wool",
                "minecraft:white_wool",
                "minecraft:white_wool",
                "minecraft:white_wool",
                "minecraft:emerald_block",
                "minecraft:white_wool",
                "minecraft:stick",
                "minecraft:stick",
                "minecraft:stick"
            }));
        // Eight oak_planks ring a filled_map in the centre.
        list.add(new Entry(
            "guild_war_table",
            "minecraft:crafting_shaped",
            "brokentrees:guild_war_table",
            1,
            new String[] {
                "minecraft:oak_planks",
                "minecraft:oak_planks",
                "minecraft:oak_planks",
                "minecraft:oak_planks",
                "minecraft:filled_map",
                "minecraft:oak_planks",
                "minecraft:oak_planks",
                "minecraft:oak_planks",
                "minecraft:oak_planks"
            }));
        // The result is an item from another namespace, irons_spellbooks:scroll, so result()
        // yields a plain scroll stack; the recipe id is kept only as this entry's label.
        list.add(new Entry(
            "hollow_beam_scroll",
            "minecraft:crafting_shapeless",
            "irons_spellbooks:scroll",
            1,
            new String[] {
                "eldritch:void_heart", "brokentrees:void_shard", "",
                "", "", "",
                "", "", "" }));
        // Layout "EEE", "EBE", ".B." (E = ember_heart, B = blaze_rod): five hearts and two rods,
        // with the bottom corners blank.
        list.add(new Entry(
            "infernal_axe",
            "minecraft:crafting_shaped",
            "brokentrees:infernal_axe",
            1,
            new String[] {
                "brokentrees:ember_heart",
                "brokentrees:ember_heart",
                "brokentrees:ember_heart",
                "brokentrees:ember_heart",
                "minecraft:blaze_rod",
                "brokentrees:ember_heart",
                "",
                "minecraft:blaze_rod",
                ""
            }));
        // Corners hold crying_obsidian, the edges umbral_plate, and the centre a nether star.
        list.add(new Entry(
            "infusion_altar",
            "minecraft:crafting_shaped",
            "brokentrees:infusion_altar",
            1,
            new String[] {
                "minecraft:crying_obsidian",
                "brokentrees:umbral_plate",
                "minecraft:crying_obsidian",
                "brokentrees:umbral_plate",
                "minecraft:nether_star",
                "brokentrees:umbral_plate",
                "minecraft:crying_obsidian",
                "brokentrees:umbral_plate",
                "minecraft:crying_obsidian"
            }));
        // The three insignia entries share the two-cell shapeless form: the matching oath in cell
        // 0 and a heart item in cell 1.
        list.add(new Entry(
            "insignia_blightwarden",
            "minecraft:crafting_shapeless",
            "brokentrees:insignia_blightwarden",
            1,
            new String[] {
                "brokentrees:oath_blightwarden", "brokentrees:ascendant_heartwood", "",
                "", "", "",
                "", "", "" }));
        // Oath_bloodknight combined with ascended_ember_heart.
        list.add(new Entry(
            "insignia_bloodknight",
            "minecraft:crafting_shapeless",
            "brokentrees:insignia_bloodknight",
            1,
            new String[] {
                "brokentrees:oath_bloodknight", "brokentrees:ascended_ember_heart", "",
                "", "", "",
                "", "", "" }));
        // Oath_voidcaller combined with ascendant_void_heart.
        list.add(new Entry(
            "insignia_voidcaller",
            "minecraft:crafting_shapeless",
            "brokentrees:insignia_voidcaller",
            1,
            new String[] {
                "brokentrees:oath_voidcaller", "brokentrees:ascendant_void_heart", "",
                "", "", "",
                "", "", "" }));
        // Eight paper ring a gold_ingot in the centre.
        list.add(new Entry(
            "knight_commission",
            "minecraft:crafting_shaped",
            "brokentrees:knight_commission",
            1,
            new String[] {
                "minecraft:paper",
                "minecraft:paper",
                "minecraft:paper",
                "minecraft:paper",
                "minecraft:gold_ingot",
                "minecraft:paper",
                "minecraft:paper",
                "minecraft:paper",
                "minecraft:paper"
            }));
        // Plus shape: heartwood on the four edge cells, a nether star in the centre, and the
        // corners blank; the next two oath entries use the same shape.
        list.add(new Entry(
            "oath_blightwarden",
            "minecraft:crafting_shaped",
            "brokentrees:oath_blightwarden",
            1,
            new String[] {
                "",
                "brokentrees:heartwood",
                "",
                "brokentrees:heartwood",
                "minecraft:nether_star",
                "brokentrees:heartwood",
                "",
                "brokentrees:heartwood",
                ""
            }));
        // Same plus shape, with ember_heart on the edges.
        list.add(new Entry(
            "oath_bloodknight",
            "minecraft:crafting_shaped",
            "brokentrees:oath_bloodknight",
            1,
            new String[] {
                "",
                "brokentrees:ember_heart",
                "",
                "brokentrees:ember_heart",
                "minecraft:nether_star",
                "brokentrees:ember_heart",
                "",
                "brokentrees:ember_heart",
                ""
            }));
        // Same plus shape, with void_shard on the edges.
        list.add(new Entry(
            "oath_voidcaller",
            "minecraft:crafting_shaped",
            "brokentrees:oath_voidcaller",
            1,
            new String[] {
                "",
                "brokentrees:void_shard",
                "",
                "brokentrees:void_shard",
                "minecraft:nether_star",
                "brokentrees:void_shard",
                "",
                "brokentrees:void_shard",
                ""
            }));
        // Four shapeless ingredients packed row by row fill the whole top row plus cell 3, the
        // first cell of the middle row.
        list.add(new Entry(
            "path_sigil",
            "minecraft:crafting_shapeless",
            "brokentrees:path_sigil",
            1,
            new String[] {
                "brokentrees:void_shard", "brokentrees:ember_heart", "brokentrees:heartwood",
                "minecraft:nether_star", "", "",
                "", "", "" }));
        // Nine raw_black_opal fill the grid; the next entry reverses it with a count of 9.
        list.add(new Entry(
            "raw_black_opal_block",
            "minecraft:crafting_shaped",
            "brokentrees:raw_black_opal_block",
            1,
            new String[] {
                "brokentrees:raw_black_opal",
                "brokentrees:raw_black_opal",
                "brokentrees:raw_black_opal",
                "brokentrees:raw_black_opal",
                "brokentrees:raw_black_opal",
                "brokentrees:raw_black_opal",
                "brokentrees:raw_black_opal",
                "brokentrees:raw_black_opal",
                "brokentrees:raw_black_opal"
            }));
        // One raw block in cell 0 gives resultCount 9 raw_black_opal, matching the nine that went
        // in above.
        list.add(new Entry(
            "raw_black_opal_from_block",
            "minecraft:crafting_shapeless",
            "brokentrees:raw_black_opal",
            9,
            new String[] {
                "brokentrees:raw_black_opal_block", "", "",
                "", "", "",
                "", "", "" }));
        // Corners hold four nether stars, the edges obsidian, and the centre a netherite_ingot.
        list.add(new Entry(
            "reaver_key",
            "minecraft:crafting_shaped",
            "brokentrees:reaver_key",
            1,
            new String[] {
                "minecraft:nether_star",
                "minecraft:obsidian",
                "minecraft:nether_star",
                "minecraft:obsidian",
                "minecraft:netherite_ingot",
                "minecraft:obsidian",
                "minecraft:nether_star",
                "minecraft:obsidian",
                "minecraft:nether_star"
            }));
        // Corners hold phantom_membrane, the edges lightning_rod, and the centre a nether star.
        list.add(new Entry(
            "storm_sigil",
            "minecraft:crafting_shaped",
            "brokentrees:storm_sigil",
            1,
            new String[] {
                "minecraft:phantom_membrane",
                "minecraft:lightning_rod",
                "minecraft:phantom_membrane",
                "minecraft:lightning_rod",
                "minecraft:nether_star",
                "minecraft:lightning_rod",
                "minecraft:phantom_membrane",
                "minecraft:lightning_rod",
                "minecraft:phantom_membrane"
            }));
        // The umbral armor pieces reuse the black opal armor shapes with umbral_plate; boots are
        // "P.P", "P.P", "...".
        list.add(new Entry(
            "umbral_boots",
            "minecraft:crafting_shaped",
            "brokentrees:umbral_boots",
            1,
            new String[] {
                "brokentrees:umbral_plate",
                "",
                "brokentrees:umbral_plate",
                "brokentrees:umbral_plate",
                "",
                "brokentrees:umbral_plate",
                "",
                "",
                ""
            }));
        // Like black_opal_chestplate, except that the centre cell (4) holds umbral_heart instead
        // of a plate.
        list.add(new Entry(
            "umbral_chestplate",
            "minecraft:crafting_shaped",
            "brokentrees:umbral_chestplate",
            1,
            new String[] {
                "brokentrees:umbral_plate",
                "",
                "brokentrees:umbral_plate",
                "brokentrees:umbral_plate",
                "brokentrees:umbral_heart",
                "brokentrees:umbral_plate",
                "brokentrees:umbral_plate",
                "brokentrees:umbral_plate",
                "brokentrees:umbral_plate"
            }));
        // Helmet shape "PPP", "P.P", "...": five plates.
        list.add(new Entry(
            "umbral_helmet",
            "minecraft:crafting_shaped",
            "brokentrees:umbral_helmet",
            1,
            new String[] {
                "brokentrees:umbral_plate",
                "brokentrees:umbral_plate",
                "brokentrees:umbral_plate",
                "brokentrees:umbral_plate",
                "",
                "brokentrees:umbral_plate",
                "",
                "",
                ""
            }));
        // Leggings shape "PPP", "P.P", "P.P": seven plates.
        list.add(new Entry(
            "umbral_leggings",
            "minecraft:crafting_shaped",
            "brokentrees:umbral_leggings",
            1,
            new String[] {
                "brokentrees:umbral_plate",
                "brokentrees:umbral_plate",
                "brokentrees:umbral_plate",
                "brokentrees:umbral_plate",
                "",
                "brokentrees:umbral_plate",
                "brokentrees:umbral_plate",
                "",
                "brokentrees:umbral_plate"
            }));
        // Corners hold echo_shard, the edges crying_obsidian, and the centre a nether star.
        list.add(new Entry(
            "umbral_sigil",
            "minecraft:crafting_shaped",
            "brokentrees:umbral_sigil",
            1,
            new String[] {
                "minecraft:echo_shard",
                "minecraft:crying_obsidian",
                "minecraft:echo_shard",
                "minecraft:crying_obsidian",
                "minecraft:nether_star",
                "minecraft:crying_obsidian",
                "minecraft:echo_shard",
                "minecraft:crying_obsidian",
                "minecraft:echo_shard"
            }));
        // Eight obsidian ring a vault_shard in the centre.
        list.add(new Entry(
            "vault",
            "minecraft:crafting_shaped",
            "brokentrees:vault",
            1,
            new String[] {
                "minecraft:obsidian",
                "minecraft:obsidian",
                "minecraft:obsidian",
                "minecraft:obsidian",
                "brokentrees:vault_shard",
                "minecraft:obsidian",
                "minecraft:obsidian",
                "minecraft:obsidian",
                "minecraft:obsidian"
            }));
        // Shapeless with five packed cells, 0 to 4: four vault_shard and a gold_ingot. In the grid
        // view the fifth ingredient lands in cell 4, the centre.
        list.add(new Entry(
            "vault_key",
            "minecraft:crafting_shapeless",
            "brokentrees:vault_key",
            1,
            new String[] {
                "brokentrees:vault_shard",
                "brokentrees:vault_shard",
                "brokentrees:vault_shard",
                "brokentrees:vault_shard",
                "minecraft:gold_ingot",
                "",
                "",
                "",
                ""
            }));
        // Corners hold echo_shard, the edges void_shard, and the centre a nether star.
        list.add(new Entry(
            "void_key",
            "minecraft:crafting_shaped",
            "brokentrees:void_key",
            1,
            new String[] {
                "minecraft:echo_shard",
                "brokentrees:void_shard",
                "minecraft:echo_shard",
                "brokentrees:void_shard",
                "minecraft:nether_star",
                "brokentrees:void_shard",
                "minecraft:echo_shard",
                "brokentrees:void_shard",
                "minecraft:echo_shard"
            }));
        // Corners hold echo_shard, the edges ender_eye, and the centre a nether star.
        list.add(new Entry(
            "void_sigil",
            "minecraft:crafting_shaped",
            "brokentrees:void_sigil",
            1,
            new String[] {
                "minecraft:echo_shard",
                "minecraft:ender_eye",
                "minecraft:echo_shard",
                "minecraft:ender_eye",
                "minecraft:nether_star",
                "minecraft:ender_eye",
                "minecraft:echo_shard",
                "minecraft:ender_eye",
                "minecraft:echo_shard"
            }));
        // Gold_ingot at the top and bottom middles (1, 7), void_shard at the middle-row sides (3,
        // 5), umbral_heart in the centre, and the corners blank.
        list.add(new Entry(
            "voidheart_amulet",
            "minecraft:crafting_shaped",
            "brokentrees:voidheart_amulet",
            1,
            new String[] {
                "",
                "minecraft:gold_ingot",
                "",
                "brokentrees:void_shard",
                "brokentrees:umbral_heart",
                "brokentrees:void_shard",
                "",
                "minecraft:gold_ingot",
                ""
            }));
        // Six gold_ingot around a goat_horn in the centre, with only cells 0 and 8 (top-left and
        // bottom-right) blank.
        list.add(new Entry(
            "war_horn",
            "minecraft:crafting_shaped",
            "brokentrees:war_horn",
            1,
            new String[] {
                "",
                "minecraft:gold_ingot",
                "minecraft:gold_ingot",
                "minecraft:gold_ingot",
                "minecraft:goat_horn",
                "minecraft:gold_ingot",
                "minecraft:gold_ingot",
                "minecraft:gold_ingot",
                ""
            }));
        // The unmodifiable wrapper makes add, remove and set on ALL throw
        // UnsupportedOperationException; since list is local, the wrapper is its only remaining
        // reference. Entry fields are final, but the wrapper does not cover the contents of each
        // slots array.
        ALL = Collections.unmodifiableList(list);
    }

    /**
     * The private constructor means the class is used only through its static members and is never
     * instantiated from outside.
     */
    private BrokenTreesGuideRecipes() {}

    /** Human readable label for the recipe type. */
    static String typeLabel(Entry e) {
        // A String switch compares exact, case-sensitive text, and it throws NullPointerException
        // for a null type; every entry above supplies a non-null type.
        return switch (e.type) {
            case "minecraft:crafting_shaped" -> "Crafting Table - Shaped";
            case "minecraft:crafting_shapeless" -> "Crafting Table - Shapeless";
            case "minecraft:smithing_transform" -> "Smithing";
            case "minecraft:smelting" -> "Furnace / Smelting";
            // Any type string not matched above, including a differently spelled id, falls back to
            // the generic label; each entry above uses one of the four listed types.
            default -> "Recipe";
        };
    }

    /** Title-cased, space-separated id, e.g. "infernal_axe" -> "Infernal Axe". */
    static String prettyId(String id) {
        // Returns an empty caption for null rather than failing.
        if (id == null) return "";
        // Only the first ':' splits the text, so "a:b:c" keeps the path "b:c".
        int slash = id.indexOf(':');
        // Without a colon the whole text is used, so both bare recipe ids like "infernal_axe" and
        // namespaced result ids like "brokentrees:infernal_axe" come out as "Infernal Axe".
        String path = slash >= 0 ? id.substring(slash + 1) : id;
        // Each underscore becomes one space, so a double underscore leaves two spaces in the
        // caption.
        path = path.replace('_', ' ');
        StringBuilder b = new StringBuilder();
        // The flag starts set, so the first letter of the path is capitalised.
        boolean cap = true;
        for (char c : path.toCharArray()) {
            // Only a letter clears the flag, so a leading digit leaves it set; "2nd_item" becomes
            // "2Nd Item".
            if (cap && Character.isLetter(c)) {
                b.append(Character.toUpperCase(c));
                cap = false;
            } else {
                // All other characters are copied unchanged, and letters already in upper case are
                // not lowered.
                b.append(c);
            }
            // The flag is re-armed after the space itself is appended, and only by a space;
            // characters like '-' or '/' do not start a new capitalised word.
            if (c == ' ') cap = true;
        }
        return b.toString();
    }
}
