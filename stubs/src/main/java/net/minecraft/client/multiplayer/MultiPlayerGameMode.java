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
}
