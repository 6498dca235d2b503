/*
 * Exercises the guild's blocks, NPCs, items and battles by acting as a player would. Blocks are
 * placed and used through the game mode as a click would, and menu buttons are pressed through the
 * container-button packet handler. Time moves by server ticks or by setting the day time. Shared
 * helpers place items, find living entities near a point and recruit knights at a Guild Hall
 * Banner. Results are read from block entities, saved guild data (conquest, siege, battle,
 * expedition), entity fields and the chat messages the player received.
 */
package net.zenvoza.brokentrees.guild;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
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
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModLoader;
import net.zenvoza.brokentrees.block.ModBlocks;
import net.zenvoza.brokentrees.block.entity.GuildBlueprintBlockEntity;
import net.zenvoza.brokentrees.block.entity.GuildGranaryBlockEntity;
import net.zenvoza.brokentrees.block.entity.GuildTownCenterBlockEntity;
import net.zenvoza.brokentrees.block.entity.GuildWarTableBlockEntity;
import net.zenvoza.brokentrees.block.entity.GuildWarehouseBlockEntity;
import net.zenvoza.brokentrees.block.entity.ModBlockEntities;
import net.zenvoza.brokentrees.entity.custom.CaravanTraderEntity;
import net.zenvoza.brokentrees.entity.custom.GuildFighterEntity;
import net.zenvoza.brokentrees.entity.custom.GuildWorkerEntity;
import net.zenvoza.brokentrees.item.ModItems;

/** The guild's NPCs, blocks and items, and guild battles. */
class GuildNpcAndBlockTest {
    /**
     * Replaced by start before every test, so nothing is shared between tests.
     */
    private MinecraftServer server;
    private ServerLevel level;
    private ServerPlayer player;

    @BeforeEach
    void start() {
        ModLoader.loadMods();
        server = new MinecraftServer();
        level = server.overworld();
        player = server.addPlayer("Dev");
    }

    private boolean told(ServerPlayer p, String part) {
        // Searches every message received since the last clear. This is why tests clear
        // receivedMessages before looking for text that an earlier step may already have sent.
        return p.receivedMessages.stream().anyMatch(c -> c.getString().contains(part));
    }

