/*
 * Opens the War Map for a server player by sending the per-region view in the menu's opening
 * buffer. open passes write to openMenu as the buffer writer. write walks ConquestRegion.REGIONS
 * in order, looks up each site in ConquestData and encodes one record per region, which the client
 * ConquestMenu constructor decodes. The server-side menu from createMenu carries only placeholder
 * arrays.
 */
package net.zenvoza.brokentrees.guild;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

/** Server-side: gather per-region state and open the War Map carrying the current world view. */
public class ConquestMenuProvider implements MenuProvider {

    @Override
    public Component getDisplayName() {
        return Component.literal("War Map");
    }

    @Override
    public AbstractContainerMenu createMenu(int id, Inventory inv, Player player) {
        // The client reads the real data from the buffer written in open(); the server side
        // only needs blank arrays here, one slot per region.
        int n = ConquestRegion.REGIONS.length;
        return new ConquestMenu(id, new int[n], new int[n], new int[n], new boolean[n],
                new boolean[n], new int[n], new boolean[n], new int[n], new boolean[n], blank(n));
    }

    /** Build and open the menu for {@code sp}, writing the per-region world view from live SavedData. */
    public static void open(ServerPlayer sp) {
        if (sp.getServer() == null) return;
        sp.openMenu(new ConquestMenuProvider(), buf -> write(buf, sp));
    }

    private static void write(RegistryFriendlyByteBuf buf, ServerPlayer sp) {
        ServerLevel level = sp.getServer().overworld();
        ConquestData data = ConquestData.get(sp.getServer());
        UUID me = sp.getUUID();
        int n = ConquestRegion.REGIONS.length;
        buf.writeVarInt(n);
        for (int i = 0; i < n; i++) {
            ConquestRegion r = ConquestRegion.REGIONS[i];
            ConquestData.SiteState s = data.site(r.id());
            // The defaults describe a neutral, inactive base. A region with no SiteState keeps
            // them and also sends zero tier and progress and false flags.
            int code = ConquestMenu.OWN_NEUTRAL;
            boolean active = false;
            String name = "";
            if (s != null) {
                active = s.materialized;
                if (s.owner != null) {
                    // The code is relative to the viewing player: the player's own base shows as
                    // OWN_YOU and anyone else's as OWN_OTHER. Only owned bases send a name.
                    code = me.equals(s.owner) ? ConquestMenu.OWN_YOU : ConquestMenu.OWN_OTHER;
                    name = s.ownerName;
                }
            }
            // Centres are recomputed from the overworld spawn on each open rather than read from
            // the saved core position.
            int[] xz = ConquestRegion.centerXZ(level, i);
            buf.writeInt(code);
            buf.writeInt(xz[0]); buf.writeInt(xz[1]);
            buf.writeBoolean(active);
            buf.writeBoolean(s != null && s.damaged);
            buf.writeInt(s == null ? 0 : s.defenseTier);
            buf.writeBoolean(s != null && s.diplomaticAccord);
            buf.writeVarInt(s == null ? 0 : s.rulerQuestProgress);
            buf.writeBoolean(s != null && s.rulerQuestComplete);
            buf.writeUtf(name);
        }
    }

    /**
     * Fills every slot so the server-side names array holds no nulls.
     */
    private static String[] blank(int n) {
        String[] a = new String[n];
        for (int i = 0; i < n; i++) a[i] = "";
        return a;
    }
}
