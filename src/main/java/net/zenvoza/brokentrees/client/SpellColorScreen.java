/*
 * Lets the player pick a display color for each spell in the spellbook held in a given hand. On
 * init it reads the book's spells into a list of distinct ids. rebuildWidgets then lays out one 4
 * by 4 page of spell buttons, a hex text box with Apply and Reset, twelve presets and pager
 * buttons. Clicking a spell selects it and loads its stored color into the box; presets only fill
 * the box, while Apply and Reset send a SpellColorUpdatePayload to the server. Render redraws the
 * panel every frame and reads the color from the held stack, so the display follows whatever the
 * stack holds.
 */
package net.zenvoza.brokentrees.client;

import com.mojang.blaze3d.systems.RenderSystem;

import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.api.spells.SpellSlot;
import io.redspace.ironsspellbooks.item.SpellBook;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.zenvoza.brokentrees.SpellColorCommands;
import net.zenvoza.brokentrees.SpellColors;
import net.zenvoza.brokentrees.network.SpellColorUpdatePayload;

public class SpellColorScreen extends Screen {

    /**
     * Twelve RGB values without alpha, laid out six per row in two rows by rebuildWidgets.
     */
    private static final int[] PRESETS = {
            0xFF0000, 0xFF8000, 0xFFFF00, 0x00FF00,
            0x00FFFF, 0x0080FF, 0x0000FF, 0x8000FF,
            0xFF00FF, 0xFFFFFF, 0x808080, 0x000000
    };

    /**
     * One page holds 16 spells, filling the 4 by 4 grid.
     */
    private static final int PAGE_SIZE = 16;
    private static final int GRID_COLUMNS = 4;
    private static final int GRID_ROWS = 4;

    /**
     * Hand holding the book; it is read again on each book() call and included in every update
     * payload.
     */
    private final InteractionHand hand;
    /**
     * Distinct spell ids in container order; selected and the grid buttons index into this list.
     */
    private final List<String> spells = new ArrayList<>();

    /**
     * Index into spells and zero-based page number; both are clamped when the list is reloaded or
     * used.
     */
    private int selected = 0;
    private int page = 0;

    private EditBox hexBox;

    /**
     * Top-left corner of the 900 by 500 panel, set in init; every widget and draw position is an
     * offset from it.
     */
    private int left;
    private int top;

    private Button prevButton;
    private Button nextButton;

    public SpellColorScreen(InteractionHand hand) {
        super(Component.literal("BrokenTrees - Spell Colors"));
        this.hand = hand;
    }

    /**
     * Returns the live held stack, or EMPTY when there is no client player, so callers never get
     * null.
     */
    private ItemStack book() {
        if (this.minecraft == null || this.minecraft.player == null) return ItemStack.EMPTY;
        return this.minecraft.player.getItemInHand(this.hand);
    }

    /**
     * Rebuilds spells from scratch; a stack that is not a SpellBook, or whose container is null or
     * empty, leaves the list empty.
     */
    private void loadSpells() {
        spells.clear();

        ItemStack stack = book();

        if (!(stack.getItem() instanceof SpellBook)) return;

        ISpellContainer container = ISpellContainer.get(stack);

        if (container == null || container.isEmpty()) return;

        for (SpellSlot slot : container.getAllSpells()) {
            if (slot == null || slot.getSpell() == null) continue;

            String id = slot.getSpell().getSpellId();

            // Skips blank ids and ids ending in :empty, and keeps only the first of any duplicate
            // so each spell gets one button.
            if (id == null || id.isEmpty() || id.endsWith(":empty")) continue;
            if (!spells.contains(id)) spells.add(id);
        }
    }

    @Override
    protected void init() {
        loadSpells();

        // The list may have shrunk since the last init, so page and selected are pulled back into
        // range; with no spells both become 0.
        page = Math.min(page, maxPage());
        if (selected >= spells.size()) selected = Math.max(0, spells.size() - 1);

        // Centers the panel; for example a 1000 by 600 screen gives left 50 and top 50.
        left = (this.width - 900) / 2;
        top = (this.height - 500) / 2;

        // Must come after left and top are set, since every widget position is derived from them.
        rebuildWidgets();
    }

    @Override
    public void resize(Minecraft minecraft, int width, int height) {
        // Re-runs init so the spell list, clamps and panel origin match the new size.
        super.resize(minecraft, width, height);
        init();
    }

