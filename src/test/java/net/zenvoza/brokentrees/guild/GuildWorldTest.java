/*
 * Drives a whole-server harness through guild features from start to finish. Each test builds a
 * fresh server, overworld and player, issues guild commands, teleports and ticks the server. It
 * then checks chat messages, saved conquest, siege, battle and expedition state, attributes and
 * entities. The private helpers turn player actions into calls the server handles itself: using an
 * item on a block, clicking a menu button by id, or spawning and killing mobs with a
 * player-credited damage source. Rewards and hooks therefore run through the normal event path.
 * Most tests tick the server between an action and its check so that periodic site, event and perk
 * passes get to run.
 */
package net.zenvoza.brokentrees.guild;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.game.ServerboundContainerButtonClickPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import net.neoforged.fml.ModLoader;
import net.zenvoza.brokentrees.block.ModBlocks;
import net.zenvoza.brokentrees.block.entity.GuildWarTableBlockEntity;
import net.zenvoza.brokentrees.entity.ModEntities;
import net.zenvoza.brokentrees.entity.custom.GuildFighterEntity;
import net.zenvoza.brokentrees.item.ModItems;

/** Conquest, world events, knights across teleports, perks, streaks and progress hooks. */
class GuildWorldTest {
    /**
     * Rebuilt for every test by start, so no test sees another test's sites, tokens or entities.
     */
    private MinecraftServer server;
    private ServerLevel level;
    private ServerPlayer player;

    /**
     * Mods load before the server is built so their blocks, entities, attachments and attributes
     * are registered when the level is created.
     */
    @BeforeEach
    void start() {
        ModLoader.loadMods();
        server = new MinecraftServer();
        level = server.overworld();
        player = server.addPlayer("Dev");
    }

    /**
     * Matches a substring against every message the player has received so far. An earlier message
     * still satisfies a later check, and a negative check fails if the text ever appeared.
     */
    private boolean told(ServerPlayer p, String part) {
        return p.receivedMessages.stream().anyMatch(c -> c.getString().contains(part));
    }

