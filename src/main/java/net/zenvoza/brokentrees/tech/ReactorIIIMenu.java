/*
 * Container menu for the third reactor tier, which holds ten synced int values and no item slots.
 * The server constructor and broadcastChanges copy the values from the block entity at pos, and
 * addDataSlots lets vanilla send changed indexes to the client. The client constructor seeds the
 * same indexes from the opening buffer, so the screen has values before the first sync.
 * clickMenuButton turns screen button ids into a power toggle or a port mode cycle, and
 * getPortMode unpacks the two-bit-per-side mask at index 9.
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
import net.zenvoza.brokentrees.block.entity.ReactorIIIBlockEntity;
import net.zenvoza.brokentrees.guild.ModMenus;

public class ReactorIIIMenu extends AbstractContainerMenu {

    /**
     * Button ids sent from the screen: 0 is power, and 1 to 6 are the six port buttons in PORTS
     * order.
     */
    public static final int BUTTON_POWER = 0;
    public static final int BUTTON_PORT_BASE = 1;

    /**
     * This order fixes the button offset. In the synced mask each side's two bits sit at its
     * Direction ordinal, as the block entity packs them.
     */
    private static final Direction[] PORTS = {
            Direction.UP, Direction.DOWN, Direction.NORTH,
            Direction.SOUTH, Direction.WEST, Direction.EAST
    };

    private final ContainerData data;
    private final BlockPos pos;
    private final Inventory inv;

    // Client constructor
    public ReactorIIIMenu(int id, Inventory inventory, RegistryFriendlyByteBuf buf) {
        super(ModMenus.REACTOR_III_MENU.get(), id);
        this.inv = inventory;
        pos = buf.readBlockPos();
        // Ten indexes, matching sync. The reads below must follow the order the opening buffer was
        // written in, or every later value lands in the wrong index.
        this.data = new SimpleContainerData(10);
        this.data.set(0, buf.readInt());       // energy
        this.data.set(1, buf.readInt());       // capacity
        this.data.set(2, buf.readInt());       // output
        this.data.set(3, buf.readBoolean() ? 1 : 0); // active
        this.data.set(4, buf.readInt());       // heat
        this.data.set(5, buf.readInt());       // stability
        this.data.set(6, buf.readInt());       // pressure
        this.data.set(7, buf.readInt());       // cooling
        this.data.set(8, buf.readInt());       // stabilizers
        this.data.set(9, buf.readInt());       // port mask
        addDataSlots(this.data);
    }

    // Server constructor
    public ReactorIIIMenu(int id, Inventory inventory, BlockPos blockPos) {
        super(ModMenus.REACTOR_III_MENU.get(), id);
        this.inv = inventory;
        pos = blockPos;
        this.data = new SimpleContainerData(10);
        // Without a tier-three reactor at pos, the values stay 0 and stillValid fails, so vanilla
        // closes the menu.
        if (inventory.player.level().getBlockEntity(pos) instanceof ReactorIIIBlockEntity r) {
            sync(r);
        }
        addDataSlots(this.data);
    }

    private void sync(ReactorIIIBlockEntity r) {
        data.set(0, r.getEnergyStored());
        data.set(1, r.getCapacity());
        data.set(2, r.getOutputPerTick());
        data.set(3, r.isGenerating() ? 1 : 0);
        data.set(4, r.getHeat());
        data.set(5, r.getStability());
        data.set(6, r.getPressure());
        data.set(7, r.getCooling());
        data.set(8, r.getStabilizers());
        data.set(9, r.getPortConfigMask());
    }

    @Override
    public void broadcastChanges() {
        // Only the server copies from the block entity, right before super.broadcastChanges sends
        // whichever indexes changed to the client.
        if (!inv.player.level().isClientSide) {
            if (inv.player.level().getBlockEntity(pos) instanceof ReactorIIIBlockEntity r) {
                sync(r);
            }
        }
        super.broadcastChanges();
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Buttons act only on the server, only while a tier-three reactor is still at pos, and
        // only while the player is in range. Otherwise nothing changes and false is returned.
        if (player.level().isClientSide) return false;
        if (!(player.level().getBlockEntity(pos) instanceof ReactorIIIBlockEntity r)) return false;
        if (!stillValid(player)) return false;
        if (id == BUTTON_POWER) {
            r.toggle();
            return true;
        }
        // Example: id 3 gives portIndex 2, which is NORTH. Negative ids and ids of 7 or more miss
        // PORTS and return false.
        int portIndex = id - BUTTON_PORT_BASE;
        if (portIndex >= 0 && portIndex < PORTS.length) {
            r.cyclePortMode(PORTS[portIndex]);
            return true;
        }
        return false;
    }

    public int getEnergy() { return data.get(0); }
    public int getCapacity() { return data.get(1); }
    public int getOutput() { return data.get(2); }
    public boolean isActive() { return data.get(3) != 0; }
    public int getHeat() { return data.get(4); }
    public int getStability() { return data.get(5); }
    public int getPressure() { return data.get(6); }
    public int getCooling() { return data.get(7); }
    public int getStabilizers() { return data.get(8); }

    /**
     * Each port has two bits, at its side's Direction ordinal d (bits 2d and 2d+1), read as a
     * ReactorPortMode ordinal. Indexes outside 0 to 5 report DISABLED.
     */
    public ReactorPortMode getPortMode(int i) {
        if (i < 0 || i >= 6) return ReactorPortMode.DISABLED;
        int mask = data.get(9);
        // Example: i = 0 is UP, Direction ordinal 1, so the mask shifts right by 2. A mask of 4
        // then yields ordinal 1.
        return ReactorPortMode.values()[(mask >> (PORTS[i].ordinal() * 2)) & 3];
    }

    /**
     * Takes 0 to 5 only, since unlike getPortMode it has no range check.
     */
    public Direction getPortDirection(int i) { return PORTS[i]; }

    public BlockPos getBlockPos() { return pos; }

    @Override
    public boolean stillValid(Player p) {
        // 64.0 is a squared distance, so the player must stay within 8 blocks of the block's
        // centre, and the reactor must still be there.
        return p.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64.0
                && p.level().getBlockEntity(pos) instanceof ReactorIIIBlockEntity;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }
}
