/*
 * Boots the mod loader and a server with one player before each test, then drives the client
 * through the shared Minecraft instance. The tests check the renderer maps, open every registered
 * menu through the action that really triggers it, and feed screens GuiGraphics subclasses that
 * record the fills or strings they are asked to draw. They also walk the JEI layout and the guide
 * book. Screens are read from mc.screen and widgets are found by their label text. A server-side
 * action such as a block use or a command is followed at once by client checks, so the tests
 * expect the menu, screen and HUD state to be in place as soon as the call returns.
 */
package net.zenvoza.brokentrees;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.library.JeiLoader;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.zenvoza.brokentrees.block.ModBlocks;
import net.zenvoza.brokentrees.block.entity.ModBlockEntities;
import net.zenvoza.brokentrees.client.BrokenTreesGuideScreen;
import net.zenvoza.brokentrees.client.ConquestScreen;
import net.zenvoza.brokentrees.client.FollowerScreen;
import net.zenvoza.brokentrees.client.GuildBlueprintScreen;
import net.zenvoza.brokentrees.client.GuildScreen;
import net.zenvoza.brokentrees.client.KingdomScreen;
import net.zenvoza.brokentrees.client.ReactorIIIScreen;
import net.zenvoza.brokentrees.client.ReactorIIScreen;
import net.zenvoza.brokentrees.client.ReactorNetworkControllerScreen;
import net.zenvoza.brokentrees.client.ReactorScreen;
import net.zenvoza.brokentrees.client.rpg.TalentTreeScreen;
import net.zenvoza.brokentrees.compat.jei.InfusionRecipe;
import net.zenvoza.brokentrees.entity.ModEntities;
import net.zenvoza.brokentrees.entity.custom.PlayerFollowerEntity;
import net.zenvoza.brokentrees.follower.FollowerInventoryMenuProvider;
import net.zenvoza.brokentrees.guild.ConquestMenuProvider;
import net.zenvoza.brokentrees.entity.custom.GuildFighterEntity;
import net.zenvoza.brokentrees.guild.GuildExpedition;
import net.zenvoza.brokentrees.guild.GuildMenuProvider;
import net.zenvoza.brokentrees.guild.ModMenus;
import net.zenvoza.brokentrees.item.ModItems;
import net.zenvoza.brokentrees.kingdom.KingdomData;
import net.zenvoza.brokentrees.kingdom.KingdomMenuProvider;
import net.zenvoza.brokentrees.rpg.classes.PlayerClass;
import net.zenvoza.brokentrees.rpg.data.RPGDataAttachment;
import net.zenvoza.brokentrees.rpg.data.RPGPlayerData;

/** The client side that the loader joins: renderers, menu screens, the HUD layer, JEI and the guide book. */
class ClientTest {
    /**
     * The server, level and player are replaced in start before each test.
     */
    private MinecraftServer server;
    private ServerLevel level;
    private ServerPlayer player;
    /**
     * Unlike the server fields, this is the one client instance, and every test reads its screen
     * and renderer maps.
     */
    private final Minecraft mc = Minecraft.getInstance();

    @BeforeEach
    void start() {
        // Loading runs first in every test, so the registry holders that the tests call get() on
        // are bound.
        ModLoader.loadMods();
        server = new MinecraftServer();
        level = server.overworld();
        player = server.addPlayer("Dev");
    }

    @Test
    void everyEntityAndBlockEntityTypeHasItsRenderer() {
        // Each entity type must map to a renderer, and the type's id is the failure message.
        for (DeferredHolder<EntityType<?>, ? extends EntityType<?>> type : ModEntities.ENTITY_TYPES.getEntries()) {
            assertNotNull(mc.renderers.get(type.get()), type.getId().toString());
        }
        // Collects the paths of all block entity types without a renderer instead of failing at
        // the first, so the assertion below can report every one of them.
        List<String> without = new ArrayList<>();
        for (DeferredHolder<BlockEntityType<?>, ? extends BlockEntityType<?>> type : ModBlockEntities.BLOCK_ENTITIES.getEntries()) {
            if (!mc.blockEntityRenderers.containsKey(type.get())) without.add(type.getId().getPath());
        }
        // Only the block entities that have a renderer class draw more than their block.
        assertTrue(mc.blockEntityRenderers.containsKey(ModBlockEntities.INFUSION_ALTAR.get()));
        // Exactly four block entity types may have a renderer. With 10 registered, for example,
        // without must hold 6, and its list is the failure message.
        assertEquals(ModBlockEntities.BLOCK_ENTITIES.getEntries().size() - 4, without.size(), without.toString());
    }

