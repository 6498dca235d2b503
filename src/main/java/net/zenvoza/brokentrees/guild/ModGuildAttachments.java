package net.zenvoza.brokentrees.guild;

import com.mojang.serialization.Codec;

import java.util.function.Supplier;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * A player's guild standing, kept on the player. Every value is saved with the player and kept
 * across death. The client never reads these directly; menus and payloads carry copies.
 */
public final class ModGuildAttachments {

    public static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES =
            DeferredRegister.create(NeoForgeRegistries.Keys.ATTACHMENT_TYPES, "brokentrees");

    /**
     * A Guild.ALL id, or "none" outside a guild; Guild.isGuild("none") is false.
     */
    public static final Supplier<AttachmentType<String>> GUILD = string("guild", "none");

    /**
     * Reputation in the current guild; GuildRank reads the rank from it. Reset on join and leave.
     */
    public static final Supplier<AttachmentType<Integer>> REP = integer("guild_rep", 0);

    /**
     * Guild Hall XP. Unlike REP it survives leaving and joining.
     */
    public static final Supplier<AttachmentType<Integer>> HALL_XP = integer("guild_hall_xp", 0);

    public static final Supplier<AttachmentType<Integer>> TOKENS = integer("guild_tokens", 0);

    /**
     * The active task id, or "none".
     */
    public static final Supplier<AttachmentType<String>> QUEST = string("guild_quest", "none");

    public static final Supplier<AttachmentType<Integer>> QUEST_PROGRESS = integer("guild_quest_progress", 0);

    public static final Supplier<AttachmentType<Integer>> QUESTS_DONE = integer("guild_quests_done", 0);

    /**
     * The game day whose bounty was last turned in, and the week whose contract was. -1 means
     * never.
     */
    public static final Supplier<AttachmentType<Integer>> BOUNTY_DAY = integer("guild_bounty_day", -1);

    public static final Supplier<AttachmentType<Integer>> WEEKLY_WEEK = integer("guild_weekly_week", -1);

    public static final Supplier<AttachmentType<Integer>> CAMPAIGN_STAGE = integer("guild_campaign_stage", 0);

    public static final Supplier<AttachmentType<Integer>> CAMPAIGN_PROGRESS = integer("guild_campaign_progress", 0);

    /**
     * One bit per GuildAchievements entry already paid out.
     */
    public static final Supplier<AttachmentType<Integer>> ACHIEVEMENTS = integer("guild_achievements", 0);

    public static final Supplier<AttachmentType<Integer>> EVENT_WINS = integer("guild_event_wins", 0);

    /**
     * Consecutive check-in days, counted by GuildStreak.
     */
    public static final Supplier<AttachmentType<Integer>> STREAK = integer("guild_streak", 0);

    /**
     * The game day of the last check-in. -1 means never, so the first check-in starts a streak of 1.
     */
    public static final Supplier<AttachmentType<Integer>> LAST_DAY = integer("guild_last_day", -1);

    /**
     * The game day the player joined the current guild. -1 means no join was recorded, and then
     * GuildStreak pays no loyalty bonus.
     */
    public static final Supplier<AttachmentType<Integer>> JOIN_DAY = integer("guild_join_day", -1);

    /**
     * Rank kits claimed, one bit per guild and rank: bit guildIndex * GuildRank.REWARD_STRIDE + rank.
     * A long, so all four guilds fit.
     */
    public static final Supplier<AttachmentType<Long>> REWARDS_HISTORY = ATTACHMENT_TYPES.register("guild_rewards_history",
            () -> AttachmentType.builder(() -> 0L).serialize(Codec.LONG).copyOnDeath().build());

    /**
     * The colony's name; empty while unnamed. Never null, since menus write it with writeUtf.
     */
    public static final Supplier<AttachmentType<String>> COLONY_NAME = string("colony_name", "");

    /**
     * The colony's position as BlockPos.asLong. 0 means no colony.
     */
    public static final Supplier<AttachmentType<Long>> COLONY_POS = ATTACHMENT_TYPES.register("colony_pos",
            () -> AttachmentType.builder(() -> 0L).serialize(Codec.LONG).copyOnDeath().build());

    private ModGuildAttachments() {
    }

    private static Supplier<AttachmentType<Integer>> integer(String name, int defaultValue) {
        return ATTACHMENT_TYPES.register(name,
                () -> AttachmentType.builder(() -> defaultValue).serialize(Codec.INT).copyOnDeath().build());
    }

    private static Supplier<AttachmentType<String>> string(String name, String defaultValue) {
        return ATTACHMENT_TYPES.register(name,
                () -> AttachmentType.builder(() -> defaultValue).serialize(Codec.STRING).copyOnDeath().build());
    }

    /**
     * Entries in ATTACHMENT_TYPES are registered only once this is called with the mod bus.
     */
    public static void register(IEventBus bus) {
        ATTACHMENT_TYPES.register(bus);
    }
}