    /**
     * Sends the use through the player's game mode with whatever is in the main hand, aimed at the
     * block centre from above. Block interactions and item placement both take this path.
     */
    private void use(ServerPlayer p, BlockPos pos) {
        p.gameMode.useItemOn(p, p.serverLevel(), p.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    /**
     * Searches a box grown 20 blocks on every side of the block and keeps only living entities, so
     * mobs killed earlier drop out of later counts.
     */
    private <T extends Entity> List<T> near(Class<T> type, BlockPos pos) {
        return level.getEntitiesOfClass(type, new AABB(pos).inflate(20), Entity::isAlive);
    }

    /**
     * The damage is far beyond any mob's health, so one hit kills. The player attack source
     * credits the kill to the given player for capture, raid and quest hooks.
     */
    private void killAll(ServerPlayer killer, List<? extends LivingEntity> mobs) {
        for (LivingEntity m : mobs) m.hurt(level.damageSources().playerAttack(killer), 10000);
    }

    /** Greenwood Vale's centre (index 0): 300 blocks east of spawn. */
    private static final BlockPos GREENWOOD = new BlockPos(300, 64, 0);

    /**
     * Adding 2.5 to x and z puts the player at the centre of a block two blocks off the target on
     * each axis, beside a core rather than on top of it.
     */
    private void goTo(ServerPlayer p, BlockPos pos) {
        p.teleportTo(level, pos.getX() + 2.5, pos.getY(), pos.getZ() + 2.5, 0, 0);
    }

    /**
     * Follows one site through its whole cycle. The SiteState taken early is the saved object
     * itself, so later field checks see each change without fetching it again.
     */
    @Test
    void siteActivatesIsCapturedPaysTributeIsRaidedRepairedSeizedAndAbandoned() {
        server.runCommand(player, "/guild join mercenary");
        goTo(player, GREENWOOD);
        // Twenty ticks give the conquest pass time to notice the nearby player and place the core
        // and its garrison.
        server.tick(20);
        ConquestData.SiteState s = ConquestData.get(server).site("greenwood");
        assertNotNull(s.corePos, "the core is placed when a player comes near");
        assertTrue(level.getBlockState(s.corePos).is(ModBlocks.OUTPOST_CORE.get()));
        List<Mob> garrison = near(Mob.class, s.corePos).stream().filter(m -> m.getType() == EntityType.PILLAGER).map(m -> (Mob) m).toList();
        assertEquals(2, garrison.size(), "Greenwood's garrison: 2 knights + difficulty 0");

        // Killing the whole garrison while the player stands nearby is what captures the site for
        // that player.
        killAll(player, garrison);
        server.tick(20);
        assertTrue(told(player, "You have captured Greenwood Vale!"));
        assertEquals(player.getUUID(), s.owner);
        // After capture, the neutral pillagers are replaced by the owner's guards, which are
        // counted as GuildFighterEntity.
        assertEquals(2, near(GuildFighterEntity.class, s.corePos).size(), "two melee guards at defense tier 0");

        use(player, s.corePos);
        assertTrue(told(player, "This is your outpost."));

        int before = GuildManager.tokens(player);
        // 6000 ticks is five minutes at twenty ticks a second, enough for one tribute payout. The
        // token check uses at least because other income during the wait may add more.
        server.tick(6000);
        assertTrue(told(player, "Greenwood Vale tribute: +6 tokens"));
        assertTrue(GuildManager.tokens(player) >= before + 6);

        // A raider from another guild starts a raid at the core and fells the guards.
        ServerPlayer raider = server.addPlayer("Raider");
        server.runCommand(raider, "/guild join hunter");
        goTo(raider, GREENWOOD);
        // Using the core of another guild's site starts a raid and warns the owner.
        use(raider, s.corePos);
        assertTrue(told(raider, "Raid started at Greenwood Vale!"));
        assertTrue(told(player, "Raider is raiding your Greenwood Vale!"));
        // Killing every guard in range during the raid makes it succeed and marks the site
        // damaged.
        killAll(raider, near(GuildFighterEntity.class, s.corePos));
        server.tick(20);
        assertTrue(told(raider, "Raid successful!"));
        assertTrue(s.damaged);
        // A second use on a damaged core is refused instead of starting another raid.
        use(raider, s.corePos);
        assertTrue(told(raider, "already destroyed and awaiting repair"));

        // The owner repairs it at the core.
        server.runCommand(player, "/guild tokens 650");
        use(player, s.corePos);
        assertTrue(told(player, "Repaired Greenwood Vale for 250 tokens."));
        assertFalse(s.damaged);

        // Breaking: an outsider seizes the site, its new owner then abandons it.
        BlockPos core = s.corePos;
        // Breaking a core owned by someone else hands the site over at once, with no raid.
        raider.gameMode.destroyBlock(core);
        assertTrue(told(raider, "You smashed the core and seized Greenwood Vale!"));
        assertEquals(raider.getUUID(), s.owner);
        server.tick(20);
        assertNotNull(s.corePos, "the seized site's core is placed again on the next pass");
        // Breaking a core one owns releases the site and leaves it with no owner.
        raider.gameMode.destroyBlock(s.corePos);
        assertTrue(told(raider, "You abandoned Greenwood Vale."));
        assertNull(s.owner);
    }

    /** The player walks to Greenwood Vale and kills its garrison, which captures it. */
    private ConquestData.SiteState captureGreenwood() {
        // Relies on the same 20-tick pass as the first test to place the core and garrison. It
        // then kills every mob near the core, not only pillagers.
        goTo(player, GREENWOOD);
        server.tick(20);
        ConquestData.SiteState s = ConquestData.get(server).site("greenwood");
        killAll(player, near(Mob.class, s.corePos));
        server.tick(20);
        return s;
    }

    /**
     * The packet carries the id of the menu open at that moment, so a menu must already be open
     * and the id must be a button on it.
     */
    private void click(ServerPlayer p, int id) {
        p.connection.handleContainerButtonClick(new ServerboundContainerButtonClickPacket(p.containerMenu.containerId, id));
    }

    /**
     * Each mob is created, placed three blocks east of the killer at the same height and added to
     * the level before it is struck. Death and kill hooks therefore see an entity that is really
     * in the world.
     */
    private void kill(ServerPlayer killer, EntityType<? extends Mob> type, int n) {
        for (int i = 0; i < n; i++) {
            Mob m = type.create(level);
            m.moveTo(killer.getX() + 3, killer.getY(), killer.getZ());
            level.addFreshEntity(m);
            m.hurt(level.damageSources().playerAttack(killer), 10000);
        }
    }

    /** The War Map is opened from the war table (Guild Board page 7, button 23). */
    private void openWarMap(ServerPlayer p) {
        // The table goes two blocks north of the player so that the next use can reach it.
        BlockPos table = p.blockPosition().north(2);
        level.setBlockAndUpdate(table, ModBlocks.GUILD_WAR_TABLE.get().defaultBlockState());
        use(p, table);
        assertTrue(p.containerMenu instanceof GuildMenu);
        click(p, 23);
        assertTrue(p.containerMenu instanceof ConquestMenu);
    }

    /**
     * Button 400 is the Warden Elowen parley, tied to the greenwood site. The first click, with no
     * tokens, is refused; after 80 tokens the next click succeeds and spends all 80, leaving 0.
     */
    @Test
    void parleyFromTheWarMapAndRulerQuestKillsEarnTheAccordReward() {
        server.runCommand(player, "/guild join mage");
        openWarMap(player);
        click(player, 400);
        assertTrue(told(player, "Warden Elowen requests 80 guild tokens"), "no tokens, no accord");
        server.runCommand(player, "/guild tokens 80");
        click(player, 400);
        assertTrue(told(player, "You secured an accord with Warden Elowen."));
        assertEquals(0, GuildManager.tokens(player));
        click(player, 400);
        assertTrue(told(player, "has already made an accord"));

        // The husk is not part of the request, so only the seven skeletons move the progress,
        // giving 7 of 8.
        kill(player, EntityType.HUSK, 1);
        kill(player, EntityType.SKELETON, 7);
        ConquestData.SiteState s = ConquestData.get(server).site("greenwood");
        assertEquals(7, s.rulerQuestProgress, "only the requested skeletons count");
        assertTrue(told(player, "Warden Elowen's request: 7/8."));
        // Two more kills would reach 9, but the progress stops at 8 and the quest is flagged
        // complete.
        kill(player, EntityType.SKELETON, 2);
        assertEquals(8, s.rulerQuestProgress, "capped at the goal");
        assertTrue(s.rulerQuestComplete);

        // The site is approached only after the accord, so its garrison is built already shrunk.
        goTo(player, GREENWOOD);
        server.tick(20);
        List<Mob> garrison = near(Mob.class, s.corePos).stream().filter(m -> m.getType() == EntityType.PILLAGER).toList();
        assertEquals(1, garrison.size(), "the accord cuts the garrison by 2, to at least 1");
        killAll(player, garrison);
        server.tick(20);
        assertTrue(told(player, "Warden Elowen honors your accord: +18 tokens, +4 rep."));
    }

    /**
     * Button 401 is the Thane Brakka parley, tied to the ironhills site near 354, 64, 354.
     */
    @Test
    void rulerDeliveryAtTheCoreAndDefenseUpgradeFromTheWarMap() {
        server.runCommand(player, "/guild join thieves");
        server.runCommand(player, "/guild tokens 140");
        openWarMap(player);
        click(player, 401);
        assertTrue(told(player, "You secured an accord with Thane Brakka."));
        goTo(player, new BlockPos(354, 64, 354));
        server.tick(20);
        ConquestData.SiteState s = ConquestData.get(server).site("ironhills");
        use(player, s.corePos);
        assertTrue(told(player, "(bring 32, carrying 0)"));
        // Two stacks of 20 make 40 ingots. The delivery takes the 32 asked for and leaves 8.
        player.getInventory().add(new ItemStack(Items.IRON_INGOT, 20));
        player.getInventory().add(new ItemStack(Items.IRON_INGOT, 20));
        use(player, s.corePos);
        assertTrue(told(player, "Thane Brakka accepts your delivery."));
        assertEquals(8, player.getInventory().countItem(Items.IRON_INGOT));
        assertTrue(s.rulerQuestComplete);

        // Guild fighters are left out so that only the site's garrison dies, which captures it and
        // triggers the accord reward.
        killAll(player, near(Mob.class, s.corePos).stream().filter(m -> !(m instanceof GuildFighterEntity)).toList());
        server.tick(20);
        assertTrue(told(player, "Thane Brakka honors your accord"));
        // Upgrades: own site only, paid in tokens (Iron Hills owners get 25% off).
        openWarMap(player);
        // Button 300 upgrades Greenwood, which this player does not own. Button 301 upgrades Iron
        // Hills, which the player now holds.
        click(player, 300);
        assertTrue(told(player, "You can only upgrade your own outpost."));
        click(player, 301);
        assertTrue(told(player, "Need 375 guild tokens"));
        server.runCommand(player, "/guild tokens 375");
        // At 25% off, the 375 charged matches a base of 500. The message names level 2 of 5 while
        // defenseTier reads 1, so the shown level is the tier plus one.
        click(player, 301);
        assertTrue(told(player, "Upgraded Iron Hills defenses to level 2/5 for 375 tokens (Iron Hills discount)."));
        assertEquals(1, s.defenseTier);
    }

    /**
     * A day is 24000 ticks, so day 4 sets the clock to 96000 before ticking. This lets the daily
     * event, leaderboard and check-in passes see the new day.
     */
    private void toDay(long day, int ticks) {
        level.setDayTime(day * 24000);
        server.tick(ticks);
    }

    @Test
    void worldBossEventsCountKillsRewardSlayersExpireAndTheWeeklyLeaderboardPays() {
        // Two players in different guilds, with 500 and 100 rep, give the weekly leaderboard a
        // first and a second place.
        ServerPlayer second = server.addPlayer("Second");
        server.runCommand(player, "/guild join mercenary");
        server.runCommand(second, "/guild join hunter");
        server.runCommand(player, "/guild rep 500");
        server.runCommand(second, "/guild rep 100");
        // Ticks once before the clock moves, so both joins are settled before the day 4 event
        // starts.
        server.tick(100);
        toDay(4, 100);
        assertTrue(told(player, "World Boss Event: Bone Reaver Onslaught!"), "day 4: floorMod(4/4, 4) = 1");
        // The husk shows that ordinary kills do not count. Each Bone Reaver kill is announced to
        // every player, including one who killed none.
        kill(player, EntityType.HUSK, 1);
        kill(player, ModEntities.BONE_REAVER.get(), 2);
        assertTrue(told(second, "Bone Reaver Onslaught — 1/2 slain."));
        assertTrue(told(second, "Bone Reaver Onslaught — 2/2 slain!"));
        // The win count is read before the reward pass, so the check below sees exactly one win
        // added.
        int wins = player.getData(ModGuildAttachments.EVENT_WINS);
        // The event is won once both bosses are slain. This pass pays only players with at least
        // one kill.
        server.tick(100);
        assertTrue(told(player, "World Boss reward: +300 rep, +30 tokens for slaying 2 bosses."));
        assertFalse(told(second, "World Boss reward"), "no kills, no reward");
        assertEquals(wins + 1, player.getData(ModGuildAttachments.EVENT_WINS));
        assertTrue(told(second, "Bone Reaver Onslaught vanquished!"));

        // Day 8 starts a new event and the first weekly payout. Day 11 is three days later, when
        // the test expects the event to lapse.
        toDay(8, 100);
        assertTrue(told(player, "World Boss Event: Rotheart Blight!"));
        assertTrue(told(player, "Weekly leaderboard prize: #1 — +100 tokens!"), "week 1 pays the top members");
        assertTrue(told(second, "Weekly leaderboard prize: #2 — +60 tokens!"));
        toDay(11, 100);
        assertTrue(told(player, "The Rotheart Blight threat has passed for now..."), "expires after 3 days");
    }

    /** Places a block the way a player does: its item in hand, used on the floor below. */
    private BlockPos place(ServerPlayer p, net.minecraft.world.level.ItemLike item, BlockPos floor) {
        // The item is put in hand for the use and removed afterwards, so later uses by the same
        // player are empty-handed. The block lands on the floor's top face, which is why
        // floor.above() is returned.
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        use(p, floor);
        p.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        return floor.above();
    }

    /** Recruits tier-0 knights at a Guild Hall Banner (garrison page, button 200). */
    private List<GuildFighterEntity> recruitKnights(ServerPlayer p, int n) {
        // Knights cost 150 tokens each, so 2 knights need 300. The floor is one block below and
        // three east of the player, so the banner stands at the player's height.
        server.runCommand(p, "/guild tokens " + 150 * n);
        BlockPos banner = place(p, ModItems.GUILD_HALL_BANNER.get(), p.blockPosition().offset(3, -1, 0));
        use(p, banner);
        for (int i = 0; i < n; i++) click(p, 200);
        p.closeContainer();
        // Returns every living knight within 20 blocks of the banner, including any recruited
        // there earlier.
        return near(GuildFighterEntity.class, banner);
    }

    @Test
    void knightsFollowTheirOwnerAcrossATeleportButGuardsStay() {
        server.runCommand(player, "/guild join mercenary");
        List<GuildFighterEntity> knights = recruitKnights(player, 2);
        assertEquals(2, knights.size());
        GuildFighterEntity guard = knights.get(1);
        // Interacting with a knight turns it into a guard. Here the second knight guards while the
        // first keeps following.
        guard.interact(player, InteractionHand.MAIN_HAND);
        assertTrue(told(player, "Knight now guarding the hall."));
        server.tick(1);
        // A jump of about 200 blocks. A squared distance under 4 means within 2 blocks, and one
        // over 100*100 means more than 100 blocks away.
        player.teleportTo(level, 200.5, 64, 0.5, 0, 0);
        server.tick(1);
        assertTrue(knights.get(0).distanceToSqr(player) < 4, "the following knight is brought along");
        assertTrue(guard.distanceToSqr(player) > 100 * 100, "the guarding knight stays at its post");
        player.teleportTo(level, 210.5, 64, 0.5, 0, 0);
        server.tick(1);
        // After a 10-block move the follower is still within 2 blocks of where the earlier jump
        // left it, so only a long teleport pulls it along.
        assertTrue(knights.get(0).distanceToSqr(200.5, 64, 0.5) < 4, "a 10-block step is no jump");
        // The follower is looked up in the dungeon level, around the player's new position. The
        // guard is checked to be alive and still in the overworld.
        player.teleportTo(dungeon(), 5.5, 64, 5.5, 0, 0);
        server.tick(1);
        List<GuildFighterEntity> moved = dungeon().getEntitiesOfClass(GuildFighterEntity.class, new AABB(player.blockPosition()).inflate(3), Entity::isAlive);
        assertEquals(1, moved.size(), "the follower crosses into the owner's new dimension");
        assertTrue(guard.isAlive() && guard.level() == level);
    }

    @Test
    void perksTitlesCheckInStreaksLoyaltyAndAchievements() {
        // Read before joining, so each bonus is compared against the unmodified value.
        double baseAttack = player.getAttributeValue(Attributes.ATTACK_DAMAGE);
        server.runCommand(player, "/guild join mercenary");
        server.tick(20);
        assertEquals(baseAttack + 1, player.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-9, "mercenary rank 0: +1 attack");
        PlayerTeam team = server.getScoreboard().getPlayersTeam(player.getScoreboardName());
        // The team name follows the guild: btg_2_0 here, btg_3_0 after switching to thieves, and
        // no team at all after leaving.
        assertEquals("btg_2_0", team.getName());
        assertTrue(told(player, "Challenge complete: Sworn In!"));
        assertTrue(told(player, "Daily check-in — 1 day streak! +10 rep, +1 tokens."));
        assertFalse(told(player, "Loyalty"), "no loyalty on the join day");

        // Day 1 follows the join day, so the streak grows to 2 with larger rewards. Jumping to day
        // 3 skips day 2, and the test expects the streak to restart at 1.
        toDay(1, 20);
        assertTrue(told(player, "Daily check-in — 2 day streak! +15 rep, +2 tokens."));
        assertTrue(told(player, "Loyalty (day 1 with the Mercenary Guild): +2 rep."));
        toDay(3, 20);
        assertTrue(told(player, "Daily check-in — 1 day streak!"), "a missed day restarts the streak");
        assertTrue(told(player, "Loyalty (day 3 with the Mercenary Guild): +6 rep, +1 tokens."));

        // Owner and own knight cannot hurt each other.
        GuildFighterEntity knight = recruitKnights(player, 1).get(0);
        // A player attack of 5 on one's own knight must leave its health unchanged.
        float hp = knight.getHealth();
        knight.hurt(level.damageSources().playerAttack(player), 5);
        assertEquals(hp, knight.getHealth());

        server.runCommand(player, "/guild leave");
        server.runCommand(player, "/guild join thieves");
        server.tick(20);
        // After switching guilds, the mercenary attack bonus must be gone and the thieves effect
        // present.
        assertEquals(baseAttack, player.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-9, "the old guild's bonus goes");
        assertTrue(player.hasEffect(MobEffects.DIG_SPEED), "thieves mine faster");
        assertEquals("btg_3_0", server.getScoreboard().getPlayersTeam(player.getScoreboardName()).getName());
        server.runCommand(player, "/guild leave");
        server.tick(20);
        assertNull(server.getScoreboard().getPlayersTeam(player.getScoreboardName()));
    }

    /**
     * The first half covers thieves with the heist quest, the second hunters with the cull quest.
     */
    @Test
    void questsAndCampaignsProgressFromKillsMiningAndVaults() {
        server.runCommand(player, "/guild join thieves");
        server.runCommand(player, "/guild quest take thief_heist");
        int rep = GuildManager.rep(player);
        // The same spot holds diamond ore, then stone. Only the ore counts toward the campaign and
        // rep, so progress is 1 and rep rises by 2.
        BlockPos ore = player.blockPosition().east(2);
        level.setBlockAndUpdate(ore, Blocks.DIAMOND_ORE.defaultBlockState());
        player.gameMode.destroyBlock(ore);
        level.setBlockAndUpdate(ore, Blocks.STONE.defaultBlockState());
        player.gameMode.destroyBlock(ore);
        assertEquals(1, (int) player.getData(ModGuildAttachments.CAMPAIGN_PROGRESS), "Petty Theft counts ores only");
        assertEquals(rep + 2, GuildManager.rep(player), "thieves: +2 rep an ore");
        assertEquals(0, (int) player.getData(ModGuildAttachments.QUEST_PROGRESS), "the vault task ignores ores");

        BlockPos vault = player.blockPosition().west(2);
        level.setBlockAndUpdate(vault, ModBlocks.VAULT.get().defaultBlockState());
        // Using the vault with a key in hand advances the heist quest by 1 and adds 15 rep, which
        // is 17 over the starting value.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.VAULT_KEY.get()));
        use(player, vault);
        assertEquals(1, (int) player.getData(ModGuildAttachments.QUEST_PROGRESS));
        assertEquals(rep + 17, GuildManager.rep(player), "thieves: +15 rep a vault");

        // Kills: a hunter's hostile kills count, a passive kill does not.
        server.runCommand(player, "/guild leave");
        server.runCommand(player, "/guild join hunter");
        server.runCommand(player, "/guild quest take hunter_cull");
        // The trader kill adds nothing, and two husks give progress 2 and 8 rep, 4 each. The rep
        // check is absolute, so the test expects the guild switch to start the hunter's rep from
        // zero.
        kill(player, ModEntities.CARAVAN_TRADER.get(), 1);
        kill(player, EntityType.HUSK, 2);
        assertEquals(2, (int) player.getData(ModGuildAttachments.QUEST_PROGRESS));
        assertEquals(2, (int) player.getData(ModGuildAttachments.CAMPAIGN_PROGRESS), "First Hunt: hostile kills");
        assertEquals(8, GuildManager.rep(player), "hunters: +4 rep a hostile kill");
    }

    @Test
    void raidRulesGuildmatesJoinOthersAreRefusedALeavingRaiderEndsItAndAWonRaidProtects() {
        // Enough tokens to cover the later repair and to make a fifth of the balance a visible
        // theft.
        server.runCommand(player, "/guild join mercenary");
        server.runCommand(player, "/guild tokens 3000");
        ConquestData.SiteState s = captureGreenwood();
        assertEquals(player.getUUID(), s.owner);

        ServerPlayer raider = server.addPlayer("Raider"), mate = server.addPlayer("Mate"), rival = server.addPlayer("Rival");
        server.runCommand(raider, "/guild join hunter");
        server.runCommand(mate, "/guild join hunter");
        server.runCommand(rival, "/guild join thieves");
        // The first use starts the raid and a second use by the same player is refused. A
        // guildmate may join, while a player from a third guild is turned away.
        use(raider, s.corePos);
        use(raider, s.corePos);
        assertTrue(told(raider, "You are already part of this raid."));
        use(mate, s.corePos);
        assertTrue(told(mate, "You joined your guild's raid at Greenwood Vale!"));
        assertTrue(told(raider, "Mate joined your guild's raid."));
        use(rival, s.corePos);
        assertTrue(told(rival, "already being raided by another guild"));

        // Removing the raid leader ends the raid, and the site is left undamaged.
        server.removePlayer(raider);
        server.tick(20);
        assertNull(s.raidAttacker, "the raid ends when its leader leaves");
        assertFalse(s.damaged);

        use(mate, s.corePos);
        assertTrue(told(mate, "Raid started at Greenwood Vale!"));
        // Integer division takes a fifth of the owner's balance at this moment; for example, 503
        // tokens give 100 stolen. The owner loses exactly that amount.
        int held = GuildManager.tokens(player), stolen = held / 5;
        killAll(mate, near(GuildFighterEntity.class, s.corePos));
        server.tick(20);
        assertTrue(told(mate, "Raid successful! You claimed " + stolen + " guild tokens from Greenwood Vale."), "a fifth of the owner's tokens");
        assertEquals(held - stolen, GuildManager.tokens(player));
        assertTrue(told(player, "Stolen: " + stolen + " tokens."));

        // After the repair the site is protected for 1200 seconds, counted from the end of the
        // raid.
        use(player, s.corePos);
        assertTrue(told(player, "Repaired Greenwood Vale for 250 tokens."));
        use(rival, s.corePos);
        assertTrue(told(rival, "This outpost is protected for another 1200 seconds."), "20 minutes from the raid's end");
    }

    @Test
    void guildCombatPerksAndMagicKillProgress() {
        server.runCommand(player, "/guild join mage");
        server.runCommand(player, "/guild quest take mage_initiate");
        server.tick(20);
        // Spell power starts at 1.0, and a rank 0 mage is expected at 1.05.
        assertEquals(1.05, player.getAttributeValue(AttributeRegistry.SPELL_POWER), 1e-9, "mage rank 0: +5% spell power");
        int rep = GuildManager.rep(player);
        // A plain player-attack kill leaves the magic-kill quest at 0.
        kill(player, EntityType.HUSK, 1);
        assertEquals(0, (int) player.getData(ModGuildAttachments.QUEST_PROGRESS), "a sword kill is no magic kill");
        Husk husk = EntityType.HUSK.create(level);
        level.addFreshEntity(husk);
        // The player is both the direct and the indirect source, so the magic damage is credited
        // to them as a magic kill.
        husk.hurt(level.damageSources().indirectMagic(player, player), 10000);
        assertEquals(1, (int) player.getData(ModGuildAttachments.QUEST_PROGRESS));
        assertEquals(rep + 5, GuildManager.rep(player), "mages: +5 rep a magic kill");

        server.runCommand(player, "/guild leave");
        server.runCommand(player, "/guild join hunter");
        Husk target = EntityType.HUSK.create(level);
        level.addFreshEntity(target);
        float hp = target.getHealth();
        // Two points of damage are expected to take three health from the husk.
        target.hurt(level.damageSources().playerAttack(player), 2);
        assertEquals(hp - 3, target.getHealth(), 1e-4, "hunter rank 0: +1 damage against hostiles");

        server.runCommand(player, "/guild leave");
        server.runCommand(player, "/guild join mercenary");
        // 1500 rep is expected to reach master rank. The check is that the kill leaves experience
        // orbs near the player.
        server.runCommand(player, "/guild rep 1500");
        kill(player, EntityType.HUSK, 1);
        assertFalse(near(ExperienceOrb.class, player.blockPosition()).isEmpty(), "a master mercenary's kill gives spoils");
    }

    /**
     * Looks the brokentrees:ancient_dungeon dimension up on the server by its resource key each
     * time it is called.
     */
    private ServerLevel dungeon() {
        return server.getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath("brokentrees", "ancient_dungeon")));
    }

