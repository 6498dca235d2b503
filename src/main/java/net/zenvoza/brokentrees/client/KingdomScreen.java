/*
 * Shows a kingdom summary built from the values in a KingdomMenu: stats, an eight-row territory
 * table, caravan trade hints and action buttons. Buttons are made in init from the menu's values
 * at that moment, so their labels and enabled state change only when the screen initialises again.
 * Pressing one sends a numeric id to the server's menu through the container button-click call.
 * All text is drawn in render on top of what the superclass paints, and the default labels are
 * suppressed.
 */
package net.zenvoza.brokentrees.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.zenvoza.brokentrees.kingdom.KingdomMenu;

public class KingdomScreen extends AbstractContainerScreen<KingdomMenu> {
    private static final int GOLD = 0xFFFFD54A;
    private static final int PARCH = 0xFFE8DCC0;
    private static final int MUTED = 0xFFB9AE90;

    public KingdomScreen(KingdomMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        // Fixed panel size; the superclass centres the panel from these to set leftPos and topPos.
        this.imageWidth = 330;
        this.imageHeight = 390;
    }

    @Override
    protected void init() {
        super.init();
        // A radius of 160 counts as maxed, which swaps the label; the button is also disabled
        // while the treasury is below expandCost.
        boolean maxed = menu.radius >= 160;
        boolean afford = menu.treasury >= menu.expandCost;
        Button expand = Button.builder(Component.literal(maxed ? "Borders Maxed"
                : "Expand Borders (" + menu.expandCost + "g)"), b -> click(1))
                .bounds(leftPos + 14, topPos + imageHeight - 26, imageWidth - 28, 18).build();
        expand.active = !maxed && afford;
        addRenderableWidget(expand);

        // One button per caravan partner, in two columns 151 px apart with 20 px per row, each
        // sending 10 + its index; e.g. i = 3 lands in the right column of the second row at y +
        // 306.
        for (int i = 0; i < menu.caravanPartnerCount; i++) {
            final int index = i;
            addRenderableWidget(Button.builder(Component.literal("Trade " + menu.caravanPartners[i]),
                            b -> click(10 + index))
                    .bounds(leftPos + 14 + (i % 2) * 151, topPos + 286 + (i / 2) * 20, 145, 18).build());
        }
        // The accept button (id 30) is added only while caravans are waiting.
        if (menu.incomingCaravans > 0) {
            addRenderableWidget(Button.builder(Component.literal("Accept Caravan (" + menu.incomingCaravans + ")"),
                    b -> click(30)).bounds(leftPos + 14, topPos + 330, imageWidth - 28, 18).build());
        }
    }

    /**
     * Does nothing when the client has no game mode.
     */
    private void click(int id) {
        if (minecraft != null && minecraft.gameMode != null) {
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
        }
    }

    @Override
    protected void renderBg(GuiGraphics g, float pt, int mx, int my) {
        int x = leftPos, y = topPos, w = imageWidth, h = imageHeight;
        // Dark outer frame, inner panel, a header band across the top and a one-pixel divider
        // under it.
        g.fill(x, y, x + w, y + h, 0xF21B1712);
        g.fill(x + 3, y + 3, x + w - 3, y + h - 3, 0xF23A2E20);
        g.fill(x + 3, y + 3, x + w - 3, y + 27, 0xFF5A4626);
        g.fill(x + 3, y + 28, x + w - 3, y + 29, 0xFF6E5A33);
        g.renderOutline(x, y, w, h, 0xFF6E5A33);
    }

    /**
     * Left empty so the superclass draws no default title or inventory labels.
     */
    @Override
    protected void renderLabels(GuiGraphics g, int mx, int my) {
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        // Background and buttons are drawn first so all text below lands on top of them.
        super.render(g, mx, my, pt);
        int x = leftPos + 14;

        KingdomMenu m = menu;
        String title = "Kingdom of " + m.name;
        g.drawString(font, title, x, topPos + 9, GOLD);
        String lv = "Level " + m.level;
        // Right-aligned by subtracting the text's pixel width from the right margin.
        g.drawString(font, lv, leftPos + imageWidth - 14 - font.width(lv), topPos + 9, GOLD);

        row(g, x, topPos + 38, "Ruler", m.rulerName, PARCH);
        row(g, x, topPos + 53, "Territory", m.outposts + " / 8 Outposts", PARCH);
        row(g, x, topPos + 68, "Treasury", m.treasury + " gold", 0xFFE0C040);
        row(g, x, topPos + 83, "Income", "+" + m.income + "/cycle", 0xFF8FD06A);
        row(g, x, topPos + 98, "Army", String.valueOf(m.military), 0xFFE07A5A);
        row(g, x, topPos + 113, "Borders", m.radius + " blocks", PARCH);

        g.drawString(font, "Kingdom Territory", x, topPos + 130, GOLD);
        g.drawString(font, "Outpost", x, topPos + 143, MUTED);
        g.drawString(font, "Status", x + 105, topPos + 143, MUTED);
        g.drawString(font, "Location", x + 190, topPos + 143, MUTED);
        // Exactly eight rows are read, so each territory array must hold at least eight non-null
        // entries. Each cell is cut to a fixed character count so it stays inside its column,
        // which starts at x, x + 105 or x + 190.
        for (int i = 0; i < 8; i++) {
            int yy = topPos + 156 + i * 15;
            String name = m.territoryNames[i];
            if (name.length() > 16) {
                name = name.substring(0, 16);
            }
            String status = m.territoryStatus[i];
            if (status.length() > 14) {
                status = status.substring(0, 14);
            }
            String coords = m.territoryCoords[i];
            if (coords.length() > 19) {
                coords = coords.substring(0, 19);
            }
            // The status prefix picks the colour: "Yours" dark red, "Enemy" bright red, anything
            // else parchment.
            int statusColor = status.startsWith("Yours") ? 0xFFAA0000
                    : status.startsWith("Enemy") ? 0xFFFF0000 : PARCH;
            g.drawString(font, i + 1 + ". " + name, x, yy, PARCH);
            g.drawString(font, status, x + 105, yy, statusColor);
            g.drawString(font, coords, x + 190, yy, MUTED);
        }

        g.drawString(font, "Caravan Trade", x, topPos + 274, GOLD);
        if (m.caravanPartnerCount == 0) {
            g.drawString(font, "Friends with kingdoms must be online to trade.", x, topPos + 290, MUTED);
        } else {
            g.drawString(font, "Offer: 12 emeralds  →  Request: 32 iron ingots", x, topPos + 290, MUTED);
        }
        if (m.incomingCaravans > 0) {
            g.drawString(font, "Carry 32 iron ingots, then accept the arriving caravan.", x, topPos + 356, MUTED);
        }
        g.drawString(font, "Expand borders to increase your kingdom's claim range.", x, topPos + 370, MUTED);
    }

    /**
     * Label in the muted colour with its value 88 px to the right, so all stat values line up in
     * one column.
     */
    private void row(GuiGraphics g, int x, int y, String label, String value, int valueColor) {
        g.drawString(font, label, x, y, MUTED);
        g.drawString(font, value, x + 88, y, valueColor);
    }

    private void bcount(GuiGraphics g, int x, int y, String label, int n) {
        g.drawString(font, label + ": " + n, x, y, PARCH);
    }
}
