/*
 * Runs a full server under JUnit to check the Ancient Dungeon run and the personal followers. Each
 * test gets a fresh mod load, server, overworld and one player from start(). The helpers fake a
 * right-click on a block, find and kill the tagged dungeon enemies, and search a player's received
 * chat. The dungeon tests step a run through DungeonManager's stage values by clicking the altar
 * and seals and killing enemies in a set order, so each stage assertion depends on the steps
 * before it. The follower tests summon a follower by command, then drive it through the whistle's
 * screen, its menus and its work ticks.
 */
package net.zenvoza.brokentrees.dungeon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModLoader;
import net.zenvoza.brokentrees.block.ModBlocks;
import net.zenvoza.brokentrees.client.FollowerScreen;
import net.zenvoza.brokentrees.entity.ModEntities;
import net.zenvoza.brokentrees.entity.custom.BoneReaverEntity;
import net.zenvoza.brokentrees.entity.custom.PlayerFollowerEntity;
import net.zenvoza.brokentrees.entity.custom.UmbraelEntity;
import net.zenvoza.brokentrees.entity.custom.WraithEntity;
import net.zenvoza.brokentrees.follower.FollowerInventoryMenu;
import net.zenvoza.brokentrees.follower.FollowerMenu;
import net.zenvoza.brokentrees.item.ModItems;

/** The Ancient Dungeon entered through its door with its key, and the personal followers' whistle, menu and inventory. */
class DungeonAndFollowersTest {
    /**
     * Tag that marks a run's enemies; enemies() counts only living entities that hold it, so
     * players and untagged mobs are never counted.
     */
    private static final String ENEMY = "brokentrees_ancient_dungeon_enemy";
    private MinecraftServer server;
    private ServerLevel level;
    private ServerPlayer player;
    /**
     * Client instance the follower tests read the open screen from; press() acts on whatever
     * screen it holds at the time.
     */
    private final Minecraft mc = Minecraft.getInstance();

    @BeforeEach
    void start() {
        // Mods are loaded before the server is built, so the mod's blocks, items, entities and
        // dungeon dimension are registered when the server and its levels are created.
        ModLoader.loadMods();
        server = new MinecraftServer();
        level = server.overworld();
        player = server.addPlayer("Dev");
    }

