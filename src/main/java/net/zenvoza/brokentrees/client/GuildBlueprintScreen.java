/*
 * Client screen for adjusting a blueprint: moving its offset, rotating it, cycling plans and
 * starting a build. Each button sends a numeric id as a container button click and then updates
 * local copies of the menu's values, seeded once in the constructor, so the labels change without
 * waiting for the server. Tokens, progress and total are read from the menu on every frame.
 * Changing the plan rebuilds the widgets so the Build button's cost label and enabled state follow
 * the new plan.
 */
package net.zenvoza.brokentrees.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.zenvoza.brokentrees.guild.GuildBlueprintMenu;
import net.zenvoza.brokentrees.guild.GuildBlueprints;

public class GuildBlueprintScreen extends AbstractContainerScreen<GuildBlueprintMenu> {

    /**
     * Indexed by facing value 0-3, in the same order that Rotate steps through.
     */
    private static final String[] FACING = {"South", "West", "North", "East"};

    private int lx, ly, lz, lfacing, lplan, lactive;

    public GuildBlueprintScreen(GuildBlueprintMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.imageWidth = 210;
        this.imageHeight = 176;
        this.lx = menu.offX;
        this.ly = menu.offY;
        this.lz = menu.offZ;
        this.lfacing = menu.facing;
        this.lplan = menu.planIndex;
        this.lactive = menu.active;
    }

    @Override
    protected void init() {
        super.init();
        // Centre of the direction pad; Reset sits in the middle and the four arrows around it.
        int cx = leftPos + 56;
        int cy = topPos + 74;

        // Ids 1-4 move on the horizontal plane: north lowers z, south raises z, west lowers x and
        // east raises x.
        addPad("▲ N", cx - 13, cy - 44, 1, 0, 0, -1);
        addPad("▼ S", cx - 13, cy + 2, 2, 0, 0, 1);
        addPad("◀ W", cx - 46, cy - 21, 3, -1, 0, 0);
        addPad("▶ E", cx + 20, cy - 21, 4, 1, 0, 0);
        // Id 10 zeroes only the local offset; facing and plan stay as they were.
        addRenderableWidget(Button.builder(Component.literal("Reset"), b -> {
            send(10);
            lx = 0;
            lz = 0;
            ly = 0;
        }).bounds(cx - 13, cy - 21, 26, 18).build());

        int rx = leftPos + 120;
        int rw = 78;
        // Ids 5 and 6 move the offset up and down in y.
        addBtn("▲ Up", rx, topPos + 30, rw, 5, 0, 1, 0);
        addBtn("▼ Down", rx, topPos + 52, rw, 6, 0, -1, 0);
        addRenderableWidget(Button.builder(Component.literal("↻ Rotate"), b -> {
            send(7);
            // Id 7; the local facing wraps, so 3 becomes 0.
            lfacing = (lfacing + 1) % 4;
        }).bounds(rx, topPos + 74, rw, 18).build());
        addRenderableWidget(Button.builder(Component.literal("Plan ▷"), b -> {
            send(8);
            // Id 8; rebuildWidgets reruns init, which recomputes the Build label and its enabled
            // state for the new plan.
            lplan = (lplan + 1) % GuildBlueprints.count();
            rebuildWidgets();
        }).bounds(rx, topPos + 96, rw, 18).build());

        // Id 9 is sent and the screen closes right away.
        Button build = Button.builder(Component.literal("Build  (" + GuildBlueprints.cost(lplan) + " tokens)"), b -> {
            send(9);
            onClose();
        }).bounds(leftPos + 16, topPos + 130, imageWidth - 32, 18).build();
        // Decided only in init, so a change in tokens while the screen is open does not update it
        // until the widgets are rebuilt.
        build.active = lactive == 0 && menu.tokens >= GuildBlueprints.cost(lplan);
        addRenderableWidget(build);

        addRenderableWidget(Button.builder(Component.literal("Done"), b -> onClose())
                .bounds(leftPos + 16, topPos + 152, imageWidth - 32, 18).build());
    }

    /**
     * Same behaviour as addBtn but with a fixed width of 32.
     */
    private void addPad(String label, int x, int y, int id, int dx, int dy, int dz) {
        addRenderableWidget(Button.builder(Component.literal(label), b -> {
            send(id);
            lx += dx;
            ly += dy;
            lz += dz;
        }).bounds(x, y, 32, 18).build());
    }

    private void addBtn(String label, int x, int y, int w, int id, int dx, int dy, int dz) {
        addRenderableWidget(Button.builder(Component.literal(label), b -> {
            send(id);
            lx += dx;
            ly += dy;
            lz += dz;
        }).bounds(x, y, w, 18).build());
    }

    /**
     * If there is no game mode, the click is dropped while the caller still updates its local
     * values.
     */
    private void send(int id) {
        if (minecraft != null && minecraft.gameMode != null) {
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
        }
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        int tx = leftPos + 12;
        g.drawString(font, "Adjust Blueprint", tx, topPos + 8, 0xFFFFFF);
        g.drawString(font, "Plan: " + GuildBlueprints.name(lplan), tx, topPos + 22, 0xFFE0A0);
        g.drawString(font, "Offset  X" + sign(lx) + "  Y" + sign(ly) + "  Z" + sign(lz), tx, topPos + 110, 0xB9C0CC);
        // The double modulo keeps the index within 0-3 even for a negative value: -1 gives ((-1 %
        // 4) + 4) % 4 = 3, which is East.
        g.drawString(font, "Facing: " + FACING[((lfacing % 4) + 4) % 4], leftPos + 120, topPos + 118, 0x9AD0FF);
        if (lactive == 1) {
            // A total of zero or less shows 100 and avoids dividing by zero; progress 7 of 20
            // gives 35, and the result is capped at 100.
            int pct = menu.total <= 0 ? 100 : Math.min(100, menu.progress * 100 / menu.total);
            g.drawString(font, "Building " + pct + "%", tx, topPos + 118, 0x55DD55);
        } else {
            g.drawString(font, "Tokens: " + menu.tokens, tx, topPos + 118, 0xFFC83C);
        }
    }

    /**
     * Adds a plus sign for zero and positive values: 0 gives "+0" and -2 gives "-2".
     */
    private static String sign(int v) {
        return (v >= 0 ? "+" : "") + v;
    }

    /**
     * Left empty so the base class does not draw its default title and inventory labels.
     */
    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        g.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xE0101018);
        g.fill(leftPos, topPos, leftPos + imageWidth, topPos + 20, 0xAA2A2418);
        g.renderOutline(leftPos, topPos, imageWidth, imageHeight, 0xFFAA873C);
    }
}
