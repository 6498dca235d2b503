package net.zenvoza.brokentrees;

import com.mojang.serialization.Codec;

import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.item.Scroll;
import io.redspace.ironsspellbooks.item.SpellBook;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.AnvilUpdateEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Two storage models:
 * 1. Single spell_color component — whole-item color, set via dye on anvil.
 * 2. Per-spell spell_colors component — map of spell_id → color stored as a
 *    String of "spell_id=rgb" pairs. Set when combining a spellbook with a scroll.
 */
@EventBusSubscriber(modid = "brokentrees")
public class SpellColors {

    /**
     * The holders below resolve only after register() has hooked this into the mod event bus.
     */
    public static final DeferredRegister<DataComponentType<?>> COMPONENTS =
        DeferredRegister.create(Registries.DATA_COMPONENT_TYPE, "brokentrees");

    /** Whole-item color. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> SPELL_COLOR =
        COMPONENTS.register("spell_color", () ->
            DataComponentType.<Integer>builder()
                .persistent(Codec.INT)
                .networkSynchronized(ByteBufCodecs.INT)
                .build()
        );

    /**
     * Per-spell color table stored as "spellid1=rgb;spellid2=rgb;..."
     * Only entries for spells the player has chosen colors for are present.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<String>> SPELL_COLORS =
        COMPONENTS.register("spell_colors", () ->
            DataComponentType.<String>builder()
                .persistent(Codec.STRING)
                .networkSynchronized(ByteBufCodecs.STRING_UTF8)
                .build()
        );

    public static void register(IEventBus modEventBus) {
        COMPONENTS.register(modEventBus);
    }

    // Dye on a spellbook or scroll sets its single color.
    // Scroll on spellbook writes the scroll's color as that spell's per-spell color.
    @SubscribeEvent
    public static void onAnvil(AnvilUpdateEvent event) {
        // The left slot must hold a spellbook or scroll. A dye on the right takes priority over
        // the scroll path. Both paths cost 1 level and consume one right-hand item.
        ItemStack left = event.getLeft();
        ItemStack right = event.getRight();
        boolean leftIsBook = left.getItem() instanceof SpellBook;
        boolean leftIsScroll = left.getItem() instanceof Scroll;
        if (!(leftIsBook || leftIsScroll)) return;

        if (right.getItem() instanceof DyeItem dye) {
            ItemStack result = left.copy();
            // The mask drops the top byte, so only RGB is stored.
            result.set(SPELL_COLOR.get(), dye.getDyeColor().getTextureDiffuseColor() & 0xFFFFFF);
            event.setOutput(result);
            event.setCost(1L);
            event.setMaterialCost(1);
            return;
        }

        // A scroll without its own SPELL_COLOR yields no output. Only the spell at index 0 is
        // used, even if the scroll holds more.
        if (leftIsBook && right.getItem() instanceof Scroll) {
            Integer scrollColor = right.get(SPELL_COLOR.get());
            if (scrollColor == null) return;
            // Get the spell ID(s) from the scroll via ISpellContainer
            ISpellContainer container = ISpellContainer.get(right);
            if (container == null || container.isEmpty()) return;
            // Take the first spell from the scroll
            String spellId = container.getSpellAtIndex(0).getSpell().getSpellId();
            // Write per-spell color into the book's spell_colors map
            ItemStack result = left.copy();
            // The copy is written, so the left input stack is left unchanged.
            putSpellColor(result, spellId, scrollColor);
            event.setOutput(result);
            event.setCost(1L);
            event.setMaterialCost(1);
        }
    }

    // Show color on tooltip (single color + per-spell colors)
    @SubscribeEvent
    public static void onTooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();

        // Single color
        Integer singleColor = stack.get(SPELL_COLOR.get());
        if (singleColor != null) {
            // %06X zero-pads, e.g. 0x00FF00 shows as "#00FF00".
            int c = singleColor & 0xFFFFFF;
            event.getToolTip().add(Component.literal(
                String.format("Spell color: #%06X", c)).withColor(c));
        }

        // Per-spell colors
        String table = stack.get(SPELL_COLORS.get());
        if (table != null && !table.isEmpty()) {
            // Entries with no '=', an empty id, or a non-numeric value are skipped and not shown.
            for (String entry : table.split(";")) {
                int eq = entry.indexOf('=');
                if (eq > 0) {
                    String id = entry.substring(0, eq);
                    int rgb;
                    try { rgb = Integer.parseInt(entry.substring(eq + 1)) & 0xFFFFFF; }
                    catch (NumberFormatException ignored) { continue; }
                    event.getToolTip().add(Component.literal(
                        "  " + id + ": #" + String.format("%06X", rgb)).withColor(rgb));
                }
            }
        }
    }

    /**
     * Get the color for a spell from the per-spell table,
     * or -1 if there is no valid entry.
     */
    public static int getSpellColor(ItemStack book, String spellId) {
        // Check per-spell table
        String table = book.get(SPELL_COLORS.get());
        if (table != null && !table.isEmpty()) {
            for (String entry : table.split(";")) {
                int eq = entry.indexOf('=');
                // The first entry whose id matches wins. A bad number there returns -1 without
                // checking later entries. Valid results are masked to 0..0xFFFFFF, so -1 cannot
                // collide with a color.
                if (eq > 0 && entry.substring(0, eq).equals(spellId)) {
                    try { return Integer.parseInt(entry.substring(eq + 1)) & 0xFFFFFF; }
                    catch (NumberFormatException ignored) { return -1; }
                }
            }
        }
        // No global fallback — colors come only from per-spell entries
        return -1;
    }

    /** Write or update a per-spell color entry in the table. */
    public static void putSpellColor(ItemStack book, String spellId, int rgb) {
        // Values are stored in decimal. Example: "irons_spellbooks:fireball" with 0xFF0000 becomes
        // "irons_spellbooks:fireball=16711680".
        String table = book.getOrDefault(SPELL_COLORS.get(), "");
        StringBuilder sb = new StringBuilder();
        boolean replaced = false;
        for (String entry : table.split(";")) {
            // Splitting "" yields one empty entry. Skipping it avoids a leading ';' and also drops
            // empty gaps such as ";;".
            if (entry.isEmpty()) continue;
            int eq = entry.indexOf('=');
            String id = eq > 0 ? entry.substring(0, eq) : entry;
            if (sb.length() > 0) sb.append(';');
            // Every entry with this id is rewritten, and entries without '=' are compared whole.
            // All other entries are kept verbatim and in order.
            if (id.equals(spellId)) {
                sb.append(spellId).append('=').append(rgb & 0xFFFFFF);
                replaced = true;
            } else {
                sb.append(entry);
            }
        }
        // A spell with no existing entry is appended at the end.
        if (!replaced) {
            if (sb.length() > 0) sb.append(';');
            sb.append(spellId).append('=').append(rgb & 0xFFFFFF);
        }
        book.set(SPELL_COLORS.get(), sb.toString());
    }
}
