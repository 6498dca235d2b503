/*
 * Drives the guild board end to end: each test builds a new server, overworld and player, reaches
 * a board page through a block, entity, item or command, and presses the screen's widgets by their
 * visible label. The helpers feed input the way a client would: use and place send useItemOn hits,
 * press finds a widget by text and clicks just inside it, and run captures the chat lines one step
 * sends to the player. Assertions then check both the text the player was told and the server
 * state behind it, such as tokens, attachments, saved data and entities. All widget lookups read
 * the single shared client screen, so tests close it before reaching the next opener.
 */
package net.zenvoza.brokentrees.guild;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModLoader;
import net.zenvoza.brokentrees.block.ModBlocks;
import net.zenvoza.brokentrees.block.entity.GuildWarehouseBlockEntity;
import net.zenvoza.brokentrees.client.ConquestScreen;
import net.zenvoza.brokentrees.client.GuildScreen;
import net.zenvoza.brokentrees.entity.ModEntities;
import net.zenvoza.brokentrees.entity.custom.CaravanTraderEntity;
import net.zenvoza.brokentrees.entity.custom.GuildFighterEntity;
import net.zenvoza.brokentrees.entity.custom.GuildMasterEntity;
import net.zenvoza.brokentrees.entity.custom.GuildWorkerEntity;
import net.zenvoza.brokentrees.item.ModItems;

/** The Guild Board: opened by what opens it, its pages' buttons pressed on the client screen. */
class GuildBoardTest {
    private MinecraftServer server;
    private ServerLevel level;
    private ServerPlayer player;
    /**
     * One client instance serves every test; board, widget and press all read its current screen,
     * so they always see whatever was opened last.
     */
    private final Minecraft mc = Minecraft.getInstance();

    @BeforeEach
    void start() {
        // Mods load before the server is built, so the mod's blocks, items and entities resolve
        // when tests ask for them; each test then gets its own server and its own saved data.
        ModLoader.loadMods();
        server = new MinecraftServer();
        level = server.overworld();
        player = server.addPlayer("Dev");
    }

    /**
     * Returns only the chat added while the action ran, joined with newlines: with 4 messages
     * already present and the action sending "A" and "B", the result is "A\nB". If nothing is sent
     * it returns an empty string, so exact assertEquals checks require the action to send exactly
     * those lines.
     */
    private String run(Runnable action) {
        int from = player.receivedMessages.size();
        action.run();
        return player.receivedMessages.subList(from, player.receivedMessages.size()).stream()
                .map(Component::getString).collect(Collectors.joining("\n"));
    }

