// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's connection. A title sent to the client goes where the
// player's messages go (one process holds both sides, so world state needs no packet); menu clicks from the client land here.
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ServerboundContainerButtonClickPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    public void send(Packet<?> packet) {
        if (packet instanceof ClientboundSetTitleTextPacket title) player.displayClientMessage(title.text(), true);
    }

    /** A menu button: the open menu with that id handles it on the server, then sends what changed. */
    public void handleContainerButtonClick(ServerboundContainerButtonClickPacket packet) {
        AbstractContainerMenu menu = player.containerMenu;
        if (menu == null || menu.containerId != packet.containerId() || player.isSpectator() || !menu.stillValid(player)) return;
        if (menu.clickMenuButton(player, packet.buttonId())) menu.broadcastChanges();
    }

    /** A slot click: the open menu with that id handles it on the server, then sends what changed. */
    public void handleContainerClick(net.minecraft.network.protocol.game.ServerboundContainerClickPacket packet) {
        AbstractContainerMenu menu = player.containerMenu;
        if (menu == null || menu.containerId != packet.containerId() || player.isSpectator() || !menu.stillValid(player)) return;
        menu.clicked(packet.slotNum(), packet.buttonNum(), packet.clickType(), player);
        menu.broadcastChanges();
    }
}
