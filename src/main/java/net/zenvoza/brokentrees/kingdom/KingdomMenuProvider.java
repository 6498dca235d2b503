/*
 * Builds the kingdom screen for a player who owns a kingdom. open looks the kingdom up by owner
 * and, in one call, supplies this provider for the server-side menu and a writer for the client's
 * opening packet. createMenu and the writer compute each value through the same helpers, so both
 * sides of the menu hold matching data. The territory helpers each walk region indices 0 to 7 and
 * fill parallel eight-element arrays from ConquestRegion and the conquest site state.
 */
package net.zenvoza.brokentrees.kingdom;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.zenvoza.brokentrees.guild.ConquestData;
import net.zenvoza.brokentrees.guild.ConquestRegion;

public class KingdomMenuProvider implements MenuProvider {
    /**
     * The kingdom found when open was called; the ruler, outpost and caravan values are read from
     * the player instead.
     */
    private final Kingdom k;

    public KingdomMenuProvider(Kingdom k) { this.k = k; }

    /**
     * The screen title is the kingdom's name.
     */
    @Override public Component getDisplayName() { return Component.literal(k.name); }

    @Override
    public AbstractContainerMenu createMenu(int id, Inventory inv, Player p) {
        // Arguments follow the KingdomMenu server constructor's order, and each value matches what
        // open writes into the packet; computing one differently here would leave the server and
        // client menus disagreeing.
        return new KingdomMenu(id, k.name, k.level, k.radius, k.treasury, k.population,
                KingdomEconomy.income(k), k.houses, k.farms, k.barracks, k.markets,
                k.housingCapacity(), k.foodPerCycle(), k.militaryStrength(), KingdomMenu.expandCost(k),
                rulerName(p), outpostCount(p), territoryNames(p, k), territoryStatus(p, k), territoryCoords(p),
                territoryDefense(p, k), caravanPartners((ServerPlayer) p), CaravanTradeData.get(p.getServer()).incoming(p.getUUID()));
    }

    private static String rulerName(Player p) { return p.getName().getString(); }

    /**
     * Counts conquest sites owned by the player's kingdom that are not damaged; gives 0 with no
     * server or when the player owns no kingdom.
     */
    private static int outpostCount(Player p) {
        if (p.getServer() == null) return 0;
        KingdomData kd = KingdomData.get(p.getServer());
        Kingdom k = kd.getByOwner(p.getUUID());
        if (k == null) return 0;
        int count = 0;
        for (ConquestData.SiteState site : ConquestData.get(p.getServer()).all().values()) {
            // A site with a null owner never matches, because equals is called on the kingdom's
            // owner.
            if (k.owner.equals(site.owner) && !site.damaged) count++;
        }
        return count;
    }

    /**
     * One name per region index; an index with no region shows "Unknown".
     */
    private static String[] territoryNames(Player p, Kingdom k) {
        String[] names = new String[8];
        for (int i = 0; i < names.length; i++) {
            ConquestRegion r = ConquestRegion.at(i);
            names[i] = r == null ? "Unknown" : r.name();
        }
        return names;
    }

    private static String[] territoryStatus(Player p, Kingdom k) {
        String[] statuses = new String[8];
        ConquestData cd = ConquestData.get(p.getServer());
        for (int i = 0; i < statuses.length; i++) {
            ConquestRegion r = ConquestRegion.at(i);
            ConquestData.SiteState s = r == null ? null : cd.site(r.id());
            // "Neutral" covers three cases: no region at that index, no site state, or a site with
            // no owner.
            if (s == null || s.owner == null) {
                statuses[i] = "Neutral";
            } else if (k.owner.equals(s.owner)) {
                // Sites owned by anyone other than this kingdom's owner show as "Enemy", with a "-
                // Damaged" suffix when damaged.
                statuses[i] = s.damaged ? "Yours - Damaged" : "Yours";
            } else {
                statuses[i] = s.damaged ? "Enemy - Damaged" : "Enemy";
            }
        }
        return statuses;
    }

    private static String[] territoryCoords(Player p) {
        String[] coords = new String[8];
        // With no server, every row shows "--"; otherwise the centers are taken from the
        // overworld.
        ServerLevel level = p.getServer() == null ? null : p.getServer().overworld();
        for (int i = 0; i < coords.length; i++) {
            if (level == null) {
                coords[i] = "--";
            } else {
                BlockPos pos = ConquestRegion.center(level, i);
                // A center at (120, 64, -40) is shown as "X 120, Z -40"; the height is dropped.
                coords[i] = "X " + pos.getX() + ", Z " + pos.getZ();
            }
        }
        return coords;
    }

    private static int[] territoryDefense(Player p, Kingdom k) {
        int[] defense = new int[8];
        ConquestData cd = ConquestData.get(p.getServer());
        for (int i = 0; i < defense.length; i++) {
            ConquestRegion r = ConquestRegion.at(i);
            ConquestData.SiteState s = r == null ? null : cd.site(r.id());
            // Defense is shown as tier + 1, capped at 5: tier 0 shows 1, tier 4 or higher shows 5,
            // and a missing site shows 0.
            defense[i] = s == null ? 0 : Math.min(5, s.defenseTier + 1);
        }
        return defense;
    }

    /**
     * Does nothing when there is no server or the player owns no kingdom, so a click that reopens
     * the menu then leaves the player with no fresh screen.
     */
    public static void open(ServerPlayer sp) {
        if (sp.getServer() == null) return;
        Kingdom k = KingdomData.get(sp.getServer()).getByOwner(sp.getUUID());
        if (k == null) return;
        // The lambda writes the packet that KingdomMenu's client constructor reads, in the same
        // order.
        sp.openMenu(new KingdomMenuProvider(k), buf -> {
            buf.writeUtf(k.name); buf.writeInt(k.level); buf.writeInt(k.radius);
            buf.writeInt(k.treasury); buf.writeInt(k.population);
            buf.writeInt(KingdomEconomy.income(k));
            buf.writeInt(k.houses); buf.writeInt(k.farms); buf.writeInt(k.barracks); buf.writeInt(k.markets);
            buf.writeInt(k.housingCapacity()); buf.writeInt(k.foodPerCycle());
            buf.writeInt(k.militaryStrength()); buf.writeInt(KingdomMenu.expandCost(k));
            buf.writeUtf(rulerName(sp));
            buf.writeInt(outpostCount(sp));
            String[] tn = territoryNames(sp, k);
            String[] ts = territoryStatus(sp, k);
            String[] tc = territoryCoords(sp);
            int[] td = territoryDefense(sp, k);
            // All four arrays have eight elements, matching the client's fixed eight-row read.
            for (int i = 0; i < tn.length; i++) {
                buf.writeUtf(tn[i]); buf.writeUtf(ts[i]); buf.writeUtf(tc[i]); buf.writeInt(td[i]);
            }
            String[] partners = caravanPartners(sp);
            // The VarInt length prefix tells the client how many names follow.
            buf.writeVarInt(partners.length);
            for (String partner : partners) buf.writeUtf(partner);
            buf.writeVarInt(CaravanTradeData.get(sp.getServer()).incoming(sp.getUUID()));
        });
    }

    private static String[] caravanPartners(ServerPlayer player) {
        List<ServerPlayer> partners = CaravanTradeData.partners(player);
        // Keeps at most the first four partners: six partners give four names, and none gives an
        // empty array.
        String[] names = new String[Math.min(4, partners.size())];
        for (int i = 0; i < names.length; i++) names[i] = partners.get(i).getName().getString();
        return names;
    }
}
