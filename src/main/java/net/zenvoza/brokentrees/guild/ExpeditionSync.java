/*
 * Builds a HUD snapshot for one server player and sends it to that player's client as an
 * ExpeditionHudPayload. The expedition and siege data are looked up by the player's UUID, the
 * quest by the player's data attachments, and the kingdom march by the player's guild id. sync
 * runs once on login, then for every online player on each server tick whose count is a multiple
 * of 20.
 */
package net.zenvoza.brokentrees.guild;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/** Pushes your active expeditions + guild-quest + kingdom + siege state to your client every ~second. */
@EventBusSubscriber(modid = "brokentrees")
public final class ExpeditionSync {
    private ExpeditionSync() {}

    public static void sync(ServerPlayer sp) {
        // Without a server there is no saved data to read, so nothing is sent.
        if (sp == null || sp.getServer() == null) return;
        var list = GuildExpeditionData.get(sp.getServer()).getAll(sp.getUUID());
        // The expedition list is flattened into two parallel arrays, with type and end time at the
        // same index, matching the payload's layout.
        int[] t = new int[list.size()];
        long[] e = new long[list.size()];
        for (int i = 0; i < list.size(); i++) {
            t[i] = list.get(i).type; e[i] = list.get(i).endTime;
        }
        String qId = sp.getData(ModGuildAttachments.QUEST);
        int    qP  = sp.getData(ModGuildAttachments.QUEST_PROGRESS);

        // kingdom march state from your guild's kingdom
        boolean marching = false; String target = ""; int army = 0; long arrival = 0L;
        String guild = GuildManager.guild(sp);
        // Players with a null or empty guild id keep the defaults false, "", 0 and 0.
        if (guild != null && !guild.isEmpty()) {
            KingdomData.Kingdom k = KingdomData.get(sp.getServer()).get(guild);
            // A kingdom counts as marching only if its army is positive and its target is
            // non-empty; an existing but idle kingdom still sends the defaults.
            if (k != null && k.travelingArmy > 0 && k.travelTargetSite != null && !k.travelTargetSite.isEmpty()) {
                marching = true; target = k.travelTargetSite; army = k.travelingArmy; arrival = k.travelArrivalTick;
            }
        }

        // active siege
        boolean sActive = false; int sType = -1, sStage = 0, sX = 0, sY = 0, sZ = 0, sKnights = 0;
        GuildSiegeData.Siege s = GuildSiegeData.get(sp.getServer()).get(sp.getUUID());
        if (s != null) {
            // The siege's startKnights value is what is sent as the knight count, and a missing
            // siege leaves type -1.
            sActive = true; sType = s.type; sStage = s.stage; sX = s.x; sY = s.y; sZ = s.z; sKnights = s.startKnights;
        }

        PacketDistributor.sendToPlayer(sp, new ExpeditionHudPayload(t, e, qId, qP, marching, target, army, arrival,
                sActive, sType, sStage, sX, sY, sZ, sKnights));
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // The login event carries a generic player, so only a ServerPlayer is synced.
        if (event.getEntity() instanceof ServerPlayer sp) sync(sp);
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        // Ticks 0, 20, 40 and so on pass this check and every other tick returns early, which
        // gives one sync per 20 ticks.
        if (server == null || server.getTickCount() % 20 != 0) return;
        for (ServerPlayer sp : server.getPlayerList().getPlayers()) sync(sp);
    }
}
