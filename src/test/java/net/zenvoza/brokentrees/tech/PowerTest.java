/*
 * Drives the mod's power blocks the way a player would. Each test loads the mods, builds a fresh
 * server with an overworld and a player named Dev, and places blocks by using items on the floor.
 * It opens screens by using blocks and presses buttons by clicking inside the widget. It then
 * checks block-entity state, block state and chat messages. Server ticks advance heat, cooling,
 * pressure and cable transfer between checks, and the helpers share the player, level and client
 * screen, so a click only works after a use has opened the matching screen.
 */
package net.zenvoza.brokentrees.tech;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.netty.buffer.Unpooled;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModLoader;
import net.zenvoza.brokentrees.block.custom.ReactorBlock;
import net.zenvoza.brokentrees.block.entity.FECableBlockEntity;
import net.zenvoza.brokentrees.block.entity.ReactorBlockEntity;
import net.zenvoza.brokentrees.block.entity.ReactorCoolingPortBlockEntity;
import net.zenvoza.brokentrees.block.entity.ReactorIIBlockEntity;
import net.zenvoza.brokentrees.block.entity.ReactorIIIBlockEntity;
import net.zenvoza.brokentrees.block.entity.ReactorNetworkControllerBlockEntity;
import net.zenvoza.brokentrees.client.ReactorIIIScreen;
import net.zenvoza.brokentrees.client.ReactorIIScreen;
import net.zenvoza.brokentrees.client.ReactorNetworkControllerScreen;
import net.zenvoza.brokentrees.client.ReactorScreen;
import net.zenvoza.brokentrees.item.ModItems;

/** Reactors I-III, the cooling port and radiator, FE cables and the network controller, reached as a player reaches them. */
class PowerTest {
    /**
     * Reassigned by start before every test, so no block, message or screen state from one test
     * reaches the next.
     */
    private MinecraftServer server;
    private ServerLevel level;
    private ServerPlayer player;
    /**
     * The client singleton; its screen is whatever the last block use opened, and widget and click
     * read it.
     */
    private final Minecraft mc = Minecraft.getInstance();

    @BeforeEach
    void start() {
        // Mods are loaded before the server, overworld and player are created.
        ModLoader.loadMods();
        server = new MinecraftServer();
        level = server.overworld();
        player = server.addPlayer("Dev");
    }

    /** The player places the held block item on the floor block below {@code at}. */
    private void place(Item item, BlockPos at) {
        // The new stack replaces whatever was held. The hit is on the top face of the block under
        // at, so the item lands in at itself.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        player.gameMode.useItemOn(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(at.below()), Direction.UP, at.below(), false));
    }

