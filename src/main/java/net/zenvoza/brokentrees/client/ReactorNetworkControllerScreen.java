/*
 * Client screen that shows power-grid totals from the menu: generation, consumption, net flow,
 * network storage, and counts of reactors, machines and cables. A single bar shows generation
 * against generation plus consumption. The only input is the Rescan Network button, which sends a
 * button id for the server to act on; every value is read from the menu again each frame.
 */
package net.zenvoza.brokentrees.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.zenvoza.brokentrees.tech.ReactorNetworkControllerMenu;

public class ReactorNetworkControllerScreen extends AbstractContainerScreen<ReactorNetworkControllerMenu> {
    /**
     * Fixed 340x300 panel; renderBg uses W and H directly, not imageWidth and imageHeight.
     */
    private static final int W = 340, H = 300;
    private Button rescan;

    public ReactorNetworkControllerScreen(ReactorNetworkControllerMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.imageWidth = W;
        this.imageHeight = H;
    }

    @Override
    protected void init() {
        super.init();
        // The button sits inside the lower panel, which spans y 235 to 290.
        rescan = addRenderableWidget(Button.builder(Component.literal("Rescan Network"), b -> sendButton(ReactorNetworkControllerMenu.BUTTON_RESCAN))
                .bounds(leftPos + 218, topPos + 260, 105, 20)
                .build());
    }

    /**
     * Sends the id with this menu's containerId; the click is dropped when minecraft or gameMode
     * is null.
     */
    private void sendButton(int id) {
        if (minecraft != null && minecraft.gameMode != null) {
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
        }
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        int x = leftPos, y = topPos;
        g.fill(x, y, x + W, y + H, 0xf00b1219);
        g.fill(x + 2, y + 2, x + W - 2, y + H - 2, 0xff29343e);
        g.fill(x + 12, y + 10, x + W - 12, y + 42, 0xff17212a);
        g.fill(x + 12, y + 50, x + W - 12, y + 226, 0xff10171d);
        g.fill(x + 12, y + 235, x + W - 12, y + 290, 0xff151e26);
        // Shows generation as a share of generation plus consumption: generation 300 and
        // consumption 100 give max 400 and a fill of 284 * 300 / 400 = 213; with both at 0, max
        // stays 1 and the bar is empty, and negative generation is clamped to 0.
        bar(g, x + 28, y + 94, W - 56, 12, Math.max(0, menu.getGeneration()), Math.max(1, Math.max(1, menu.getGeneration()) + Math.max(0, menu.getConsumption())), 0xff35d0ff);
    }

    private static void bar(GuiGraphics g, int x, int y, int w, int h, int value, int max, int color) {
        g.fill(x, y, x + w, y + h, 0xff070a0d);
        // Clamps the value into 0..max before scaling, and Math.max(1, max) guards the division.
        int f = w * Math.max(0, Math.min(value, max)) / Math.max(1, max);
        g.fill(x, y, x + f, y + h, color);
    }

    /**
     * Adds grouping separators using the default locale, so 12345 becomes "12,345" in English
     * locales.
     */
    private static String fmt(int v) { return String.format("%,d", v); }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        g.drawString(font, "BrokenTrees Power Grid", 20, 18, 0xffffffff, false);
        g.drawString(font, "Generation", 24, 56, 0xffb9c2cc, false);
        g.drawString(font, fmt(menu.getGeneration()) + " FE/t", 170, 56, 0xff5de1ff, false);
        g.drawString(font, "Consumption", 24, 75, 0xffb9c2cc, false);
        g.drawString(font, fmt(menu.getConsumption()) + " FE/t", 170, 75, 0xffffc857, false);
        g.drawString(font, "Net Flow", 24, 112, 0xffb9c2cc, false);
        int net = menu.getNetFlow();
        // Zero counts as non-negative, so it shows as "+0" in green.
        g.drawString(font, (net >= 0 ? "+" : "") + fmt(net) + " FE/t", 170, 112, net >= 0 ? 0xff55ff99 : 0xffff6677, false);
        g.drawString(font, "Network Storage", 24, 132, 0xffb9c2cc, false);
        g.drawString(font, fmt(menu.getNetworkStorage()) + " FE", 170, 132, 0xffffffff, false);

        g.drawString(font, "Reactors", 24, 160, 0xffb9c2cc, false);
        g.drawString(font, String.valueOf(menu.getReactorCount()), 130, 160, 0xffe7c4ff, false);
        g.drawString(font, "Machines", 168, 160, 0xffb9c2cc, false);
        g.drawString(font, String.valueOf(menu.getMachineCount()), 252, 160, 0xffe7c4ff, false);
        g.drawString(font, "Cables", 24, 180, 0xffb9c2cc, false);
        g.drawString(font, String.valueOf(menu.getCableCount()), 130, 180, 0xff73d7ff, false);
        g.drawString(font, "Network status", 24, 205, 0xffb9c2cc, false);
        // The status depends only on the cable count, not on how many reactors or machines were
        // found.
        String status = menu.getCableCount() > 0 ? "CONNECTED" : "NO CABLES FOUND";
        g.drawString(font, status, 140, 205, menu.getCableCount() > 0 ? 0xff55ff99 : 0xffffc857, false);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        renderTooltip(g, mouseX, mouseY);
    }

    @Override public boolean isPauseScreen() { return false; }
}
