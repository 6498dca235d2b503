// Stand-in for Minecraft's PacketListener: the side that handles packets (only named here).
package net.minecraft.network;

public interface PacketListener {
}