    /**
     * Unlike place, the hit lands on at itself, so this runs the block's own use action with held
     * in the main hand; ItemStack.EMPTY makes it an empty-handed use.
     */
    private void use(BlockPos at, ItemStack held) {
        player.setItemInHand(InteractionHand.MAIN_HAND, held);
        player.gameMode.useItemOn(player, level, held, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(at), Direction.UP, at, false));
    }

    private String lastMessage() {
        // Throws IndexOutOfBoundsException if the player has had no messages yet, since the index
        // becomes -1.
        return player.receivedMessages.get(player.receivedMessages.size() - 1).getString();
    }

    private AbstractWidget widget(String text) {
        // Matches on the start of the label and takes the first in child order, so "Turn" finds
        // the toggle whether it reads Turn On or Turn Off; no match fails the test with an
        // AssertionError naming the text.
        return mc.screen.children().stream().filter(AbstractWidget.class::isInstance).map(AbstractWidget.class::cast)
                .filter(w -> w.getMessage().getString().startsWith(text)).findFirst()
                .orElseThrow(() -> new AssertionError("no widget " + text));
    }

    private void click(String text) {
        AbstractWidget w = widget(text);
        // Presses button 0 one pixel inside the widget's top-left corner, then lets one server
        // tick run before the caller's checks.
        mc.screen.mouseClicked(w.getX() + 1, w.getY() + 1, 0);
        server.tick(1);
    }

    @Test
    void reactorIsPlacedToggledAndRunFromItsScreen() {
        BlockPos at = new BlockPos(2, 64, 0);
        place(ModItems.REACTOR.get(), at);
        ReactorBlockEntity reactor = assertInstanceOf(ReactorBlockEntity.class, level.getBlockEntity(at));
        // A freshly placed reactor is already generating.
        assertTrue(reactor.isGenerating());

        // Sneaking with an empty hand toggles the reactor without opening a screen. The change
        // shows in chat and in the ACTIVE block state.
        player.setShiftKeyDown(true);
        use(at, ItemStack.EMPTY);
        assertEquals("Reactor OFFLINE", lastMessage());
        assertFalse(level.getBlockState(at).getValue(ReactorBlock.ACTIVE));
        player.setShiftKeyDown(false);

        // The same empty-handed use without sneaking opens the reactor screen.
        use(at, ItemStack.EMPTY);
        assertInstanceOf(ReactorScreen.class, mc.screen);
        click("Turn On");
        assertTrue(reactor.isGenerating());
        assertEquals("Turn Off", widget("Turn").getMessage().getString());

        // The TOP button cycles UP, and its label shows UP's mode, not DOWN's.
        click("TOP");
        assertEquals(ReactorPortMode.INPUT, reactor.getPortMode(Direction.UP));
        assertEquals("TOP: IN", widget("TOP").getMessage().getString());
        assertEquals("BOTTOM: OUT", widget("BOTTOM").getMessage().getString());
        // One click moves EAST to INPUT, the same as TOP.
        click("EAST");
        assertEquals(ReactorPortMode.INPUT, reactor.getPortMode(Direction.EAST));
        assertEquals("EAST: IN", widget("EAST").getMessage().getString());
    }

    @Test
    void reactorMakesEnergyAndHeatWhileCoolantFromAPortWithARadiatorTakesTheHeat() {
        // Only cooled has the port on its east side, with the radiator east of the port; hot has
        // nothing next to it.
        BlockPos hot = new BlockPos(2, 64, 6), cooled = new BlockPos(2, 64, 0), port = cooled.east(), radiator = port.east();
        place(ModItems.REACTOR.get(), hot);
        place(ModItems.REACTOR.get(), cooled);
        place(ModItems.REACTOR_COOLING_PORT.get(), port);
        place(ModItems.REACTOR_RADIATOR.get(), radiator);

        use(port, ItemStack.EMPTY);
        // An empty-handed use of the port only reports its coolant, radiator count and cooling
        // rate; one radiator gives 3 heat/s.
        assertEquals("Cooling Port: 0/10000 coolant | Radiators: 1 | Cooling: 3 heat/s", lastMessage());
        // A stack of 2 coolant loses one item and the port gains 1000 coolant.
        use(port, new ItemStack(ModItems.REACTOR_COOLANT.get(), 2));
        assertEquals(1, player.getMainHandItem().getCount());
        assertEquals("Cooling Port: 1000/10000 coolant | Radiators: 1 | Cooling: 3 heat/s", lastMessage());

        server.tick(100);
        ReactorBlockEntity h = (ReactorBlockEntity) level.getBlockEntity(hot), c = (ReactorBlockEntity) level.getBlockEntity(cooled);
        // 500,000 FE over 100 ticks is 5,000 per tick; 5 heat over 100 ticks is one heat per 20
        // ticks.
        assertEquals(500_000, h.getEnergyStored());
        assertEquals(5, h.getHeat());
        // The cooled reactor ends at 1 heat or less.
        assertTrue(c.getHeat() <= 1, "heat " + c.getHeat());
        int coolant = ((ReactorCoolingPortBlockEntity) level.getBlockEntity(port)).getCoolant();
        // Some coolant is spent over the 100 ticks, between 1 and 3 units.
        assertTrue(coolant < 1000 && coolant >= 997, "coolant " + coolant);
    }

    @Test
    void uncooledReactorOverheatsShutsDownAndCools() {
        BlockPos at = new BlockPos(2, 64, 0);
        place(ModItems.REACTOR.get(), at);
        ReactorBlockEntity reactor = (ReactorBlockEntity) level.getBlockEntity(at);
        // Ticks one at a time until the reactor stops, capped at 2100, so a reactor that never
        // stops fails the assertion below instead of looping forever.
        for (int i = 0; i < 2100 && reactor.isGenerating(); i++) server.tick(1);
        assertFalse(reactor.isGenerating());
        // At one heat per 20 ticks, reaching 100 takes 2000 ticks, which is inside the 2100 cap.
        assertEquals(100, reactor.getHeat());
        // 20 s at 61..80 heat cost 1 each, 20 s at 81..100 cost 2 each, then 5 for the shutdown.
        assertEquals(35, reactor.getStability());
        // Once shut down, 40 ticks remove 2 heat, one per 20 ticks.
        server.tick(40);
        assertEquals(98, reactor.getHeat());
    }

    @Test
    void portFullRefusesCoolantAndKeepsTheItem() {
        BlockPos port = new BlockPos(2, 64, 0);
        place(ModItems.REACTOR_COOLING_PORT.get(), port);
        // Ten single coolant items at 1000 each fill the port's 10000.
        for (int i = 0; i < 10; i++) use(port, new ItemStack(ModItems.REACTOR_COOLANT.get()));
        // The eleventh item is refused with a message and stays in the hand.
        use(port, new ItemStack(ModItems.REACTOR_COOLANT.get()));
        assertEquals("The cooling port is full.", lastMessage());
        assertEquals(1, player.getMainHandItem().getCount());
    }

    @Test
    void reactorIITakesItsModulesThroughItsMenuAndRunsInOverdrive() {
        BlockPos at = new BlockPos(2, 64, 0);
        place(ModItems.REACTOR_II.get(), at);
        ReactorIIBlockEntity reactor = (ReactorIIBlockEntity) level.getBlockEntity(at);
        // Using the block while holding the module opens the menu; the module stays in hand until
        // the shift-click below.
        use(at, new ItemStack(ModItems.DREADCORE_POWER_MODULE.get()));
        assertInstanceOf(ReactorIIScreen.class, mc.screen);
        // Shift-click from the first hotbar slot (menu slot 30) routes the module to its own slot.
        mc.gameMode.handleInventoryMouseClick(player.containerMenu.containerId, 30, 0, ClickType.QUICK_MOVE, mc.player);
        assertTrue(reactor.hasPowerModule());
        assertTrue(player.getMainHandItem().isEmpty());
        // A heat sink is not taken by the power module's slot.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.REACTOR_HEAT_SINK.get()));
        assertFalse(player.containerMenu.getSlot(0).mayPlace(player.getMainHandItem()));

        // Overdrive doubles the output per tick from 30,000 to 60,000.
        click("Overdrive");
        assertEquals(60_000, reactor.getOutputPerTick());
        assertEquals("Overdrive: ON", widget("Overdrive").getMessage().getString());
        click("Turn Off");
        assertFalse(reactor.isGenerating());
        server.tick(1);
        // One tick after it was turned off, the output reads the base 30,000 again.
        assertEquals(30_000, reactor.getOutputPerTick());

        // Breaking the block drops its upgrades.
        player.gameMode.destroyBlock(at);
        // Looks for a dropped power module item within 2 blocks of the broken block.
        assertTrue(level.getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class, new net.minecraft.world.phys.AABB(at).inflate(2))
                .stream().anyMatch(e -> e.getItem().is(ModItems.DREADCORE_POWER_MODULE.get())));
    }

    @Test
    void reactorIIIBuildsPressureThatVoidStabilizersRelieve() {
        BlockPos bare = new BlockPos(2, 64, 6), stabilized = new BlockPos(2, 64, 0);
        place(ModItems.REACTOR_III.get(), bare);
        place(ModItems.REACTOR_III.get(), stabilized);
        place(ModItems.VOID_STABILIZER.get(), stabilized.east());
        server.tick(100);
        ReactorIIIBlockEntity b = (ReactorIIIBlockEntity) level.getBlockEntity(bare), s = (ReactorIIIBlockEntity) level.getBlockEntity(stabilized);
        // After 100 ticks the bare Reactor III holds 10 pressure, while the one with a void
        // stabilizer on its east side stays at 0.
        assertEquals(10, b.getPressure());
        assertEquals(0, s.getPressure());
        assertEquals(1, s.getStabilizers());
        // Heat reaches 30 in 100 ticks, against 5 for a Reactor I. Storage already sits at its
        // 5,000,000 cap.
        assertEquals(30, b.getHeat());
        assertEquals(5_000_000, b.getCapacity());
        assertEquals(5_000_000, b.getEnergyStored());

        use(bare, ItemStack.EMPTY);
        assertInstanceOf(ReactorIIIScreen.class, mc.screen);
        // The Reactor III screen cycles port modes the same way: NORTH becomes INPUT after one
        // click.
        click("NORTH");
        assertEquals(ReactorPortMode.INPUT, b.getPortMode(Direction.NORTH));
        assertEquals("NORTH: IN", widget("NORTH").getMessage().getString());
        click("Turn Off");
        assertFalse(b.isGenerating());
    }

    @Test
    void cablesCarryEnergyFromAnOutputFaceToAnInputFaceAndTheControllerShowsTheNetwork() {
        // source reactor | cable | encased cable | receiving reactor (off, west face INPUT); controller under the cable.
        BlockPos source = new BlockPos(0, 64, 0), cable = source.east(), encased = cable.east(), sink = encased.east();
        // The controller sits at y 65, directly above the plain cable.
        BlockPos controller = new BlockPos(1, 65, 0);
        place(ModItems.REACTOR.get(), source);
        place(ModItems.FE_CABLE.get(), cable);
        place(ModItems.ENCASED_FE_CABLE.get(), encased);
        place(ModItems.REACTOR.get(), sink);
        // Set straight into the level with flag 3 instead of through place, whose hit always
        // targets the block below.
        level.setBlock(controller, net.zenvoza.brokentrees.block.ModBlocks.REACTOR_NETWORK_CONTROLLER.get().defaultBlockState(), 3);
        // The encased cable has the same block-entity type as the plain cable.
        assertInstanceOf(FECableBlockEntity.class, level.getBlockEntity(encased));

        // The receiver is turned off, so any energy it stores came through the cables. Its west
        // face, which faces the encased cable, is then set to INPUT.
        use(sink, ItemStack.EMPTY);
        click("Turn Off");
        click("WEST");
        ReactorBlockEntity receiver = (ReactorBlockEntity) level.getBlockEntity(sink);
        assertEquals(ReactorPortMode.INPUT, receiver.getPortMode(Direction.WEST));
        // Closing this screen lets the next use open the controller's screen.
        mc.screen.onClose();

        server.tick(40);
        assertTrue(receiver.getEnergyStored() > 0, "received " + receiver.getEnergyStored());
        assertFalse(receiver.isGenerating());

        use(controller, ItemStack.EMPTY);
        assertInstanceOf(ReactorNetworkControllerScreen.class, mc.screen);
        click("Rescan");
        ReactorNetworkControllerMenu menu = (ReactorNetworkControllerMenu) mc.player.containerMenu;
        // Both reactors and both cables are counted. Generation is 5,000, only the running source,
        // matching the 500,000 per 100 ticks seen earlier.
        assertEquals(2, menu.getReactorCount());
        assertEquals(2, menu.getCableCount());
        assertEquals(0, menu.getMachineCount());
        assertEquals(5_000, menu.getGeneration());
        assertEquals(menu.getGeneration() - menu.getConsumption(), menu.getNetFlow());
    }

    @Test
    void controllerOpeningDataLandsInTheMenusSlots() {
        BlockPos at = new BlockPos(2, 64, 0);
        place(ModItems.REACTOR_NETWORK_CONTROLLER.get(), at);
        place(ModItems.REACTOR.get(), at.east());
        ReactorNetworkControllerBlockEntity controller = (ReactorNetworkControllerBlockEntity) level.getBlockEntity(at);
        // Scans straight away instead of waiting on ticks, so the written data already counts the
        // neighbouring reactor.
        controller.forceScan();
        // The opening data goes through a buffer into a new menu, the way a client builds the menu
        // from it.
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        controller.writeMenuData(buf);
        ReactorNetworkControllerMenu menu = new ReactorNetworkControllerMenu(1, player.getInventory(), buf);
        assertEquals(at, menu.getBlockPos());
        assertEquals(5_000, menu.getGeneration());
        // With nothing consuming, net flow equals the 5,000 generation.
        assertEquals(5_000, menu.getNetFlow());
        assertEquals(controller.getNetworkStorage(), menu.getNetworkStorage());
        assertEquals(1, menu.getReactorCount());
        // No cables here: the reactor sits directly beside the controller.
        assertEquals(0, menu.getCableCount());
    }
}
