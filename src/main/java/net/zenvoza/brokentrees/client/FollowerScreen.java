/*
 * Client screen that lists up to ten follower slots from parallel arrays on the menu and shows the
 * selected follower's details and work-area values. Commands go to the server as container button
 * clicks. Selection exists only in the local `selected` field. Every command button starts
 * inactive in init, and render re-enables them each frame only while the selected slot has a
 * nonzero entity id. After each click, send writes the expected outcome into the menu arrays so
 * the display changes at once. The Inventory action saves the mouse position in static fields so
 * the next init of this screen can put the cursor back.
 */
package net.zenvoza.brokentrees.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.zenvoza.brokentrees.entity.custom.PlayerFollowerEntity;
import net.zenvoza.brokentrees.follower.FollowerMenu;

import org.lwjgl.glfw.GLFW;

public class FollowerScreen extends AbstractContainerScreen<FollowerMenu> {

    /**
     * ARGB colours; the high byte is alpha, so PANEL is slightly translucent and the others are
     * opaque.
     */
    private static final int PANEL = 0xEE16131B;
    private static final int BORDER = 0xFF8C6A3E;
    private static final int GOLD = 0xFFFFD46A;
    private static final int TEXT = 0xFFE8E1D5;
    private static final int MUTED = 0xFF9D9488;

    /**
     * Fixed at ten, matching the slot indices 0-9 that send and render check against.
     */
    private final Button[] selectButtons = new Button[10];
    private final Button[] actionButtons = new Button[8];
    private final Button[] areaButtons = new Button[6];
    /**
     * -1 means no follower is selected; send and render both treat any value outside 0-9 as no
     * selection.
     */
    private int selected = -1;

    /**
     * Static so the values survive the screen being replaced by another instance; -1 marks a
     * position that was never recorded, which init rejects.
     */
    static double savedCursorX = -1.0;
    static double savedCursorY = -1.0;
    static boolean restoreCursorAfterScreenChange = false;

    /**
     * Panel size must be set here, before init, because the base class centres the panel from
     * imageWidth and imageHeight to get leftPos and topPos.
     */
    public FollowerScreen(FollowerMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        imageWidth = 460;
        imageHeight = 390;
    }

    @Override
    protected void init() {
        super.init();

        // The flag is cleared after one restore, so a later re-init such as a window resize does
        // not move the cursor again.
        if (restoreCursorAfterScreenChange && savedCursorX >= 0 && savedCursorY >= 0 && minecraft != null) {
            GLFW.glfwSetCursorPos(minecraft.getWindow().getWindow(), savedCursorX, savedCursorY);
            restoreCursorAfterScreenChange = false;
        }

        // Labels are numbered from 1, so index 2 with a name shows "3. " plus the name; empty
        // slots show "Empty" and are inactive so they cannot be selected.
        for (int i = 0; i < 10; i++) {
            final int slot = i;
            selectButtons[i] = Button.builder(
                    Component.literal(menu.names[i].isEmpty() ? "Empty" : (i + 1) + ". " + menu.names[i]),
                    b -> selected = slot
            ).bounds(leftPos + 10, topPos + 32 + i * 21, 122, 18).build();
            selectButtons[i].active = !menu.names[i].isEmpty();
            addRenderableWidget(selectButtons[i]);
        }

        // Area buttons come in -/+ pairs on rows 25 px apart: actions 9/10 change the radius,
        // 11/12 the lower Y and 13/14 the upper Y.
        int ax = leftPos + 326;
        int ay = topPos + 153;
        createAreaButton(0, "-", 9, ax, ay);
        createAreaButton(1, "+", 10, ax + 40, ay);
        createAreaButton(2, "-", 11, ax, ay + 25);
        createAreaButton(3, "+", 12, ax + 40, ay + 25);
        createAreaButton(4, "-", 13, ax, ay + 50);
        createAreaButton(5, "+", 14, ax + 40, ay + 50);

        // Action buttons form two columns 145 px apart with rows 22 px apart, each 138 px wide;
        // action codes run 1 to 8.
        int bx = leftPos + 148;
        int by = topPos + 294;
        int gap = 145;
        createAction(0, "Follow Me", 1, bx, by, 138);
        createAction(1, "Stay Here", 2, bx + gap, by, 138);
        createAction(2, "Work Here", 3, bx, by + 22, 138);
        createAction(3, "Guard Area", 4, bx + gap, by + 22, 138);
        createAction(4, "Recall", 5, bx, by + 44, 138);
        createAction(5, "Dismiss", 6, bx + gap, by + 44, 138);
        createAction(6, "Change Profession", 7, bx, by + 66, 138);
        createAction(7, "Inventory", 8, bx + gap, by + 66, 138);
    }

