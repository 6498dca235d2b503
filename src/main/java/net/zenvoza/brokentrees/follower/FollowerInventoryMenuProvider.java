/*
 * Opens a menu on one follower's inventory. The follower is identified by its entity id, both on
 * the server and in the data sent to the client.
 */
package net.zenvoza.brokentrees.follower;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class FollowerInventoryMenuProvider implements MenuProvider {
    private final int entityId;

    public FollowerInventoryMenuProvider(int entityId) {
        this.entityId = entityId;
    }

    @Override
    public Component getDisplayName() {
        return Component.literal("Follower Inventory");
    }

    @Override
    public AbstractContainerMenu createMenu(int id, Inventory inv, Player player) {
        return new FollowerInventoryMenu(id, inv, entityId);
    }

    public static void open(ServerPlayer player, int entityId) {
        // The id is written as a VarInt into the menu-opening data so the client can build its
        // menu for the same follower. The server side gets its menu from createMenu with the
        // stored id.
        player.openMenu(new FollowerInventoryMenuProvider(entityId), buf -> buf.writeVarInt(entityId));
    }
}
