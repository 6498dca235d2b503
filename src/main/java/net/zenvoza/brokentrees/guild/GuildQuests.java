/*
 * Defines the guild task catalogue and runs a player's single active task through taking it,
 * counting progress and turning it in. A static block fills three lists once: rank-gated tasks,
 * daily bounties and weekly contracts. Today's bounty and this week's contract are picked by
 * rotating through a guild's entries using the world day number. `take`, `progress`, `turnIn`,
 * `activeLine` and `sendList` share per-player data attachments: the active quest id, its progress
 * count, completed count and the last bounty day and contract week paid. A task must be taken
 * before `progress` counts for it, and `turnIn` resets the id to "none" and progress to 0.
 */
package net.zenvoza.brokentrees.guild;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.zenvoza.brokentrees.item.ModItems;

/** Rank-gated guild tasks, plus rotating bounties and weekly contracts. */
public final class GuildQuests {

    /**
     * One task definition. `type` is the event key that `progress` must be called with, `required`
     * is the count to reach, and `repReward` also sets the token payout in `turnIn`. `reward` is a
     * supplier so that each turn-in builds a new stack from the lambdas below rather than handing
     * out one shared, mutable `ItemStack`.
     */
    public record Quest(String id, String guild, int minRank, String desc, String type, int required, int repReward, Supplier<ItemStack> reward) {}

    /**
     * Permanent tasks, filtered by guild and `minRank` in `sendList` and `take`. Insertion order
     * here is also display order.
     */
    private static final List<Quest> QUESTS = new ArrayList<>();
    /**
     * Daily bounties. The order of each guild's entries in this list fixes which one
     * `currentBounty` picks for a given day.
     */
    private static final List<Quest> BOUNTIES = new ArrayList<>();
    /**
     * Weekly contracts, rotated the same way by `currentWeekly` using the week number.
     */
    private static final List<Quest> WEEKLY = new ArrayList<>();

    /**
     * Bounties get `minRank` 0, so the rank check in `take` accepts them at any rank.
     */
    private static void b(String id, String guild, String desc, String type, int required, int repReward, Supplier<ItemStack> reward) {
        BOUNTIES.add(new Quest(id, guild, 0, desc, type, required, repReward, reward));
    }