    /**
     * Built inactive; render switches it on once an occupied slot is selected.
     */
    private void createAreaButton(int index, String text, int action, int x, int y) {
        Button b = Button.builder(Component.literal(text), bb -> send(action)).bounds(x, y, 38, 20).build();
        b.active = false;
        areaButtons[index] = b;
        addRenderableWidget(b);
    }

    private void createAction(int index, String text, int action, int x, int y) {
        createAction(index, text, action, x, y, 128);
    }

    private void createAction(int index, String text, int action, int x, int y, int width) {
        Button b = Button.builder(Component.literal(text), bb -> send(action)).bounds(x, y, width, 18).build();
        b.active = false;
        actionButtons[index] = b;
        addRenderableWidget(b);
    }

    /**
     * Does nothing without a selected, occupied slot and a game mode. The local mirrors clamp the
     * radius to 3..32, keep the lower Y at or above -16 and the upper Y at or below 24, and keep
     * the lower Y at least one below the upper Y. For example, with lower 2 and upper 3, pressing
     * lower + gives min(3-1, 2+1) = 2, so nothing changes. Dismiss (6) blanks the whole slot and
     * clears the selection.
     */
    private void send(int action) {
        if (selected < 0 || selected >= 10 || menu.entityIds[selected] == 0) return;
        if (minecraft == null || minecraft.gameMode == null) return;

        // The cursor is recorded before the click is sent, so that when this screen is initialised
        // again, init can move the cursor back here.
        if (action == 8) {
            savedCursorX = minecraft.mouseHandler.xpos();
            savedCursorY = minecraft.mouseHandler.ypos();
            restoreCursorAfterScreenChange = true;
        }

        // Button id encodes the action and the follower slot; local state is updated optimistically.
        minecraft.gameMode.handleInventoryButtonClick(menu.containerId, action * 10 + selected);

        // Since the slot is always below 10, the two parts of the id stay apart: action 7 on slot
        // 2 sends 72. Follow sets following, Stay and Work clear it, and Guard Area clears it and
        // also sets the profession to Guard.
        if (action == 1) menu.following[selected] = true;
        else if (action == 2 || action == 3) menu.following[selected] = false;
        else if (action == 4) { menu.following[selected] = false; menu.professions[selected] = "Guard"; }
        else if (action == 7) {
            // An unknown profession counts as index 0 and so moves to index 1; from the last
            // profession, next equals the array length and the modulo wraps it to index 0.
            int next = indexOfProfession(menu.professions[selected]) + 1;
            menu.professions[selected] = PlayerFollowerEntity.PROFESSIONS[next % PlayerFollowerEntity.PROFESSIONS.length];
        } else if (action == 6) { menu.entityIds[selected] = 0; menu.names[selected] = ""; menu.professions[selected] = ""; menu.personalities[selected] = ""; menu.following[selected] = false; selected = -1; }
        else if (action == 9) menu.workRadius[selected] = Math.max(3, menu.workRadius[selected] - 1);
        else if (action == 10) menu.workRadius[selected] = Math.min(32, menu.workRadius[selected] + 1);
        else if (action == 11) menu.workMinY[selected] = Math.max(-16, Math.min(menu.workMaxY[selected] - 1, menu.workMinY[selected] - 1));
        else if (action == 12) menu.workMinY[selected] = Math.min(menu.workMaxY[selected] - 1, menu.workMinY[selected] + 1);
        else if (action == 13) menu.workMaxY[selected] = Math.max(menu.workMinY[selected] + 1, menu.workMaxY[selected] - 1);
        else if (action == 14) menu.workMaxY[selected] = Math.min(24, menu.workMaxY[selected] + 1);
    }

    /**
     * Returns 0 for a name that is not found, including null, because equals never matches null.
     */
    private static int indexOfProfession(String profession) {
        for (int i = 0; i < PlayerFollowerEntity.PROFESSIONS.length; i++) {
            if (PlayerFollowerEntity.PROFESSIONS[i].equals(profession)) return i;
        }
        return 0;
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        // The header strip is 28 px tall. The two framed boxes (y 31-136 and y 140-278) sit behind
        // the text that drawDetail and drawWorkArea place at topPos+40 and topPos+147.
        int x = leftPos;
        int y = topPos;
        g.fill(x, y, x + imageWidth, y + imageHeight, PANEL);
        g.renderOutline(x, y, imageWidth, imageHeight, BORDER);
        g.fill(x + 1, y + 1, x + imageWidth - 1, y + 28, 0xFF25202B);
        g.fill(x + 136, y + 31, x + imageWidth - 10, y + 136, 0xAA0F0D12);
        g.renderOutline(x + 136, y + 31, imageWidth - 156, 105, 0xFF514439);
        g.fill(x + 136, y + 140, x + imageWidth - 10, y + 278, 0xAA0F0D12);
        g.renderOutline(x + 136, y + 140, imageWidth - 156, 138, 0xFF514439);
    }

