/*
 * Keeps a snapshot of conquest sites, travelling armies and trade routes for the war table and
 * sends it to clients. On the server, serverTick rebuilds all three lists once per second from
 * ConquestData, KingdomData and TradeRouteData. It then marks the block entity changed and
 * requests a block update. That update serializes the lists through saveAdditional into the update
 * tag, and the client reads them back in loadAdditional, so the two methods must use the same
 * keys. The display mode travels the same way and is changed only by cycleDisplayMode.
 */
package net.zenvoza.brokentrees.block.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.zenvoza.brokentrees.guild.ConquestData;
import net.zenvoza.brokentrees.guild.ConquestRegion;
import net.zenvoza.brokentrees.guild.KingdomData;
import net.zenvoza.brokentrees.guild.TradeRouteData;

/**
 * Holds the latest guild/war summary needed by the client renderer to display
 * an abstract hologram map.
 */
public class GuildWarTableBlockEntity extends BlockEntity {

    /**
     * Display mode values. cycleDisplayMode steps through them in order and wraps after
     * MODE_TRADE, so adding a mode also means changing the modulus there.
     */
    public static final int MODE_ALL = 0;
    public static final int MODE_MILITARY = 1;
    public static final int MODE_TRADE = 2;

    private int displayMode = MODE_ALL;

    /**
     * The lists are cleared and refilled in place, never reassigned, so the getters return the
     * live lists that the next tick or load will clear.
     */
    private final List<OutpostHoloState> outposts = new ArrayList<>();
    private final List<ArmyHoloState> armies = new ArrayList<>();
    private final List<RouteHoloState> routes = new ArrayList<>();