    static {
        // Ids must be unique across all three lists, because `byId` returns the first match and
        // the stored active id is the only link back to a definition.
        q("mage_initiate", "mage", 0, "Slay 15 foes with magic", "kill_magic", 15, 60, () -> new ItemStack(Items.DIAMOND, 2));
        q("mage_adept", "mage", 2, "Slay 35 foes with magic", "kill_magic", 35, 150, () -> new ItemStack(Items.ENCHANTED_GOLDEN_APPLE, 1));
        q("hunter_cull", "hunter", 0, "Hunt 25 hostile mobs", "kill_hostile", 25, 70, () -> new ItemStack(Items.ARROW, 32));
        q("hunter_trophy", "hunter", 1, "Slay a BrokenTrees boss", "kill_boss", 1, 200, () -> new ItemStack(ModItems.EMBER_HEART.get(), 1));
        q("merc_contract", "mercenary", 0, "Fulfil a contract: slay 40 mobs", "kill_any", 40, 80, () -> new ItemStack(Items.GOLD_BLOCK, 2));
        q("merc_elite", "mercenary", 2, "Slay 80 mobs", "kill_any", 80, 220, () -> new ItemStack(Items.NETHERITE_SCRAP, 2));
        q("thief_heist", "thieves", 0, "Crack 3 Vaults", "vault_open", 3, 90, () -> new ItemStack(ModItems.VAULT_KEY.get(), 1));
        q("thief_delve", "thieves", 0, "Mine 40 ores", "mine_ore", 40, 70, () -> new ItemStack(Items.EMERALD, 8));

        // Mage path
        q("mage_acolyte", "mage", 1, "Slay 25 foes with magic", "kill_magic", 25, 100, () -> new ItemStack(Items.LAPIS_BLOCK, 2));
        // Each path rises by `minRank` 1 to 3 with larger counts; `sendList` shows a rank every
        // task whose `minRank` is at or below it.
        q("mage_scholar", "mage", 2, "Slay 60 foes with magic", "kill_magic", 60, 180, () -> new ItemStack(Items.EXPERIENCE_BOTTLE, 24));
        q("mage_sage", "mage", 3, "Slay 2 BrokenTrees bosses", "kill_boss", 2, 300, () -> new ItemStack(Items.DIAMOND, 6));
        // Hunter path
        q("hunter_tracker", "hunter", 1, "Hunt 40 hostile mobs", "kill_hostile", 40, 110, () -> new ItemStack(Items.ARROW, 48));
        q("hunter_slayer", "hunter", 2, "Hunt 90 hostile mobs", "kill_hostile", 90, 190, () -> new ItemStack(Items.DIAMOND, 4));
        q("hunter_apex", "hunter", 3, "Slay 2 BrokenTrees bosses", "kill_boss", 2, 320, () -> new ItemStack(ModItems.EMBER_HEART.get(), 1));
        // Mercenary path
        q("merc_grunt", "mercenary", 1, "Slay 60 mobs", "kill_any", 60, 110, () -> new ItemStack(Items.GOLD_BLOCK, 1));
        q("merc_captain", "mercenary", 2, "Slay 120 mobs", "kill_any", 120, 200, () -> new ItemStack(Items.DIAMOND, 6));
        q("merc_hit", "mercenary", 3, "Slay 2 BrokenTrees bosses", "kill_boss", 2, 320, () -> new ItemStack(Items.NETHERITE_SCRAP, 2));
        // Thieves path
        q("thief_pick", "thieves", 1, "Mine 60 ores", "mine_ore", 60, 100, () -> new ItemStack(Items.DIAMOND, 2));
        q("thief_safe", "thieves", 2, "Crack 5 Vaults", "vault_open", 5, 200, () -> new ItemStack(Items.DIAMOND, 4));
        q("thief_master", "thieves", 3, "Mine 150 ores", "mine_ore", 150, 300, () -> new ItemStack(ModItems.BLACK_OPAL.get(), 2));

        // Repeatable bounties (one per guild per day)
        b("bounty_mage_1", "mage", "BOUNTY: Slay 60 foes with magic", "kill_magic", 60, 400, () -> new net.minecraft.world.item.ItemStack(Items.NETHERITE_INGOT, 1));
        b("bounty_mage_2", "mage", "BOUNTY: Slay 90 foes with magic", "kill_magic", 90, 500, () -> new net.minecraft.world.item.ItemStack(Items.ENCHANTED_GOLDEN_APPLE, 2));
        b("bounty_hunter_1", "hunter", "BOUNTY: Hunt 60 hostiles", "kill_hostile", 60, 400, () -> new net.minecraft.world.item.ItemStack(Items.DIAMOND_BLOCK, 1));
        b("bounty_hunter_2", "hunter", "BOUNTY: Slay 3 bosses", "kill_boss", 3, 600, () -> new net.minecraft.world.item.ItemStack(ModItems.ASCENDANT_HEARTWOOD.get(), 1));
        b("bounty_merc_1", "mercenary", "BOUNTY: Slay 150 mobs", "kill_any", 150, 450, () -> new net.minecraft.world.item.ItemStack(Items.NETHERITE_INGOT, 1));
        b("bounty_merc_2", "mercenary", "BOUNTY: Slay 250 mobs", "kill_any", 250, 600, () -> new net.minecraft.world.item.ItemStack(Items.NETHERITE_BLOCK, 1));
        b("bounty_thief_1", "thieves", "BOUNTY: Crack 8 Vaults", "vault_open", 8, 450, () -> new net.minecraft.world.item.ItemStack(ModItems.GILDED_VAULT_KEY.get(), 1));
        b("bounty_thief_2", "thieves", "BOUNTY: Mine 120 ores", "mine_ore", 120, 400, () -> new net.minecraft.world.item.ItemStack(Items.DIAMOND, 16));
        // These extend each guild's rotation; the mage bounties filter to mage_1, mage_2, mage_3,
        // mage_4, mage_5 in that order. For day 12, `floorMod(12, 5)` is 2, so bounty_mage_3 is
        // current.
        b("bounty_mage_3", "mage", "BOUNTY: Slay 70 foes with magic", "kill_magic", 70, 420, () -> new net.minecraft.world.item.ItemStack(Items.NETHERITE_INGOT, 1));
        b("bounty_mage_4", "mage", "BOUNTY: Slay 110 foes with magic", "kill_magic", 110, 520, () -> new net.minecraft.world.item.ItemStack(Items.ENCHANTED_GOLDEN_APPLE, 2));
        b("bounty_mage_5", "mage", "BOUNTY: Slay 2 bosses", "kill_boss", 2, 480, () -> new net.minecraft.world.item.ItemStack(Items.DIAMOND_BLOCK, 1));
        b("bounty_hunter_3", "hunter", "BOUNTY: Hunt 80 hostiles", "kill_hostile", 80, 420, () -> new net.minecraft.world.item.ItemStack(Items.DIAMOND_BLOCK, 1));
        b("bounty_hunter_4", "hunter", "BOUNTY: Slay 4 bosses", "kill_boss", 4, 650, () -> new net.minecraft.world.item.ItemStack(ModItems.ASCENDANT_HEARTWOOD.get(), 1));
        b("bounty_hunter_5", "hunter", "BOUNTY: Hunt 120 hostiles", "kill_hostile", 120, 480, () -> new net.minecraft.world.item.ItemStack(Items.NETHERITE_INGOT, 1));
        b("bounty_merc_3", "mercenary", "BOUNTY: Slay 180 mobs", "kill_any", 180, 480, () -> new net.minecraft.world.item.ItemStack(Items.NETHERITE_INGOT, 1));
        b("bounty_merc_4", "mercenary", "BOUNTY: Slay 3 bosses", "kill_boss", 3, 600, () -> new net.minecraft.world.item.ItemStack(Items.NETHERITE_BLOCK, 1));
        b("bounty_merc_5", "mercenary", "BOUNTY: Slay 300 mobs", "kill_any", 300, 650, () -> new net.minecraft.world.item.ItemStack(Items.NETHERITE_BLOCK, 1));
        b("bounty_thief_3", "thieves", "BOUNTY: Crack 10 Vaults", "vault_open", 10, 480, () -> new net.minecraft.world.item.ItemStack(ModItems.GILDED_VAULT_KEY.get(), 1));
        b("bounty_thief_4", "thieves", "BOUNTY: Mine 150 ores", "mine_ore", 150, 450, () -> new net.minecraft.world.item.ItemStack(Items.DIAMOND, 16));
        b("bounty_thief_5", "thieves", "BOUNTY: Crack 15 Vaults", "vault_open", 15, 600, () -> new net.minecraft.world.item.ItemStack(ModItems.GILDED_VAULT_KEY.get(), 2));

        // Weekly contracts also have `minRank` 0. Each guild has five, so week 2 (days 14 to 20)
        // selects the third entry, such as weekly_mage_3.
        w("weekly_mage_1", "mage", "WEEKLY: Slay 200 foes with magic", "kill_magic", 200, 1200, () -> new net.minecraft.world.item.ItemStack(Items.ENCHANTED_GOLDEN_APPLE, 3));
        w("weekly_mage_2", "mage", "WEEKLY: Slay 300 foes with magic", "kill_magic", 300, 1600, () -> new net.minecraft.world.item.ItemStack(Items.NETHERITE_BLOCK, 1));
        w("weekly_hunter_1", "hunter", "WEEKLY: Slay 8 bosses", "kill_boss", 8, 1500, () -> new net.minecraft.world.item.ItemStack(ModItems.ASCENDANT_HEARTWOOD.get(), 1));
        w("weekly_hunter_2", "hunter", "WEEKLY: Hunt 200 hostiles", "kill_hostile", 200, 1200, () -> new net.minecraft.world.item.ItemStack(Items.DIAMOND_BLOCK, 2));
        w("weekly_merc_1", "mercenary", "WEEKLY: Slay 500 mobs", "kill_any", 500, 1300, () -> new net.minecraft.world.item.ItemStack(Items.NETHERITE_INGOT, 3));
        w("weekly_merc_2", "mercenary", "WEEKLY: Slay 800 mobs", "kill_any", 800, 1700, () -> new net.minecraft.world.item.ItemStack(Items.NETHERITE_BLOCK, 1));
        w("weekly_thief_1", "thieves", "WEEKLY: Crack 25 Vaults", "vault_open", 25, 1400, () -> new net.minecraft.world.item.ItemStack(ModItems.GILDED_VAULT_KEY.get(), 2));
        w("weekly_thief_2", "thieves", "WEEKLY: Mine 400 ores", "mine_ore", 400, 1200, () -> new net.minecraft.world.item.ItemStack(Items.DIAMOND_BLOCK, 2));
        w("weekly_mage_3", "mage", "WEEKLY: Slay 250 foes with magic", "kill_magic", 250, 1400, () -> new net.minecraft.world.item.ItemStack(Items.NETHERITE_BLOCK, 1));
        w("weekly_mage_4", "mage", "WEEKLY: Slay 12 bosses", "kill_boss", 12, 1800, () -> new net.minecraft.world.item.ItemStack(ModItems.ASCENDANT_ELDRITCH_SPELLBOOK.get(), 1));
        w("weekly_mage_5", "mage", "WEEKLY: Slay 400 foes with magic", "kill_magic", 400, 1700, () -> new net.minecraft.world.item.ItemStack(Items.ENCHANTED_GOLDEN_APPLE, 3));
        w("weekly_hunter_3", "hunter", "WEEKLY: Slay 12 bosses", "kill_boss", 12, 1700, () -> new net.minecraft.world.item.ItemStack(ModItems.ASCENDED_INFERNAL_AXE.get(), 1));
        w("weekly_hunter_4", "hunter", "WEEKLY: Hunt 300 hostiles", "kill_hostile", 300, 1500, () -> new net.minecraft.world.item.ItemStack(Items.DIAMOND_BLOCK, 2));
        w("weekly_hunter_5", "hunter", "WEEKLY: Slay 16 bosses", "kill_boss", 16, 2000, () -> new net.minecraft.world.item.ItemStack(ModItems.ASCENDANT_HEARTWOOD.get(), 1));
        w("weekly_merc_3", "mercenary", "WEEKLY: Slay 700 mobs", "kill_any", 700, 1500, () -> new net.minecraft.world.item.ItemStack(Items.NETHERITE_BLOCK, 1));
        w("weekly_merc_4", "mercenary", "WEEKLY: Slay 10 bosses", "kill_boss", 10, 1700, () -> new net.minecraft.world.item.ItemStack(Items.NETHERITE_BLOCK, 1));
        w("weekly_merc_5", "mercenary", "WEEKLY: Slay 1000 mobs", "kill_any", 1000, 2000, () -> new net.minecraft.world.item.ItemStack(Items.NETHERITE_BLOCK, 2));
        w("weekly_thief_3", "thieves", "WEEKLY: Crack 30 Vaults", "vault_open", 30, 1500, () -> new net.minecraft.world.item.ItemStack(ModItems.GILDED_VAULT_KEY.get(), 2));
        w("weekly_thief_4", "thieves", "WEEKLY: Mine 500 ores", "mine_ore", 500, 1400, () -> new net.minecraft.world.item.ItemStack(Items.DIAMOND_BLOCK, 2));
        w("weekly_thief_5", "thieves", "WEEKLY: Crack 40 Vaults", "vault_open", 40, 1800, () -> new net.minecraft.world.item.ItemStack(ModItems.ASCENDANT_VAULT_KEY.get(), 1));
    }