    /**
     * Left empty so the base class does not draw its default title and inventory labels; all text
     * is drawn in render instead.
     */
    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Text is drawn after super.render so it appears above the background and widgets.
        super.render(g, mouseX, mouseY, partialTick);
        g.drawString(font, "PERSONAL FOLLOWERS", leftPos + 10, topPos + 8, GOLD);
        // Counts slots with a nonzero entity id and right-aligns the result 10 px from the panel
        // edge by subtracting its measured width.
        String count = countFollowers() + "/10";
        g.drawString(font, count, leftPos + imageWidth - 10 - font.width(count), topPos + 8, MUTED);

        if (selected >= 0 && selected < 10 && !menu.names[selected].isEmpty()) {
            drawDetail(g, selected);
            drawWorkArea(g, selected);
        } else {
            drawClipped(g, "Select a follower", leftPos + 148, topPos + 48, imageWidth - 168, TEXT);
            drawClipped(g, "Manage their profession, work area and commands.", leftPos + 148, topPos + 65, imageWidth - 168, MUTED);
            drawClipped(g, "Work area controls appear when selected.", leftPos + 148, topPos + 82, imageWidth - 168, MUTED);
        }

        // Checked every frame, so the buttons go inactive right after Dismiss zeroes the id and
        // resets selected to -1.
        boolean active = selected >= 0 && selected < 10 && menu.entityIds[selected] != 0;
        for (Button b : actionButtons) if (b != null) b.active = active;
        for (Button b : areaButtons) if (b != null) b.active = active;
    }

    private int countFollowers() {
        int n = 0;
        for (int id : menu.entityIds) if (id != 0) n++;
        return n;
    }

    private void drawDetail(GuiGraphics g, int i) {
        int x = leftPos + 148;
        int y = topPos + 40;
        int width = 245;
        drawClipped(g, menu.names[i], x, y, width, GOLD);
        drawClipped(g, menu.professions[i] + "  •  Level " + menu.levels[i], x, y + 18, width, TEXT);
        drawClipped(g, "XP: " + menu.xp[i], x, y + 34, width, MUTED);
        drawClipped(g, "Loyalty: " + menu.loyalty[i] + "%", x, y + 50, width, TEXT);
        drawClipped(g, "Personality: " + menu.personalities[i], x, y + 66, width, MUTED);
        drawClipped(g, menu.following[i] ? "Status: Following you" : "Status: Working / Staying", x, y + 84, width, TEXT);
    }

    private void drawWorkArea(GuiGraphics g, int i) {
        int x = leftPos + 148;
        int y = topPos + 147;
        g.drawString(font, "WORK AREA", x, y, GOLD);
        drawClipped(g, "Radius", x, y + 22, 70, TEXT);
        drawClipped(g, menu.workRadius[i] + " blocks", x + 76, y + 22, 92, GOLD);
        drawClipped(g, "Lower Y", x, y + 47, 70, TEXT);
        drawClipped(g, signed(menu.workMinY[i]), x + 76, y + 47, 92, GOLD);
        drawClipped(g, "Upper Y", x, y + 72, 70, TEXT);
        drawClipped(g, signed(menu.workMaxY[i]), x + 76, y + 72, 92, GOLD);
        drawClipped(g, "Centered on your Work Here position", x, y + 98, 310, MUTED);
        drawClipped(g, "Lumberjack: 2 logs / cycle", x, y + 114, 175, MUTED);
        drawClipped(g, "Leaves: ON", x + 188, y + 114, 95, MUTED);
    }

    /**
     * Zero and positive values get an explicit plus: 5 gives "+5", 0 gives "+0", -3 gives "-3".
     */
    private String signed(int value) {
        return value >= 0 ? "+" + value : Integer.toString(value);
    }

    /**
     * Skips null or empty text. Text that is too wide is cut to the space left after the ellipsis,
     * but never below 8 px, and then "..." is appended. For example, with maxWidth 70 and an
     * ellipsis 9 px wide, the text is cut to 61 px.
     */
    private void drawClipped(GuiGraphics g, String text, int x, int y, int maxWidth, int color) {
        if (text == null || text.isEmpty()) return;
        String shown = text;
        if (font.width(shown) > maxWidth) {
            shown = font.plainSubstrByWidth(shown, Math.max(8, maxWidth - font.width("..."))) + "...";
        }
        g.drawString(font, shown, x, y, color);
    }
}
