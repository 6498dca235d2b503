/*
 * A slotless container menu that carries a one-time snapshot of a kingdom's stats, eight territory
 * rows and up to four caravan partner names to the client, and handles button clicks on the
 * server. The server constructor takes values computed by KingdomMenuProvider. The client
 * constructor reads the same values from the opening packet, in the order KingdomMenuProvider.open
 * writes them. Because every field is final, each button handler changes the saved data and then
 * reopens the menu, so the client gets a fresh snapshot.
 */
package net.zenvoza.brokentrees.kingdom;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.zenvoza.brokentrees.guild.ModMenus;

public class KingdomMenu extends AbstractContainerMenu {
    /**
     * Upper bound on a kingdom's radius: expansion is refused once the radius reaches it, and each
     * step is clamped to it.
     */
    public static final int MAX_RADIUS = 160;
    /**
     * Amount added per paid expansion; from radius 150 the clamp gives min(160, 166) = 160, not
     * 166.
     */
    public static final int EXPAND_STEP = 16;

    /**
     * Snapshot values fixed when the menu is built; they never update while the screen is open,
     * which is why the click handlers reopen the menu.
     */
    public final String name; public final int level; public final int radius;
    public final int treasury; public final int population; public final int income;
    public final int houses; public final int farms; public final int barracks;
    public final int markets; public final int housing; public final int food;
    public final int military; public final int expandCost;
    public final String rulerName; public final int outposts;
    /**
     * The four territory arrays are parallel: index i on each describes the region at index i.
     */
    public final String[] territoryNames;
    public final String[] territoryStatus;
    public final String[] territoryCoords;
    public final int[] territoryDefense;
    public final String[] caravanPartners;
    /**
     * Bounds the caravan button ids: valid ids run from 10 to 10 + count - 1.
     */
    public final int caravanPartnerCount;
    public final int incomingCaravans;

    /** Client side, reads fields out of the opening packet. */
    public KingdomMenu(int id, Inventory inv, RegistryFriendlyByteBuf buf) {
        super(ModMenus.KINGDOM_MENU.get(), id);
        // The reads must follow KingdomMenuProvider.open's writes field by field; a field added,
        // removed or reordered on only one side shifts every later read and garbles the rest of
        // the packet.
        name = buf.readUtf(); level = buf.readInt(); radius = buf.readInt();
        treasury = buf.readInt(); population = buf.readInt(); income = buf.readInt();
        houses = buf.readInt(); farms = buf.readInt(); barracks = buf.readInt();
        markets = buf.readInt(); housing = buf.readInt(); food = buf.readInt();
        military = buf.readInt(); expandCost = buf.readInt();
        rulerName = buf.readUtf();
        outposts = buf.readInt();
        // Exactly eight rows are read with no length prefix, which matches the eight-element
        // arrays the provider writes.
        territoryNames = new String[8];
        territoryStatus = new String[8];
        territoryCoords = new String[8];
        territoryDefense = new int[8];
        for (int i = 0; i < territoryNames.length; i++) {
            territoryNames[i] = buf.readUtf();
            territoryStatus[i] = buf.readUtf();
            territoryCoords[i] = buf.readUtf();
            territoryDefense[i] = buf.readInt();
        }
        // Length-prefixed as a VarInt, matching the provider's writeVarInt; the provider sends at
        // most four names.
        caravanPartnerCount = buf.readVarInt();
        caravanPartners = new String[caravanPartnerCount];
        for (int i = 0; i < caravanPartnerCount; i++) caravanPartners[i] = buf.readUtf();
        incomingCaravans = buf.readVarInt();
    }

    /** Server side. */
    public KingdomMenu(int id, String name, int level, int radius, int treasury, int population,
                       int income, int houses, int farms, int barracks, int markets,
                       int housing, int food, int military, int expandCost, String rulerName, int outposts,
                       String[] territoryNames, String[] territoryStatus, String[] territoryCoords,
                       int[] territoryDefense, String[] caravanPartners, int incomingCaravans) {
        super(ModMenus.KINGDOM_MENU.get(), id);
        this.name = name; this.level = level; this.radius = radius;
        this.treasury = treasury; this.population = population; this.income = income;
        this.houses = houses; this.farms = farms; this.barracks = barracks;
        this.markets = markets; this.housing = housing; this.food = food;
        this.military = military; this.expandCost = expandCost;
        this.rulerName = rulerName; this.outposts = outposts;
        this.territoryNames = territoryNames; this.territoryStatus = territoryStatus;
        this.territoryCoords = territoryCoords; this.territoryDefense = territoryDefense;
        // On the server the count comes from the array length, so button ids are checked against
        // the partners that were actually listed.
        this.caravanPartners = caravanPartners; this.caravanPartnerCount = caravanPartners.length;
        this.incomingCaravans = incomingCaravans;
    }

    /** Cost to expand by one radius step, grows as the kingdom does. */
    public static int expandCost(Kingdom k) { return k.radius * 5; }

    /**
     * The menu never closes itself for validity, and shift-clicks move nothing because there are
     * no slots.
     */
    @Override public boolean stillValid(Player player) { return true; }
    @Override public ItemStack quickMoveStack(Player player, int index) { return ItemStack.EMPTY; }

    /**
     * Button ids: 1 expands the radius, 10 and up picks a caravan partner by position, and 30
     * accepts the oldest incoming caravan; any other id is accepted and does nothing.
     */
    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Work happens only on the logical server, for a ServerPlayer that has a server;
        // client-side calls report the click as unhandled.
        if (player.level().isClientSide || !(player instanceof ServerPlayer sp) || sp.getServer() == null) return false;
        if (id == 1) {
            KingdomData data = KingdomData.get(sp.getServer());
            Kingdom k = data.getByOwner(sp.getUUID());
            // Worked example: radius 64 gives cost 320; with a treasury of 500 it drops to 180 and
            // the radius becomes 80. If the treasury is short or the radius is at the cap, nothing
            // is charged, but the menu still reopens.
            if (k != null && k.radius < MAX_RADIUS) {
                int cost = expandCost(k);
                if (k.treasury >= cost) {
                    k.treasury -= cost;
                    k.radius = Math.min(MAX_RADIUS, k.radius + EXPAND_STEP);
                    // Marks the saved data as changed so the new treasury and radius are written
                    // to disk.
                    data.setDirty();
                }
            }
            // Reopening sends a new packet, so the screen shows the updated treasury, radius and
            // cost.
            KingdomMenuProvider.open(sp);
        } else if (id >= 10 && id < 10 + caravanPartnerCount) {
            CaravanTradeData.get(sp.getServer()).send(sp, id - 10);
            KingdomMenuProvider.open(sp);
        } else if (id == 30) {
            CaravanTradeData.get(sp.getServer()).acceptOldest(sp);
            KingdomMenuProvider.open(sp);
        }
        // Reached for every id on the server, including ids that match no branch.
        return true;
    }
}
