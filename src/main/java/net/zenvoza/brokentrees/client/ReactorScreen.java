/*
 * Client screen for the basic reactor menu. It draws a 320x320 panel with a status lamp and
 * energy, heat and stability bars. It adds readouts for output, cooling and coolant, a power
 * button and six port-mode buttons. Each button only sends an id to the server. Captions and
 * tooltips are rebuilt every container tick from the synced menu state, and labels and bars are
 * redrawn each frame.
 */
package net.zenvoza.brokentrees.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.zenvoza.brokentrees.tech.ReactorMenu;
import net.zenvoza.brokentrees.tech.ReactorPortMode;

public class ReactorScreen extends AbstractContainerScreen<ReactorMenu> {
    /**
     * Null until init runs; containerTick checks for that before updating it.
     */
    private Button powerButton;
    private final Button[] portButtons = new Button[6];

    public ReactorScreen(ReactorMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // Square panel; super.init centres it using these sizes to set leftPos and topPos.
        this.imageWidth = 320;
        this.imageHeight = 320;
    }

    @Override
    protected void init() {
        super.init();
        int left = this.leftPos;
        int top = this.topPos;
        // Centred horizontally: 103 + 114 + 103 = 320.
        powerButton = addRenderableWidget(Button.builder(Component.literal(menu.isActive() ? "Turn Off" : "Turn On"), b -> sendButton(ReactorMenu.BUTTON_POWER))
                .bounds(left + 103, top + 225, 114, 20)
                .build());
        // col = i % 3 and row = i / 3 on a 94px pitch with 88px buttons, so i = 5 lands at left +
        // 206, top + 280, and the right edge ends at 294.
        for (int i = 0; i < 6; i++) {
            // An effectively final copy for the lambda; the click sends BUTTON_PORT_BASE plus this
            // index.
            int id = i;
            int col = i % 3;
            int row = i / 3;
            portButtons[i] = addRenderableWidget(Button.builder(Component.literal(portText(i)), b -> sendButton(ReactorMenu.BUTTON_PORT_BASE + id))
                    .bounds(left + 18 + col * 94, top + 257 + row * 23, 88, 20)
                    .build());
            portButtons[i].setTooltip(Tooltip.create(Component.literal(portTooltip(i))));
        }
    }

    /**
     * Routes the id through the container-button click for this menu's containerId; it does
     * nothing if minecraft or gameMode is null.
     */
    private void sendButton(int id) {
        if (this.minecraft != null && this.minecraft.gameMode != null) {
            this.minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
        }
    }

    /**
     * The caption joins the side name and the mode's short name, for example "EAST: " followed by
     * the short name.
     */
    private String portText(int i) {
        ReactorPortMode mode = menu.getPortMode(i);
        return shortSide(menu.getPortDirection(i).getSerializedName()) + ": " + mode.shortName();
    }

    /**
     * Every port shows the same mode help; only the side name changes.
     */
    private String portTooltip(int i) {
        String side = shortSide(menu.getPortDirection(i).getSerializedName());
        return side + " side\nOFF: no energy transfer\nOUT: sends FE to cables/machines\nIN: accepts FE from other sources\nClick to cycle modes";
    }

    /**
     * Horizontal sides come out uppercased, "up" and "down" become TOP and BOTTOM, and any other
     * name falls through to plain uppercase.
     */
    private static String shortSide(String side) {
        return switch (side) {
            case "north" -> "NORTH";
            case "south" -> "SOUTH";
            case "east" -> "EAST";
            case "west" -> "WEST";
            case "up" -> "TOP";
            case "down" -> "BOTTOM";
            default -> side.toUpperCase();
        };
    }