    /**
     * Places the block with update flag 3 (neighbour update plus client sync), then right-clicks
     * its top face with whatever the main hand holds.
     */
    private void use(Block block, BlockPos at) {
        level.setBlock(at, block.defaultBlockState(), 3);
        player.gameMode.useItemOn(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(at), Direction.UP, at, false));
    }

    @Test
    void aMenuOpenedOnTheServerOpensItsScreenOnTheClient() {
        // The LinkedHashMap keeps insertion order, so the menus open one after another in the
        // order listed, each after the previous one was closed.
        Map<MenuType<?>, Runnable> openers = new LinkedHashMap<>();
        openers.put(ModMenus.GUILD_MENU.get(), () -> GuildMenuProvider.open(player));
        openers.put(ModMenus.CONQUEST_MENU.get(), () -> ConquestMenuProvider.open(player));
        // The block-opened menus sit 3 blocks apart along x, so each use places and clicks a block
        // of its own.
        openers.put(ModMenus.BLUEPRINT_MENU.get(), () -> use(ModBlocks.GUILD_BLUEPRINT.get(), new BlockPos(3, 64, 3)));
        openers.put(ModMenus.REACTOR_MENU.get(), () -> use(ModBlocks.REACTOR.get(), new BlockPos(6, 64, 3)));
        openers.put(ModMenus.REACTOR_II_MENU.get(), () -> use(ModBlocks.REACTOR_II.get(), new BlockPos(9, 64, 3)));
        openers.put(ModMenus.REACTOR_III_MENU.get(), () -> use(ModBlocks.REACTOR_III.get(), new BlockPos(12, 64, 3)));
        openers.put(ModMenus.REACTOR_NETWORK_CONTROLLER_MENU.get(), () -> use(ModBlocks.REACTOR_NETWORK_CONTROLLER.get(), new BlockPos(15, 64, 3)));
        // The whistle is put in the main hand and used on air, and the follower menu has to open
        // from that item use alone.
        openers.put(ModMenus.FOLLOWER_MENU.get(), () -> {
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.FOLLOWER_WHISTLE.get()));
            player.gameMode.useItem(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND);
        });
        // A follower is spawned first because the provider opens its inventory by the entity's id.
        openers.put(ModMenus.FOLLOWER_INVENTORY_MENU.get(), () -> {
            PlayerFollowerEntity follower = ModEntities.PLAYER_FOLLOWER.get().create(level);
            follower.moveTo(2, 64, 2);
            level.addFreshEntity(follower);
            FollowerInventoryMenuProvider.open(player, follower.getId());
        });
        // The player founds a kingdom at its own position in this dimension before the kingdom
        // menu is opened.
        openers.put(ModMenus.KINGDOM_MENU.get(), () -> {
            KingdomData.get(server).found(player.getUUID(), "Test", level.dimension().location().toString(), player.blockPosition(), 16);
            KingdomMenuProvider.open(player);
        });
        // The follower inventory menu has no entry here, so for it only a non-null screen is
        // required, not a particular class.
        Map<MenuType<?>, Class<?>> screens = Map.of(ModMenus.GUILD_MENU.get(), GuildScreen.class, ModMenus.CONQUEST_MENU.get(), ConquestScreen.class,
                ModMenus.BLUEPRINT_MENU.get(), GuildBlueprintScreen.class, ModMenus.REACTOR_MENU.get(), ReactorScreen.class,
                ModMenus.REACTOR_II_MENU.get(), ReactorIIScreen.class, ModMenus.REACTOR_III_MENU.get(), ReactorIIIScreen.class,
                ModMenus.REACTOR_NETWORK_CONTROLLER_MENU.get(), ReactorNetworkControllerScreen.class,
                ModMenus.FOLLOWER_MENU.get(), FollowerScreen.class, ModMenus.KINGDOM_MENU.get(), KingdomScreen.class);
        // One opener per registered menu is required, so a new menu type without an opener here
        // fails this count.
        assertEquals(ModMenus.MENUS.getEntries().size(), openers.size());
        for (Map.Entry<MenuType<?>, Runnable> e : openers.entrySet()) {
            e.getValue().run();
            // The server side is checked first: the player's open container must have the type
            // this opener targets.
            assertSame(e.getKey(), player.containerMenu.getType());
            Screen screen = mc.screen;
            assertNotNull(screen, String.valueOf(e.getKey()));
            if (screens.containsKey(e.getKey())) assertInstanceOf(screens.get(e.getKey()), screen);
            // One frame is drawn with the mouse at 0,0 and partial tick 0. Closing must then clear
            // both the client screen and the server container, so the next opener starts with
            // nothing open.
            screen.render(new GuiGraphics(), 0, 0, 0);
            screen.onClose();
            assertTrue(mc.screen == null && player.containerMenu == null);
        }
    }

    /** A player opens a reactor; one frame of its screen paints the background once, so its first rectangle is drawn once. */
    @Test
    void aReactorScreenDrawsItsBackgroundOncePerFrame() {
        // Opening the reactor goes through the same block use as in the menu test.
        use(ModBlocks.REACTOR.get(), new BlockPos(6, 64, 3));
        assertInstanceOf(ReactorScreen.class, mc.screen);
        List<String> fills = new ArrayList<>();
        // Each fill is recorded as a comma-joined string of its corners and colour, so identical
        // rectangles compare equal.
        mc.screen.render(new GuiGraphics() {
            @Override public void fill(int minX, int minY, int maxX, int maxY, int color) { fills.add(minX + "," + minY + "," + maxX + "," + maxY + "," + color); }
        }, 0, 0, 0);
        assertFalse(fills.isEmpty());
        // The first fill is counted. A background painted twice in one frame would give it
        // frequency 2.
        assertEquals(1, Collections.frequency(fills, fills.get(0)), fills.toString());
    }

    /** A warrior with a point to spend opens the talent tree: a press shows a talent, a second press invests in it, a right-click refunds it. */
    @Test
    void talentTreePressesInvestInTheShownTalentAndRightClicksRefund() {
        // The RPG data is read, changed and written back, giving a warrior one unspent point
        // before the screen opens.
        RPGPlayerData data = RPGDataAttachment.get(player);
        data.setClass(PlayerClass.WARRIOR);
        data.getTalentTree().addPoints(1);
        RPGDataAttachment.set(player, data);
        mc.setScreen(new TalentTreeScreen(player));
        // The first node of the grid (row 0, column 0) needs no other talent first.
        AbstractWidget node = mc.screen.children().stream().map(AbstractWidget.class::cast)
                .filter(w -> w.getMessage().getString().equals("0")).min(Comparator.comparingInt(w -> w.getX() + w.getY())).orElseThrow();
        // Only the six-argument drawString with the drop-shadow flag is captured, and the rank and
        // points lines are caught through it.
        List<String> drawn = new ArrayList<>();
        GuiGraphics graphics = new GuiGraphics() {
            @Override public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) { drawn.add(text); return x; }
        };
        // The first press on the node shows its details, and the second press on the same node
        // spends the point.
        click(node);
        click(node);
        mc.screen.render(graphics, 0, 0, 0);
        // After the purchase the points go from 1 to 0 and the rank from 0/5 to 1/5.
        assertTrue(drawn.containsAll(List.of("Rank: 1/5", "Available Points: 0")), drawn.toString());
        // Cleared so the next check sees only the strings of the next frame.
        drawn.clear();
        // Button 1 is a right-click, which refunds the rank: it goes back to 0/5 and the point is
        // returned.
        mc.screen.mouseClicked(node.getX() + 1, node.getY() + 1, 1);
        mc.screen.render(graphics, 0, 0, 0);
        assertTrue(drawn.containsAll(List.of("Rank: 0/5", "Available Points: 1")), drawn.toString());
    }

    @Test
    void expeditionHudDrawsWhatExpeditionSyncSent() {
        List<String> drawn = new ArrayList<>();
        // Both the String and the Component overloads of drawString are captured.
        GuiGraphics graphics = new GuiGraphics() {
            @Override public int drawString(Font font, String text, int x, int y, int color) { drawn.add(text); return x; }
            @Override public int drawString(Font font, Component text, int x, int y, int color) { drawn.add(text.getString()); return x; }
        };
        // With no expedition yet, the HUD must draw no text at all.
        mc.renderGui(graphics);
        assertTrue(drawn.isEmpty(), drawn.toString());
        // A guild member with one knight nearby sends a border patrol; ExpeditionSync tells the client.
        server.runCommand(player, "/guild join mage");
        // The knight stands near the player and is tied to the player's UUID and the mage guild
        // before the expedition is sent.
        GuildFighterEntity knight = ModEntities.GUILD_FIGHTER.get().create(level);
        knight.moveTo(3, 64, 3);
        knight.setupGuildFighter("mage", player.getUUID(), 1, player.blockPosition(), 1.0);
        level.addFreshEntity(knight);
        GuildExpedition.send(player, 0);
        mc.renderGui(graphics);
        // drawn is not cleared between frames, but the first frame added nothing, so any match
        // comes from this one.
        assertTrue(drawn.stream().anyMatch(s -> s.contains("Expeditions (1)")), drawn.toString());
    }

    @Test
    void jeiPluginRegistersTheInfusionAltarCategory() {
        // Exactly one category is expected, and its recipe type keys both the recipe map and the
        // catalyst map.
        assertEquals(1, JeiLoader.CATEGORIES.size());
        RecipeType<?> type = JeiLoader.CATEGORIES.get(0).getRecipeType();
        assertFalse(JeiLoader.RECIPES.get(type).isEmpty());
        assertTrue(JeiLoader.CATALYSTS.get(type).stream().anyMatch(s -> s.is(ModItems.INFUSION_ALTAR.get())));
        // Shown in JEI, a recipe lays out base and catalyst as inputs and the result as output.
        @SuppressWarnings("unchecked")
        IRecipeCategory<Object> category = (IRecipeCategory<Object>) JeiLoader.CATEGORIES.get(0);
        // Only the first recipe is laid out, and its slot roles must come in the order input,
        // input, output.
        InfusionRecipe recipe = (InfusionRecipe) JeiLoader.RECIPES.get(type).get(0);
        List<JeiLoader.Slot> slots = JeiLoader.layout(category, recipe);
        assertEquals(List.of(RecipeIngredientRole.INPUT, RecipeIngredientRole.INPUT, RecipeIngredientRole.OUTPUT),
                slots.stream().map(JeiLoader.Slot::role).toList());
        // The first stack in the output slot must be the recipe's result.
        assertTrue(slots.get(2).stacks().get(0).is(recipe.result()));
    }

    @Test
    void guideBookOpensAndItsRecipePagesTurn() {
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.BROKENTREES_GUIDE.get()));
        // Using the held guide on the client must leave a BrokenTreesGuideScreen open.
        mc.startUseItem();
        Screen guide = assertInstanceOf(BrokenTreesGuideScreen.class, mc.screen);
        // Opening the Recipes section brings up the Previous and Next buttons.
        click(widget(guide, "Recipes"));
        AbstractWidget prev = widget(guide, "< Previous"), next = widget(guide, "Next >");
        // On the first page Previous is inactive and Next is active, so there are at least two
        // recipe pages.
        assertFalse(prev.active);
        assertTrue(next.active);
        click(next);
        assertTrue(prev.active);
        // Going back one page returns to the first page, where Previous turns inactive again.
        click(prev);
        assertFalse(prev.active);
        click(widget(guide, "Close"));
        // Close must leave no screen open.
        assertTrue(mc.screen == null);
    }

    /**
     * Returns the first child widget whose label equals text exactly, skipping children that are
     * not widgets. If none matches, it throws an AssertionError naming the label.
     */
    private static AbstractWidget widget(Screen screen, String text) {
        return screen.children().stream().filter(AbstractWidget.class::isInstance).map(AbstractWidget.class::cast)
                .filter(w -> w.getMessage().getString().equals(text)).findFirst().orElseThrow(() -> new AssertionError("no " + text));
    }

    /**
     * Left-clicks (button 0) one pixel inside the widget's top-left corner, so the press lands
     * within its bounds.
     */
    private void click(AbstractWidget w) {
        mc.screen.mouseClicked(w.getX() + 1, w.getY() + 1, 0);
    }
}