    private GuildQuests() {}

    /**
     * Registers a permanent task; it is only called from the static block.
     */
    private static void q(String id, String guild, int minRank, String desc, String type, int required, int repReward, Supplier<ItemStack> reward) {
        QUESTS.add(new Quest(id, guild, minRank, desc, type, required, repReward, reward));
    }

    /**
     * Registers a weekly contract with `minRank` 0, mirroring `b`.
     */
    private static void w(String id, String guild, String desc, String type, int required, int repReward, Supplier<ItemStack> reward) {
        WEEKLY.add(new Quest(id, guild, 0, desc, type, required, repReward, reward));
    }

    /**
     * Returns the backing list itself, so a caller that changes it changes the registry.
     */
    public static List<Quest> all() { return QUESTS; }

    /**
     * Searches the permanent tasks, then bounties, then weeklies, and returns null for an unknown
     * id. Null is also returned for the "none" sentinel, since no task uses that id.
     */
    public static Quest byId(String id) {
        for (Quest q : QUESTS) if (q.id().equals(id)) return q;
        for (Quest q : BOUNTIES) if (q.id().equals(id)) return q;
        for (Quest q : WEEKLY) if (q.id().equals(id)) return q;
        return null;
    }

    /**
     * Builds a new list on each call, keeping registration order, which the rotation index depends
     * on.
     */
    public static List<Quest> bountiesFor(String guild) {
        List<Quest> l = new ArrayList<>();
        for (Quest q : BOUNTIES) if (q.guild().equals(guild)) l.add(q);
        return l;
    }

