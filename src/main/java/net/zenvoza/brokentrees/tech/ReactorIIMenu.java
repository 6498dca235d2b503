/*
 * Container menu for the second reactor tier, which adds three filtered upgrade slots and the
 * player's inventory to ten synced status values. On the server the upgrade slots wrap the reactor
 * block entity as a Container, so placed items go into the reactor. Otherwise they wrap a private
 * three-slot container that vanilla slot sync fills. Both constructors add slots in the same
 * order: 0 to 2 are upgrades, 3 to 29 the main inventory and 30 to 38 the hotbar. quickMoveStack
 * relies on that order.
 */
package net.zenvoza.brokentrees.tech;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.zenvoza.brokentrees.block.entity.ReactorIIBlockEntity;
import net.zenvoza.brokentrees.guild.ModMenus;
import net.zenvoza.brokentrees.item.ModItems;

public class ReactorIIMenu extends AbstractContainerMenu {

    public static final int BUTTON_POWER = 0;
    public static final int BUTTON_OVERDRIVE = 1;
    /**
     * Port buttons begin after overdrive, so ids 2 to 7 cycle PORTS[0] to PORTS[5].
     */
    public static final int BUTTON_PORT_BASE = 2;

    private static final int UPGRADE_SLOT_COUNT = 3;
    private static final int UPGRADE_Y = 214;
    private static final int PLAYER_INV_X = 99;
    private static final int PLAYER_INV_Y = 410;
    /**
     * HOTBAR_Y is 57 below PLAYER_INV_Y: three 18-pixel rows reach 464, which leaves a 3-pixel gap
     * before the hotbar.
     */
    private static final int HOTBAR_Y = 467;

    private static final Direction[] PORTS = {
            Direction.UP, Direction.DOWN, Direction.NORTH,
            Direction.SOUTH, Direction.WEST, Direction.EAST
    };

    private final ContainerData data;
    private final BlockPos blockPos;
    private final Inventory playerInventory;

    // Client constructor
    public ReactorIIMenu(int id, Inventory inventory, RegistryFriendlyByteBuf buf) {
        super(ModMenus.REACTOR_II_MENU.get(), id);
        this.playerInventory = inventory;
        this.blockPos = buf.readBlockPos();
        // Indexes: 0 energy, 1 capacity, 2 output, 3 active, 4 heat, 5 stability, 6 cooling per
        // second, 7 coolant, 8 overdrive, 9 port mask. These match syncFrom, and the reads must
        // follow the buffer's write order.
        this.data = new SimpleContainerData(10);
        this.data.set(0, buf.readInt());
        this.data.set(1, buf.readInt());
        this.data.set(2, buf.readInt());
        this.data.set(3, buf.readBoolean() ? 1 : 0);
        this.data.set(4, buf.readInt());
        this.data.set(5, buf.readInt());
        this.data.set(6, buf.readInt());
        this.data.set(7, buf.readInt());
        this.data.set(8, buf.readBoolean() ? 1 : 0);
        this.data.set(9, buf.readInt());
        this.clientUpgrades = new SimpleContainer(UPGRADE_SLOT_COUNT);
        addDataSlots(this.data);
        addUpgradeSlots(this.clientUpgrades);
        addPlayerInventorySlots(inventory);
    }

    // Server constructor
    public ReactorIIMenu(int id, Inventory inventory, BlockPos blockPos) {
        super(ModMenus.REACTOR_II_MENU.get(), id);
        this.playerInventory = inventory;
        this.blockPos = blockPos;
        this.data = new SimpleContainerData(10);
        this.clientUpgrades = new SimpleContainer(UPGRADE_SLOT_COUNT);
        addDataSlots(this.data);
        // The reactor itself backs the upgrade slots here. If no reactor is found, the local
        // container does instead, so client and server still build the same 39 slots.
        if (inventory.player.level().getBlockEntity(blockPos) instanceof ReactorIIBlockEntity reactor) {
            syncFrom(reactor);
            addUpgradeSlots(reactor);
        } else {
            addUpgradeSlots(clientUpgrades);
        }
        addPlayerInventorySlots(inventory);
    }

    /**
     * Backs the upgrade slots on the client, and on the server only when no reactor stands at
     * blockPos.
     */
    private final SimpleContainer clientUpgrades;

