/*
 * Opens the personal followers menu for a server player. A snapshot of the player's followers is
 * sent to the client as menu-opening data.
 */
package net.zenvoza.brokentrees.follower;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class FollowerMenuProvider implements MenuProvider {
    @Override
    public Component getDisplayName() {
        return Component.literal("Personal Followers");
    }

    @Override
    public AbstractContainerMenu createMenu(int id, Inventory inv, Player player) {
        // createMenu is called from openMenu on the server, where the player is a ServerPlayer, so
        // the cast holds there.
        return new FollowerMenu(id, inv, FollowerMenu.snapshot((ServerPlayer) player));
    }

    public static void open(ServerPlayer player) {
        player.openMenu(new FollowerMenuProvider(), buf -> {
            // This snapshot is built separately from the one createMenu makes, but both come from
            // the same scan of the player's level.
            FollowerMenu.Snapshot s = FollowerMenu.snapshot(player);
            for (int i = 0; i < FollowerMenu.MAX_FOLLOWERS; i++) {
                // Field order and the 32-character limits must match FollowerMenu's reading
                // constructor exactly. All ten slots are written, whether filled or not.
                buf.writeInt(s.entityIds[i]);
                buf.writeUtf(s.names[i], 32);
                buf.writeUtf(s.professions[i], 32);
                buf.writeVarInt(s.levels[i]);
                buf.writeVarInt(s.xp[i]);
                buf.writeVarInt(s.loyalty[i]);
                buf.writeUtf(s.personalities[i], 32);
                buf.writeBoolean(s.following[i]);
                buf.writeVarInt(s.workRadius[i]);
                buf.writeInt(s.workMinY[i]);
                buf.writeInt(s.workMaxY[i]);
            }
        });
    }
}