    private void use(ServerPlayer p, BlockPos pos) {
        // Clicks the top face of the block at its centre with whatever is in the main hand, so the
        // same call either places an item or uses the block.
        p.gameMode.useItemOn(p, p.serverLevel(), p.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    private void click(ServerPlayer p, int id) {
        // Presses a button on whichever menu the player has open, through the same handler that a
        // client's click packet reaches.
        p.connection.handleContainerButtonClick(new ServerboundContainerButtonClickPacket(p.containerMenu.containerId, id));
    }

    /** Places a block the way a player does: its item in hand, used on the floor below. */
    private BlockPos place(ServerPlayer p, ItemLike item, BlockPos at) {
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        // Aiming at the floor below puts the block at `at`. The hand is emptied afterwards so that
        // a later use of the placed block is not another placement. The position is returned
        // whether or not placement succeeded.
        use(p, at.below());
        p.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        return at;
    }

    private <T extends Entity> List<T> near(Class<T> type, BlockPos pos, double r) {
        // Only living entities count, so killed or dismissed NPCs drop out; the box reaches r
        // blocks past the block on every side.
        return level.getEntitiesOfClass(type, new AABB(pos).inflate(r), Entity::isAlive);
    }

    @Test
    void theWarTableCyclesItsDisplayAndShowsTheConquestState() {
        BlockPos at = player.blockPosition().east(2);
        level.setBlockAndUpdate(at, ModBlocks.GUILD_WAR_TABLE.get().defaultBlockState());
        GuildWarTableBlockEntity table = (GuildWarTableBlockEntity) level.getBlockEntity(at);
        // A sneaking use cycles the table's display mode.
        player.setShiftKeyDown(true);
        use(player, at);
        assertEquals(GuildWarTableBlockEntity.MODE_MILITARY, table.getDisplayMode());
        // There are three modes in all, ALL, MILITARY and trade, and the next use wraps back to
        // ALL.
        use(player, at);
        use(player, at);
        assertEquals(GuildWarTableBlockEntity.MODE_ALL, table.getDisplayMode(), "wraps after trade");
        player.setShiftKeyDown(false);

        ConquestData.SiteState s = ConquestData.get(server).getOrCreate("saltmarsh");
        s.owner = player.getUUID();
        s.ownerName = "Dev";
        s.ownerGuild = "hunter";
        // Tier 7 is more than the display shows; it comes back clamped to 4, with the damaged flag
        // copied as it is.
        s.defenseTier = 7;
        s.damaged = true;
        // The table's outpost list is checked only after 20 ticks have run.
        server.tick(20);
        // Saltmarsh sits at index 2 of the table's outpost list; index 0 has no owner and shows as
        // "none".
        GuildWarTableBlockEntity.OutpostHoloState o = table.getOutposts().get(2);
        assertEquals("saltmarsh", o.id());
        assertEquals("hunter", o.ownerGuild());
        assertEquals(4, o.defenseTier(), "clamped for the display");
        assertTrue(o.damaged());
        assertEquals("none", table.getOutposts().get(0).ownerGuild());

        // The client's hologram draws the table in each mode (nothing is drawn in the stand-in).
        @SuppressWarnings("unchecked")
        BlockEntityRenderer<GuildWarTableBlockEntity> holo = (BlockEntityRenderer<GuildWarTableBlockEntity>)
                Minecraft.getInstance().blockEntityRenderers.get(ModBlockEntities.GUILD_WAR_TABLE.get());
        // Every call returns the sink itself and keeps nothing, so rendering runs its full path
        // without drawing anything.
        VertexConsumer sink = new VertexConsumer() {
            public VertexConsumer addVertex(float x, float y, float z) { return this; }
            public VertexConsumer setColor(int r, int g, int b, int a) { return this; }
            public VertexConsumer setUv(float u, float v) { return this; }
            public VertexConsumer setUv1(int u, int v) { return this; }
            public VertexConsumer setUv2(int u, int v) { return this; }
            public VertexConsumer setOverlay(int o) { return this; }
            public VertexConsumer setLight(int l) { return this; }
            public VertexConsumer setNormal(float x, float y, float z) { return this; }
        };
        // Renders once per mode and cycles after each render; three cycles return the table to its
        // starting mode.
        for (int mode = 0; mode < 3; mode++) {
            holo.render(table, 0.5f, new PoseStack(), type -> sink, 0xF000F0, 0);
            table.cycleDisplayMode();
        }
    }

    @Test
    void hallBannersFormTheWarpNetworkAndLeaveItWhenBroken() {
        server.runCommand(player, "/guild join hunter");
        BlockPos a = place(player, ModItems.GUILD_HALL_BANNER.get(), new BlockPos(3, 64, 0));
        // A sneaking use on a banner lists the warp network; a plain use opens the banner's menu,
        // as recruitKnights relies on.
        player.setShiftKeyDown(true);
        use(player, a);
        assertTrue(told(player, "Place more Guild Hall Banners to build a teleport network."));
        BlockPos b = place(player, ModItems.GUILD_HALL_BANNER.get(), new BlockPos(40, 64, 0));
        // Cleared so the checks below see only the new listing.
        player.receivedMessages.clear();
        use(player, a);
        // The banner in use is marked "(here)", and each other banner gets a Warp entry with its
        // coordinates.
        assertTrue(told(player, "(3, 64, 0) (here)"));
        assertTrue(told(player, "[Warp] (40, 64, 0)"));
        player.gameMode.destroyBlock(b);
        player.receivedMessages.clear();
        use(player, a);
        assertTrue(told(player, "Place more Guild Hall Banners"), "a broken banner leaves the network");
    }

    @Test
    void theTownCenterCallsACaravanOnItsPartnersDaysThatLeavesAfterThem() {
        server.runCommand(player, "/guild join mercenary");
        // Placing the town center records its position, packed as a long, as the player's colony.
        BlockPos center = place(player, ModItems.GUILD_TOWN_CENTER.get(), new BlockPos(2, 64, 2));
        assertEquals(center.asLong(), (long) player.getData(ModGuildAttachments.COLONY_POS));
        server.runCommand(player, "/guild tokens 150");
        // 150 tokens pay for one worker, the same amount the worker tests grant before recruiting.
        GuildWorkers.recruit(player);
        server.tick(20);
        GuildTownCenterBlockEntity town = (GuildTownCenterBlockEntity) level.getBlockEntity(center);
        assertEquals(1, town.getPopulation(), "the town center counts its owner's workers");
        assertEquals("Colony", town.getColonyName());
        // 100 ticks into day 6, the first tick starts caravan cycle 1 and calls that partner's
        // caravan.
        level.setDayTime(6 * 24000 + 100);
        server.tick(1);
        assertTrue(told(player, "A " + GuildTrade.partner(1).name() + " caravan is approaching your colony!"), "day 6 starts cycle 1");
        List<CaravanTraderEntity> caravans = near(CaravanTraderEntity.class, center, 24);
        assertEquals(1, caravans.size());
        assertEquals(1, caravans.get(0).getPartner());
        // On day 7 the caravan stays and no second one arrives; the wider 48-block box still finds
        // it if it has wandered.
        level.setDayTime(7 * 24000 + 100);
        server.tick(1);
        assertEquals(1, near(CaravanTraderEntity.class, center, 48).size(), "one caravan a colony");

        // By day 8 the cycle's days are over, and the caravan is gone within 40 ticks.
        level.setDayTime(8 * 24000);
        server.tick(40);
        assertTrue(near(CaravanTraderEntity.class, center, 48).isEmpty(), "the caravan leaves when its days are over");
    }

    /** Recruits tier-0 knights at a Guild Hall Banner (garrison page, button 200). */
    private List<GuildFighterEntity> recruitKnights(int n) {
        // 150 tokens are granted per knight, so n = 2 grants 300.
        server.runCommand(player, "/guild tokens " + 150 * n);
        BlockPos banner = place(player, ModItems.GUILD_HALL_BANNER.get(), player.blockPosition().offset(3, 0, 3));
        use(player, banner);
        // Each press recruits one knight; the banner's menu was opened by the use above it.
        for (int i = 0; i < n; i++) click(player, 200);
        player.closeContainer();
        // Knights are found around the banner rather than taken from a recruit call, so the list
        // comes in whatever order the level returns.
        return near(GuildFighterEntity.class, banner, 4);
    }

    @Test
    void knightsFollowGuardHoldFormationAndFight() {
        server.runCommand(player, "/guild join mercenary");
        List<GuildFighterEntity> knights = recruitKnights(2);
        GuildFighterEntity follower = knights.get(0), guard = knights.get(1);
        // The first interaction sets this knight to guard, and the block it stands on is recorded
        // as its post.
        guard.interact(player, InteractionHand.MAIN_HAND);
        BlockPos post = guard.blockPosition();
        player.teleportTo(level, 15.5, 64, 0.5, 0, 0);
        // With the owner moved to (15.5, 64, 0.5) for 200 ticks, the follower should close in on
        // the owner while the guard stays by its post.
        server.tick(200);
        assertTrue(follower.distanceToSqr(player) < 12 * 12, "a following knight walks after its owner");
        assertTrue(guard.blockPosition().closerThan(post, 16.5), "a guard keeps to its post");
        guard.interact(player, InteractionHand.MAIN_HAND);
        // A second interaction returns the guard to following.
        assertTrue(told(player, "Knight now following you."));

        // Battle Line (button 212): slot 0 to the owner's right, slot 1 to the left, 0.6 behind.
        GuildMenuProvider.open(player, 2);
        click(player, 212);
        assertTrue(told(player, "Knights set to formation: Battle Line."));
        player.closeContainer();
        Vec3 o = player.position();
        // Yaw 0 faces +z, so behind is z − 0.6 and the owner's right is x − 1.4.
        List<Vec3> slots = List.of(new Vec3(o.x - 1.4, o.y, o.z - 0.6), new Vec3(o.x + 1.4, o.y, o.z - 0.6));
        // Their idle stroll may take them out of place for a moment; they step back in.
        boolean inPlace = false;
        for (int t = 0; t < 400 && !inPlace; t++) {
            server.tick(1);
            // Only horizontal distance counts, and either knight may take either slot. A squared
            // distance under 2 means within about 1.41 blocks.
            inPlace = knights.stream().allMatch(k -> slots.stream().anyMatch(v -> k.position().distanceToSqr(v.x, k.getY(), v.z) < 2));
        }
        assertTrue(inPlace, knights.get(0).position() + " " + knights.get(1).position());

        Husk husk = EntityType.HUSK.create(level);
        husk.moveTo(o.x + 4, o.y, o.z + 4);
        level.addFreshEntity(husk);
        GuildMenuProvider.open(player, 2);
        // Button 216 on the same page is pressed before the husk is left near the knights for 400
        // ticks.
        click(player, 216);
        player.closeContainer();
        server.tick(400);
        assertFalse(husk.isAlive(), "knights fight hostiles near their owner");
    }

    private ItemStack hold(ItemLike item) {
        // The held stack is returned so a test can call item methods on the very stack in hand.
        ItemStack stack = new ItemStack(item);
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        return stack;
    }

    @Test
    void theKnightCommissionPromotesAndRerollsOwnKnights() {
        server.runCommand(player, "/guild join hunter");
        GuildFighterEntity knight = recruitKnights(1).get(0);
        hold(ModItems.KNIGHT_COMMISSION.get());
        // Promotion to Veteran is gated on the owner's own rank, so a fresh Recruit is refused.
        knight.interact(player, InteractionHand.MAIN_HAND);
        assertTrue(told(player, "Promotion to Veteran needs rank Veteran."));
        // 300 rep reaches Veteran, which clears the rank gate but leaves the token cost unpaid.
        server.runCommand(player, "/guild rep 300");
        player.receivedMessages.clear();
        knight.interact(player, InteractionHand.MAIN_HAND);
        assertTrue(told(player, "Need "), "the promotion is paid in tokens");
        server.runCommand(player, "/guild tokens 2000");
        int tokens = GuildManager.tokens(player);
        knight.interact(player, InteractionHand.MAIN_HAND);
        assertTrue(told(player, "Promoted your knight to Veteran for "));
        assertEquals(1, knight.getTier());
        assertTrue(GuildManager.tokens(player) < tokens);
        // Sneaking with the commission re-rolls the knight's trait instead of promoting it, for
        // exactly 600 tokens.
        player.setShiftKeyDown(true);
        tokens = GuildManager.tokens(player);
        knight.interact(player, InteractionHand.MAIN_HAND);
        assertTrue(told(player, "Re-rolled trait: "));
        assertEquals(tokens - 600, GuildManager.tokens(player));
        assertEquals(1, player.getInventory().countItem(ModItems.KNIGHT_COMMISSION.get()), "not consumed");
    }

    @Test
    void theWarHornSendsKnightsAtAFoeRalliesAndHoldsThem() {
        server.runCommand(player, "/guild join mercenary");
        Husk husk = EntityType.HUSK.create(level);
        husk.moveTo(8, 64, 8);
        level.addFreshEntity(husk);
        ItemStack horn = hold(ModItems.WAR_HORN.get());
        // Before any knights exist, the horn only reports that none answer.
        horn.interactLivingEntity(player, husk, InteractionHand.MAIN_HAND);
        assertTrue(told(player, "No knights answer the horn."));

        List<GuildFighterEntity> knights = recruitKnights(2);
        player.setItemInHand(InteractionHand.MAIN_HAND, horn);
        // Using the horn on one of the owner's own knights passes and orders no charge.
        assertEquals(InteractionResult.PASS, horn.interactLivingEntity(player, knights.get(0), InteractionHand.MAIN_HAND),
                "an own knight is no foe");
        // One knight is set to guard so the test can show that the charge lifts guarding as well
        // as setting the target.
        knights.get(0).setStance(true);
        horn.interactLivingEntity(player, husk, InteractionHand.MAIN_HAND);
        assertTrue(told(player, "2 knights charge "));
        assertTrue(knights.stream().allMatch(k -> k.getTarget() == husk && !k.isGuarding()));

        player.setShiftKeyDown(true);
        // A sneaking use orders every knight to guard. The plain use below rallies them and clears
        // both guard and target.
        player.gameMode.useItem(player, level, horn, InteractionHand.MAIN_HAND);
        assertTrue(told(player, "Hold the line"));
        assertTrue(knights.stream().allMatch(GuildFighterEntity::isGuarding));
        player.setShiftKeyDown(false);
        player.gameMode.useItem(player, level, horn, InteractionHand.MAIN_HAND);
        assertTrue(told(player, "Rally to me! 2 knights form up."));
        assertTrue(knights.stream().allMatch(k -> !k.isGuarding() && k.getTarget() == null));
    }

    @Test
    void eachGuildRelicHasItsPowerAndCooldown() {
        ItemStack relic = hold(ModItems.RELIC_MAGE.get());
        Vec3 from = player.position();
        player.gameMode.useItem(player, level, relic, InteractionHand.MAIN_HAND);
        assertTrue(told(player, "Arcane Blink!"));
        assertTrue(player.position().distanceTo(from) > 5, "blinks along the look");
        // The cooldown is set on the item, so a second use before it ends does nothing.
        assertTrue(player.getCooldowns().isOnCooldown(ModItems.RELIC_MAGE.get()));
        player.receivedMessages.clear();
        player.gameMode.useItem(player, level, relic, InteractionHand.MAIN_HAND);
        assertFalse(told(player, "Arcane Blink!"), "not while cooling down");

        player.gameMode.useItem(player, level, hold(ModItems.RELIC_HUNTER.get()), InteractionHand.MAIN_HAND);
        assertTrue(told(player, "Tracker's Eye: no threats nearby."));
        // The cooldown is cleared so the relic can be used again at once.
        player.getCooldowns().removeCooldown(ModItems.RELIC_HUNTER.get());
        Husk husk = EntityType.HUSK.create(level);
        // The husk is 10 blocks away, which is the distance the message reports.
        husk.moveTo(player.getX() + 10, player.getY(), player.getZ());
        level.addFreshEntity(husk);
        player.gameMode.useItem(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND);
        assertTrue(told(player, "Tracker's Eye: nearest threat marked (10m)."));
        assertTrue(husk.hasEffect(MobEffects.GLOWING));

        // A second player on the server, used to show that the war cry reaches allies as well as
        // the user.
        ServerPlayer ally = server.addPlayer("Ally");
        player.gameMode.useItem(player, level, hold(ModItems.RELIC_MERCENARY.get()), InteractionHand.MAIN_HAND);
        assertTrue(ally.hasEffect(MobEffects.DAMAGE_BOOST), "the war cry reaches allies within 12");
        player.gameMode.useItem(player, level, hold(ModItems.RELIC_THIEVES.get()), InteractionHand.MAIN_HAND);
        assertTrue(player.hasEffect(MobEffects.INVISIBILITY));
    }

    @Test
    void anArcaneBlinkAtTheFloorLandsOnIt() {
        ItemStack relic = hold(ModItems.RELIC_MAGE.get());
        player.setXRot(60); // looking down at the stone floor a block ahead
        player.gameMode.useItem(player, level, relic, InteractionHand.MAIN_HAND);
        assertTrue(told(player, "Arcane Blink!"));
        assertTrue(player.getY() >= 64, "feet on the floor, not inside it: " + player.getY());
    }

    @Test
    void aHunterKnightHandedABlackOpalSwordMeleesWithItsBonusStrike() {
        server.runCommand(player, "/guild join hunter");
        GuildFighterEntity knight = recruitKnights(1).get(0);
        hold(ModItems.BLACK_OPAL_SWORD.get());
        knight.interact(player, InteractionHand.MAIN_HAND);
        assertTrue(told(player, "Power: 135%."));
        Husk husk = EntityType.HUSK.create(level);
        husk.moveTo(knight.getX() + 3, knight.getY(), knight.getZ());
        husk.getAttribute(Attributes.MAX_HEALTH).setBaseValue(100); // survives the first blow
        husk.setHealth(100);
        level.addFreshEntity(husk);
        float hp = husk.getHealth();
        // Ticks until the husk's health first drops, up to 200 ticks, so the damage measured comes
        // from that first striking tick only.
        for (int t = 0; t < 200 && husk.getHealth() == hp; t++) server.tick(1);
        assertTrue(husk.getHealth() < hp, "the knight puts its bow aside and strikes with the sword");
        double atk = knight.getAttributeValue(Attributes.ATTACK_DAMAGE);
        // Power 135% means the hit plus a bonus strike of 35%; with ATK 10 the husk would lose
        // 13.5.
        assertEquals(atk * 1.35, hp - husk.getHealth(), 1e-3, "the hit and a bonus strike of 35% of ATK");
    }

    @Test
    void aBlueprintIsPlannedPlacedAdjustedPaidForAndBuiltByAWorker() {
        server.runCommand(player, "/guild join thieves");
        ItemStack bp = hold(ModItems.GUILD_BLUEPRINT.get());
        // The first sneaking use of the blueprint item picks plan 1, the Wall Segment at 120
        // tokens.
        player.setShiftKeyDown(true);
        player.gameMode.useItem(player, level, bp, InteractionHand.MAIN_HAND);
        assertTrue(told(player, "Blueprint set to Wall Segment  (120 tokens)"));
        player.setShiftKeyDown(false);
        BlockPos at = new BlockPos(4, 64, 0);
        // Using the item on the floor below places the blueprint block at `at`, carrying the
        // chosen plan and its owner.
        use(player, at.below());
        GuildBlueprintBlockEntity be = (GuildBlueprintBlockEntity) level.getBlockEntity(at);
        assertEquals(1, be.getPlanIndex(), "the plan chosen on the item");
        assertEquals(player.getUUID(), be.getOwner());

        use(player, at);
        assertInstanceOf(GuildBlueprintMenu.class, player.containerMenu);
        // The asserts show the buttons: 4 adds 1 to the x offset, 5 adds 1 to the y offset, 10
        // takes 1 off the x offset, and 9 commissions.
        click(player, 4);
        click(player, 5);
        assertEquals(1, be.offX());
        assertEquals(1, be.offY());
        click(player, 10);
        assertEquals(0, be.offX());
        click(player, 9);
        assertTrue(told(player, "Need 120 tokens to commission the Wall Segment."));
        assertFalse(be.isActive());
        // Another player with 500 tokens opens the menu and presses commission too, but the block
        // answers only its owner.
        ServerPlayer other = server.addPlayer("Other");
        server.runCommand(other, "/guild tokens 500");
        use(other, at);
        click(other, 9);
        assertFalse(be.isActive(), "only the owner commissions it");

        // Exactly the price of the Wall Segment is granted.
        server.runCommand(player, "/guild tokens 120");
        use(player, at);
        click(player, 9);
        assertTrue(told(player, "Commissioned the Wall Segment"));
        assertTrue(be.isActive());
        // A commission alone makes no progress over 100 ticks.
        server.tick(100);
        assertEquals(0, be.getProgress(), "no worker, no building");
        // No player path recruits workers (the Builder's Post is off); GuildWorkers.recruit is their only spawner.
        server.runCommand(player, "/guild tokens 150");
        assertTrue(GuildWorkers.recruit(player));
        // 2000 ticks give the recruited worker time to build the whole plan.
        server.tick(2000);
        assertTrue(told(player, "Wall Segment complete!"));
        assertFalse(be.isActive());
        assertTrue(level.getBlockState(at).is(Blocks.COBBLESTONE), "the anchor is marked when done");
    }

    /**
     * The player commissions a blueprint in the dungeon dimension, then recruits a worker at the
     * same coordinates in the overworld: the worker does not set to work on the other world's job.
     */
    @Test
    void aWorkerIgnoresACommissionAtTheSameSpotInAnotherDimension() {
        server.runCommand(player, "/guild join thieves");
        server.runCommand(player, "/guild tokens 1000");
        ServerLevel dungeon = server.getLevel(ResourceKey.create(Registries.DIMENSION,
                ResourceLocation.fromNamespaceAndPath("brokentrees", "ancient_dungeon")));
        BlockPos at = new BlockPos(2, 64, 0);
        // The blueprint is placed by using the block below, so the dungeon needs stone under `at`.
        dungeon.setBlockAndUpdate(at.below(), Blocks.STONE.defaultBlockState());
        player.teleportTo(dungeon, 0.5, 64, 0.5, 0f, 0f);
        hold(ModItems.GUILD_BLUEPRINT.get());
        use(player, at.below());
        use(player, at);
        click(player, 9);
        assertTrue(((GuildBlueprintBlockEntity) dungeon.getBlockEntity(at)).isActive());

        // Back in the overworld at the same x and z as the dungeon blueprint.
        player.teleportTo(level, 0.5, 64, 0.5, 0f, 0f);
        assertTrue(GuildWorkers.recruit(player));
        GuildWorkerEntity worker = near(GuildWorkerEntity.class, player.blockPosition(), 2).get(0);
        boolean swung = false;
        // A swing on any of the 40 ticks counts, so even a single strike at the other world's job
        // fails the check.
        for (int t = 0; t < 40; t++) {
            server.tick(1);
            swung |= worker.swinging;
        }
        dungeon.removeBlock(at, false);
        assertFalse(swung, "the worker does not build a blueprint in another dimension");
    }

    @Test
    void aWorkerCyclesJobsFellsATreeIntoTheWarehouseEatsFromTheGranaryAndIsDismissed() {
        server.runCommand(player, "/guild join hunter");
        server.runCommand(player, "/guild tokens 150");
        // No player path recruits workers (the Builder's Post is off); GuildWorkers.recruit is their only spawner.
        assertTrue(GuildWorkers.recruit(player));
        GuildWorkerEntity worker = near(GuildWorkerEntity.class, player.blockPosition(), 2).get(0);
        // A plain interaction cycles the worker's job; the first step is Lumberjack, job 1.
        worker.interact(player, InteractionHand.MAIN_HAND);
        assertTrue(told(player, "Worker assigned: Lumberjack."));
        assertEquals(1, worker.getJob());
        // Builds a three-log trunk at x 6, from y 64 to 66.
        for (int y = 64; y < 67; y++) level.setBlockAndUpdate(new BlockPos(6, y, 0), Blocks.OAK_LOG.defaultBlockState());
        BlockPos wh = new BlockPos(-3, 64, 0), gr = new BlockPos(-3, 64, 3);
        level.setBlockAndUpdate(wh, ModBlocks.GUILD_WAREHOUSE.get().defaultBlockState());
        level.setBlockAndUpdate(gr, ModBlocks.GUILD_GRANARY.get().defaultBlockState());
        GuildWarehouseBlockEntity warehouse = (GuildWarehouseBlockEntity) level.getBlockEntity(wh);
        GuildGranaryBlockEntity granary = (GuildGranaryBlockEntity) level.getBlockEntity(gr);
        // Five golden apples are stocked, so one meal leaves four.
        granary.setItem(0, new ItemStack(Items.GOLDEN_APPLE, 5));

        server.tick(1190);
        worker.moveTo(-1.5, 64, 1.5); // workers stroll; the first meal (at 1200 ticks) needs a granary within 14
        server.tick(20);
        assertTrue(level.getBlockState(new BlockPos(6, 64, 0)).isAir(), "the whole trunk is felled");
        assertTrue(level.getBlockState(new BlockPos(6, 66, 0)).isAir());
        // All three logs of the trunk land in the warehouse's first slot.
        assertEquals(new ItemStack(Items.OAK_LOG, 3).getCount(), warehouse.getItem(0).getCount());
        assertTrue(warehouse.getItem(0).is(Items.OAK_LOG));
        assertEquals(4, granary.getItem(0).getCount(), "one meal from the granary");

        // The warehouse opens as a chest and spills its goods when broken.
        use(player, wh);
        assertInstanceOf(ChestMenu.class, player.containerMenu);
        player.closeContainer();
        player.gameMode.destroyBlock(wh);
        assertTrue(near(ItemEntity.class, wh, 2).stream().anyMatch(e -> e.getItem().is(Items.OAK_LOG)));

        player.setShiftKeyDown(true);
        // A sneaking interaction dismisses the worker and removes it from the world.
        worker.interact(player, InteractionHand.MAIN_HAND);
        assertTrue(told(player, "Dismissed a worker."));
        assertFalse(worker.isAlive());
    }

    @Test
    void theSwitchedOffBuilderPostAndWorkstationTakeTheClickAndDoNothing() {
        server.runCommand(player, "/guild join mage");
        // Both switched-off blocks are checked the same way.
        for (Block b : List.of(ModBlocks.GUILD_BUILDER_POST.get(), ModBlocks.GUILD_LUMBER_CAMP.get())) {
            BlockPos at = player.blockPosition().east(2);
            level.setBlockAndUpdate(at, b.defaultBlockState());
            ItemStack held = hold(Items.COBBLESTONE);
            player.receivedMessages.clear();
            InteractionResult r = player.gameMode.useItemOn(player, level, held, InteractionHand.MAIN_HAND,
                    new BlockHitResult(Vec3.atCenterOf(at), Direction.UP, at, false));
            // The block consumes the click, so the cobblestone is neither placed above it nor used
            // up, and no message is sent.
            assertTrue(r.consumesAction());
            assertEquals(1, held.getCount(), "the held block is not placed");
            assertTrue(level.getBlockState(at.above()).isAir());
            assertTrue(player.receivedMessages.isEmpty());
        }
    }

    @Test
    void aCampSiegeBattleIsWonByASweepAndLostByAWipe() {
        server.runCommand(player, "/guild join mercenary");
        // Round 0 kills every enemy and round 1 kills every knight; both rounds must end the
        // battle and clear its records.
        for (int round = 0; round < 2; round++) {
            List<GuildFighterEntity> knights = recruitKnights(3);
            // Button 820 on page 7 starts the siege mission, which is stored under the player's
            // id.
            GuildMenuProvider.open(player, 7);
            click(player, 820);
            player.closeContainer();
            GuildSiegeData.Siege siege = GuildSiegeData.get(server).get(player.getUUID());
            server.tick(1);
            // Standing at the siege position for 10 ticks engages the enemy army: 8 foes against
            // the 3 knights just recruited.
            player.teleportTo(level, siege.x + 0.5, siege.y, siege.z + 0.5, 0, 0);
            server.tick(10);
            assertTrue(told(player, "enemy army engaged!"));
            GuildBattleData.Battle battle = GuildBattleData.get(server).get(player.getUUID());
            assertEquals(8, battle.enemies.size());
            assertEquals(3, battle.startKnights);
            player.receivedMessages.clear();
            int tokens = GuildManager.tokens(player);
            if (round == 0) {
                // The player deals far more damage than any health, which kills each enemy
                // outright.
                for (java.util.UUID id : battle.enemies) ((LivingEntity) level.getEntity(id)).hurt(level.damageSources().playerAttack(player), 100000);
            } else {
                for (GuildFighterEntity k : knights) k.hurt(level.damageSources().generic(), 100000);
            }
            server.tick(10);
            GuildExpeditionData.Result result = GuildExpeditionData.get(server).result(player.getUUID());
            if (round == 0) {
                // A sweep in which every knight survives gives verdict 4; a wipe gives 0 and no
                // tokens.
                assertEquals(4, result.verdict(), "every knight survived the sweep");
                assertTrue(GuildManager.tokens(player) > tokens);
                assertTrue(told(player, "Siege mission complete!"));
            } else {
                assertEquals(0, result.verdict());
                assertEquals(tokens, GuildManager.tokens(player), "a wiped army earns nothing");
                assertTrue(told(player, "Siege mission ended without a decisive victory."));
            }
            // Both records are removed after either outcome, so the next round starts a fresh
            // siege.
            assertNull(GuildBattleData.get(server).get(player.getUUID()));
            assertNull(GuildSiegeData.get(server).get(player.getUUID()));
            // Back to the origin, where the next round recruits its knights again.
            player.teleportTo(level, 0.5, 64, 0.5, 0, 0);
            server.tick(1);
        }
    }

    @Test
    void playersHurtOthersKnightsOnlyNearAConquestSite() {
        server.runCommand(player, "/guild join mercenary");
        GuildFighterEntity knight = recruitKnights(1).get(0);
        ServerPlayer stranger = server.addPlayer("Stranger");
        float hp = knight.getHealth();
        // Away from any conquest site, a stranger's attack does no damage to another player's
        // knight.
        knight.hurt(level.damageSources().playerAttack(stranger), 4);
        assertEquals(hp, knight.getHealth(), "no war here");

        server.tick(1);
        player.teleportTo(level, 302.5, 64, 2.5, 0, 0); // Greenwood Vale's centre; the knight follows
        server.tick(20);
        // The knight has followed its owner to within 3 blocks of the site.
        assertTrue(knight.distanceToSqr(player) < 9);
        knight.hurt(level.damageSources().playerAttack(stranger), 4);
        // Exactly 4 damage gets through here.
        assertEquals(hp - 4, knight.getHealth(), 1e-4, "a conquest site's core within 80 blocks opens the fight");
    }
}
