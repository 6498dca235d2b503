/*
 * Client screen for the second-tier reactor menu. It draws a 360x520 panel with energy, heat and
 * stability bars, readouts, upgrade sockets and inventory slot frames. It also offers power,
 * overdrive and six port-mode buttons. Each button only sends an integer id to the server, and the
 * screen never changes the menu state itself. Labels and bar lengths are read from the menu every
 * frame. Button captions and tooltips are rebuilt every container tick so they follow the state
 * the server syncs back; the null checks cover ticks that come before init has built the buttons.
 */
package net.zenvoza.brokentrees.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.zenvoza.brokentrees.tech.ReactorIIMenu;

public class ReactorIIScreen extends AbstractContainerScreen<ReactorIIMenu> {
    /**
     * AbstractContainerScreen centres the panel using these sizes when it computes leftPos and
     * topPos, so every offset in init and renderBg is relative to the top-left corner of this
     * 360x520 box.
     */
    private static final int GUI_WIDTH = 360;
    private static final int GUI_HEIGHT = 520;

    /**
     * Kept as fields so containerTick can rewrite their captions; they stay null until init runs.
     */
    private Button powerButton, overdriveButton;
    /**
     * Holds one button per port index 0 to 5, laid out in two rows of three.
     */
    private final Button[] portButtons = new Button[6];

    public ReactorIIScreen(ReactorIIMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.imageWidth = GUI_WIDTH;
        this.imageHeight = GUI_HEIGHT;
    }

    @Override
    protected void init() {
        super.init();
        int left = this.leftPos;
        int top = this.topPos;
        // The first caption is chosen from the current menu state; containerTick then replaces it
        // every tick.
        powerButton = addRenderableWidget(Button.builder(Component.literal(menu.isActive() ? "Turn Off" : "Turn On"), b -> sendButton(ReactorIIMenu.BUTTON_POWER))
                .bounds(left + 28, top + 258, 145, 20).build());
        overdriveButton = addRenderableWidget(Button.builder(Component.literal(menu.isOverdrive() ? "Overdrive: ON" : "Overdrive: OFF"), b -> sendButton(ReactorIIMenu.BUTTON_OVERDRIVE))
                .bounds(left + 187, top + 258, 145, 20).build());
        // Grid math: col = i % 3 and row = i / 3, so i = 4 gives col 1, row 1, x = left + 132, y =
        // top + 323; buttons are 106 wide on a 112 pitch, leaving 6px gaps.
        for (int i = 0; i < 6; i++) {
            // The copy is effectively final, so the lambda can capture it; the id sent is
            // BUTTON_PORT_BASE plus this index.
            int id = i;
            int col = i % 3;
            int row = i / 3;
            portButtons[i] = addRenderableWidget(Button.builder(Component.literal(portText(i)), b -> sendButton(ReactorIIMenu.BUTTON_PORT_BASE + id))
                    .bounds(left + 20 + col * 112, top + 300 + row * 23, 106, 20).build());
            portButtons[i].setTooltip(Tooltip.create(Component.literal(portTooltip(i))));
        }
    }

    /**
     * Forwards the id through the game mode's container-button click, tagged with this menu's
     * containerId, which vanilla delivers to the server-side menu's button handler; if minecraft
     * or gameMode is null, the click is dropped.
     */
    private void sendButton(int id) {
        if (this.minecraft != null && this.minecraft.gameMode != null)
            this.minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
    }

    /**
     * Builds a caption such as "TOP: " followed by the mode's short name, from the port's
     * direction and mode at index i.
     */
    private String portText(int i) {
        String n = simple(menu.getPortDirection(i).getSerializedName());
        return n + ": " + menu.getPortMode(i).shortName();
    }

    private String portTooltip(int i) {
        String n = simple(menu.getPortDirection(i).getSerializedName());
        // The tooltip text is the same for every port apart from the side name; the newlines split
        // it into separate tooltip lines.
        return n + " side\nOFF: no energy transfer\nOUT: sends FE to cables/machines\nIN: accepts FE from other sources\nClick to cycle modes";
    }

    /**
     * Only "up" and "down" are renamed, to TOP and BOTTOM; every other name is uppercased, so
     * "north" becomes "NORTH".
     */
    private static String simple(String s) {
        return switch (s) {
            case "up" -> "TOP";
            case "down" -> "BOTTOM";
            default -> s.toUpperCase();
        };
    }