    /** Today's bounty for a guild (deterministic per day from the guild's bounties). */
    public static Quest currentBounty(long day, String guild) {
        List<Quest> l = bountiesFor(guild);
        // `floorMod` keeps the index in range even for a negative day. An unknown guild has no
        // entries and gets null.
        return l.isEmpty() ? null : l.get(Math.floorMod(day, l.size()));
    }

    /**
     * Same filtering as `bountiesFor`, over the weekly list.
     */
    public static List<Quest> weeklyFor(String guild) {
        List<Quest> l = new ArrayList<>();
        for (Quest q : WEEKLY) if (q.guild().equals(guild)) l.add(q);
        return l;
    }

    /** This week's guild contract (deterministic per week from the guild's weeklies). */
    public static Quest currentWeekly(long week, String guild) {
        List<Quest> l = weeklyFor(guild);
        // Rotates by the week number; `take` and `turnIn` pass day / 7 here.
        return l.isEmpty() ? null : l.get(Math.floorMod(week, l.size()));
    }

    /**
     * Makes `id` the player's single active task, after checking guild membership, ownership,
     * availability and rank.
     */
    public static void take(Player p, String id) {
        if (!GuildManager.inGuild(p)) { GuildManager.msg(p, "Join a guild first.", ChatFormatting.RED); return; }
        Quest q = byId(id);
        // The guild check rejects another guild's ids, including its bounties and contracts found
        // by `byId`.
        if (q == null || !q.guild().equals(GuildManager.guild(p))) {
            GuildManager.msg(p, "That task isn't offered by your guild.", ChatFormatting.RED); return;
        }
        // byId also finds bounty and weekly ids: only today's bounty and this week's contract are
        // offered, and each only until it has been turned in.
        int day = (int) (p.level().getDayTime() / 24000L);
        // `&&` binds tighter than `||`, giving one test for bounties and one for weeklies. On day
        // 12 a mage may take only bounty_mage_3, and not at all if `BOUNTY_DAY` is already 12.
        // Contracts use week 12 / 7 = 1 and `WEEKLY_WEEK`. The `!=` is an identity test; it holds
        // because `byId` and the current pickers return the same list elements.
        if (BOUNTIES.contains(q) && (q != currentBounty(day, q.guild()) || p.getData(ModGuildAttachments.BOUNTY_DAY) == day)
                || WEEKLY.contains(q) && (q != currentWeekly(day / 7, q.guild()) || p.getData(ModGuildAttachments.WEEKLY_WEEK) == day / 7)) {
            GuildManager.msg(p, "That contract isn't on offer right now.", ChatFormatting.RED); return;
        }
        // `GuildRank.name` clamps its index into the names table, so `minRank` 2 prints "Veteran".
        if (GuildManager.rank(p) < q.minRank()) {
            GuildManager.msg(p, "You must be at least " + GuildRank.name(q.minRank()) + " for that.", ChatFormatting.RED); return;
        }
        // Replaces any task already active and discards its progress without asking.
        p.setData(ModGuildAttachments.QUEST, id);
        p.setData(ModGuildAttachments.QUEST_PROGRESS, 0);
        GuildManager.msg(p, "Accepted: " + q.desc(), ChatFormatting.YELLOW);
    }