    /**
     * Rebuilding the captions each tick lets a mode or power change confirmed by the server appear
     * while the screen stays open.
     */
    @Override
    public void containerTick() {
        super.containerTick();
        if (powerButton != null) {
            powerButton.setMessage(Component.literal(menu.isActive() ? "Turn Off" : "Turn On"));
        }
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
        // Outer metallic frame and dark technical background.
        g.fill(x, y, x + imageWidth, y + imageHeight, 0xf0101418);
        g.fill(x + 2, y + 2, x + imageWidth - 2, y + imageHeight - 2, 0xff20262d);
        g.fill(x + 10, y + 10, x + imageWidth - 10, y + 40, 0xff11161b);
        // The energy bar is 12px tall and scaled to capacity, guarded by Math.max(1, ...) when
        // capacity is 0; the heat and stability bars are 10px tall with a fixed max of 100.
        bar(g, x + 18, y + 77, imageWidth - 36, 12, menu.getEnergy(), Math.max(1, menu.getCapacity()), 0xff35b9ff);
        bar(g, x + 18, y + 118, imageWidth - 36, 10, menu.getHeat(), 100, heatColor(menu.getHeat()));
        bar(g, x + 18, y + 147, imageWidth - 36, 10, menu.getStability(), 100, stabilityColor(menu.getStability()));
        // The lamp beside the status text is green when active and red otherwise.
        g.fill(x + 18, y + 48, x + 30, y + 60, menu.isActive() ? 0xff30d158 : 0xffff453a);
        // Backdrop for the two port-button rows at y 257 and y 280.
        g.fill(x + 10, y + 250, x + imageWidth - 10, y + 314, 0xff141b21);
    }

    /**
     * fill = w * clamp(value, 0, max) / max; with w = 284, value = 60 and max = 100 it gives 170,
     * since 170.4 truncates.
     */
    private static void bar(GuiGraphics g, int x, int y, int w, int h, int value, int max, int color) {
        g.fill(x, y, x + w, y + h, 0xff080a0c);
        int fill = w * Math.max(0, Math.min(value, max)) / Math.max(1, max);
        g.fill(x, y, x + fill, y + h, color);
    }

    /**
     * Red from 85 up, orange from 60 to 84, green below 60; the bar and the percentage text both
     * use it.
     */
    private static int heatColor(int heat) {
        if (heat >= 85) return 0xffff453a;
        if (heat >= 60) return 0xffff9f0a;
        return 0xff30d158;
    }

    /**
     * Red at 25 or below, orange from 26 to 60, green above 60.
     */
    private static int stabilityColor(int stability) {
        if (stability <= 25) return 0xffff453a;
        if (stability <= 60) return 0xffff9f0a;
        return 0xff30d158;
    }

    /**
     * Positions are relative to the panel's top-left corner, because vanilla translates the pose
     * by leftPos and topPos before this call.
     */
    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        g.drawString(font, "BrokenTrees Reactor", 14, 18, 0xffffffff, false);
        g.drawString(font, "Status: " + (menu.isActive() ? "ONLINE" : "OFFLINE"), 38, 50, menu.isActive() ? 0xff55ff77 : 0xffff6666, false);
        g.drawString(font, "Energy", 18, 65, 0xffb9c2cc, false);
        g.drawString(font, String.format("%,d / %,d FE", menu.getEnergy(), menu.getCapacity()), 90, 65, 0xffffffff, false);
        g.drawString(font, "Output", 18, 94, 0xffb9c2cc, false);
        // Reads 0 FE/t while inactive, whatever getOutput reports.
        g.drawString(font, (menu.isActive() ? String.format("%,d", menu.getOutput()) : "0") + " FE/t", 90, 94, 0xffffffff, false);
        g.drawString(font, "Heat", 18, 112, 0xffb9c2cc, false);
        g.drawString(font, menu.getHeat() + "%", 210, 112, heatColor(menu.getHeat()), false);
        g.drawString(font, "Stability", 18, 141, 0xffb9c2cc, false);
        g.drawString(font, menu.getStability() + "%", 210, 141, stabilityColor(menu.getStability()), false);
        g.drawString(font, "Cooling", 18, 165, 0xffb9c2cc, false);
        g.drawString(font, "-" + menu.getCooling() + " heat/s", 90, 165, 0xff55d6ff, false);
        g.drawString(font, "Coolant", 18, 176, 0xffb9c2cc, false);
        // Grouped with commas per the default locale and suffixed with "units".
        g.drawString(font, String.format("%,d units", menu.getCoolant()), 90, 176, 0xff8fd8ff, false);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        // Draws the hovered item's tooltip after super.render has drawn everything else, so it
        // appears on top.
        renderTooltip(g, mouseX, mouseY);
    }

    /**
     * Keeps the game ticking while this screen is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
