/*
 * Runs a fixed five-stage campaign for each of the four guild ids, held in static lists filled
 * once at class load. A player's position is kept in two attachments: the active stage index and a
 * counter for that stage. progress is called with an event type string and raises the counter only
 * when that type matches the active stage, capping it at the stage's requirement. turnIn then pays
 * the stage's item, tokens and rep, moves the index on and zeroes the counter. Once the index
 * passes the last stage, stage returns null, which both methods read as a finished campaign.
 */
package net.zenvoza.brokentrees.guild;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.zenvoza.brokentrees.item.ModItems;

/** Linear five-stage campaign per guild — a main quest from first step to
 *  Champion. Every stage = one objective + turn-in kit + rep + Guild
 *  Tokens. */
public final class GuildCampaign {

	/** type: kill_magic | kill_boss | kill_hostile | kill_any | mine_ore | vault_open */
	public record Stage(String title, String desc, String type, int required,
			int rep, int tokens, Supplier<ItemStack> reward) {}

	/**
	 * One stage list per guild; stagesFor hands out these lists themselves, and their order is the
	 * order in which a player clears the stages.
	 */
	private static final List<Stage> MAGE = new ArrayList<>();
	private static final List<Stage> HUNTER = new ArrayList<>();
	private static final List<Stage> MERC = new ArrayList<>();
	private static final List<Stage> THIEF = new ArrayList<>();

	static {
		// Arguments run title, description, objective type, required count, rep, tokens, reward.
		// The reward is a supplier, so each turn-in builds a fresh ItemStack rather than handing
		// out one shared instance.
		s(MAGE, "Arcane Initiation", "Slay 20 foes with magic", "kill_magic", 20, 100, 10, () -> new ItemStack(Items.LAPIS_BLOCK, 4));
		s(MAGE, "Ley Lines", "Slay 50 foes with magic", "kill_magic", 50, 200, 20, () -> new ItemStack(Items.DIAMOND, 4));
		s(MAGE, "The Warding", "Slay a BrokenTrees boss", "kill_boss", 1, 350, 30, () -> new ItemStack(Items.ENCHANTED_GOLDEN_APPLE, 1));
		s(MAGE, "Eldritch Mastery", "Slay 120 foes with magic", "kill_magic", 120, 500, 50, () -> new ItemStack(ModItems.BLACK_OPAL.get(), 4));
		s(MAGE, "Archmage's Ascension", "Slay 3 BrokenTrees bosses", "kill_boss", 3, 800, 80, () -> new ItemStack(ModItems.ASCENDANT_ELDRITCH_SPELLBOOK.get(), 1));

		s(HUNTER, "First Hunt", "Hunt 25 hostile mobs", "kill_hostile", 25, 100, 10, () -> new ItemStack(Items.ARROW, 64));
		s(HUNTER, "Beast Stalker", "Hunt 60 hostile mobs", "kill_hostile", 60, 200, 20, () -> new ItemStack(Items.DIAMOND, 4));
		s(HUNTER, "Trophy Hunter", "Slay a BrokenTrees boss", "kill_boss", 1, 350, 30, () -> new ItemStack(ModItems.EMBER_HEART.get(), 1));
		s(HUNTER, "Apex Predator", "Hunt 150 hostile mobs", "kill_hostile", 150, 500, 50, () -> new ItemStack(ModItems.BLACK_OPAL.get(), 4));
		s(HUNTER, "Worldslayer", "Slay 3 BrokenTrees bosses", "kill_boss", 3, 800, 80, () -> new ItemStack(ModItems.ASCENDED_INFERNAL_AXE.get(), 1));

		s(MERC, "First Contract", "Slay 40 mobs", "kill_any", 40, 100, 10, () -> new ItemStack(Items.GOLD_BLOCK, 2));
		s(MERC, "Hired Blade", "Slay 100 mobs", "kill_any", 100, 200, 20, () -> new ItemStack(Items.DIAMOND, 6));
		s(MERC, "High-Value Target", "Slay a BrokenTrees boss", "kill_boss", 1, 350, 30, () -> new ItemStack(Items.NETHERITE_SCRAP, 2));
		s(MERC, "War Machine", "Slay 250 mobs", "kill_any", 250, 500, 50, () -> new ItemStack(ModItems.BLACK_OPAL.get(), 4));
		s(MERC, "Warlord", "Slay 5 BrokenTrees bosses", "kill_boss", 5, 800, 80, () -> new ItemStack(ModItems.ASCENDANT_UMBRAL_CHESTPLATE.get(), 1));

		s(THIEF, "Petty Theft", "Mine 40 ores", "mine_ore", 40, 100, 10, () -> new ItemStack(ModItems.VAULT_KEY.get(), 1));
		s(THIEF, "Cat Burglar", "Crack 3 Vaults", "vault_open", 3, 200, 20, () -> new ItemStack(Items.DIAMOND, 4));
		s(THIEF, "The Big Score", "Crack 6 Vaults", "vault_open", 6, 350, 30, () -> new ItemStack(ModItems.GILDED_VAULT_KEY.get(), 1));
		s(THIEF, "Master Plan", "Mine 200 ores", "mine_ore", 200, 500, 50, () -> new ItemStack(ModItems.BLACK_OPAL.get(), 4));
		s(THIEF, "Phantom Thief", "Crack 12 Vaults", "vault_open", 12, 800, 80, () -> new ItemStack(ModItems.ASCENDANT_VAULT_KEY.get(), 1));
	}

