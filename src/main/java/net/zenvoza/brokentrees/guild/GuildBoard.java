/*
 * Builds the guild board as chat lines sent to one player, with two layouts chosen by
 * GuildManager.inGuild. A member sees their guild and rank, reputation progress, one reward row
 * per rank read from a bitmask of claimed rewards, the quest list from GuildQuests, and buttons
 * that run /guild claim or /guild leave. A non-member sees every guild from Guild.ALL, each with a
 * join button. The private switches map guild id strings to the short texts shown.
 */
package net.zenvoza.brokentrees.guild;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.player.Player;

/** The single consolidated guild page. Actions are clickable buttons. */
public final class GuildBoard {

	private GuildBoard() {}

	public static void open(Player p) {
		line(p, Component.literal("════ GUILD BOARD ════").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
		if (GuildManager.inGuild(p)) {
			String g = GuildManager.guild(p);
			int rank = GuildManager.rank(p);
			int rep = GuildManager.rep(p);
			int next = GuildRank.nextThreshold(rank);
			// GuildManager.claim's history, shifted to this guild's run: bit r is set once rank r's
			// reward is claimed.
			long claimed = p.getData(ModGuildAttachments.REWARDS_HISTORY) >> (GuildManager.guildIndex(p) * GuildRank.REWARD_STRIDE);

			// header: guild + rank + progress
			line(p, Component.literal(Guild.display(g)).withStyle(Guild.color(g), ChatFormatting.BOLD)
					.append(Component.literal("   Rank: " + GuildRank.name(rank)).withStyle(ChatFormatting.WHITE)));
			// A negative next threshold stands for the top rank, so no target is shown; otherwise
			// the line names the rep needed and the following rank's name.
			line(p, Component.literal(next < 0
					? "Reputation: " + rep + " (max rank)"
					: "Reputation: " + rep + " / " + next + " to " + GuildRank.name(rank + 1))
					.withStyle(ChatFormatting.YELLOW));

			// rank rewards with one-click claim for the current rank
			line(p, Component.literal("— Rank Rewards —").withStyle(ChatFormatting.GOLD));
			// One row per rank from 0 to GuildRank.MAX, checked in this order: claimed bit set,
			// then equal to the current rank (claim button), then below it, then above it (locked,
			// showing THRESHOLDS[r]). For example, at rank 2 with claimed = 0b001, rank 0 shows
			// claimed, rank 1 unclaimed, rank 2 the button, and higher ranks locked.
			for (int r = 0; r <= GuildRank.MAX; r++) {
				boolean got = (claimed & (1 << r)) != 0;
				MutableComponent row = Component.literal("  " + GuildRank.name(r) + ": ").withStyle(ChatFormatting.WHITE);
				if (got) row.append(Component.literal("claimed ✔").withStyle(ChatFormatting.DARK_GREEN));
				else if (r == rank) row.append(GuildManager.button("[Claim Now]", "/guild claim", ChatFormatting.GREEN));
				else if (r < rank) row.append(Component.literal("unclaimed — rank up resets availability").withStyle(ChatFormatting.DARK_GRAY));
				else row.append(Component.literal("locked (needs " + GuildRank.THRESHOLDS[r] + " rep)").withStyle(ChatFormatting.DARK_GRAY));
				line(p, row);
			}

			line(p, Component.literal("Each kit: emeralds, XP, diamonds + " + flavor(g) + ".").withStyle(ChatFormatting.GRAY));

			// quests, inline
			GuildQuests.sendList(p);

			// how this guild earns rep — so the player knows what to do
			line(p, Component.literal("Where to earn reputation: " + guidance(g)).withStyle(ChatFormatting.AQUA));

			line(p, Component.literal("» ").withStyle(ChatFormatting.DARK_GRAY)
					.append(GuildManager.button("[Leave Guild]", "/guild leave", ChatFormatting.RED)));
		} else {
			line(p, Component.literal("You belong to no guild. Choose your path:").withStyle(ChatFormatting.GRAY));
			// The join command is built from the raw guild id, not the display name.
			for (String g : Guild.ALL) {
				MutableComponent row = Component.literal("  • ").withStyle(ChatFormatting.DARK_GRAY)
						.append(Component.literal(Guild.display(g)).withStyle(Guild.color(g)))
						.append(Component.literal(" — " + theme(g) + "  ").withStyle(ChatFormatting.GRAY))
						.append(GuildManager.button("[Join]", "/guild join " + g, ChatFormatting.GREEN));
				line(p, row);
			}
			line(p, Component.literal("Tip: a Guild Master NPC opens this same board.")
					.withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
		}
	}

	/**
	 * Passing false sends the text to the chat log rather than the action bar, so all lines of the
	 * board stay visible together.
	 */
	private static void line(Player p, Component c) { p.displayClientMessage(c, false); }

	/**
	 * Guild ids not listed here get an empty theme, which leaves just the dash in the join row.
	 */
	private static String theme(String g) {
		return switch (g) {
			case "mage" -> "power through spellcraft";
			case "hunter" -> "slay the world's beasts and bosses";
			case "mercenary" -> "blades for coin";
			case "thieves" -> "crack vaults, plunder the deep";
			default -> "";
		};
	}

	/** One-line pointer to this guild's rep sources for quick reference. */
	private static String guidance(String g) {
		return switch (g) {
			case "mage" -> "slay foes with magic damage.";
			case "hunter" -> "kill hostile mobs — bosses give big rep.";
			case "mercenary" -> "kill any mob — bosses pay best.";
			case "thieves" -> "open Vaults and mine ore.";
			default -> "";
		};
	}

	/**
	 * Unlike theme and guidance, an unknown id falls back to a generic phrase instead of an empty
	 * string.
	 */
	private static String flavor(String g) {
		return switch (g) {
			case "mage" -> "lapis & golden apples";
			case "hunter" -> "arrows & Ember Hearts";
			case "mercenary" -> "gold & netherite scrap";
			case "thieves" -> "Vault Keys";
			default -> "guild goods";
		};
	}
}