    /**
     * Always writes the block's default state first, even over a block already there, then
     * right-clicks the centre of its top face with the current main-hand stack, so callers empty
     * the hand when they want the block's own use action.
     */
    private void use(Block block, BlockPos at) {
        level.setBlock(at, block.defaultBlockState(), 3);
        player.gameMode.useItemOn(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(at), Direction.UP, at, false));
    }

    /** Places a block from the player's hand on the floor below {@code at}, as a player does. */
    private void place(Item blockItem, BlockPos at) {
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(blockItem));
        // The hit aims at the top face of the block below, so the item places into at itself; the
        // hand first gets a fresh single stack, replacing anything held.
        BlockPos floor = at.below();
        player.gameMode.useItemOn(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(floor), Direction.UP, floor, false));
    }

    /**
     * Fails unless the open menu is a GuildMenu on the expected page and the client shows a
     * GuildScreen, then renders that screen once, just as press does after every click.
     */
    private GuildMenu board(int page) {
        GuildMenu menu = assertInstanceOf(GuildMenu.class, player.containerMenu);
        assertEquals(page, menu.page);
        assertInstanceOf(GuildScreen.class, mc.screen).render(new GuiGraphics(), 0, 0, 0);
        return menu;
    }

    /**
     * Matches exact message text. nth picks among equal labels in children order, as with the two
     * Take buttons on the board.
     */
    private AbstractWidget widget(String label, int nth) {
        List<AbstractWidget> found = mc.screen.children().stream().filter(AbstractWidget.class::isInstance).map(AbstractWidget.class::cast)
                .filter(w -> w.getMessage().getString().equals(label)).toList();
        // When too few widgets match, the error lists every child's label, with "?" for children
        // that are not widgets, so a failure shows what the page really offers.
        if (found.size() <= nth) throw new AssertionError("no " + label + " in " + mc.screen.children().stream()
                .map(c -> c instanceof AbstractWidget a ? a.getMessage().getString() : "?").toList());
        return found.get(nth);
    }

    private void press(String label) { press(label, 0); }

    private void press(String label, int nth) {
        AbstractWidget w = widget(label, nth);
        // An inactive button fails here instead of silently ignoring the click.
        assertTrue(w.active, label + " is inactive");
        // Left button (0), one pixel inside the widget's top-left corner.
        mc.screen.mouseClicked(w.getX() + 1, w.getY() + 1, 0);
        // A click can close the screen, leaving nothing to render.
        if (mc.screen != null) mc.screen.render(new GuiGraphics(), 0, 0, 0);
    }

    private String pressed(String label) { return run(() -> press(label)); }

    /**
     * Rep and tokens are only set when positive, so passing 0 keeps whatever the join itself
     * gives.
     */
    private void join(String guild, int rep, int tokens) {
        server.runCommand(player, "/guild join " + guild);
        if (rep > 0) server.runCommand(player, "/guild rep " + rep);
        if (tokens > 0) server.runCommand(player, "/guild tokens " + tokens);
    }

    /**
     * Spawns n fighters in a row at x 3, 4, 5 and so on (y 64, z 3), each set up for the player's
     * guild and owned by the player. The list returned comes from ownKnights, so it holds every
     * live knight the player owns nearby, not just the new ones.
     */
    private List<GuildFighterEntity> knights(int n) {
        for (int i = 0; i < n; i++) {
            GuildFighterEntity k = ModEntities.GUILD_FIGHTER.get().create(level);
            k.moveTo(3 + i, 64, 3);
            k.setupGuildFighter(GuildManager.guild(player), player.getUUID(), 0, player.blockPosition(), 1.0);
            level.addFreshEntity(k);
        }
        return ownKnights();
    }

    private List<GuildFighterEntity> ownKnights() {
        // The box is the player's block grown by 96 in every direction; dead fighters, other
        // owners' fighters and those farther away are left out.
        return level.getEntitiesOfClass(GuildFighterEntity.class, new AABB(player.blockPosition()).inflate(96),
                f -> f.isAlive() && player.getUUID().equals(f.getOwner()));
    }

    private int count(Item item) {
        // Sums only the inventory's main items list, so armour and offhand stacks do not count.
        return player.getInventory().items.stream().filter(s -> s.is(item)).mapToInt(ItemStack::getCount).sum();
    }

    @Test
    void everyOpenerOpensItsPageAndAGuildlessPlayerJoinsFromIt() {
        GuildMasterEntity master = ModEntities.GUILD_MASTER.get().create(level);
        master.moveTo(2, 64, 2);
        level.addFreshEntity(master);
        // A Guild Master opens page 0, which for a guildless player offers the join buttons.
        master.interact(player, InteractionHand.MAIN_HAND);
        board(0);
        press("Join Hunter Guild");
        assertEquals("hunter", GuildManager.guild(player));
        // After joining, the same page stays open and now offers Claim Rewards instead.
        board(0);
        widget("Claim Rewards", 0);

        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.GUILD_CHARTER.get()));
        // Closed first so the charter's use opens a fresh board.
        mc.screen.onClose();
        player.gameMode.useItem(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND);
        board(0);
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // Each block paired with the page it must open: the board 0, bank 6, war table 7, town
        // centre 8, trade post 9.
        Object[][] blocks = {{ModBlocks.GUILD_BOARD, 0}, {ModBlocks.GUILD_BANK, 6}, {ModBlocks.GUILD_WAR_TABLE, 7},
                {ModBlocks.GUILD_TOWN_CENTER, 8}, {ModBlocks.GUILD_TRADE_POST, 9}};
        // x grows by 3 before each use, giving 7, 10, 13, 16 and 19, so every block gets its own
        // spot; the bank lands at 7, which is reused below.
        int x = 4;
        for (Object[] b : blocks) {
            mc.screen.onClose();
            // The array is Object[], so the generic supplier type is lost and needs an unchecked
            // cast back.
            @SuppressWarnings("unchecked") Supplier<Block> block = (Supplier<Block>) b[0];
            use(block.get(), new BlockPos(x += 3, 64, 6));
            board((Integer) b[1]);
        }
        mc.screen.onClose();
        place(ModItems.GUILD_HALL_BANNER.get(), new BlockPos(-4, 64, 4));
        // The hand is emptied so the next use right-clicks the banner rather than placing another.
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        use(ModBlocks.GUILD_HALL_BANNER.get(), new BlockPos(-4, 64, 4));
        board(2);
        mc.screen.onClose();
        CaravanTraderEntity caravan = ModEntities.CARAVAN_TRADER.get().create(level);
        caravan.moveTo(-2, 64, -2);
        level.addFreshEntity(caravan);
        caravan.interact(player, InteractionHand.MAIN_HAND);
        board(9);
        mc.screen.onClose();
        // Once the player has left the guild, both a caravan and the bank answer with a join
        // message and open no menu.
        server.runCommand(player, "/guild leave");
        assertEquals("Join a guild to trade.", run(() -> caravan.interact(player, InteractionHand.MAIN_HAND)));
        assertEquals("Join a guild first.", run(() -> use(ModBlocks.GUILD_BANK.get(), new BlockPos(7, 64, 6))));
        assertNull(player.containerMenu);
    }

    @Test
    void rankKitsQuestsBountiesCampaignAndLeave() {
        // Rep 100 reaches Member, so one claim collects two kits.
        join("mage", 100, 0);
        GuildMenuProvider.open(player);
        assertTrue(pressed("Claim Rewards").contains("Claimed 2 reward kits (up to Member)!"));
        // Two low bits set, matching the two kits just announced.
        assertEquals(0b11L, player.getData(ModGuildAttachments.REWARDS_HISTORY));

        // A Minecraft day is 24000 ticks: a day time of 30000 gives day 1, and the weekly pick
        // below uses day / 7.
        long day = level.getDayTime() / 24000L;
        GuildMenuProvider.open(player);
        // The display-only views draw from the same snapshot.
        for (String view : new String[]{"Bounties", "Challenges", "Colony"}) {
            press(view);
            press(view.equals("Colony") ? "< Back" : "< Back to Board");
        }
        // The first Take on the board takes the daily bounty and the second takes the weekly one,
        // as the two id checks show.
        press("Take", 0);
        assertEquals(GuildQuests.currentBounty(day, "mage").id(), player.getData(ModGuildAttachments.QUEST));
        GuildMenuProvider.open(player);
        press("Take", 1);
        assertEquals(GuildQuests.currentWeekly(day / 7, "mage").id(), player.getData(ModGuildAttachments.QUEST));

        GuildMenuProvider.open(player);
        press("Quests");
        press("Take", 0);
        // The first mage quest in GuildQuests.all() order is the one behind the Quests page's
        // first Take.
        GuildQuests.Quest first = GuildQuests.all().stream().filter(q -> q.guild().equals("mage")).findFirst().orElseThrow();
        assertEquals(first.id(), player.getData(ModGuildAttachments.QUEST));
        // Progress set straight to the required amount so the turn-in completes and reports its
        // rep reward.
        player.setData(ModGuildAttachments.QUEST_PROGRESS, first.required());
        GuildMenuProvider.open(player);
        assertTrue(pressed("Turn In Task").startsWith("Complete! +" + first.repReward() + " reputation"));

        GuildCampaign.Stage stage = GuildCampaign.stage("mage", 0);
        // Same shortcut for campaign stage 0; turning it in moves the stored stage to 1.
        player.setData(ModGuildAttachments.CAMPAIGN_PROGRESS, stage.required());
        GuildMenuProvider.open(player);
        press("Campaign");
        pressed("Turn In Stage");
        assertEquals(1, player.getData(ModGuildAttachments.CAMPAIGN_STAGE));

        GuildMenuProvider.open(player);
        assertTrue(pressed("Leave").startsWith("You have left the Mage Guild."));
        assertFalse(GuildManager.inGuild(player));
        // After leaving, the board falls back to page 0 with the join button for the guild just
        // left.
        board(0);
        widget("Join Mage Guild", 0);
    }

    @Test
    void shopSellsAnOfferForTokens() {
        join("mage", 0, 500);
        GuildMenuProvider.open(player);
        press("Guild Shop");
        // The button label carries the cost, so it is built from the first mage offer; the stack
        // supplier gives the count and name the message must quote.
        GuildShop.Offer offer = GuildShop.offersFor("mage").get(0);
        ItemStack goods = offer.stack().get();
        String told = pressed("Buy (" + offer.cost() + ")");
        assertEquals("Purchased " + goods.getCount() + "x " + goods.getHoverName().getString() + " for " + offer.cost() + " tokens.", told);
        assertEquals(500 - offer.cost(), GuildManager.tokens(player));
        assertEquals(goods.getCount(), count(goods.getItem()));
    }

    @Test
    void garrisonRecruitsThroughAHallBannerAndCommandsTheKnights() {
        join("mercenary", 1500, 5000);
        GuildMenuProvider.open(player);
        // The button id goes to the menu directly with no widget, and before any banner is opened
        // the menu only replies with this message.
        assertEquals("Open a Guild Hall Banner first.", run(() -> player.containerMenu.clickMenuButton(player, 200)));
        BlockPos banner = new BlockPos(4, 64, 0);
        place(ModItems.GUILD_HALL_BANNER.get(), banner);
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        use(ModBlocks.GUILD_HALL_BANNER.get(), banner);
        board(2);
        // Rep 1500 is Master rank and Hall XP 1500, whose level makes recruits cheaper.
        int before = GuildManager.tokens(player), hall = GuildManager.hallLevel(player), knightCost = GuildHall.discount(150, hall);
        // Each base price passes through the hall discount, so the labels pressed must use the
        // discounted numbers.
        int cmdrCost = GuildHall.discount(2500, hall), medicCost = GuildHall.discount(800, hall);
        String knight = pressed("Recruit (" + knightCost + ")");
        assertTrue(knight.startsWith("Recruited a Mercenary Guild Recruit knight for " + knightCost + " tokens."), knight);
        assertEquals("Recruited your Mercenary Guild Commander!", pressed("Commander (" + cmdrCost + ")"));
        assertEquals("Recruited a Mercenary Guild Medic!", pressed("Medic (" + medicCost + ")"));
        assertEquals(before - knightCost - cmdrCost - medicCost, GuildManager.tokens(player));
        List<GuildFighterEntity> all = ownKnights();
        assertEquals(3, all.size());
        // Of the three recruits, at least one must be a captain and at least one a medic.
        assertTrue(all.stream().anyMatch(GuildFighterEntity::isCaptain) && all.stream().anyMatch(GuildFighterEntity::isMedic));

        assertEquals("3 knights now guarding the hall.", pressed("Guard All"));
        assertTrue(all.stream().allMatch(GuildFighterEntity::isGuarding));
        assertEquals("3 knights now following you.", pressed("Follow All"));
        // Follow All also clears the guarding state that Guard All set.
        assertFalse(all.get(0).isGuarding());
        assertEquals("Knights set to formation: Defensive Ring.", pressed("Ring"));
        // The first press only swaps the button to a confirm label; the second press dismisses and
        // returns gear, leaving no owned knights.
        press("Dismiss All");
        assertEquals("Dismissed all 3 of your knights (gear returned).", pressed("Confirm: Dismiss ALL?"));
        assertTrue(ownKnights().isEmpty());
    }

    @Test
    void bankMovesTokensAndMakesPouches() {
        // Trace: 1000 tokens; deposit 500 leaves bank 500, player 500; withdraw 100 gives 400 and
        // 600; a 500 pouch leaves 100 tokens; Withdraw All brings the 400 back for 500.
        join("thieves", 0, 1000);
        use(ModBlocks.GUILD_BANK.get(), new BlockPos(3, 64, 0));
        board(6);
        GuildBankData bank = GuildBankData.get(server);
        press("Deposit 500");
        assertEquals(500, bank.balance(3));
        press("Withdraw 100");
        assertEquals(400, bank.balance(3));
        assertEquals(600, GuildManager.tokens(player));
        press("Pouch 500");
        assertEquals(100, GuildManager.tokens(player));
        ItemStack pouch = player.getInventory().items.stream().filter(s -> s.is(ModItems.TOKEN_POUCH.get())).findFirst().orElseThrow();
        // The pouch stores its value as an int named tokens inside the stack's custom data.
        assertEquals(500, pouch.get(DataComponents.CUSTOM_DATA).copyTag().getInt("tokens"));
        press("Withdraw All");
        assertEquals(0, bank.balance(3));
        assertEquals(500, GuildManager.tokens(player));
    }

    @Test
    void expeditionsOfEveryTabSendAndAreClaimedAndCleared() {
        join("hunter", 0, 0);
        // Five knights: the hunt deploys 4 and leaves 1, which the second send then takes.
        knights(5);
        use(ModBlocks.GUILD_WAR_TABLE.get(), new BlockPos(0, 64, 3));
        board(7);
        press("Monster Hunt");
        // Night Stalkers, type 13: id 243 once fell between the menu's send range and its clear id.
        assertEquals("Expedition launched: Monster Hunt: Night Stalkers (4 knights deployed).", pressed("Send"));
        GuildExpeditionData data = GuildExpeditionData.get(server);
        // Slot 0 holds the first expedition sent, the Monster Hunt.
        assertEquals(13, data.get(player.getUUID(), 0).type);
        assertEquals(1, ownKnights().size());
        // The board reopens on the Expedition tab.
        assertEquals("Expedition launched: Patrol the Borders (1 knights deployed).", pressed("Send"));

        // Ticking through TYPES[0]'s duration lets an expedition finish; after Claim one
        // expedition is left and a result waits on the board until Continue clears it, with the
        // count still 1.
        server.tick(GuildExpedition.TYPES[0].durationTicks());
        use(ModBlocks.GUILD_WAR_TABLE.get(), new BlockPos(0, 64, 3));
        press("Claim");
        assertEquals(1, data.count(player.getUUID()));
        assertNotNull(data.result(player.getUUID()));
        board(7);
        press("Continue");
        assertNull(data.result(player.getUUID()));
        assertEquals(1, data.count(player.getUUID()));
    }

    @Test
    void campSiegeStartsFightsAtItsTargetAndIsAbandoned() {
        join("mercenary", 0, 0);
        // Three knights, a number the acceptance message quotes.
        knights(3);
        use(ModBlocks.GUILD_WAR_TABLE.get(), new BlockPos(0, 64, 3));
        press("Sieges");
        String told = pressed("Accept");
        assertTrue(told.startsWith("⚔ " + GuildSiege.NAMES[0] + " accepted! Lead your 3 knights to X "), told);
        GuildSiegeData.Siege siege = GuildSiegeData.get(server).get(player.getUUID());
        // Adding 0.5 puts the player at the centre of the siege block, and ten ticks there are
        // enough to start the battle with 8 enemies.
        player.teleportTo(siege.x + 0.5, siege.y, siege.z + 0.5);
        assertTrue(run(() -> server.tick(10)).contains("enemy army engaged"));
        GuildBattleData.Battle battle = GuildBattleData.get(server).get(player.getUUID());
        assertEquals(8, battle.enemies.size());

        // The table is opened two blocks east of where the player now stands, near the siege.
        use(ModBlocks.GUILD_WAR_TABLE.get(), player.blockPosition().offset(2, 0, 0));
        press("Sieges");
        assertEquals("Siege mission abandoned. Your knights remain under your command.", pressed("Abandon Siege"));
        assertNull(GuildSiegeData.get(server).get(player.getUUID()));
        assertNull(GuildBattleData.get(server).get(player.getUUID()));
        // Abandoning drops both records and leaves every spawned enemy either gone from the level
        // or marked removed; the board then stays on page 7.
        assertTrue(battle.enemies.stream().map(level::getEntity).allMatch(e -> e == null || e.isRemoved()));
        board(7);
    }

    @Test
    void recallAllBringsWorkersFromTheTownCenter() {
        join("mage", 0, 0);
        GuildWorkerEntity w = ModEntities.GUILD_WORKER.get().create(level);
        // Placed 120 blocks away, far from the player, so the recall must move it.
        w.moveTo(120, 64, 0);
        w.setup("mage", player.getUUID());
        level.addFreshEntity(w);
        use(ModBlocks.GUILD_TOWN_CENTER.get(), new BlockPos(2, 64, 2));
        board(8);
        assertEquals("Recalled 1 worker to you.", pressed("Recall All"));
        // A squared distance under 9 means within 3 blocks.
        assertTrue(w.distanceToSqr(player) < 9, w.position().toString());
    }

    @Test
    void workerRecruitPaysAndKeepsTheCap() {
        assertEquals("Join a guild first.", run(() -> GuildWorkers.recruit(player)));
        join("mage", 0, 100);
        // Each refusal comes back as chat; the first shows 150 tokens needed and the last shows a
        // cap of 6.
        assertEquals("Not enough tokens (100/150).", run(() -> GuildWorkers.recruit(player)));
        server.runCommand(player, "/guild tokens 1000");
        for (int i = 0; i < GuildWorkers.CAP; i++) assertTrue(GuildWorkers.recruit(player));
        // /guild tokens 1000 raised 100 to 1100; with the 150 cost and cap of 6 quoted above, 1100
        // - 900 leaves 200.
        assertEquals(1100 - GuildWorkers.CAP * GuildWorkers.COST, GuildManager.tokens(player));
        assertEquals("You already have the maximum of 6 workers.", run(() -> GuildWorkers.recruit(player)));
        List<GuildWorkerEntity> ws = level.getEntitiesOfClass(GuildWorkerEntity.class, new AABB(player.blockPosition()).inflate(8), e -> true);
        assertEquals(GuildWorkers.CAP, ws.size());
        assertTrue(ws.stream().allMatch(e -> player.getUUID().equals(e.getOwner()) && e.getGuild().equals("mage")));
        // Workers left 100 blocks behind still count towards the cap.
        player.teleportTo(player.getX() + 100, player.getY(), player.getZ());
        assertEquals("You already have the maximum of 6 workers.", run(() -> GuildWorkers.recruit(player)));
        assertEquals(1100 - GuildWorkers.CAP * GuildWorkers.COST, GuildManager.tokens(player));
    }

    /**
     * Sums every slot of the warehouse holding the item, whatever its position.
     */
    private static int stored(GuildWarehouseBlockEntity wh, Item item) {
        int n = 0;
        for (int i = 0; i < wh.getContainerSize(); i++) if (wh.getItem(i).is(item)) n += wh.getItem(i).getCount();
        return n;
    }

    @Test
    void caravanTradesSellFromTheWarehouseAndBuyIntoIt() {
        join("hunter", 0, 200);
        long day = level.getDayTime() / 24000L;
        int partner = GuildTrade.caravanPartner(day);
        // Offer 0 is sold and offer 2 is bought; both prices depend on the day and on that day's
        // caravan partner.
        GuildTrade.Offer sell = GuildTrade.offers().get(0), buy = GuildTrade.offers().get(2);
        int sellPrice = GuildTrade.priceFor(sell, day, partner), buyPrice = GuildTrade.priceFor(buy, day, partner);

        use(ModBlocks.GUILD_TRADE_POST.get(), new BlockPos(2, 64, 0));
        String iron = sell.goods().get().getHoverName().getString(), ingot = buy.goods().get().getHoverName().getString();
        // With no warehouse and no iron, the sale is refused and tokens stay at 200.
        assertEquals("Need 16x " + iron + " to sell (have 0).", pressed("Sell"));
        assertEquals(200, GuildManager.tokens(player));

        level.setBlock(new BlockPos(-3, 64, 0), ModBlocks.GUILD_WAREHOUSE.get().defaultBlockState(), 3);
        GuildWarehouseBlockEntity wh = (GuildWarehouseBlockEntity) level.getBlockEntity(new BlockPos(-3, 64, 0));
        wh.setItem(0, new ItemStack(Items.RAW_IRON, 10));
        // 10 raw iron sit in the warehouse and 10 in the inventory; selling 16 empties the
        // warehouse and takes 6 from the player, leaving 4.
        player.getInventory().add(new ItemStack(Items.RAW_IRON, 10));
        use(ModBlocks.GUILD_TRADE_POST.get(), new BlockPos(2, 64, 0));
        assertEquals("Sold 16x " + iron + " for " + sellPrice + " tokens.", pressed("Sell"));
        assertEquals(0, stored(wh, Items.RAW_IRON));
        assertEquals(4, count(Items.RAW_IRON));
        assertEquals(200 + sellPrice, GuildManager.tokens(player));

        board(9);
        // Bought goods go into the warehouse, not the inventory.
        assertEquals("Bought 16x " + ingot + " for " + buyPrice + " tokens, delivered to your warehouse.", pressed("Buy"));
        assertEquals(16, stored(wh, Items.IRON_INGOT));
        assertEquals(200 + sellPrice - buyPrice, GuildManager.tokens(player));
    }

    @Test
    void warMapLocatesRaidsParleysAndUpgrades() {
        join("mage", 0, 5000);
        use(ModBlocks.GUILD_WAR_TABLE.get(), new BlockPos(0, 64, 3));
        press("⚔ War Map");
        assertInstanceOf(ConquestScreen.class, mc.screen);
        ConquestRegion r = ConquestRegion.REGIONS[0];
        assertTrue(pressed("Locate").startsWith("A War Compass to " + r.name()));
        // The Locate reward is a compass carrying a lodestone tracker.
        assertTrue(player.getInventory().items.stream().anyMatch(s -> s.is(Items.COMPASS) && s.has(DataComponents.LODESTONE_TRACKER)));
        assertEquals("This outpost cannot be raided right now.", pressed("Raid"));
        // Before the player owns the region, Upgrade is shown but inactive.
        assertFalse(widget("Upgrade", 0).active);
        assertTrue(pressed("Parley").startsWith("You secured an accord with " + r.ruler()));
        assertEquals(5000 - r.parleyCost(), GuildManager.tokens(player));
        assertTrue(ConquestData.get(server).site(r.id()).diplomaticAccord);

        // Ownership is set straight in the saved data, then the map reopens so the button reflects
        // it.
        ConquestData.get(server).getOrCreate(r.id()).owner = player.getUUID();
        ConquestMenuProvider.open(player);
        // The message counts from 1, so the stored defenseTier of 1 reads as level 2/5.
        assertTrue(pressed("Upgrade").startsWith("🛡 Upgraded " + r.name() + " defenses to level 2/5"));
        assertEquals(1, ConquestData.get(server).site(r.id()).defenseTier);
    }

    @Test
    void warMapUpgradeFromAnotherDimensionReinforcesTheOverworldOutpost() {
        join("mage", 0, 5000);
        ConquestRegion r = ConquestRegion.REGIONS[0];
        ConquestData.SiteState site = ConquestData.get(server).getOrCreate(r.id());
        site.owner = player.getUUID();
        site.corePos = new BlockPos(30, 64, 30);
        ServerLevel dungeon = server.getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse("brokentrees:ancient_dungeon")));
        // The player stands in the dungeon dimension at the same x and z as the overworld core.
        player.teleportTo(dungeon, 30.5, 64, 30.5, 0f, 0f);
        ConquestMenuProvider.open(player);
        pressed("Upgrade");
        // Fighters must appear within 16 blocks of the core in the overworld and none in the
        // dungeon box with the same coordinates.
        AABB around = new AABB(site.corePos).inflate(16);
        assertFalse(level.getEntitiesOfClass(GuildFighterEntity.class, around, f -> true).isEmpty());
        assertTrue(dungeon.getEntitiesOfClass(GuildFighterEntity.class, around, f -> true).isEmpty());
    }

    @Test
    void chatBoardShowsTheKitsThatClaimRecorded() {
        join("hunter", 0, 0);
        // With no rep only the Recruit kit can be claimed, so the chat board must show Member as
        // still locked.
        server.runCommand(player, "/guild claim");
        String board = run(() -> GuildBoard.open(player));
        assertTrue(board.contains("Recruit: claimed ✔"), board);
        assertTrue(board.contains("Member: locked"), board);
    }
}
