/*
 * Drives the /guild command through a fresh server per test. Each subcommand is typed as the
 * player "Dev", and the test compares the exact chat lines sent back. The run helper returns only
 * the messages added by that one command, so earlier replies never leak into an assertion. After
 * each reply the tests read the resulting state from GuildManager, the player's guild data
 * attachments, the inventory or nearby entities. Bounty and weekly contracts are moved between
 * days and weeks by setting the level's day time, at 24000 ticks a day.
 */
package net.zenvoza.brokentrees.guild;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModLoader;
import net.zenvoza.brokentrees.entity.custom.GuildMasterEntity;
import net.zenvoza.brokentrees.item.ModItems;

/** The /guild command: each subcommand as a player types it, with the error paths it checks. */
class GuildCommandTest {
    /**
     * Replaced for every test by start, so standing, tokens, quests and messages never carry over
     * from one test to the next.
     */
    private MinecraftServer server;
    private ServerLevel level;
    private ServerPlayer player;

    @BeforeEach
    void start() {
        // Mods are loaded before the server is built, so the items, blocks and data attachments
        // they register exist when the server and the player are created.
        ModLoader.loadMods();
        server = new MinecraftServer();
        level = server.overworld();
        player = server.addPlayer("Dev");
    }

    /** Runs the command and returns what the player was told, one line per message. */
    private String run(String command) {
        // The message count before the command marks where its replies begin. With no reply the
        // result is the empty string; with two replies it is "first\nsecond".
        int from = player.receivedMessages.size();
        server.runCommand(player, command);
        List<Component> told = player.receivedMessages.subList(from, player.receivedMessages.size());
        return told.stream().map(Component::getString).collect(Collectors.joining("\n"));
    }

    private int count(net.minecraft.world.item.Item item) {
        // Sums stack sizes over the main inventory list only, so a stack of 64 and a stack of 3
        // count as 67.
        return player.getInventory().items.stream().filter(s -> s.is(item)).mapToInt(ItemStack::getCount).sum();
    }

    @Test
    void joinStatusMenuAndLeave() {
        // With no guild, the bare command shows the join menu. Once the player is in a guild it
        // shows the guild menu instead, as checked further down.
        assertTrue(run("/guild").contains("[Join Mage Guild]"));
        assertEquals("You are not in a guild. Visit a Guild Master to join.", run("/guild status"));
        assertEquals("You are not in a guild.", run("/guild leave"));
        // An unknown guild id is refused and leaves the player's guild at "none".
        assertEquals("Unknown guild: knights", run("/guild join knights"));
        assertEquals("none", GuildManager.guild(player));

        assertTrue(run("/guild join hunter").contains("You have joined the Hunter Guild as a Recruit!"));
        // Joining hands out exactly one guild charter.
        assertEquals(1, count(ModItems.GUILD_CHARTER.get()));
        assertEquals("You already belong to the Hunter Guild. Use /guild leave first.", run("/guild join mage"));
        // Rep is shown against 100, the amount the claim test uses to reach the next rank, Member.
        assertEquals("— Hunter Guild —\nRank: Recruit   Rep: 0 / 100\nNo active quest. Take one with /guild quest",
                run("/guild status"));
        String menu = run("/guild menu");
        assertTrue(menu.startsWith("=== Hunter Guild  (Recruit) ===") && menu.contains("[Claim Reward]") && menu.contains("[Leave]"), menu);
        // For a member, the bare command and /guild menu give the same output.
        assertEquals(menu, run("/guild"));

        assertEquals("You have left the Hunter Guild. Your standing there is lost.", run("/guild leave"));
        assertFalse(GuildManager.inGuild(player));
    }

    @Test
    void claimGivesEachRankKitOnce() {
        assertEquals("Join a guild first.", run("/guild claim"));
        run("/guild join mage");
        // 100 rep lifts a Recruit to Member, so the claim that follows covers two kits, Recruit
        // and Member.
        run("/guild rep 100");
        // Occupied slots are counted so the claim can be shown to add stacks, whatever the kits
        // hold.
        int before = (int) player.getInventory().items.stream().filter(s -> !s.isEmpty()).count();
        assertEquals("Claimed 2 reward kits (up to Member)!", run("/guild claim"));
        assertTrue(player.getInventory().items.stream().filter(s -> !s.isEmpty()).count() > before);
        assertEquals("You've already claimed all Mage Guild kits up to Member.", run("/guild claim"));
        // Kits are kept per guild: the hunter's Recruit kit is still to be had.
        run("/guild leave");
        run("/guild join hunter");
        assertEquals("Claimed 1 reward kit (up to Recruit)!", run("/guild claim"));
    }

