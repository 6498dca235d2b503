/*
 * Runs a rotating world-boss event and a weekly token payout from the server tick, with a death
 * listener feeding event progress. Event state lives in GuildEventData: the tick handler polls it
 * every 100 ticks to start, complete or expire an event, and onKill records each matching boss
 * kill. Completion is only noticed on the next poll, and endEvent pays contributors before closing
 * the event. Prizes come from GuildLeaderboardData's top entries.
 */
package net.zenvoza.brokentrees.guild;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.zenvoza.brokentrees.entity.custom.BoneReaverEntity;
import net.zenvoza.brokentrees.entity.custom.RotheartEntity;
import net.zenvoza.brokentrees.entity.custom.SkyWyrmEntity;
import net.zenvoza.brokentrees.entity.custom.UmbraelEntity;

/**
 * World boss events. Four event types rotate regardless of player activity; a live boss event
 * counts kills while it runs and resolves by completion or timeout. Weekly, the guild
 * leaderboard pays token prizes to the top 5.
 */
@EventBusSubscriber(modid = "brokentrees")
public class GuildWorldEvents {
    public record EventType(String name, String target, int goal, Predicate<LivingEntity> match) {}

    public static final EventType[] TYPES = {
        new EventType("Sky Wyrm Rampage", "the Sky Wyrm", 3, v -> v instanceof SkyWyrmEntity),
        new EventType("Bone Reaver Onslaught", "the Bone Reaver", 2, v -> v instanceof BoneReaverEntity),
        new EventType("Rotheart Blight", "the Rotheart", 2, v -> v instanceof RotheartEntity),
        new EventType("Umbrael's Descent", "Umbrael", 1, v -> v instanceof UmbraelEntity)
    };

    private static final long INTERVAL_DAYS = 4;   // days between the end of one event and the next start
    private static final long DURATION_DAYS = 3;   // expires this many days after it starts

    public static long durationDays() { return DURATION_DAYS; }
    /**
     * Returns null for an out-of-range index; the tick handler then ends the event, endEvent falls
     * back to a generic name, and onKill ignores the kill.
     */
    public static EventType typeOf(int i) { return (i < 0 || i >= TYPES.length) ? null : TYPES[i]; }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        if (server == null) return;
        if (server.getTickCount() % 100 != 0) return;   // every 5s
        long day = server.overworld().getDayTime() / 24000;
        GuildEventData data = GuildEventData.get(server);
        data.initLastEnd(day);

        if (data.isActive()) {
            EventType t = typeOf(data.type());
            // An unknown stored type ends the event at once and returns, so the weekly payout
            // check below waits for the next pass.
            if (t == null) { data.end(day); return; }
            // Resyncs a stored goal that differs from the type's goal, so a running event always
            // uses the goal in TYPES.
            if (data.goal() != t.goal()) data.setGoal(t.goal());
            // Success is checked before timeout, so an event that reached its goal on its last day
            // still counts as won.
            if (data.progress() >= data.goal()) {
                endEvent(server, data, day, true);
            } else if (day - data.startDay() >= DURATION_DAYS) {
                endEvent(server, data, day, false);
            }
        } else if (day - data.lastEndDay() >= INTERVAL_DAYS) {
            // Type derived deterministically from the period.
            int idx = Math.floorMod(day / INTERVAL_DAYS, TYPES.length);
            // Example: a start on day 20 gives 20 / 4 = 5, and 5 mod 4 = 1, the Bone Reaver event;
            // the index comes from the start day, not from the previous event's type.
            EventType t = TYPES[idx];
            data.start(idx, t.goal(), day);
            broadcast(server, Component.literal("\u26a0 World Boss Event: " + t.name()
                    + "! Hunt down " + t.target() + " \u2014 slay " + t.goal() + " before time runs out.")
                    .withStyle(ChatFormatting.RED, ChatFormatting.BOLD));
        }