    @Test
    void aParleyFromAnotherDimensionRebuildsTheOverworldGarrison() {
        server.runCommand(player, "/guild join hunter");
        server.runCommand(player, "/guild tokens 1000");
        goTo(player, GREENWOOD);
        server.tick(20);
        ConquestData.SiteState s = ConquestData.get(server).site("greenwood");
        assertEquals(2, near(Mob.class, s.corePos).size());

        // The garrison is built before the player leaves the overworld. The parley is then made
        // from a war table placed in the dungeon.
        ServerLevel dungeon = dungeon();
        player.teleportTo(dungeon, 0.5, 64, 0.5, 0, 0);
        BlockPos table = new BlockPos(0, 64, 2);
        dungeon.setBlockAndUpdate(table, ModBlocks.GUILD_WAR_TABLE.get().defaultBlockState());
        use(player, table);
        // Button 23 opens the War Map from the table's guild menu, and button 400 is the Greenwood
        // parley.
        click(player, 23);
        click(player, 400);
        assertTrue(told(player, "You secured an accord with Warden Elowen."));
        // The rebuilt garrison is counted in the overworld around the core. The same box in the
        // dungeon must hold no living mob.
        assertEquals(1, near(Mob.class, s.corePos).size(), "the overworld garrison is rebuilt smaller");
        assertTrue(dungeon.getEntitiesOfClass(Mob.class, new AABB(s.corePos).inflate(20), Entity::isAlive).isEmpty());
    }

