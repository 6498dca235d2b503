/*
 * Shows a reactor's control panel: bars and readouts for energy, heat, stability and pressure, an
 * on/off button and six buttons that cycle each side's energy port mode. All values are read from
 * the ReactorIIIMenu; buttons only send ids to the server. containerTick re-reads the menu every
 * tick to refresh button labels and tooltips. It relies on init having filled the port array
 * first.
 */
package net.zenvoza.brokentrees.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.zenvoza.brokentrees.tech.ReactorIIIMenu;

public class ReactorIIIScreen extends AbstractContainerScreen<ReactorIIIMenu> {
    private static final int W = 360, H = 360;
    private Button power;
    private final Button[] ports = new Button[6];

    public ReactorIIIScreen(ReactorIIIMenu m, Inventory i, Component t) {
        super(m, i, t);
        imageWidth = W;
        imageHeight = H;
    }

    @Override
    protected void init() {
        super.init();
        int x = leftPos, y = topPos;

        power = addRenderableWidget(Button.builder(Component.literal(menu.isActive() ? "Turn Off" : "Turn On"),
                b -> send(ReactorIIIMenu.BUTTON_POWER)).bounds(x + 123, y + 248, 114, 20).build());
        // Six port buttons in a three-column grid, 112 px across and 23 px down, each sending
        // BUTTON_PORT_BASE plus its index; e.g. port 4 sits at (x + 132, y + 301).
        for (int i = 0; i < 6; i++) {
            final int id = i;
            ports[i] = addRenderableWidget(Button.builder(Component.literal(portText(i)),
                            b -> send(ReactorIIIMenu.BUTTON_PORT_BASE + id))
                    .bounds(x + 20 + i % 3 * 112, y + 278 + i / 3 * 23, 106, 20).build());
            ports[i].setTooltip(Tooltip.create(Component.literal(portTip(i))));
        }
    }

    private void send(int id) {
        if (minecraft != null && minecraft.gameMode != null)
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
    }

    /**
     * Names up and down TOP and BOTTOM; the switch covers all six directions, so it needs no
     * default.
     */
    private String side(int i) {
        return switch (menu.getPortDirection(i)) {
            case UP -> "TOP";
            case DOWN -> "BOTTOM";
            case NORTH -> "NORTH";
            case SOUTH -> "SOUTH";
            case WEST -> "WEST";
            case EAST -> "EAST";
        };
    }

    private String portText(int i) {
        return side(i) + ": " + menu.getPortMode(i).shortName();
    }

    private String portTip(int i) {
        return side(i) + " side\nOFF: no transfer\nOUT: sends FE\nIN: accepts FE\nClick to cycle";
    }

    @Override
    public void containerTick() {
        super.containerTick();
        if (power != null) power.setMessage(Component.literal(menu.isActive() ? "Turn Off" : "Turn On"));
        for (int i = 0; i < 6; i++) {
            ports[i].setMessage(Component.literal(portText(i)));
            ports[i].setTooltip(Tooltip.create(Component.literal(portTip(i))));
        }
    }

    @Override
    protected void renderBg(GuiGraphics g, float pt, int mx, int my) {
        int x = leftPos, y = topPos;
        g.fill(x, y, x + W, y + H, 0xF0100A18);
        g.fill(x + 2, y + 2, x + W - 2, y + H - 2, 0xFF291C38);
        g.fill(x + 12, y + 10, x + W - 12, y + 236, 0xFF120D18);
        // The energy bar is scaled to capacity, floored at 1; the other three bars are percentages
        // out of 100.
        bar(g, x + 24, y + 78, 312, 12, menu.getEnergy(), Math.max(1, menu.getCapacity()), 0xFFB14CFF);
        bar(g, x + 24, y + 118, 312, 10, menu.getHeat(), 100, heatColor(menu.getHeat()));
        bar(g, x + 24, y + 150, 312, 10, menu.getStability(), 100, stabColor(menu.getStability()));
        bar(g, x + 24, y + 182, 312, 10, menu.getPressure(), 100, pressureColor(menu.getPressure()));
        g.fill(x + 12, y + 240, x + W - 12, y + 305, 0xFF16101D);
    }

