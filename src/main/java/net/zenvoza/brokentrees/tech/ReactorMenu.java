/*
 * Container menu for the first reactor tier, which holds nine synced values and no item slots. The
 * server constructor and broadcastChanges copy the values from the block entity at blockPos, and
 * data slots carry changes to the client. The client constructor seeds the same indexes from the
 * opening buffer. clickMenuButton turns button ids into a power toggle or a per-side port mode
 * cycle, and getPortMode unpacks the mask at index 8 for the screen.
 */
package net.zenvoza.brokentrees.tech;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;
import net.zenvoza.brokentrees.block.entity.ReactorBlockEntity;
import net.zenvoza.brokentrees.guild.ModMenus;

/** Reactor GUI menu: synced status values and per-side energy port configuration. */
public class ReactorMenu extends AbstractContainerMenu {

    /**
     * Button ids from the screen: 0 is power, and 1 to 6 are the port buttons in PORTS order.
     */
    public static final int BUTTON_POWER = 0;
    public static final int BUTTON_PORT_BASE = 1;

    /**
     * This order fixes the button offset. In the mask each side's two bits sit at its Direction
     * ordinal, as the block entity packs them.
     */
    private static final Direction[] PORTS = {
            Direction.UP, Direction.DOWN, Direction.NORTH,
            Direction.SOUTH, Direction.WEST, Direction.EAST
    };

    private final ContainerData data;
    private final BlockPos blockPos;
    private final Inventory playerInventory;

    // Client constructor
    public ReactorMenu(int id, Inventory inventory, RegistryFriendlyByteBuf buf) {
        super(ModMenus.REACTOR_MENU.get(), id);
        this.playerInventory = inventory;
        this.blockPos = buf.readBlockPos();
        // Nine indexes here, so the port mask sits at 8, where getPortMode reads it.
        this.data = new SimpleContainerData(9);
        this.data.set(0, buf.readInt());       // energy
        this.data.set(1, buf.readInt());       // capacity
        this.data.set(2, buf.readInt());       // output
        this.data.set(3, buf.readBoolean() ? 1 : 0); // active
        this.data.set(4, buf.readInt());       // heat
        this.data.set(5, buf.readInt());       // stability
        this.data.set(6, buf.readInt());       // cooling
        this.data.set(7, buf.readInt());       // coolant
        this.data.set(8, buf.readInt());       // port config mask
        addDataSlots(this.data);
    }

    // Server constructor
    public ReactorMenu(int id, Inventory inventory, BlockPos blockPos) {
        super(ModMenus.REACTOR_MENU.get(), id);
        this.playerInventory = inventory;
        this.blockPos = blockPos;
        this.data = new SimpleContainerData(9);

        // Without a tier-one reactor at blockPos, every value stays 0. That reads as inactive,
        // with each port at mode ordinal 0.
        if (inventory.player.level().getBlockEntity(blockPos) instanceof ReactorBlockEntity reactor) {
            syncFrom(reactor);
        }
        addDataSlots(this.data);
    }

    /**
     * Writes the index order the client constructor reads; changing one without the other shifts
     * every later value on the screen.
     */
    private void syncFrom(ReactorBlockEntity reactor) {
        data.set(0, reactor.getEnergyStored());
        data.set(1, reactor.getCapacity());
        data.set(2, reactor.getOutputPerTick());
        data.set(3, reactor.isGenerating() ? 1 : 0);
        data.set(4, reactor.getHeat());
        data.set(5, reactor.getStability());
        data.set(6, reactor.getCoolingPerSecond());
        data.set(7, reactor.getCoolantStored());
        data.set(8, reactor.getPortConfigMask());
    }

    @Override
    public void broadcastChanges() {
        // Refreshes from the block entity just before super sends the changed indexes.
        if (!playerInventory.player.level().isClientSide) {
            if (playerInventory.player.level().getBlockEntity(blockPos) instanceof ReactorBlockEntity reactor) {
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

        // The pattern binds reactor for the actions below. stillValid then adds the 8-block range.
        if (!(player.level().getBlockEntity(blockPos) instanceof ReactorBlockEntity reactor)) {
            return false;
        }

        if (!stillValid(player)) {
            return false;
        }

        if (buttonId == BUTTON_POWER) {
            reactor.toggle();
            return true;
        }

        // Example: id 2 gives portIndex 1 and cycles DOWN. Ids outside 1 to 6 return false.
        int portIndex = buttonId - BUTTON_PORT_BASE;
        if (portIndex >= 0 && portIndex < PORTS.length) {
            reactor.cyclePortMode(PORTS[portIndex]);
            return true;
        }

        return false;
    }

    public BlockPos getBlockPos() {
        return blockPos;
    }

    public int getEnergy() { return data.get(0); }
    public int getCapacity() { return data.get(1); }
    public int getOutput() { return data.get(2); }
    public boolean isActive() { return data.get(3) != 0; }
    public int getHeat() { return data.get(4); }
    public int getStability() { return data.get(5); }
    public int getCooling() { return data.get(6); }
    public int getCoolant() { return data.get(7); }

    /**
     * Port i's side lives in bits 2d and 2d+1 of index 8, d being the side's Direction ordinal,
     * read as a ReactorPortMode ordinal.
     */
    public ReactorPortMode getPortMode(int index) {
        if (index < 0 || index >= PORTS.length) {
            return ReactorPortMode.DISABLED;
        }
        int mask = data.get(8);
        // Example: index 0 is UP, ordinal 1, so a mask of 4 shifts right 2 to 1 and selects mode
        // ordinal 1.
        return ReactorPortMode.values()[(mask >> (PORTS[index].ordinal() * 2)) & 3];
    }

    /**
     * Takes 0 to 5 only, with no range check.
     */
    public Direction getPortDirection(int index) {
        return PORTS[index];
    }

    @Override
    public boolean stillValid(Player player) {
        // 64.0 is squared, which means within 8 blocks of the block's centre.
        return player.distanceToSqr(blockPos.getX() + 0.5, blockPos.getY() + 0.5, blockPos.getZ() + 0.5) <= 64.0
                && player.level().getBlockEntity(blockPos) instanceof ReactorBlockEntity;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // There are no slots, so shift-clicking has nothing to move.
        return ItemStack.EMPTY;
    }
}