    /**
     * Called with an event type key. Only the active task counts, and only when its `type` equals
     * that key exactly.
     */
    public static void progress(Player p, String type) {
        if (!GuildManager.inGuild(p)) return;
        String active = p.getData(ModGuildAttachments.QUEST);
        // "none" is the idle value that `turnIn` writes; null also counts as no task.
        if (active == null || active.equals("none")) return;
        Quest q = byId(active);
        if (q == null || !q.type().equals(type)) return;
        // Progress is capped at `required`. Once capped, each further matching event keeps it
        // there and sends the ready message again.
        int prog = Math.min(q.required(), p.getData(ModGuildAttachments.QUEST_PROGRESS) + 1);
        p.setData(ModGuildAttachments.QUEST_PROGRESS, prog);
        if (prog >= q.required()) GuildManager.msg(p, "Task ready to turn in!", ChatFormatting.GREEN);
    }

    /**
     * Pays out only when progress has reached `required`. It then records bounty or contract use,
     * clears the task and grants tokens and reputation.
     */
    public static void turnIn(Player p) {
        if (!GuildManager.inGuild(p)) { GuildManager.msg(p, "Join a guild first.", ChatFormatting.RED); return; }
        String active = p.getData(ModGuildAttachments.QUEST);
        // A stored "none" makes `byId` return null, so it leads to the "no active task" reply.
        Quest q = active == null ? null : byId(active);
        if (q == null) { GuildManager.msg(p, "You have no active task.", ChatFormatting.GRAY); return; }
        // The check uses stored progress alone, so a task whose definition still exists can be
        // turned in however long ago it was taken.
        if (p.getData(ModGuildAttachments.QUEST_PROGRESS) < q.required()) {
            GuildManager.msg(p, "Not finished: " + q.desc() + " (" + p.getData(ModGuildAttachments.QUEST_PROGRESS) + "/" + q.required() + ")", ChatFormatting.RED);
            return;
        }
        // Whatever part of the reward the inventory cannot take is dropped at the player.
        ItemStack reward = q.reward().get();
        if (!p.getInventory().add(reward)) p.drop(reward, false);
        // Counts every completed task, whether permanent, bounty or weekly.
        p.setData(ModGuildAttachments.QUESTS_DONE, p.getData(ModGuildAttachments.QUESTS_DONE) + 1);
        // The day's bounty and the week's contract pay once. One taken in an earlier day or week
        // leaves the current one open.
        int day = (int) (p.level().getDayTime() / 24000L);
        // A permanent task never matches these identity tests, so only bounties and contracts set
        // the day or week markers.
        if (q == currentBounty(day, q.guild())) p.setData(ModGuildAttachments.BOUNTY_DAY, day);
        if (q == currentWeekly(day / 7, q.guild())) p.setData(ModGuildAttachments.WEEKLY_WEEK, day / 7);
        // The id and progress are reset only after the reward and markers, so a completed task
        // cannot be turned in a second time.
        p.setData(ModGuildAttachments.QUEST, "none");
        p.setData(ModGuildAttachments.QUEST_PROGRESS, 0);
        // Integer division: 70 reputation gives 4 tokens and 1200 gives 80. The floor of 1 applies
        // only to rewards under 15.
        int tok = Math.max(1, q.repReward() / 15);
        GuildManager.addTokens(p, tok);
        GuildManager.msg(p, "Complete! +" + q.repReward() + " reputation, +" + tok + " tokens and a reward.", ChatFormatting.GREEN);
        // Reputation is added after the completion message has been sent.
        GuildManager.addRep(p, q.repReward());
    }

