/*
 * Registers a fixed table of one-time challenges at class load, each with a slot in an int
 * bitmask, rewards and a completion predicate. check runs only on the server. It tests each
 * challenge whose bit is still clear in the player's ACHIEVEMENTS attachment, pays tokens and rep,
 * and shows a message for each newly met one. It then writes the updated mask back once. isDone
 * reads a single bit from a mask for other code.
 */
package net.zenvoza.brokentrees.guild;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/** A small set of one-time challenges. Grants rep/tokens + a chat toast. */
public final class GuildAchievements {
    private GuildAchievements() {}

    /** bit = slot in the achievement bitmask; rep/tokens granted on completion; done = predicate over the player. */
    public record Achievement(int bit, String name, String desc, int rep, int tokens, Predicate<Player> done) {}

    /**
     * The list order is the order check tests and rewards challenges. Bits must be unique and
     * below 32, because in Java 1 << 32 wraps to 1 << 0, so bit 32 would share a slot with bit 0.
     */
    private static final List<Achievement> ALL = new ArrayList<>();
    static {
        define(0, "Sworn In", "Join a guild", 0, 10, p -> GuildManager.inGuild(p));
        // The rank predicates also require guild membership, so a rank value held outside a guild
        // completes nothing.
        define(1, "Veteran", "Reach Veteran rank", 100, 20, p -> GuildManager.inGuild(p) && GuildManager.rank(p) >= 2);
        define(2, "Master", "Reach Master rank", 300, 40, p -> GuildManager.inGuild(p) && GuildManager.rank(p) >= 4);
        define(3, "Grandmaster", "Reach Grandmaster rank", 600, 80, p -> GuildManager.inGuild(p) && GuildManager.rank(p) >= 5);
        define(4, "Quartermaster", "Hold 1000 Guild Tokens", 0, 50, p -> GuildManager.tokens(p) >= 1000);
        define(5, "Campaigner", "Complete your guild campaign", 400, 60, p -> net.zenvoza.brokentrees.guild.GuildCampaign.isComplete(p));
        define(6, "Knight Commander", "Field 12 knights at once", 200, 40, p -> has12Knights(p));
        define(7, "Streak Keeper", "Reach a 7-day check-in streak", 100, 20, p -> p.getData(net.zenvoza.brokentrees.guild.ModGuildAttachments.STREAK) >= 7);
        define(8, "Realm Defender", "Win 3 world events", 500, 80, p -> p.getData(net.zenvoza.brokentrees.guild.ModGuildAttachments.EVENT_WINS) >= 3);
        define(9, "Taskmaster", "Complete 25 guild quests", 200, 30, p -> p.getData(net.zenvoza.brokentrees.guild.ModGuildAttachments.QUESTS_DONE) >= 25);

        // ----- extended guild ranks -----
        define(10, "Warlord", "Reach Warlord rank", 500, 100, p -> GuildManager.inGuild(p) && GuildManager.rank(p) >= 6);
        define(11, "Highlord", "Reach Highlord rank", 800, 150, p -> GuildManager.inGuild(p) && GuildManager.rank(p) >= 7);
        define(12, "Overlord", "Reach Overlord rank", 1200, 200, p -> GuildManager.inGuild(p) && GuildManager.rank(p) >= 8);
        define(13, "Sovereign", "Reach Sovereign rank", 1800, 300, p -> GuildManager.inGuild(p) && GuildManager.rank(p) >= 9);
        define(14, "Immortal", "Reach Immortal rank", 3000, 500, p -> GuildManager.inGuild(p) && GuildManager.rank(p) >= 10);

        // ----- deeper token / wealth thresholds -----
        define(15, "Tycoon", "Hold 100,000 Guild Tokens", 0, 1000, p -> GuildManager.tokens(p) >= 100000);

        // ----- deeper world-event mastery -----
        define(16, "World Champion", "Win 10 world events", 1000, 200, p -> p.getData(net.zenvoza.brokentrees.guild.ModGuildAttachments.EVENT_WINS) >= 10);

        // ----- deeper quest mastery -----
        define(17, "Centurion", "Complete 100 guild quests", 500, 150, p -> p.getData(net.zenvoza.brokentrees.guild.ModGuildAttachments.QUESTS_DONE) >= 100);
    }

    private static void define(int bit, String name, String desc, int rep, int tok, Predicate<Player> p) {
        ALL.add(new Achievement(bit, name, desc, rep, tok, p));
    }

    public static List<Achievement> all() { return ALL; }

    /**
     * For mask 5 (binary 101), bit 2 gives 5 & 4 = 4, which is true, and bit 1 gives 5 & 2 = 0,
     * which is false.
     */
    public static boolean isDone(int mask, int bit) { return (mask & (1 << bit)) != 0; }

    private static boolean has12Knights(Player player) {
        // A non-server Player returns false here, so this challenge can only complete on the
        // server.
        return player instanceof ServerPlayer sp
                && net.zenvoza.brokentrees.guild.GuildGarrison.ownedCount(sp.serverLevel(), sp.getUUID(), sp) >= 12;
    }

    public static void check(Player player) {
        // Returning on the client keeps rewards and mask writes server-side only.
        if (player.level().isClientSide) return;
        int mask = player.getData(net.zenvoza.brokentrees.guild.ModGuildAttachments.ACHIEVEMENTS);
        boolean changed = false;
        for (Achievement a : ALL) {
            // Set bits skip the predicate, so each challenge pays once. Rewards granted earlier in
            // the same loop already count for later predicates, so the 10 tokens from Sworn In can
            // push a player to 1000 and complete Quartermaster in the same call.
            if ((mask & (1 << a.bit())) == 0 && a.done().test(player)) {
                mask |= 1 << a.bit(); changed = true;
                // Zero rewards skip the grant call, but the message still shows "+0".
                if (a.tokens() > 0) GuildManager.addTokens(player, a.tokens());
                if (a.rep() > 0) GuildManager.addRep(player, a.rep());
                player.displayClientMessage(Component.literal("★ Challenge complete: " + a.name() + "!  +"
                        + a.rep() + " rep, +" + a.tokens() + " tokens")
                        .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD), false);
            }
        }
        // The attachment is written only when at least one bit was newly set.
        if (changed) player.setData(net.zenvoza.brokentrees.guild.ModGuildAttachments.ACHIEVEMENTS, mask);
    }
}