    /**
     * Each slot takes one item kind: 0 the power module, 1 the heat sink, 2 the stability
     * regulator. quickMoveStack routes shift-clicks by the same mapping.
     */
    private void addUpgradeSlots(Container upgrades) {
        addSlot(new Slot(upgrades, 0, 101, UPGRADE_Y) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return stack.is(ModItems.DREADCORE_POWER_MODULE.get());
            }
        });
        addSlot(new Slot(upgrades, 1, 171, UPGRADE_Y) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return stack.is(ModItems.REACTOR_HEAT_SINK.get());
            }
        });
        addSlot(new Slot(upgrades, 2, 241, UPGRADE_Y) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return stack.is(ModItems.REACTOR_STABILITY_REGULATOR.get());
            }
        });
    }

    /**
     * Inventory indexes 9 to 35 form the main grid and 0 to 8 the hotbar. Example: row 1, col 2 is
     * index 20, placed at x 135, y 428.
     */
    private void addPlayerInventorySlots(Inventory inventory) {
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(inventory, 9 + row * 9 + col, PLAYER_INV_X + col * 18, PLAYER_INV_Y + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(inventory, col, PLAYER_INV_X + col * 18, HOTBAR_Y));
        }
    }

    private void syncFrom(ReactorIIBlockEntity reactor) {
        data.set(0, reactor.getEnergyStored());
        data.set(1, reactor.getCapacity());
        data.set(2, reactor.getOutputPerTick());
        data.set(3, reactor.isGenerating() ? 1 : 0);
        data.set(4, reactor.getHeat());
        data.set(5, reactor.getStability());
        data.set(6, reactor.getCoolingPerSecond());
        data.set(7, reactor.getCoolantStored());
        data.set(8, reactor.isOverdrive() ? 1 : 0);
        data.set(9, reactor.getPortConfigMask());
    }

    @Override
    public void broadcastChanges() {
        if (!playerInventory.player.level().isClientSide) {
            if (playerInventory.player.level().getBlockEntity(blockPos) instanceof ReactorIIBlockEntity reactor) {
                syncFrom(reactor);
            }
        }
        super.broadcastChanges();
    }

    @Override
    public boolean clickMenuButton(Player player, int buttonId) {
        if (player.level().isClientSide) {
            return false;
        }
        if (!(player.level().getBlockEntity(blockPos) instanceof ReactorIIBlockEntity reactor)) {
            return false;
        }
        if (!stillValid(player)) {
            return false;
        }
        if (buttonId == BUTTON_POWER) {
            reactor.toggle();
            return true;
        }
        if (buttonId == BUTTON_OVERDRIVE) {
            reactor.toggleOverdrive();
            return true;
        }
        // Example: id 4 gives portIndex 2, which is NORTH. Ids from 8 up fall through to false.
        int portIndex = buttonId - BUTTON_PORT_BASE;
        if (portIndex >= 0 && portIndex < PORTS.length) {
            reactor.cyclePortMode(PORTS[portIndex]);
            return true;
        }
        return false;
    }

    public BlockPos getBlockPos() { return blockPos; }
    public int getEnergy() { return data.get(0); }
    public int getCapacity() { return data.get(1); }
    public int getOutput() { return data.get(2); }
    public boolean isActive() { return data.get(3) != 0; }
    public int getHeat() { return data.get(4); }
    public int getStability() { return data.get(5); }
    public int getCooling() { return data.get(6); }
    public int getCoolant() { return data.get(7); }
    public boolean isOverdrive() { return data.get(8) != 0; }

    public ReactorPortMode getPortMode(int i) {
        if (i < 0 || i >= PORTS.length) return ReactorPortMode.DISABLED;
        int mask = data.get(9);
        // The side's Direction ordinal d picks bits 2d and 2d+1 of index 9. Example: i = 5 is
        // EAST, ordinal 5, so bits 10 and 11 give the mode ordinal.
        return ReactorPortMode.values()[(mask >> (PORTS[i].ordinal() * 2)) & 3];
    }

    public Direction getPortDirection(int i) { return PORTS[i]; }

    public boolean hasHeatSink() {
        // Slot 1 is the heat-sink slot, and its client copy arrives by slot sync, so the screen
        // can estimate heat without another data index.
        return !slots.isEmpty() && slots.get(1).hasItem()
                && slots.get(1).getItem().is(ModItems.REACTOR_HEAT_SINK.get());
    }

    /** Heat generated per second, estimated from the synced overdrive state and the heat sink slot. */
    public int getHeatGeneration() {
        // Gives 4, or 8 in overdrive; a heat sink lowers either by 1, to 3 or 7.
        int base = isOverdrive() ? 8 : 4;
        if (hasHeatSink()) {
            base = Math.max(1, base - 1);
        }
        return base;
    }

    public int getNetHeatPerSecond() {
        if (!isActive()) {
            // An inactive reactor always reports -2 per second, whatever the cooling or heat sink.
            return -2;
        }
        // Example: overdrive with a heat sink and cooling 5 gives 7 - 5 = 2 heat per second.
        return getHeatGeneration() - getCooling();
    }

    @Override
    public boolean stillValid(Player player) {
        return player.distanceToSqr(blockPos.getX() + 0.5, blockPos.getY() + 0.5, blockPos.getZ() + 0.5) <= 64.0
                && player.level().getBlockEntity(blockPos) instanceof ReactorIIBlockEntity;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        if (index < 0 || index >= slots.size()) {
            return ItemStack.EMPTY;
        }
        Slot sourceSlot = slots.get(index);
        if (!sourceSlot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack sourceStack = sourceSlot.getItem();
        ItemStack copy = sourceStack.copy();
        // Upgrades go into slots 3 to 38. Because the search is reversed, the hotbar fills first.
        if (index < UPGRADE_SLOT_COUNT) {
            if (!moveItemStackTo(sourceStack, UPGRADE_SLOT_COUNT, slots.size(), true)) {
                return ItemStack.EMPTY;
            }
        } else {
            // From the player inventory only the three upgrade items move, each to its own slot.
            // Any other item, or a full target, returns EMPTY.
            boolean moved = false;
            if (sourceStack.is(ModItems.DREADCORE_POWER_MODULE.get())) {
                moved = moveItemStackTo(sourceStack, 0, 1, false);
            } else if (sourceStack.is(ModItems.REACTOR_HEAT_SINK.get())) {
                moved = moveItemStackTo(sourceStack, 1, 2, false);
            } else if (sourceStack.is(ModItems.REACTOR_STABILITY_REGULATOR.get())) {
                moved = moveItemStackTo(sourceStack, 2, 3, false);
            }
            if (!moved) {
                return ItemStack.EMPTY;
            }
        }
        // An emptied source is cleared, and a partial move only marks the slot changed. Returning
        // the pre-move copy lets vanilla repeat the shift-click while the same item remains.
        if (sourceStack.isEmpty()) {
            sourceSlot.setByPlayer(ItemStack.EMPTY);
        } else {
            sourceSlot.setChanged();
        }
        return copy;
    }
}