    @Test
    void operatorTokensAndRep() {
        // Rep grants need a guild, while the token grants below work before joining.
        assertEquals("Join a guild first.", run("/guild rep 50"));
        run("/guild tokens 0");
        assertEquals(0, GuildManager.tokens(player));
        assertEquals("Granted 40 Guild Tokens (now 40).", run("/guild tokens 40"));
        run("/guild join mage");
        String rep = run("/guild rep 320");
        // 320 rep reaches Veteran (rank 2): the promotion pays 5 × 2 tokens.
        assertTrue(rep.contains("promoted to Veteran") && rep.endsWith("Granted 320 reputation (now 320)."), rep);
        // The 40 tokens granted earlier plus the 10 paid on reaching Veteran give 50.
        assertEquals(50, GuildManager.tokens(player));
        assertEquals(2, GuildManager.rank(player));
    }

    @Test
    void questTakeListAndTurnIn() {
        assertEquals("Join a guild first.", run("/guild quest"));
        run("/guild join mage");
        // Another guild's task and an id that does not exist get the same refusal.
        assertEquals("That task isn't offered by your guild.", run("/guild quest take hunter_cull"));
        assertEquals("That task isn't offered by your guild.", run("/guild quest take no_such_task"));
        assertEquals("You must be at least Veteran for that.", run("/guild quest take mage_adept"));
        assertEquals("You have no active task.", run("/guild quest turnin"));

        assertEquals("Accepted: Slay 15 foes with magic", run("/guild quest take mage_initiate"));
        String list = run("/guild quest");
        // While progress is below 15, the list offers no Turn In button.
        assertTrue(list.contains("Active » Task: Slay 15 foes with magic (0/15)") && !list.contains("[Turn In]"), list);
        assertEquals("Not finished: Slay 15 foes with magic (0/15)", run("/guild quest turnin"));

        // Progress is written straight to the attachment, as if 15 foes had been slain.
        player.setData(ModGuildAttachments.QUEST_PROGRESS, 15);
        assertTrue(run("/guild quest").contains("[Turn In]"));
        // Turning in pays 60 rep and 4 tokens, gives 2 diamonds as the reward, and clears the
        // quest id back to "none".
        assertEquals("Complete! +60 reputation, +4 tokens and a reward.", run("/guild quest turnin"));
        assertEquals(2, count(Items.DIAMOND));
        assertEquals(60, GuildManager.rep(player));
        assertEquals("none", player.getData(ModGuildAttachments.QUEST));
    }

    /**
     * A bounty id can be taken only on its own day and only until it is turned in; the next day
     * offers that day's bounty. A contract turned in after its week leaves the new week's open.
     */
    @Test
    void onlyTodaysBountyCanBeTakenAndItPaysOnce() {
        run("/guild join mage");
        // The level starts on day 0, so day 1's bounty is not yet on offer.
        GuildQuests.Quest today = GuildQuests.currentBounty(0, "mage");
        GuildQuests.Quest tomorrow = GuildQuests.currentBounty(1, "mage");
        assertEquals("That contract isn't on offer right now.", run("/guild quest take " + tomorrow.id()));
        assertEquals("none", player.getData(ModGuildAttachments.QUEST));

        assertEquals("Accepted: " + today.desc(), run("/guild quest take " + today.id()));
        player.setData(ModGuildAttachments.QUEST_PROGRESS, today.required());
        assertTrue(run("/guild quest turnin").startsWith("Complete!"));
        // After turn-in, the same day's id is refused, so a bounty pays only once.
        assertEquals("That contract isn't on offer right now.", run("/guild quest take " + today.id()));
        assertEquals("none", player.getData(ModGuildAttachments.QUEST));

        // One day is 24000 ticks, which moves the offer on to day 1's bounty.
        level.setDayTime(level.getDayTime() + 24000);
        assertEquals("Accepted: " + tomorrow.desc(), run("/guild quest take " + tomorrow.id()));
        assertEquals(tomorrow.id(), player.getData(ModGuildAttachments.QUEST));

        GuildQuests.Quest weekly = GuildQuests.currentWeekly(0, "mage");
        run("/guild quest take " + weekly.id());
        player.setData(ModGuildAttachments.QUEST_PROGRESS, weekly.required());
        // Day 7 starts week 1, after the contract was taken in week 0; turning it in still
        // completes.
        level.setDayTime(7 * 24000);
        assertTrue(run("/guild quest turnin").startsWith("Complete!"));
        GuildQuests.Quest nextWeekly = GuildQuests.currentWeekly(1, "mage");
        assertEquals("Accepted: " + nextWeekly.desc(), run("/guild quest take " + nextWeekly.id()));
    }

