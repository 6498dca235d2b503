/*
 * Grants at most one check-in reward per in-game day to guild members, tracked by day index in
 * player attachments. A check-in on the day after the last one extends the streak, and anything
 * else resets it to 1. Streak rep and tokens grow up to a cap, followed by a loyalty bonus based
 * on days since the stored join day.
 */
package net.zenvoza.brokentrees.guild;

import net.minecraft.ChatFormatting;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;

/** Daily check-in streak and long-term guild loyalty rewards. */
public final class GuildStreak {
  private GuildStreak() {
  }

  public static void check(Player player) {
    if (!GuildManager.inGuild(player)) return;
    // Day index from world day time at 24000 ticks per day; day time 50000 gives day 2.
    int curDay = (int) (player.level().getDayTime() / 24000L);
    int last = player.getData(ModGuildAttachments.LAST_DAY);
    if (curDay == last) return;
    // A negative stored day, a skipped day or a day index that went backwards all restart the
    // streak at 1.
    int streak = (last >= 0 && curDay == last + 1) ? player.getData(ModGuildAttachments.STREAK) + 1 : 1;
    player.setData(ModGuildAttachments.STREAK, streak);
    player.setData(ModGuildAttachments.LAST_DAY, curDay);

    int repBonus = 10 + Math.min(streak - 1, 6) * 5; // 10 → 40
    // Streak 3 gives 20 rep and 3 tokens; rep stops rising at 40 from streak 7 and tokens stop
    // rising at 8 from streak 8.
    int tokens = Math.min(streak, 8);
    GuildManager.addTokens(player, tokens);
    GuildManager.msg(player, "Daily check-in — " + streak + " day streak! +" + repBonus
        + " rep, +" + tokens + " tokens.", ChatFormatting.AQUA);
    player.level().playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME,
        SoundSource.PLAYERS, 0.8F, 1.3F);
    GuildManager.addRep(player, repBonus);

    // Long-term loyalty: days you've stayed in the guild.
    int joinDay = player.getData(ModGuildAttachments.JOIN_DAY);
    if (joinDay >= 0) {
      int days = curDay - joinDay;
      if (days > 0) {
        // 10 days gives 20 rep and 3 tokens; both caps are reached at 30 days, with 60 rep and 10
        // tokens.
        int loyRep = Math.min(days, 30) * 2;    // grows with tenure, capped
        int loyTok = Math.min(days / 3, 10);
        if (loyTok > 0) GuildManager.addTokens(player, loyTok);
        GuildManager.msg(player, "Loyalty (day " + days + " with the "
            + Guild.display(GuildManager.guild(player)) + "): +" + loyRep + " rep"
            + (loyTok > 0 ? ", +" + loyTok + " tokens" : "") + ".", ChatFormatting.GREEN);
        GuildManager.addRep(player, loyRep);
      }
    }
  }
}
