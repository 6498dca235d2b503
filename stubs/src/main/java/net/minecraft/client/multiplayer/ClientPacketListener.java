// Stand-in for Minecraft's ClientPacketListener: the client's side of opening, syncing and closing menus.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;

public class ClientPacketListener {
    private final Minecraft minecraft;
    private Screen menuScreen;

    public ClientPacketListener(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** The server opened a menu: its type builds the client's copy from the buffer, kept as the player's open menu;
     *  the screen opens if one is mapped to the type. */
    public void handleOpenScreen(MenuType<?> type, int containerId, Component title, RegistryFriendlyByteBuf extraData) {
        if (minecraft.player == null) return;
        AbstractContainerMenu menu = type.create(containerId, minecraft.player.getInventory(), extraData);
        minecraft.player.containerMenu = menu;
        menuScreen = MenuScreens.create(menu, minecraft, title);
    }

    public void handleContainerSetSlot(int containerId, int slot, ItemStack stack) {
        AbstractContainerMenu menu = openMenu(containerId);
        if (menu != null && slot >= 0 && slot < menu.slots.size()) menu.setItem(slot, 0, stack);
    }

    public void handleContainerSetData(int containerId, int id, int value) {
        AbstractContainerMenu menu = openMenu(containerId);
        if (menu != null) menu.setData(id, value);
    }

    public void handleContainerClose(int containerId) {
        AbstractContainerMenu menu = openMenu(containerId);
        if (menu == null) return;
        menu.removed(minecraft.player);
        minecraft.player.containerMenu = null;
        if (menuScreen != null && minecraft.screen == menuScreen) minecraft.setScreen(null);
        menuScreen = null;
    }

    private AbstractContainerMenu openMenu(int containerId) {
        AbstractContainerMenu menu = minecraft.player == null ? null : minecraft.player.containerMenu;
        return menu != null && menu.containerId == containerId ? menu : null;
    }
}