    @Test
    void aRewardThatOnlyPartlyFitsDropsTheRestOnce() {
        run("/guild join mage");
        run("/guild quest take mage_initiate");
        player.setData(ModGuildAttachments.QUEST_PROGRESS, 15);
        List<ItemStack> items = player.getInventory().items;
        // Every slot is filled with full stone stacks and slot 0 with 63 diamonds, so exactly one
        // more diamond fits.
        for (int i = 0; i < items.size(); i++) items.set(i, new ItemStack(Items.STONE, 64));
        items.set(0, new ItemStack(Items.DIAMOND, 63));
        run("/guild quest turnin");
        // Sums the counts of dropped item entities within 4 blocks, so an overflow dropped twice
        // would show as 2.
        int dropped = level.getEntitiesOfClass(ItemEntity.class, new AABB(player.blockPosition()).inflate(4), e -> true)
                .stream().mapToInt(e -> e.getItem().getCount()).sum();
        // The reward is 2 diamonds: one fits, one drops.
        assertEquals(64, count(Items.DIAMOND));
        assertEquals(1, dropped);
    }

    @Test
    void warpGoesToAPlacedHallBanner() {
        // Before any banner is placed, index 0 has nothing to point at.
        assertEquals("No such banner.", run("/guild warp 0"));
        run("/guild join mage");
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.GUILD_HALL_BANNER.get()));
        BlockPos floor = new BlockPos(5, 63, 5);
        // Using the banner on the top face of (5, 63, 5) places it at (5, 64, 5).
        player.gameMode.useItemOn(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(floor), Direction.UP, floor, false));
        player.teleportTo(40.5, 64, 40.5);
        // With a single banner, only index 0 exists.
        assertEquals("No such banner.", run("/guild warp 1"));
        assertEquals("Warped to your hall banner.", run("/guild warp 0"));
        // The warp lands centred on the banner's column, one block above it at y 65.
        assertEquals(new Vec3(5.5, 65, 5.5), player.position());
    }

    @Test
    void summonPlacesAGuildMasterOfAKnownGuild() {
        AABB around = new AABB(player.blockPosition()).inflate(4);
        // The refusal lists the four guild ids the command accepts.
        assertEquals("Unknown guild: knights (mage/hunter/mercenary/thieves)", run("/guild summon knights"));
        assertTrue(level.getEntitiesOfClass(GuildMasterEntity.class, around, e -> true).isEmpty());
        assertEquals("Summoned a Thieves Guild Master.", run("/guild summon thieves"));
        List<GuildMasterEntity> masters = level.getEntitiesOfClass(GuildMasterEntity.class, around, e -> true);
        assertEquals(1, masters.size());
        assertEquals("thieves", masters.get(0).getGuild());
    }

    @Test
    void stasisTogglesAGuildKingdom() {
        // With no player name given, the target is the sender, who is not yet in a guild.
        assertEquals("That player is not in a guild.", run("/guild stasis on"));
        assertEquals("Player 'Nobody' is not online.", run("/guild stasis on Nobody"));
        run("/guild join mage");
        assertEquals("That guild has no kingdom.", run("/guild stasis off Dev"));
        // Kingdoms are switched off (nothing founds one); a save that holds one still answers.
        KingdomData.Kingdom k = KingdomData.get(server).create("mage", "Aster", "", 0L);
        assertEquals("That kingdom is not in Stasis.", run("/guild stasis off"));
        // A menu is opened so the test can see that placing the kingdom into Stasis closes it.
        GuildMenuProvider.open(player);
        // The first line goes to the kingdom's member and the second to the sender; here both are
        // Dev.
        assertEquals("Your kingdom has been placed into Stasis.\nKingdom placed into Stasis.", run("/guild stasis on Dev"));
        assertTrue(k.stasis);
        assertNull(player.containerMenu);
        assertEquals("That kingdom is already in Stasis.", run("/guild stasis on"));
        assertEquals("Kingdom Stasis removed.\nKingdom Stasis removed.", run("/guild stasis off"));
        assertFalse(k.stasis);
    }
}
