package net.zenvoza.brokentrees.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.zenvoza.brokentrees.follower.FollowerInventoryMenu;

/**
 * A follower's nine slots above the player's inventory, laid out like a one-row chest. The slot
 * positions come from FollowerInventoryMenu; this screen only draws a frame behind each slot.
 */
public class FollowerInventoryScreen extends AbstractContainerScreen<FollowerInventoryMenu> {
    private static final int PANEL = 0xFFC6C6C6;
    private static final int SLOT = 0xFF8B8B8B;

    public FollowerInventoryScreen(FollowerInventoryMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // The hotbar row starts at y 108, so 133 leaves the same margin below it as a chest does.
        // The inventory label sits just above the player's rows at y 50.
        imageHeight = 133;
        inventoryLabelY = imageHeight - 94;
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        g.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, PANEL);
        for (Slot slot : menu.slots) {
            g.fill(leftPos + slot.x - 1, topPos + slot.y - 1, leftPos + slot.x + 17, topPos + slot.y + 17, SLOT);
        }
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        renderTooltip(g, mouseX, mouseY);
    }
}