    /**
     * Last zero-based page: 17 spells gives 16 / 16 = 1, 16 spells gives 0, and an empty list
     * gives 0.
     */
    private int maxPage() {
        return Math.max(0, (spells.size() - 1) / PAGE_SIZE);
    }

    @Override
    protected void rebuildWidgets() {
        // Every widget is dropped and recreated, so hexBox and the pager buttons are new objects
        // after each call.
        this.clearWidgets();

        int gridX = left + 10;
        int gridY = top + 48;
        int cellW = 157;
        int cellH = 30;

        int start = page * PAGE_SIZE;
        int end = Math.min(start + PAGE_SIZE, spells.size());

        // Places spell i in its slot on the page; for example i = 21 on page 1 gives local 5,
        // column 1 and row 1, so x = left + 171 and y = top + 82.
        for (int i = start; i < end; i++) {
            // Copied to a local that never changes, so each button's handler keeps its own index.
            int index = i;
            int local = i - start;
            int col = local % GRID_COLUMNS;
            int row = local / GRID_COLUMNS;

            int x = gridX + col * (cellW + 4);
            int y = gridY + row * (cellH + 4);

            addRenderableWidget(Button.builder(
                            Component.literal(shortName(spells.get(i))),
                            b -> {
                                // Loads the newly selected spell's stored color into the box,
                                // replacing any text that was not applied.
                                selected = index;
                                syncHex();
                            })
                    .bounds(x, y, cellW, cellH)
                    .build());
        }

        int controlsY = top + 205;

        hexBox = new EditBox(font, left + 10, controlsY, 180, 20, Component.literal("#RRGGBB"));
        // Seven characters fit a leading # plus six hex digits.
        hexBox.setMaxLength(7);
        addRenderableWidget(hexBox);

        addRenderableWidget(Button.builder(Component.literal("Apply"), b -> applyColor())
                .bounds(left + 195, controlsY, 75, 20)
                .build());

        addRenderableWidget(Button.builder(Component.literal("Reset"), b -> resetSelected())
                .bounds(left + 275, controlsY, 75, 20)
                .build());

        int presetY = top + 240;

        // Index i maps to column i % 6 and row i / 6 on a 58-pixel step; for example i = 7 lands
        // in column 1 of row 1.
        for (int i = 0; i < PRESETS.length; i++) {
            int color = PRESETS[i];
            int col = i % 6;
            int row = i / 6;

            // A swatch only writes its color into the hex box; nothing is sent until Apply.
            addRenderableWidget(new ColorSwatchButton(
                    left + 10 + col * 58,
                    presetY + row * 30,
                    54,
                    24,
                    color,
                    b -> hexBox.setValue(String.format("#%06X", color))
            ));
        }

        int pagerY = top + 455;

        // Kept in fields so updatePageButtons can disable them on the first and last page.
        prevButton = addRenderableWidget(Button.builder(Component.literal("< Previous"), b -> changePage(-1))
                .bounds(left + 10, pagerY, 120, 24)
                .build());

        nextButton = addRenderableWidget(Button.builder(Component.literal("Next >"), b -> changePage(1))
                .bounds(left + 770, pagerY, 120, 24)
                .build());

        // Runs after both pager buttons exist; syncHex then overwrites the fresh box with the
        // selected spell's color.
        updatePageButtons();
        syncHex();
    }

    private void changePage(int direction) {
        // Clamps the target to 0..maxPage; returning when the page is unchanged avoids a rebuild
        // that would wipe typed hex text.
        int newPage = Math.max(0, Math.min(maxPage(), page + direction));
        if (newPage == page) return;
        page = newPage;
        rebuildWidgets();
    }

    private void updatePageButtons() {
        if (prevButton != null) prevButton.active = page > 0;
        if (nextButton != null) nextButton.active = page < maxPage();
    }