	private static void s(List<Stage> l, String t, String d, String tp, int r, int rep, int tok, Supplier<ItemStack> rw) {
		l.add(new Stage(t, d, tp, r, rep, tok, rw));
	}

	private GuildCampaign() {}

	public static List<Stage> stagesFor(String guild) {
		return switch (guild) {
			case "mage" -> MAGE; case "hunter" -> HUNTER;
			case "mercenary" -> MERC; case "thieves" -> THIEF;
			// An unknown id gets an empty list, so count is 0 and stage returns null for every
			// index.
			default -> List.of();
		};
	}

	public static int count(String guild) { return stagesFor(guild).size(); }

	public static Stage stage(String guild, int idx) {
		List<Stage> l = stagesFor(guild);
		// Any index outside the list gives null rather than an exception; an index equal to the
		// size is the normal finished state.
		return idx < 0 || idx >= l.size() ? null : l.get(idx);
	}

	public static int stageIndex(Player p) { return p.getData(ModGuildAttachments.CAMPAIGN_STAGE); }
	public static int stageProgress(Player p) { return p.getData(ModGuildAttachments.CAMPAIGN_PROGRESS); }

	/** Done = past the final stage. */
	public static boolean isComplete(Player p) {
		// With five stages per guild, turning in the last one sets the index to 5, which equals
		// the count and so reads as complete.
		return GuildManager.inGuild(p) && stageIndex(p) >= count(GuildManager.guild(p));
	}

	public static void progress(Player p, String type) {
		if (!GuildManager.inGuild(p)) return;
		Stage s = stage(GuildManager.guild(p), stageIndex(p));
		// Events of another type leave the counter alone, and so does any event after the campaign
		// ends; the type must equal the stage's string exactly.
		if (s == null || !s.type().equals(type)) return;
		// The counter is capped at the requirement. With required 20 and a counter of 19, one kill
		// gives 20; later matching events keep it at 20 and send the ready message again each
		// time.
		int v = Math.min(s.required(), stageProgress(p) + 1);
		p.setData(ModGuildAttachments.CAMPAIGN_PROGRESS, v);
		if (v >= s.required()) GuildManager.msg(p, "Campaign stage ready — turn it in!", ChatFormatting.GREEN);
	}

	/** Turn in the active stage: kit + tokens + rep, then advance. */
	public static void turnIn(Player p) {
		if (!GuildManager.inGuild(p)) { GuildManager.msg(p, "Join a guild first.", ChatFormatting.RED); return; }
		String g = GuildManager.guild(p);
		int idx = stageIndex(p);
		Stage s = stage(g, idx);
		if (s == null) { GuildManager.msg(p, "Your campaign is already complete.", ChatFormatting.GRAY); return; }
		if (stageProgress(p) < s.required()) {
			GuildManager.msg(p, "Not finished: " + s.desc() + " (" + stageProgress(p) + "/" + s.required() + ")", ChatFormatting.RED);
			return;
		}
		ItemStack kit = s.reward().get();
		// When add reports failure, the stack is dropped near the player instead.
		if (!p.getInventory().add(kit)) p.drop(kit, false);
		GuildManager.addTokens(p, s.tokens());
		GuildManager.addRep(p, s.rep());
		// The index moves on and the counter resets to 0 only after the rewards are paid, so
		// progress made for one stage never counts toward the next.
		p.setData(ModGuildAttachments.CAMPAIGN_STAGE, idx + 1);
		p.setData(ModGuildAttachments.CAMPAIGN_PROGRESS, 0);

		// Looked up with the new index: null means the stage just turned in was the last one.
		Stage next = stage(g, idx + 1);
		if (next == null) {
			GuildManager.msg(p, "Campaign complete! You are a Champion of the " + Guild.display(g) + ".", ChatFormatting.GOLD);
			// The server-wide announcement needs a ServerPlayer with a running server; otherwise
			// only the player's own message is sent.
			if (p instanceof ServerPlayer sp && sp.getServer() != null)
				sp.getServer().getPlayerList().broadcastSystemMessage(
						Component.literal(p.getName().getString() + " has completed the "
								+ Guild.display(g) + " campaign!")
								.withStyle(Guild.color(g), ChatFormatting.BOLD), false);
		} else {
			GuildManager.msg(p, "Stage complete! Next: " + next.title() + " — " + next.desc(), ChatFormatting.YELLOW);
		}
	}
}
