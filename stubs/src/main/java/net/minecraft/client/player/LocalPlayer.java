// Stand-in for Minecraft's LocalPlayer: the client's player, kept where its server player stands.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    private final ServerPlayer serverPlayer;

    public LocalPlayer(ClientLevel level, ServerPlayer serverPlayer) {
        super(level, serverPlayer.getGameProfile());
        this.serverPlayer = serverPlayer;
        syncFromServer();
    }

    /** Copies what the server last sent: position, rotation and health. */
    public void syncFromServer() {
        moveTo(serverPlayer.getX(), serverPlayer.getY(), serverPlayer.getZ(), serverPlayer.getYRot(), serverPlayer.getXRot());
        setHealth(serverPlayer.getHealth());
    }

    /** The client sees the items that the server player holds and wears. */
    @Override public net.minecraft.world.item.ItemStack getItemBySlot(net.minecraft.world.entity.EquipmentSlot slot) { return serverPlayer.getItemBySlot(slot); }
    @Override public boolean isCreative() { return serverPlayer.isCreative(); }
    @Override public boolean isSpectator() { return serverPlayer.isSpectator(); }

    /** Closing the menu on the client closes it on the server too, which closes the client's copy and its screen. */
    @Override public void closeContainer() {
        serverPlayer.closeContainer();
        super.closeContainer();
    }
}