    @Test
    void abandoningAFortifiedOutpostClearsEveryFortificationBlockAndItsGuild() {
        server.runCommand(player, "/guild join mercenary");
        ConquestData.SiteState s = captureGreenwood();
        server.runCommand(player, "/guild tokens 3250");
        openWarMap(player);
        // Three clicks of button 300 raise the defense tier from 0 to 3.
        for (int i = 0; i < 3; i++) click(player, 300);
        assertEquals(3, s.defenseTier);
        BlockPos core = s.corePos;
        // The bell and the smithing table stand three blocks off the core on either z side.
        // Breaking the core must turn both into air.
        assertTrue(level.getBlockState(core.offset(3, 0, 3)).is(Blocks.BELL), "the tier 3 redoubt's bell");
        assertTrue(level.getBlockState(core.offset(3, 0, -3)).is(Blocks.SMITHING_TABLE));

        player.gameMode.destroyBlock(core);
        assertTrue(told(player, "You abandoned Greenwood Vale."));
        assertTrue(level.getBlockState(core.offset(3, 0, -3)).isAir());
        assertTrue(level.getBlockState(core.offset(3, 0, 3)).isAir(), "the bell goes with the rest");
        // The war table's hologram shows the abandoned site as nobody's.
        BlockPos table = player.blockPosition().north(2);
        level.setBlockAndUpdate(table, ModBlocks.GUILD_WAR_TABLE.get().defaultBlockState());
        // The table's block entity is given 20 ticks to fill its outpost list. Index 0 is
        // Greenwood.
        server.tick(20);
        assertEquals("none", ((GuildWarTableBlockEntity) level.getBlockEntity(table)).getOutposts().get(0).ownerGuild());
    }