    public GuildWarTableBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.GUILD_WAR_TABLE.get(), pos, state);
        // Seeds one unowned placeholder per region so the map has positions before the first
        // server sync or load.
        for (int i = 0; i < ConquestRegion.REGIONS.length; i++) {
            net.zenvoza.brokentrees.guild.ConquestRegion r = ConquestRegion.REGIONS[i];
            // Regions are spaced an eighth of a turn apart.
            double angle = (Math.PI / 4.0) * i;
            // Distance from the centre grows with difficulty. With a difficulty of 2 the distance
            // is 0.36 + 0.10 = 0.46, and at i = 2 the angle is π/2, giving rx ≈ 0 and rz ≈ 0.46.
            // The same math runs in serverTick, so both must stay equal or markers would jump
            // after the first sync.
            float dist = 0.36F + r.difficulty() * 0.05F;
            float rx = (float) Math.cos(angle) * dist;
            float rz = (float) Math.sin(angle) * dist;
            outposts.add(new OutpostHoloState(r.id(), r.name(), "none", "", 0, false, false, "", rx, rz));
        }
    }

    public int getDisplayMode() {
        return displayMode;
    }

    public void cycleDisplayMode() {
        // Modulo 3 cycles 0, 1, 2, 0. setChanged marks the data for saving. On the server, the
        // flag 3 block update makes clients receive the new mode, while a client-side call only
        // changes the local copy.
        displayMode = (displayMode + 1) % 3;
        setChanged();
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    public List<OutpostHoloState> getOutposts() {
        return outposts;
    }

    public List<ArmyHoloState> getArmies() {
        return armies;
    }

    public List<RouteHoloState> getRoutes() {
        return routes;
    }

    public static void serverTick(Level lvl, BlockPos pos, BlockState state, GuildWarTableBlockEntity be) {
        // Only the server computes the snapshot; clients receive it through update packets.
        if (lvl.isClientSide || lvl.getServer() == null) {
            return;
        }

        // Sync once per second.
        if ((lvl.getGameTime() % 20L) != 0L) {
            return;
        }

        MinecraftServer server = lvl.getServer();
        ConquestData conquest = ConquestData.get(server);
        KingdomData kingdomData = KingdomData.get(server);
        TradeRouteData tradeRouteData = TradeRouteData.get(server);

        // Each list is rebuilt from scratch, so entries whose source has vanished disappear on the
        // next sync.
        be.outposts.clear();
        for (int i = 0; i < ConquestRegion.REGIONS.length; i++) {
            net.zenvoza.brokentrees.guild.ConquestRegion r = ConquestRegion.REGIONS[i];
            net.zenvoza.brokentrees.guild.ConquestData.SiteState s = conquest.site(r.id());

            double angle = (Math.PI / 4.0) * i;
            float dist = 0.36F + r.difficulty() * 0.05F;
            float rx = (float) Math.cos(angle) * dist;
            float rz = (float) Math.sin(angle) * dist;

            // An empty or missing owner becomes "none", matching the constructor's placeholder. A
            // missing site state gives defense 0, not damaged and no siege.
            String guild = (s != null && s.ownerGuild != null && !s.ownerGuild.isEmpty()) ? s.ownerGuild : "none";
            String ownerName = (s != null && s.ownerName != null) ? s.ownerName : "";
            // Defense is clamped to 0..4, e.g. a stored tier of 7 shows as 4 and -1 as 0.
            int defense = (s != null) ? Math.max(0, Math.min(4, s.defenseTier)) : 0;
            boolean damaged = s != null && s.damaged;
            boolean underSiege = s != null && s.kingdomSiegeGuild != null && !s.kingdomSiegeGuild.isEmpty();
            String siegeGuild = underSiege ? s.kingdomSiegeGuild : "";

            be.outposts.add(new OutpostHoloState(r.id(), r.name(), guild, ownerName, defense, damaged, underSiege, siegeGuild, rx, rz));
        }

        be.armies.clear();
        long now = lvl.getGameTime();
        for (KingdomData.Kingdom k : kingdomData.all()) {
            // Kingdoms with no troops on the move or with no target site are left off the map.
            if (k.travelingArmy <= 0 || k.travelTargetSite == null || k.travelTargetSite.isEmpty()) {
                continue;
            }
            // Progress assumes a 600-tick (30 second) trip ending at travelArrivalTick. With 150
            // ticks left it is 1 - 150/600 = 0.75, and with 600 or more left it is 0. Once the
            // arrival tick is reached or passed, the value stays at the 0.5 default.
            float progress = 0.5F;
            if (k.travelArrivalTick > now) {
                progress = Math.max(0.0F, Math.min(1.0F, 1.0F - ((float) (k.travelArrivalTick - now) / 600.0F)));
            }
            be.armies.add(new ArmyHoloState(
                    k.guild,
                    k.travelTargetSite,
                    progress,
                    k.travelingArmy
            ));
        }

        be.routes.clear();
        for (TradeRouteData.TradeRoute tr : tradeRouteData.all()) {
            be.routes.add(new RouteHoloState(tr.guild(), tr.srcSiteId(), tr.dstSiteId()));
        }

        // setChanged keeps the snapshot in saved data. sendBlockUpdated with flag 3 notifies
        // neighbours and sends the packet from getUpdatePacket to clients.
        be.setChanged();
        lvl.sendBlockUpdated(pos, state, state, 3);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Every key written here is read back by loadAdditional; renaming one on only one side
        // makes that field load as empty or zero.
        tag.putInt("DisplayMode", displayMode);

        ListTag outpostsTag = new ListTag();
        for (OutpostHoloState o : outposts) {
            CompoundTag ot = new CompoundTag();
            ot.putString("Id", o.id);
            ot.putString("Name", o.name);
            ot.putString("Guild", o.ownerGuild);
            ot.putString("OwnerName", o.ownerName);
            ot.putInt("Defense", o.defenseTier);
            ot.putBoolean("Damaged", o.damaged);
            ot.putBoolean("Siege", o.underSiege);
            ot.putString("SiegeGuild", o.siegeGuild);
            ot.putFloat("Rx", o.relX);
            ot.putFloat("Rz", o.relZ);
            outpostsTag.add(ot);
        }
        tag.put("Outposts", outpostsTag);

        ListTag armiesTag = new ListTag();
        for (ArmyHoloState a : armies) {
            CompoundTag at = new CompoundTag();
            at.putString("Guild", a.guild);
            at.putString("Target", a.targetSite);
            at.putFloat("Progress", a.progress);
            at.putInt("Size", a.armySize);
            armiesTag.add(at);
        }
        tag.put("Armies", armiesTag);

        ListTag routesTag = new ListTag();
        for (RouteHoloState r : routes) {
            CompoundTag rt = new CompoundTag();
            rt.putString("Guild", r.guild);
            rt.putString("Src", r.srcSite);
            rt.putString("Dst", r.dstSite);
            routesTag.add(rt);
        }
        tag.put("Routes", routesTag);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A missing key reads as 0, which is MODE_ALL.
        displayMode = tag.getInt("DisplayMode");

        // 9 is the NBT list type and 10 the compound type. A list is cleared only when its key is
        // present, so an absent key keeps the current entries, such as the constructor's
        // placeholders.
        if (tag.contains("Outposts", 9)) {
            outposts.clear();
            ListTag outpostsTag = tag.getList("Outposts", 10);
            for (int i = 0; i < outpostsTag.size(); i++) {
                CompoundTag ot = outpostsTag.getCompound(i);
                outposts.add(new OutpostHoloState(
                        ot.getString("Id"),
                        ot.getString("Name"),
                        ot.getString("Guild"),
                        ot.getString("OwnerName"),
                        ot.getInt("Defense"),
                        ot.getBoolean("Damaged"),
                        ot.getBoolean("Siege"),
                        ot.getString("SiegeGuild"),
                        ot.getFloat("Rx"),
                        ot.getFloat("Rz")
                ));
            }
        }

        if (tag.contains("Armies", 9)) {
            armies.clear();
            ListTag armiesTag = tag.getList("Armies", 10);
            for (int i = 0; i < armiesTag.size(); i++) {
                CompoundTag at = armiesTag.getCompound(i);
                armies.add(new ArmyHoloState(
                        at.getString("Guild"),
                        at.getString("Target"),
                        at.getFloat("Progress"),
                        at.getInt("Size")
                ));
            }
        }

        if (tag.contains("Routes", 9)) {
            routes.clear();
            ListTag routesTag = tag.getList("Routes", 10);
            for (int i = 0; i < routesTag.size(); i++) {
                CompoundTag rt = routesTag.getCompound(i);
                routes.add(new RouteHoloState(
                        rt.getString("Guild"),
                        rt.getString("Src"),
                        rt.getString("Dst")
                ));
            }
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        // Puts the full snapshot into the initial chunk data, so a client that loads the chunk
        // sees the map without waiting for a tick.
        saveAdditional(tag, registries);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // create(this) builds the packet from getUpdateTag, so each sync sends every list in full.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /**
     * relX and relZ are the ring offsets computed in the constructor and serverTick; ownerGuild is
     * "none" for an unowned site.
     */
    public record OutpostHoloState(
            String id,
            String name,
            String ownerGuild,
            String ownerName,
            int defenseTier,
            boolean damaged,
            boolean underSiege,
            String siegeGuild,
            float relX,
            float relZ
    ) {}

    /**
     * progress lies in 0..1 as computed in serverTick.
     */
    public record ArmyHoloState(
            String guild,
            String targetSite,
            float progress,
            int armySize
    ) {}

    public record RouteHoloState(
            String guild,
            String srcSite,
            String dstSite
    ) {}
}
