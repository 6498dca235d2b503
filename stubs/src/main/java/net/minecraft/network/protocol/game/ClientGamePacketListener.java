// Stand-in for Minecraft's ClientGamePacketListener: the client's side of the game protocol (only named here).
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;

public interface ClientGamePacketListener extends PacketListener {
}
