// Stand-in for Minecraft's MultiPlayerGameMode: the client's actions that go to the server, as far as the project calls.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.game.ServerboundContainerButtonClickPacket;
import net.minecraft.server.level.ServerPlayer;

public class MultiPlayerGameMode {
    private final Minecraft minecraft;

    public MultiPlayerGameMode(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** Sends a click on button id of the open menu to the server. */
    public void handleInventoryButtonClick(int containerId, int buttonId) {
        ServerPlayer sp = minecraft.serverPlayer();
        if (sp != null) sp.connection.handleContainerButtonClick(new ServerboundContainerButtonClickPacket(containerId, buttonId));
    }

    /** Sends a click on a slot of the open menu to the server. */
    public void handleInventoryMouseClick(int containerId, int slotId, int mouseButton, net.minecraft.world.inventory.ClickType clickType, net.minecraft.world.entity.player.Player player) {
        ServerPlayer sp = minecraft.serverPlayer();
        if (sp != null) sp.connection.handleContainerClick(new net.minecraft.network.protocol.game.ServerboundContainerClickPacket(containerId, slotId, mouseButton, clickType));
    }
}