    /**
     * Draws a dark track, then a fill proportional to v clamped to 0..max; e.g. w = 312, v = 75,
     * max = 100 gives 234 px. Integer division rounds down, so the fill reaches full width only
     * when v is at max.
     */
    private static void bar(GuiGraphics g, int x, int y, int w, int h, int v, int max, int c) {
        g.fill(x, y, x + w, y + h, 0xFF07060A);
        int f = w * Math.max(0, Math.min(v, max)) / Math.max(1, max);
        g.fill(x, y, x + f, y + h, c);
    }

    /**
     * Heat at 85 and above is red, 60 to 84 orange, below 60 green.
     */
    private static int heatColor(int h) {
        return h >= 85 ? 0xFFFF3B50 : h >= 60 ? 0xFFFFA33A : 0xFF33D69F;
    }

    /**
     * Stability runs the other way: 25 or below red, 26 to 60 orange, above 60 green.
     */
    private static int stabColor(int s) {
        return s <= 25 ? 0xFFFF3B50 : s <= 60 ? 0xFFFFA33A : 0xFF33D69F;
    }

    /**
     * Pressure uses purple shades at the same 60 and 85 cut-offs as heat.
     */
    private static int pressureColor(int p) {
        return p >= 85 ? 0xFFFF3BDE : p >= 60 ? 0xFFC36BFF : 0xFF9B55FF;
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mx, int my) {
        g.drawString(font, "BrokenTrees Void Reactor III", 20, 18, 0xffffffff, false);
        g.drawString(font, "Status: " + (menu.isActive() ? "ONLINE" : "OFFLINE"), 44, 50, menu.isActive() ? 0xff66ff99 : 0xFFFF6677, false);
        g.drawString(font, "Energy", 24, 68, 0xFFB9C2CC, false);
        g.drawString(font, String.format("%,d / %,d FE", menu.getEnergy(), menu.getCapacity()), 146, 68, 0xffffffff, false);
        g.drawString(font, "Output", 24, 102, 0xFFB9C2CC, false);
        // Output reads 0 while the reactor is off, whatever value the menu reports.
        g.drawString(font, (menu.isActive() ? String.format("%,d", menu.getOutput()) : "0") + " FE/t", 146, 102, 0xFFE4C6FF, false);
        g.drawString(font, "Heat", 24, 113, 0xFFB9C2CC, false);
        g.drawString(font, menu.getHeat() + "%", 302, 113, heatColor(menu.getHeat()), false);
        g.drawString(font, "Stability", 24, 145, 0xFFB9C2CC, false);
        g.drawString(font, menu.getStability() + "%", 302, 145, stabColor(menu.getStability()), false);
        g.drawString(font, "Void Pressure", 24, 177, 0xFFB9C2CC, false);
        g.drawString(font, menu.getPressure() + "%", 302, 177, pressureColor(menu.getPressure()), false);
        g.drawString(font, "Cooling", 24, 210, 0xFFB9C2CC, false);
        g.drawString(font, "-" + menu.getCooling() + " heat/s", 100, 210, 0xFF66D9FF, false);
        g.drawString(font, "Stabilizers", 210, 210, 0xFFB9C2CC, false);
        g.drawString(font, String.valueOf(menu.getStabilizers()), 285, 210, 0xFFE0A6FF, false);
        g.drawString(font, "ENERGY PORTS", 24, 250, 0xFFB7C4CE, false);
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        super.render(g, mx, my, pt);
        // Draws the tooltip for a hovered slot item last; button tooltips come from the buttons
        // themselves.
        renderTooltip(g, mx, my);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