    @Test
    void guildmatesCannotRaidAFelledGuardRisesForARaidAndAnAbandonedRuinCanBeRetaken() {
        server.runCommand(player, "/guild join mercenary");
        ConquestData.SiteState s = captureGreenwood();
        assertEquals(player.getUUID(), s.owner);

        ServerPlayer mate = server.addPlayer("Mate");
        server.runCommand(mate, "/guild join mercenary");
        // A member of the owner's guild who uses the core is told it belongs to their guild, and
        // no raid starts.
        use(mate, s.corePos);
        assertTrue(told(mate, "This outpost belongs to your guild."));
        assertNull(s.raidAttacker, "no raid on one's own guild");

        // Guards felled before any raid: a raid started later calls fresh ones and does not end at once.
        ServerPlayer raider = server.addPlayer("Raider");
        server.runCommand(raider, "/guild join hunter");
        goTo(raider, GREENWOOD);
        // The guards die before any raid exists. A raid started afterwards calls two new guards,
        // so the pass that follows does not find an empty site and end the raid.
        killAll(raider, near(GuildFighterEntity.class, s.corePos));
        use(raider, s.corePos);
        assertTrue(told(raider, "Raid started at Greenwood Vale!"));
        server.tick(20);
        assertFalse(s.damaged, "the new guards still hold the site");
        assertEquals(2, near(GuildFighterEntity.class, s.corePos).size());

        // The owner breaks the core of the site the raid destroyed: it is free again and rebuilt when approached.
        killAll(raider, near(GuildFighterEntity.class, s.corePos));
        server.tick(20);
        assertTrue(s.damaged);
        // The owner breaking a damaged core abandons the site and clears the damage flag. The next
        // pass then places a new core and a neutral garrison.
        player.gameMode.destroyBlock(s.corePos);
        assertTrue(told(player, "You abandoned Greenwood Vale."));
        assertFalse(s.damaged, "the abandoned site is no ruin");
        server.tick(20);
        assertNotNull(s.corePos, "the core is placed again");
        assertEquals(2, near(Mob.class, s.corePos).stream().filter(m -> m.getType() == EntityType.PILLAGER).count(), "a neutral garrison rises");
    }