    /**
     * Right-clicks the block at at with whatever the player holds, hitting the centre of its top
     * face; the door, altar, seals and exit portal are all used through this.
     */
    private static void click(ServerPlayer who, BlockPos at) {
        who.gameMode.useItemOn(who, who.serverLevel(), who.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(at), Direction.UP, at, false));
    }

    private static List<LivingEntity> enemies(ServerLevel dungeon) {
        // Living tagged entities within x and z from -100 to 100 and y from 0 to 200; every
        // dungeon position used below lies inside that box.
        return dungeon.getEntitiesOfClass(LivingEntity.class, new AABB(-100, 0, -100, 100, 200, 100),
                e -> e.isAlive() && e.getTags().contains(ENEMY));
    }

    private void killAll(ServerLevel dungeon) {
        // Kills each listed enemy with out-of-world damage of Float.MAX_VALUE, then gives the
        // server 21 ticks after the deaths before the caller reads the stage.
        for (LivingEntity e : enemies(dungeon)) e.hurt(dungeon.damageSources().fellOutOfWorld(), Float.MAX_VALUE);
        server.tick(21);
    }

    private static boolean told(ServerPlayer who, String text) {
        // Substring match over every message the player has received so far; messages pile up, so
        // a line sent earlier in the test still satisfies a later check.
        return who.receivedMessages.stream().anyMatch(m -> m.getString().contains(text));
    }

    @Test
    void theDungeonKeyOpensTheDoorAndARunPlaysThroughToItsRewardAndExit() {
        ServerLevel dungeon = server.getLevel(DungeonManager.DUNGEON_LEVEL);
        // The dimension has to exist before any door is used; the rest of the test assumes it is
        // not null.
        assertNotNull(dungeon, "the ancient_dungeon dimension");
        BlockPos door = new BlockPos(3, 64, 0);
        level.setBlock(door, ModBlocks.ANCIENT_DUNGEON_DOOR.get().defaultBlockState(), 3);
        // With an empty hand the click is refused: the player gets the sealed message and stays in
        // the overworld.
        click(player, door);
        assertTrue(told(player, "The door is sealed"));
        assertSame(level, player.level());

        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.ANCIENT_DUNGEON_KEY.get()));
        // With the key, the click moves the player to the dungeon spawn, uses up the key and puts
        // the run at stage 10, the value this test sees before the altar is used.
        click(player, door);
        assertSame(dungeon, player.level());
        assertEquals(new BlockPos(DungeonManager.SPAWN_X, DungeonManager.SPAWN_Y, 0), player.blockPosition());
        assertTrue(player.getMainHandItem().isEmpty(), "the key is used up");
        assertEquals(10, DungeonManager.getStage());
        assertTrue(told(player, "Joined the Ancient Dungeon briefing"));

        // A second adventurer joins the run under way; the briefing chamber and its altar stay.
        ServerPlayer ally = server.addPlayer("Ally");
        ally.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.ANCIENT_DUNGEON_KEY.get()));
        // A second entry must not rebuild the run: the stage stays at 10 and the altar at spawn z
        // 4 is still there for the first player to click.
        click(ally, door);
        assertSame(dungeon, ally.level());
        assertEquals(10, DungeonManager.getStage());
        BlockPos altar = new BlockPos(DungeonManager.SPAWN_X, DungeonManager.SPAWN_Y, 4);
        assertFalse(dungeon.getBlockState(altar).isAir(), "the War Altar survives a second entry");

        // The altar starts floor one: the stage goes from 10 to 1 and the wave spawns, three
        // Wraiths in their own box among five tagged enemies in all.
        click(player, altar);
        assertEquals(1, DungeonManager.getStage());
        assertEquals(3, dungeon.getEntitiesOfClass(WraithEntity.class, new AABB(-48, 60, -48, 48, 90, 48)).size());
        assertEquals(5, enemies(dungeon).size());
        // Clearing the wave moves the stage from 1 to 11, after which the three floor-one seals
        // can be woken.
        killAll(dungeon);
        assertEquals(11, DungeonManager.getStage());

        // Clicking all three seals reports 3/3, sets stage 2, opens the gate block at x -16 and
        // brings one Bone Reaver.
        for (BlockPos seal : List.of(new BlockPos(-37, 66, -10), new BlockPos(-37, 66, 10), new BlockPos(-23, 66, 0))) click(player, seal);
        assertTrue(told(player, "Ancient Seal 3/3 awakened."));
        assertEquals(2, DungeonManager.getStage());
        assertTrue(dungeon.getBlockState(new BlockPos(-16, 66, 0)).isAir(), "floor one's gate is open");
        assertEquals(1, dungeon.getEntitiesOfClass(BoneReaverEntity.class, new AABB(-20, 60, -20, 20, 90, 20)).size());
        killAll(dungeon);
        assertEquals(21, DungeonManager.getStage());

        // The four floor-two seals move the stage from 21 straight to 31 and spawn a single
        // Umbrael in the throne area.
        for (BlockPos seal : List.of(new BlockPos(-10, 66, -20), new BlockPos(-10, 66, 20), new BlockPos(10, 66, -20), new BlockPos(10, 66, 20))) click(player, seal);
        assertEquals(31, DungeonManager.getStage());
        assertEquals(1, dungeon.getEntitiesOfClass(UmbraelEntity.class, new AABB(-48, 60, -48, 48, 100, 48)).size());
        // A side treasure chest stands on either side of the throne cathedral, filled, with room above to open it.
        for (int z : new int[]{-18, 18}) {
            BlockPos at = new BlockPos(34, 65, z);
            assertTrue(dungeon.getBlockState(at).is(Blocks.CHEST), "side chest at z " + z);
            // The chest's block entity is cast to Container; slot 4 has to hold Void Shards, and
            // the block above has to be air, since a solid block on top keeps a vanilla chest
            // shut.
            Container side = (Container) dungeon.getBlockEntity(at);
            assertTrue(side.getItem(4).is(ModItems.VOID_SHARD.get()), "side chest at z " + z + " holds Void Shards");
            assertTrue(dungeon.getBlockState(at.above()).isAir(), "the side chest at z " + z + " can be opened");
        }

        // Crossing into the throne room seals the gate behind the party, and it stays sealed.
        player.teleportTo(dungeon, 20.5, 65, 0.5, 0, 0);
        // The five ticks let the server register the player past the gate; the stage goes from 31
        // to 3 and the iron bars at x 16 close behind them.
        server.tick(5);
        assertEquals(3, DungeonManager.getStage());
        assertTrue(told(player, "The cathedral seals behind you"));
        assertTrue(dungeon.getBlockState(new BlockPos(16, 66, 0)).is(Blocks.IRON_BARS), "the throne gate stays locked");

        // An Umbrael summoned elsewhere and slain does not end this run.
        ServerLevel overworld = level;
        // An Umbrael made in the overworld and killed there has to leave the stage at 3, so only
        // the dungeon's own boss ends the run.
        UmbraelEntity stray = ModEntities.UMBRAEL.get().create(overworld);
        stray.moveTo(20, 64, 20);
        overworld.addFreshEntity(stray);
        stray.hurt(overworld.damageSources().fellOutOfWorld(), Float.MAX_VALUE);
        server.tick(1);
        assertEquals(3, DungeonManager.getStage());

        // The box holds a single Umbrael, as asserted earlier, so get(0) is the run's boss; its
        // death sets stage 5, clears every tagged enemy and fills the reward chest at x 32.
        UmbraelEntity boss = dungeon.getEntitiesOfClass(UmbraelEntity.class, new AABB(-48, 60, -48, 48, 100, 48)).get(0);
        boss.hurt(dungeon.damageSources().fellOutOfWorld(), Float.MAX_VALUE);
        server.tick(1);
        assertEquals(5, DungeonManager.getStage());
        assertTrue(enemies(dungeon).isEmpty());
        assertTrue(told(player, "Umbrael has fallen"));
        Container chest = (Container) dungeon.getBlockEntity(new BlockPos(32, 65, 0));
        assertNotNull(chest, "the reward chest");
        // Hearts are summed over every slot, so the check holds however many stacks the chest uses
        // and wherever it puts them.
        int hearts = 0;
        for (int i = 0; i < chest.getContainerSize(); i++) if (chest.getItem(i).is(ModItems.ASCENDANT_UMBRAL_HEART.get())) hearts += chest.getItem(i).getCount();
        assertTrue(hearts >= 1, "the reward holds an Ascendant Umbral Heart");

        // The exit portal returns each adventurer to the side of the door they came through.
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // Clicking the exit portal block with an empty hand sends the first player back to the
        // overworld at x 0.5, y 64, beside the door at x 3.
        click(player, new BlockPos(24, 66, -12));
        assertSame(level, player.level());
        assertEquals(0.5, player.getX(), 0.01);
        assertEquals(64, player.getY(), 0.01);
        // The others are sent out when the minute is up.
        server.tick(1200);
        // After the timer the second player, who never used the portal, is back in the overworld
        // and the stage is reset to 0.
        assertSame(level, ally.level());
        assertEquals(0, DungeonManager.getStage());
    }

    /** From the briefing through both floors and their seals to Umbrael's fall. */
    private void clearRun(ServerPlayer who, ServerLevel dungeon) {
        // Replays the first test's stage order without its checks; the caller must already have a
        // player in a run at the briefing stage.
        click(who, new BlockPos(DungeonManager.SPAWN_X, DungeonManager.SPAWN_Y, 4));
        killAll(dungeon);
        for (BlockPos seal : List.of(new BlockPos(-37, 66, -10), new BlockPos(-37, 66, 10), new BlockPos(-23, 66, 0))) click(who, seal);
        killAll(dungeon);
        for (BlockPos seal : List.of(new BlockPos(-10, 66, -20), new BlockPos(-10, 66, 20), new BlockPos(10, 66, -20), new BlockPos(10, 66, 20))) click(who, seal);
        killAll(dungeon);
        // A run that ends at any stage other than 5 fails here, before the caller goes on to the
        // exit.
        assertEquals(5, DungeonManager.getStage());
    }

    @Test
    void anAdventurerBackFromAnAbandonedRunLeavesTheNextRunWhereTheyLastEntered() {
        ServerLevel dungeon = server.getLevel(DungeonManager.DUNGEON_LEVEL);
        BlockPos door = new BlockPos(3, 64, 0);
        level.setBlock(door, ModBlocks.ANCIENT_DUNGEON_DOOR.get().defaultBlockState(), 3);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.ANCIENT_DUNGEON_KEY.get()));
        click(player, door);
        assertSame(dungeon, player.level());

        // Dev logs off in the briefing; with none of that party online, Wren's key starts a new run.
        server.removePlayer(player);
        ServerPlayer wren = server.addPlayer("Wren");
        wren.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.ANCIENT_DUNGEON_KEY.get()));
        click(wren, door);
        assertSame(dungeon, wren.level());

        // Dev comes back and joins it through another door far from the first.
        player = server.addPlayer("Dev");
        BlockPos farDoor = new BlockPos(43, 64, 40);
        level.setBlock(farDoor, ModBlocks.ANCIENT_DUNGEON_DOOR.get().defaultBlockState(), 3);
        // The player stands at x 40.5, z 40.5 by the far door when entering; the return check
        // below expects exactly these coordinates, not the first door's.
        player.teleportTo(level, 40.5, 64, 40.5, 0, 0);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.ANCIENT_DUNGEON_KEY.get()));
        click(player, farDoor);
        assertSame(dungeon, player.level());

        clearRun(wren, dungeon);
        // Another player cleared the run, yet the portal returns this player to the spot of their
        // latest entry.
        click(player, new BlockPos(24, 66, -12));
        assertSame(level, player.level());
        assertEquals(40.5, player.getX(), 0.01, "back at the far door");
        assertEquals(40.5, player.getZ(), 0.01, "back at the far door");
        server.tick(1200);
        // After the timer the stage resets to 0 even though one member already left through the
        // portal.
        assertEquals(0, DungeonManager.getStage());
    }

    @Test
    void aSeventhAdventurerIsTurnedAwayAndKeepsTheKey() {
        BlockPos door = new BlockPos(3, 64, 0);
        level.setBlock(door, ModBlocks.ANCIENT_DUNGEON_DOOR.get().defaultBlockState(), 3);
        ServerLevel dungeon = server.getLevel(DungeonManager.DUNGEON_LEVEL);
        // Seven players try the same door: indexes 0 to 5 get in, a party of six; index 6 stays in
        // the overworld with the key still in hand and gets a full-party message.
        for (int i = 0; i < 7; i++) {
            ServerPlayer p = server.addPlayer("P" + i);
            p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.ANCIENT_DUNGEON_KEY.get()));
            click(p, door);
            if (i < 6) assertSame(dungeon, p.level(), "adventurer " + i);
            else {
                assertSame(level, p.level());
                assertTrue(p.getMainHandItem().is(ModItems.ANCIENT_DUNGEON_KEY.get()));
                assertTrue(told(p, "party is full"));
            }
        }
    }

    private PlayerFollowerEntity follower() {
        // An operator makes one with /summon and its NBT, as README's start shows.
        UUID id = player.getUUID();
        // Owner is written as an NBT int-array UUID, four 32-bit ints from most to least
        // significant: shifting right by 32 and casting gives each high half, and a plain int cast
        // keeps the low half.
        server.runCommand(player, "/summon brokentrees:player_follower 3 64 0 {Owner:[I;" + (int) (id.getMostSignificantBits() >> 32) + ","
                + (int) id.getMostSignificantBits() + "," + (int) (id.getLeastSignificantBits() >> 32) + "," + (int) id.getLeastSignificantBits()
                + "],Name:\"Ada\"}");
        // The last chat line is the summon report, showing the new follower idle at level 1 and
        // 100%.
        assertEquals("Summoned new Ada \u2022 Idle Lv.1 \u2022 100%", player.receivedMessages.get(player.receivedMessages.size() - 1).getString());
        // Takes the first follower within 10 blocks of the summon point; each test calls this
        // once, so that is the one just made.
        return level.getEntitiesOfClass(PlayerFollowerEntity.class, new AABB(-10, 50, -10, 10, 80, 10)).get(0);
    }

    private static AbstractWidget widget(Screen screen, String text) {
        // Finds the first widget whose text matches exactly; a missing button fails the test with
        // an AssertionError naming the text.
        return screen.children().stream().filter(AbstractWidget.class::isInstance).map(AbstractWidget.class::cast)
                .filter(w -> w.getMessage().getString().equals(text)).findFirst().orElseThrow(() -> new AssertionError("no " + text));
    }

    private void press(String text) {
        // Renders the current screen before each lookup, so a press finds the buttons as the
        // screen shows them after the previous press.
        mc.screen.render(new GuiGraphics(), 0, 0, 0);
        AbstractWidget w = widget(mc.screen, text);
        // Left-clicks one pixel inside the widget's top-left corner, a point within its bounds
        // whatever its size.
        mc.screen.mouseClicked(w.getX() + 1, w.getY() + 1, 0);
    }

    @Test
    void theWhistlesFollowerScreenOrdersAFollowerAndOpensItsInventory() {
        PlayerFollowerEntity follower = follower();
        // Creative mode comes first, since the next test shows that outside it the follower
        // refuses orders.
        server.runCommand(player, "/gamemode creative");
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.FOLLOWER_WHISTLE.get()));
        // Using the whistle in the air opens FollowerScreen on the client and FollowerMenu as the
        // same player's container menu.
        player.gameMode.useItem(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND);
        assertInstanceOf(FollowerScreen.class, mc.screen);
        assertInstanceOf(FollowerMenu.class, player.containerMenu);
        // The follower's list button is pressed first, before any of the order buttons.
        press("1. " + follower.getFollowerName());
        press("Stay Here");
        assertFalse(follower.isFollowingOwner());
        press("Follow Me");
        assertTrue(follower.isFollowingOwner());
        String profession = follower.getProfession();
        press("Change Profession");
        // Change Profession only has to land on a different profession; the test does not depend
        // on which one.
        assertFalse(profession.equals(follower.getProfession()));
        int radius = follower.getWorkRadius();
        // One press of + raises the work radius by exactly one.
        press("+");
        assertEquals(radius + 1, follower.getWorkRadius());
        // With the owner moved 20 blocks away, Recall has to bring the follower to within 4 blocks
        // of the new spot.
        player.teleportTo(level, 20.5, 64, 0.5, 0, 0);
        press("Recall");
        assertTrue(follower.distanceTo(player) < 4, "recalled to the owner");
        press("Inventory");
        FollowerInventoryMenu inventory = assertInstanceOf(FollowerInventoryMenu.class, player.containerMenu);
        assertNotNull(mc.screen);
        // Setting slot 0 of the inventory menu writes straight into the follower's own item 0.
        inventory.getSlot(0).set(new ItemStack(Items.IRON_PICKAXE, 1));
        assertTrue(follower.getItem(0).is(Items.IRON_PICKAXE));
        // Shift-click sends it to the player's side.
        inventory.quickMoveStack(player, 0);
        assertTrue(follower.getItem(0).isEmpty());
        assertTrue(player.getInventory().contains(new ItemStack(Items.IRON_PICKAXE)));
        // Closing the screen and using a fresh whistle brings back the follower list, which
        // Dismiss needs.
        mc.screen.onClose();
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.FOLLOWER_WHISTLE.get()));
        player.gameMode.useItem(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND);
        follower.setItem(1, new ItemStack(Items.COBBLESTONE, 5));
        press("1. " + follower.getFollowerName());
        press("Dismiss");
        assertTrue(follower.isRemoved());
        // The five cobblestone from slot 1 are summed over item entities within 3 blocks of where
        // the follower stood, however they are split.
        assertEquals(5, level.getEntitiesOfClass(ItemEntity.class, follower.getBoundingBox().inflate(3)).stream()
                .filter(e -> e.getItem().is(Items.COBBLESTONE)).mapToInt(e -> e.getItem().getCount()).sum(), "what it carried lies where it stood");
    }

    @Test
    void outsideCreativeFollowersStayInStasisAndRefuseOrders() {
        PlayerFollowerEntity follower = follower();
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.FOLLOWER_WHISTLE.get()));
        player.gameMode.useItem(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND);
        FollowerMenu menu = assertInstanceOf(FollowerMenu.class, player.containerMenu);
        // Stay Here on slot 0, as the screen sends it.
        assertFalse(menu.clickMenuButton(player, 20));
        assertTrue(follower.isFollowingOwner());
        mc.screen.onClose();
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // An empty-handed right-click on the follower outside creative gives the stasis message.
        player.interactOn(follower, InteractionHand.MAIN_HAND);
        assertTrue(told(player, "in stasis"));
        // Another player's follower never answers the menu.
        player.setGameMode(GameType.CREATIVE);
        ServerPlayer other = server.addPlayer("Other");
        other.setGameMode(GameType.CREATIVE);
        other.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.FOLLOWER_WHISTLE.get()));
        other.gameMode.useItem(other, other.serverLevel(), other.getMainHandItem(), InteractionHand.MAIN_HAND);
        // With both players in creative, another player's whistle menu still refuses button 20 for
        // this follower.
        assertFalse(other.containerMenu.clickMenuButton(other, 20));
        assertTrue(follower.isFollowingOwner());
    }

    /** A guard strikes only a monster within its reach, and a follower stays where it is while its owner is in another dimension. */
    @Test
    void aGuardStrikesOnlyAMonsterInReachAndAFollowerStaysPutWhileItsOwnerIsInAnotherDimension() {
        PlayerFollowerEntity follower = follower();
        player.setGameMode(GameType.CREATIVE);
        follower.setProfession(6);
        Husk husk = EntityType.HUSK.create(level);
        // No AI keeps the husk where it is placed, about ten blocks from the follower summoned at
        // x 3.
        husk.setNoAi(true);
        husk.moveTo(13.5, 64, 0.5);
        level.addFreshEntity(husk);
        // The first tick runs a work cycle while the husk is out of reach, so its health has to
        // stay full.
        server.tick(1);
        assertEquals(husk.getMaxHealth(), husk.getHealth(), "a monster ten blocks off is walked to, not struck");
        // The next work cycle comes 108 ticks later at level 1; by then the monster stands beside the guard.
        server.tick(107);
        // 107 ticks plus the next single tick make the 108; the husk is placed one block from the
        // follower just before that last tick.
        husk.moveTo(follower.getX() + 1, follower.getY(), follower.getZ());
        server.tick(1);
        assertTrue(husk.getHealth() < husk.getMaxHealth(), "a monster in reach is struck");

        husk.discard();
        // The follower is put at x 60.5 and the owner in the dungeon dimension; ten ticks later it
        // has to be past x 40 still, not moved toward the owner's coordinates in the overworld.
        follower.teleportTo(60.5, 64, 0.5);
        player.teleportTo(server.getLevel(DungeonManager.DUNGEON_LEVEL), 0.5, 64, 0.5, 0, 0);
        server.tick(10);
        assertTrue(follower.getX() > 40, "the follower is not sent to its owner's coordinates in its own level, x " + follower.getX());
    }

    /** A builder with full pockets takes no cobblestone out of its workstation, and sneak-clicked away it leaves what it carries on the ground. */
    @Test
    void aFullBuilderLeavesTheStationsCobblestoneAndADismissedFollowerDropsWhatItCarries() {
        PlayerFollowerEntity follower = follower();
        player.setGameMode(GameType.CREATIVE);
        follower.setProfession(9);
        // The station is two blocks along z from the follower at z 0.
        BlockPos station = new BlockPos(3, 64, 2);
        level.setBlock(station, ModBlocks.FOLLOWER_WORKSTATION.get().defaultBlockState(), 3);
        Container chest = (Container) level.getBlockEntity(station);
        // Fills every station slot with ten cobblestone and every follower slot with 64 logs, so
        // the follower has no free space.
        for (int i = 0; i < chest.getContainerSize(); i++) chest.setItem(i, new ItemStack(Items.COBBLESTONE, 10));
        for (int i = 0; i < follower.getContainerSize(); i++) follower.setItem(i, new ItemStack(Items.OAK_LOG, 64));
        follower.setWorkPos(station);
        server.tick(1);
        int cobblestone = 0;
        for (int i = 0; i < chest.getContainerSize(); i++) cobblestone += chest.getItem(i).getCount();
        // One tick of work has to leave every station stack at ten.
        assertEquals(chest.getContainerSize() * 10, cobblestone, "the station keeps all its cobblestone");

        // Sneaking while right-clicking removes the follower and spills its inventory.
        player.setShiftKeyDown(true);
        player.interactOn(follower, InteractionHand.MAIN_HAND);
        assertTrue(follower.isRemoved());
        int logs = level.getEntitiesOfClass(ItemEntity.class, new AABB(-10, 50, -10, 10, 80, 10)).stream()
                .filter(e -> e.getItem().is(Items.OAK_LOG)).mapToInt(e -> e.getItem().getCount()).sum();
        // Nine full stacks, 9 × 64 = 576 logs, which assumes the follower has nine slots.
        assertEquals(9 * 64, logs, "the follower's logs lie on the ground");
    }

    /** A stationed miner keeps the ore it digs four blocks down, and a follower that is killed drops what it carries. */
    @Test
    void aMinerKeepsTheOreItDigsBelowAndAKilledFollowerDropsWhatItCarries() {
        PlayerFollowerEntity follower = follower();
        player.setGameMode(GameType.CREATIVE);
        follower.setProfession(2);
        // The ore sits four blocks below the follower summoned at y 64.
        BlockPos ore = new BlockPos(3, 60, 0);
        level.setBlock(ore, Blocks.DIAMOND_ORE.defaultBlockState(), 3);
        // Stationing the follower at its own position puts its work spot straight above the ore.
        follower.setWorkPos(follower.blockPosition());
        server.tick(1);
        assertTrue(level.getBlockState(ore).isAir());
        // Slot 0 holds the DIAMOND_ORE block item, not diamonds.
        assertTrue(follower.getItem(0).is(Items.DIAMOND_ORE), "the miner picks up what it dug");

        follower.hurt(level.damageSources().generic(), 1000);
        assertTrue(follower.isDeadOrDying());
        // Exactly one diamond-ore item entity has to lie within 3 blocks of the body.
        assertEquals(1, level.getEntitiesOfClass(ItemEntity.class, follower.getBoundingBox().inflate(3)).stream()
                .filter(e -> e.getItem().is(Items.DIAMOND_ORE)).count(), "what it carried falls where it died");
    }
}