    /**
     * Captions and tooltips are rebuilt each tick so that a mode or power change made on the
     * server after a click shows up here without reopening the screen.
     */
    @Override
    public void containerTick() {
        super.containerTick();
        if (powerButton != null) powerButton.setMessage(Component.literal(menu.isActive() ? "Turn Off" : "Turn On"));
        if (overdriveButton != null) overdriveButton.setMessage(Component.literal(menu.isOverdrive() ? "Overdrive: ON" : "Overdrive: OFF"));
        for (int i = 0; i < 6; i++) {
            if (portButtons[i] != null) {
                portButtons[i].setMessage(Component.literal(portText(i)));
                portButtons[i].setTooltip(Tooltip.create(Component.literal(portTooltip(i))));
            }
        }
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        int x = this.leftPos;
        int y = this.topPos;

        // Outer machine frame.
        g.fill(x, y, x + imageWidth, y + imageHeight, 0xf00b1015);
        // The 2px inset leaves the darker outer fill visible as a border.
        g.fill(x + 2, y + 2, x + imageWidth - 2, y + imageHeight - 2, 0xff252e37);

        // Header / control bay.
        g.fill(x + 12, y + 10, x + imageWidth - 12, y + 245, 0xff10171d);
        g.fill(x + 13, y + 11, x + imageWidth - 13, y + 40, 0xff18212a);
        // The energy bar is scaled to capacity, and Math.max(1, ...) keeps the max positive when
        // capacity is 0; the heat and stability bars use a fixed max of 100, treating those values
        // as percentages.
        bar(g, x + 24, y + 86, imageWidth - 48, 12, menu.getEnergy(), Math.max(1, menu.getCapacity()), 0xff35b9ff);
        bar(g, x + 24, y + 128, imageWidth - 48, 12, menu.getHeat(), 100, heatColor(menu.getHeat()));
        bar(g, x + 24, y + 163, imageWidth - 48, 12, menu.getStability(), 100, stabilityColor(menu.getStability()));
        // Status lamp: green when the reactor is active, red otherwise, beside the status text
        // drawn in renderLabels.
        g.fill(x + 24, y + 50, x + 36, y + 62, menu.isActive() ? 0xff30d158 : 0xffff453a);

        // Upgrade row: three labelled sockets.
        g.fill(x + 12, y + 198, x + imageWidth - 12, y + 245, 0xff141c22);
        // Three sockets on a 70px pitch sit under the POWER, HEAT and STAB labels drawn at y 207
        // in renderLabels; only their backgrounds are drawn here.
        slot(g, x + 101, y + 214);
        slot(g, x + 171, y + 214);
        slot(g, x + 241, y + 214);

        // Button bay.
        g.fill(x + 12, y + 250, x + imageWidth - 12, y + 286, 0xff141c22);
        // Panel behind the two rows of port buttons at y 300 and y 323.
        g.fill(x + 12, y + 289, x + imageWidth - 12, y + 352, 0xff121920);
        g.fill(x + 12, y + 360, x + imageWidth - 12, y + 508, 0xff151d24);
        g.fill(x + 13, y + 361, x + imageWidth - 13, y + 387, 0xff11171d);
        // Frames a 9x3 grid on an 18px pitch starting 99px in, then a separate nine-frame row at y
        // 467.
        int ix = x + 99, iy = y + 410;
        for (int row = 0; row < 3; row++) for (int col = 0; col < 9; col++) inv(g, ix + col * 18, iy + row * 18);
        int hy = y + 467;
        for (int col = 0; col < 9; col++) inv(g, ix + col * 18, hy);
    }

    /**
     * Draws the dark track, then a fill whose length is proportional to the clamped value: f = w *
     * clamp(v, 0, max) / max, so w = 312, v = 50, max = 100 gives f = 156, and integer division
     * truncates any remainder.
     */
    private static void bar(GuiGraphics g, int x, int y, int w, int h, int v, int max, int c) {
        g.fill(x, y, x + w, y + h, 0xff080a0c);
        // Clamping keeps negative values as an empty bar and over-max values as a full one, and
        // Math.max(1, max) avoids dividing by zero.
        int f = w * Math.max(0, Math.min(v, max)) / Math.max(1, max);
        g.fill(x, y, x + f, y + h, c);
    }

    /**
     * Three nested fills: a 2px dark edge, a 1px light ring and an 18x18 interior, 22x22 overall.
     */
    private static void slot(GuiGraphics g, int x, int y) {
        g.fill(x - 2, y - 2, x + 20, y + 20, 0xff070a0d);
        g.fill(x - 1, y - 1, x + 19, y + 19, 0xff4a5662);
        g.fill(x, y, x + 18, y + 18, 0xff2a333b);
    }