    @Test
    void aSiegeAcceptedInTheDungeonIsFoughtOnTheOverworldGroundAndUnloadedEnemiesAreNoSweep() {
        server.runCommand(player, "/guild join mercenary");
        // Three knights are recruited first. Button 820 on the dungeon war table then accepts the
        // siege.
        recruitKnights(player, 3);
        server.tick(1);
        ServerLevel dungeon = dungeon();
        player.teleportTo(dungeon, 0.5, 64, 0.5, 0, 0);
        server.tick(1);
        BlockPos table = new BlockPos(0, 64, 2);
        dungeon.setBlockAndUpdate(table, ModBlocks.GUILD_WAR_TABLE.get().defaultBlockState());
        use(player, table);
        click(player, 820);
        player.closeContainer();
        assertTrue(told(player, "Assault the Bandit Camp accepted!"));
        // The siege is stored under the player's UUID and holds the target's x and z.
        GuildSiegeData.Siege siege = GuildSiegeData.get(server).get(player.getUUID());

        // The player goes back to the overworld first, then to the target at surface height taken
        // from the heightmap, so they stand on the ground there.
        player.teleportTo(level, 0.5, 64, 0.5, 0, 0);
        server.tick(1);
        player.teleportTo(level, siege.x + 0.5, level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, siege.x, siege.z), siege.z + 0.5, 0, 0);
        server.tick(10);
        assertTrue(told(player, "enemy army engaged!"), "standing on the ground at the target starts the battle");