        // Weekly leaderboard payout. The first observed week is only recorded, so no payout
        // happens until the week number actually advances.
        long week = day / 7;
        if (data.lastPayoutWeek() < 0) {
            data.setLastPayoutWeek(week);
        } else if (week > data.lastPayoutWeek()) {
            data.setLastPayoutWeek(week);
            payoutLeaderboard(server);
        }
    }

    private static void payoutLeaderboard(MinecraftServer server) {
        List<Map.Entry<UUID, GuildLeaderboardData.Entry>> top =
                GuildLeaderboardData.get(server).topEntries(5);
        int[] prizes = {100, 60, 40, 20, 20};
        boolean any = false;
        // Prizes go by rank position: an offline or guildless entry is skipped and its prize is
        // not passed down, so the next member still gets the prize for their own rank.
        for (int i = 0; i < top.size(); i++) {
            ServerPlayer sp = server.getPlayerList().getPlayer(top.get(i).getKey());
            if (sp == null) continue;
            if (!GuildManager.inGuild(sp)) continue;
            // The min guards against topEntries returning more than five entries; any extra ranks
            // would get the last prize.
            int tok = prizes[Math.min(i, prizes.length - 1)];
            GuildManager.addTokens(sp, tok);
            GuildManager.msg(sp, "Weekly leaderboard prize: #" + (i + 1) + " \u2014 +" + tok + " tokens!",
                    ChatFormatting.GOLD);
            any = true;
        }
        // The announcement goes out only when at least one prize was paid.
        if (any) broadcast(server, Component.literal("Weekly guild leaderboard prizes awarded to the top members!")
                .withStyle(ChatFormatting.GOLD));
    }

    @SubscribeEvent
    public static void onKill(LivingDeathEvent event) {
        if (event.getEntity().level().isClientSide) return;
        if (!(event.getSource().getEntity() instanceof ServerPlayer sp)) return;
        if (sp.getServer() == null) return;
        GuildEventData data = GuildEventData.get(sp.getServer());
        if (!data.isActive()) return;
        EventType t = typeOf(data.type());
        if (t == null || !t.match().test(event.getEntity())) return;
        // Reaching the goal here does not end the event; completion is left to the next polling
        // pass in onServerTick.
        int now = data.addKill(sp.getUUID());
        broadcast(sp.getServer(), Component.literal(t.name() + " \u2014 " + now + "/" + data.goal()
                + " slain" + (now >= data.goal() ? "!" : ".")).withStyle(ChatFormatting.GOLD));
    }

    private static void endEvent(MinecraftServer server, GuildEventData data, long day, boolean success) {
        EventType t = typeOf(data.type());
        String name = t == null ? "The invasion" : t.name();
        if (success) {
            // Contribution rewards: rep and tokens scale with each player's kills, capped.
            for (ServerPlayer sp : server.getPlayerList().getPlayers()) {
                // Only players online when the event ends are rewarded; an offline contributor's
                // kills earn nothing from this loop.
                int kills = data.contribution(sp.getUUID());
                if (kills <= 0) continue;
                if (!GuildManager.inGuild(sp)) continue;
                // Example: 2 kills give min(300, 600) = 300 rep and min(30, 80) = 30 tokens; rep
                // hits its cap at 4 kills and tokens at 6.
                int rep = Math.min(kills * 150, 600);
                int tok = Math.min(kills * 15, 80);
                GuildManager.addRep(sp, rep);
                GuildManager.addTokens(sp, tok);
                // Counts one event win per rewarded player, however many kills they made.
                sp.setData(ModGuildAttachments.EVENT_WINS, sp.getData(ModGuildAttachments.EVENT_WINS) + 1);
                GuildManager.msg(sp, "World Boss reward: +" + rep + " rep, +" + tok + " tokens for slaying "
                        + kills + " boss" + (kills == 1 ? "" : "es") + ".", ChatFormatting.GREEN);
            }
            broadcast(server, Component.literal("\u2714 " + name + " vanquished! Slayers rewarded.")
                    .withStyle(ChatFormatting.GREEN, ChatFormatting.BOLD));
        } else {
            broadcast(server, Component.literal("The " + name + " threat has passed for now...")
                    .withStyle(ChatFormatting.GRAY));
        }
        // Closed last, after every contribution has been read for rewards.
        data.end(day);
    }

    private static void broadcast(MinecraftServer server, Component msg) {
        server.getPlayerList().broadcastSystemMessage(msg, false);
    }
}