    /**
     * Nested fills of 20x20, 18x18 and 16x16 give each inventory frame a bevelled look.
     */
    private static void inv(GuiGraphics g, int x, int y) {
        g.fill(x - 1, y - 1, x + 19, y + 19, 0xff06090c);
        g.fill(x, y, x + 18, y + 18, 0xff414c57);
        g.fill(x + 1, y + 1, x + 17, y + 17, 0xff252e36);
    }

    /**
     * Red at 85 and above, orange from 60 to 84, green below 60; the bar and the percentage text
     * share this function so their colours always match.
     */
    private static int heatColor(int x) {
        if (x >= 85) return 0xffff453a;
        if (x >= 60) return 0xffff9f0a;
        return 0xff30d158;
    }

    /**
     * The reverse scale: red at 25 or below, orange from 26 to 60, green above 60.
     */
    private static int stabilityColor(int x) {
        if (x <= 25) return 0xffff453a;
        if (x <= 60) return 0xffff9f0a;
        return 0xff30d158;
    }

    /**
     * Coordinates here are relative to the panel, because vanilla translates the pose by leftPos
     * and topPos before calling renderLabels.
     */
    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        g.drawString(font, "BrokenTrees Dreadcore Reactor II", 20, 19, 0xffffffff, false);
        g.drawString(font, "Status: " + (menu.isActive() ? "ONLINE" : "OFFLINE"), 44, 52, menu.isActive() ? 0xff55ff77 : 0xffff6666, false);
        g.drawString(font, "Energy", 24, 69, 0xffb9c2cc, false);
        g.drawString(font, String.format("%,d / %,d FE", menu.getEnergy(), menu.getCapacity()), 146, 69, 0xffffffff, false);
        g.drawString(font, "Output", 24, 103, 0xffb9c2cc, false);
        // Shows 0 while the reactor is inactive, whatever getOutput returns; the text turns
        // red-orange while overdrive is on.
        g.drawString(font, (menu.isActive() ? String.format("%,d", menu.getOutput()) : "0") + " FE/t", 146, 103, menu.isOverdrive() ? 0xffff6b5a : 0xffffffff, false);
        g.drawString(font, "Heat", 24, 120, 0xffb9c2cc, false);
        g.drawString(font, menu.getHeat() + "%", 302, 120, heatColor(menu.getHeat()), false);
        g.drawString(font, "Stability", 24, 155, 0xffb9c2cc, false);
        g.drawString(font, menu.getStability() + "%", 302, 155, stabilityColor(menu.getStability()), false);
        g.drawString(font, "Cooling", 24, 176, 0xffb9c2cc, false);
        g.drawString(font, "-" + menu.getCooling() + " heat/s", 112, 176, 0xff55d6ff, false);
        g.drawString(font, "Heat Gen", 220, 176, 0xffb9c2cc, false);
        // The colour switches on hasHeatSink: cyan with a heat sink, amber without.
        g.drawString(font, "+" + menu.getHeatGeneration() + " heat/s", 282, 176, menu.hasHeatSink() ? 0xff7fe8ff : 0xffffc857, false);
        g.drawString(font, "Net", 24, 194, 0xffb9c2cc, false);
        int net = menu.getNetHeatPerSecond();
        // Positive values get an explicit plus sign, while negatives already carry their minus;
        // the colour is red while heating, blue while cooling and white at zero.
        String netText = (net > 0 ? "+" : "") + net + " heat/s";
        g.drawString(font, netText, 70, 194, net > 0 ? 0xffff453a : net < 0 ? 0xff55d6ff : 0xffffffff, false);
        g.drawString(font, "Coolant", 150, 194, 0xffb9c2cc, false);
        g.drawString(font, String.format("%,d", menu.getCoolant()), 212, 194, 0xff8fd8ff, false);
        g.drawString(font, "UPGRADES", 24, 202, 0xff7e8a95, false);
        g.drawString(font, "POWER", 98, 207, 0xffb7c4ce, false);
        g.drawString(font, "HEAT", 173, 207, 0xffb7c4ce, false);
        g.drawString(font, "STAB", 244, 207, 0xffb7c4ce, false);
        g.drawString(font, "PLAYER INVENTORY", 24, 369, 0xffffffff, false);
        g.drawString(font, "Upgrade modules go into the labeled sockets above.", 24, 383, 0xff9aa5af, false);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        // super.render draws the background, widgets, slots and labels; renderTooltip then adds
        // the hovered item's tooltip on top.
        renderTooltip(g, mouseX, mouseY);
    }

    /**
     * Returning false keeps the world running while this screen is open.
     */
    @Override public boolean isPauseScreen() { return false; }
}