    /** Status line for the active task, or null if there is none. */
    public static Component activeLine(Player p) {
        // Returns null for no task or an unknown id, which `sendList` uses to skip the active row.
        String active = p.getData(ModGuildAttachments.QUEST);
        if (active == null || active.equals("none")) return null;
        Quest q = byId(active);
        if (q == null) return null;
        int prog = p.getData(ModGuildAttachments.QUEST_PROGRESS);
        // Green marks a task ready to turn in, yellow one still in progress.
        boolean done = prog >= q.required();
        return Component.literal("Task: " + q.desc() + " (" + prog + "/" + q.required() + ")")
                .withStyle(done ? ChatFormatting.GREEN : ChatFormatting.YELLOW);
    }

    /** Sends the guild's quest list: the active task, then every task the player's rank allows. */
    public static void sendList(Player p) {
        // Lists only the permanent tasks; bounties and contracts are not shown here.
        if (!GuildManager.inGuild(p)) { GuildManager.msg(p, "Join a guild first.", ChatFormatting.RED); return; }
        String g = GuildManager.guild(p);
        int rank = GuildManager.rank(p);
        p.displayClientMessage(Component.literal("— " + Guild.display(g) + " Quests —")
                .withStyle(Guild.color(g), ChatFormatting.BOLD), false);
        Component active = activeLine(p);
        if (active != null) {
            // Looks the task up again because `activeLine` returns only the text, and the turn-in
            // button needs the completion state.
            Quest aq = byId(p.getData(ModGuildAttachments.QUEST));
            boolean done = aq != null && p.getData(ModGuildAttachments.QUEST_PROGRESS) >= aq.required();
            MutableComponent line = Component.literal("Active » ").withStyle(ChatFormatting.GRAY).append(active);
            // The button runs the turn-in chat command and appears only once progress has reached
            // `required`.
            if (done) line.append(Component.literal("  ")).append(GuildManager.button("[Turn In]", "/guild quest turnin", ChatFormatting.GREEN));
            p.displayClientMessage(line, false);
        }
        for (Quest q : QUESTS) {
            // Hides other guilds' tasks and any above the player's rank. The active task is listed
            // again here with its own Take button.
            if (!q.guild().equals(g) || q.minRank() > rank) continue;
            MutableComponent line = Component.literal("• " + q.desc() + " (+" + q.repReward() + " rep)  ")
                    .withStyle(ChatFormatting.WHITE)
                    .append(GuildManager.button("[Take]", "/guild quest take " + q.id(), ChatFormatting.AQUA));
            p.displayClientMessage(line, false);
        }
    }
}