        // Enemies that unload with their chunk are not beaten.
        GuildBattleData.Battle battle = GuildBattleData.get(server).get(player.getUUID());
        // Removing each enemy with the unloaded-chunk reason imitates its chunk unloading. The
        // battle must remain, with no expedition result and no mission-complete message.
        for (java.util.UUID id : battle.enemies) level.getEntity(id).remove(Entity.RemovalReason.UNLOADED_TO_CHUNK);
        server.tick(20);
        assertNotNull(GuildBattleData.get(server).get(player.getUUID()), "the battle goes on");
        assertNull(GuildExpeditionData.get(server).result(player.getUUID()));
        assertFalse(told(player, "Siege mission complete!"));
    }

    @Test
    void villageReliefWithRoyalGuardsComesBackUnhurtWithFullPay() {
        server.runCommand(player, "/guild join mercenary");
        server.runCommand(player, "/guild rep 3000");
        server.runCommand(player, "/guild tokens 5400");
        BlockPos banner = place(player, ModItems.GUILD_HALL_BANNER.get(), player.blockPosition().offset(3, -1, 0));
        use(player, banner);
        // Button 203 on the banner menu recruits a tier 3 knight. Three clicks are made after rep
        // 3000 and 5400 tokens are set.
        for (int i = 0; i < 3; i++) click(player, 203);
        player.closeContainer();
        assertEquals(3, near(GuildFighterEntity.class, banner).stream().filter(k -> k.getTier() == 3).count());

        BlockPos table = player.blockPosition().north(2);
        level.setBlockAndUpdate(table, ModBlocks.GUILD_WAR_TABLE.get().defaultBlockState());
        use(player, table);
        // Button 237 launches the Village Relief run with the three knights. Waiting out the
        // duration of TYPES[7] lets it finish, and button 260 then collects it.
        click(player, 237);
        assertTrue(told(player, "Expedition launched: Supply Run: Village Relief (3 knights deployed)."));
        server.tick(GuildExpedition.TYPES[7].durationTicks());
        click(player, 260);
        // The collected result is looked up by the player's UUID.
        GuildExpeditionData.Result result = GuildExpeditionData.get(server).result(player.getUUID());
        assertEquals(0, result.wounded(), "Royal Guards are far above a three-knight supply run");
        assertEquals(192, result.tokens(), "the top pay: 120 tokens x 1.6");
    }
}