    /**
     * Drops everything up to the first colon, turns underscores into spaces and capitalizes the
     * first letter, so mod:fire_bolt becomes Fire bolt; an empty remainder falls back to the full
     * id.
     */
    private String shortName(String id) {
        String s = id.contains(":") ? id.substring(id.indexOf(':') + 1) : id;
        s = s.replace('_', ' ');
        if (s.isEmpty()) return id;
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    private void syncHex() {
        // Guards calls made before rebuildWidgets has created the box.
        if (hexBox == null) return;

        if (spells.isEmpty()) {
            hexBox.setValue("#FFFFFF");
            return;
        }

        selected = Math.max(0, Math.min(selected, spells.size() - 1));

        int c = SpellColors.getSpellColor(book(), spells.get(selected));
        // A negative stored color counts as none and is shown as white.
        hexBox.setValue(String.format("#%06X", c >= 0 ? c : 0xFFFFFF));
    }

    private void applyColor() {
        // Sends nothing when the list is empty or when parseColor rejects the text by returning
        // null.
        if (spells.isEmpty()) return;

        Integer color = SpellColorCommands.parseColor(hexBox.getValue());
        if (color == null) return;

        PacketDistributor.sendToServer(
                new SpellColorUpdatePayload(hand, spells.get(selected), color),
                new CustomPacketPayload[0]
        );

        // Rewrites the box as uppercase #RRGGBB of the parsed value.
        hexBox.setValue(String.format("#%06X", color));
    }

    private void resetSelected() {
        // Reset sends plain white, the same value the screen shows for a spell with no stored
        // color.
        applyColor(0xFFFFFF);
    }

    /**
     * Same send as the no-argument applyColor but with a fixed color, so no text is parsed.
     */
    private void applyColor(int color) {
        if (spells.isEmpty()) return;

        PacketDistributor.sendToServer(
                new SpellColorUpdatePayload(hand, spells.get(selected), color),
                new CustomPacketPayload[0]
        );

        hexBox.setValue(String.format("#%06X", color));
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Resets tint and blending, then clears the frame to the same near-black that the
        // full-screen fill uses.
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.disableBlend();
        RenderSystem.clearColor(0.031F, 0.031F, 0.031F, 1.0F);
        RenderSystem.clear(16384, false);

        int right = left + 900;
        int bottom = top + 500;

        g.fill(0, 0, this.width, this.height, 0xFF080808);
        g.fill(left, top, right, bottom, 0xFF101010);

        // Two-pixel frame, light on the top and left and dark on the bottom and right, for a
        // raised edge.
        g.fill(left, top, right, top + 2, 0xFFFFFFFF);
        g.fill(left, bottom - 2, right, bottom, 0xFF555555);
        g.fill(left, top, left + 2, bottom, 0xFFFFFFFF);
        g.fill(right - 2, top, right, bottom, 0xFF555555);

        g.drawString(this.font, Component.literal("Spell Colors"), left + 12, top + 10, 0xFFFFFF);
        g.drawString(this.font, Component.literal("Select a spell and customize its visual color"), left + 12, top + 26, 0xAAAAAA);

        int infoLeft = left + 655;
        int infoTop = top + 48;
        int infoRight = left + 888;
        int infoBottom = top + 390;

        g.fill(infoLeft, infoTop, infoRight, infoBottom, 0xFF181818);
        g.fill(infoLeft, infoTop, infoRight, infoTop + 2, 0xFFFFFFFF);

        g.drawString(this.font, Component.literal("SELECTED SPELL"), infoLeft + 10, infoTop + 10, 0xFFFFFF);

        if (spells.isEmpty()) {
            g.drawString(this.font, Component.literal("No spells found in this spellbook."), infoLeft + 10, infoTop + 35, 0xAAAAAA);
        } else {
            // Clamped again because the list can change between init and this frame.
            selected = Math.max(0, Math.min(selected, spells.size() - 1));

            String name = shortName(spells.get(selected));
            int color = SpellColors.getSpellColor(book(), spells.get(selected));
            int displayColor = color >= 0 ? color : 0xFFFFFF;

            g.drawString(this.font, Component.literal(name), infoLeft + 10, infoTop + 35, 0xFFFFFF);
            g.drawString(this.font, Component.literal("Spell ID:"), infoLeft + 10, infoTop + 58, 0x888888);
            g.drawString(this.font, Component.literal(spells.get(selected)), infoLeft + 10, infoTop + 72, 0xCCCCCC);

            g.drawString(this.font, Component.literal("Current Color"), infoLeft + 10, infoTop + 102, 0xFFFFFF);
            // fill takes ARGB, so the RGB value gets a full alpha byte to draw opaque.
            g.fill(infoLeft + 10, infoTop + 120, infoRight - 10, infoTop + 158, 0xFF000000 | displayColor);

            // The label is black or white depending on the swatch's brightness, via contrastText.
            g.drawCenteredString(
                    this.font,
                    Component.literal("#" + String.format("%06X", displayColor)),
                    (infoLeft + infoRight) / 2,
                    infoTop + 134,
                    ColorSwatchButton.contrastText(displayColor)
            );

            g.drawString(this.font, Component.literal("How to use"), infoLeft + 10, infoTop + 180, 0xFFFFFF);
            g.drawString(this.font, Component.literal("1. Click on a spell"), infoLeft + 10, infoTop + 198, 0xAAAAAA);
            g.drawString(this.font, Component.literal("2. Enter a HEX color"), infoLeft + 10, infoTop + 214, 0xAAAAAA);
            g.drawString(this.font, Component.literal("3. Press Apply"), infoLeft + 10, infoTop + 230, 0xAAAAAA);
            g.drawString(this.font, Component.literal("4. Cast the spell to test it"), infoLeft + 10, infoTop + 246, 0xAAAAAA);

            g.drawString(this.font, Component.literal("Visual notes"), infoLeft + 10, infoTop + 274, 0xFFFFFF);
            g.drawString(this.font, Component.literal("Burning Dash: original fire visual"), infoLeft + 10, infoTop + 292, 0xAAAAAA);
            g.drawString(this.font, Component.literal("Volt Strike: original lightning visual"), infoLeft + 10, infoTop + 308, 0xAAAAAA);
            g.drawString(this.font, Component.literal("Sonic Boom: original visual"), infoLeft + 10, infoTop + 324, 0xAAAAAA);
        }

        g.drawString(this.font, Component.literal("HEX Color"), left + 10, top + 195, 0xFFFFFF);
        g.drawString(this.font, Component.literal("Presets"), left + 10, top + 225, 0xFFFFFF);

        // Centered on the screen width, which is also the panel's center because init centers the
        // panel.
        g.drawCenteredString(
                this.font,
                Component.literal("Page " + (page + 1) + " / " + (maxPage() + 1)),
                this.width / 2,
                top + 464,
                0xFFFFFF
        );

        // Widgets are drawn last so they sit above the panel fills.
        for (Renderable widget : this.renderables) {
            widget.render(g, mouseX, mouseY, partialTick);
        }
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while the screen is open in single-player.
        return false;
    }

    /**
     * Preset tile that paints its own color with a hex label instead of a standard button face.
     */
    private static class ColorSwatchButton extends AbstractWidget {

        private final int color;
        private final OnPress onPress;

        private ColorSwatchButton(int x, int y, int width, int height, int color, OnPress onPress) {
            super(x, y, width, height, Component.literal("#" + String.format("%06X", color)));
            this.color = color;
            this.onPress = onPress;
        }

        @Override
        protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            // Two-pixel border that turns white when hovered or focused; the inner fill is made
            // opaque with a full alpha byte.
            int border = isHoveredOrFocused() ? 0xFFFFFFFF : 0xFF555555;

            g.fill(this.getX(), this.getY(), this.getX() + this.width, this.getY() + this.height, border);
            g.fill(this.getX() + 2, this.getY() + 2, this.getX() + this.width - 2, this.getY() + this.height - 2, 0xFF000000 | color);

            g.drawCenteredString(
                    Minecraft.getInstance().font,
                    Component.literal("#" + String.format("%06X", color)),
                    this.getX() + this.width / 2,
                    this.getY() + 8,
                    contrastText(color)
            );
        }

        /**
         * Picks black or white ARGB text by weighted brightness; the weights 299, 587 and 114 sum
         * to 1000, so 128000 is mid-gray. For example yellow 0xFFFF00 scores 225930 and gets
         * black, and blue 0x0000FF scores 29070 and gets white.
         */
        public static int contrastText(int color) {
            int r = (color >> 16) & 0xFF;
            int g = (color >> 8) & 0xFF;
            int b = color & 0xFF;

            int luminance = r * 299 + g * 587 + b * 114;
            return luminance >= 128000 ? 0xFF000000 : 0xFFFFFFFF;
        }

        @Override
        public void onClick(double mouseX, double mouseY) {
            // Fires the callback only while the swatch is active and visible.
            if (this.active && this.visible) {
                this.onPress.onPress(this);
            }
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput output) {
            // Narrates it like a button, using the hex label passed to the constructor.
            this.defaultButtonNarrationText(output);
        }
    }

    /**
     * Callback for ColorSwatchButton, which receives the clicked swatch.
     */
    @FunctionalInterface
    private interface OnPress {
        void onPress(ColorSwatchButton button);
    }
}
