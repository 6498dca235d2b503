/*
 * Mirrors seven statistics of a reactor network controller into a data container so the client
 * screen can read them through the getters, and lets the client ask the server to rescan the
 * network. The server constructor and broadcastChanges copy values from the block entity at the
 * stored position. The client constructor seeds the same seven slots from the opening buffer. The
 * slot order in sync must match the getters' indices.
 */
package net.zenvoza.brokentrees.tech;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;
import net.zenvoza.brokentrees.block.entity.ReactorNetworkControllerBlockEntity;
import net.zenvoza.brokentrees.guild.ModMenus;

public class ReactorNetworkControllerMenu extends AbstractContainerMenu {
    public static final int BUTTON_RESCAN = 0;
    private final ContainerData data;
    private final BlockPos pos;
    private final Inventory inv;

    // Client constructor (from network)
    public ReactorNetworkControllerMenu(int id, Inventory inventory, RegistryFriendlyByteBuf buf) {
        super(ModMenus.REACTOR_NETWORK_CONTROLLER_MENU.get(), id);
        this.inv = inventory;
        this.pos = buf.readBlockPos();
        this.data = new SimpleContainerData(7);
        for (int i = 0; i < 7; i++) data.set(i, buf.readInt());
        addDataSlots(data);
    }

    // Server constructor
    public ReactorNetworkControllerMenu(int id, Inventory inventory, BlockPos pos) {
        super(ModMenus.REACTOR_NETWORK_CONTROLLER_MENU.get(), id);
        this.inv = inventory;
        this.pos = pos;
        // If no controller block entity exists at pos, every slot stays at zero until a later sync
        // finds one.
        this.data = new SimpleContainerData(7);

        if (inventory.player.level().getBlockEntity(pos) instanceof ReactorNetworkControllerBlockEntity controller) {
            sync(controller);
        }
        addDataSlots(data);
    }

    private void sync(ReactorNetworkControllerBlockEntity c) {
        data.set(0, c.getGeneration());
        data.set(1, c.getConsumption());
        data.set(2, c.getNetFlow());
        data.set(3, Math.min(Integer.MAX_VALUE, c.getNetworkStorage()));
        data.set(4, c.getReactorCount());
        data.set(5, c.getMachineCount());
        data.set(6, c.getCableCount());
    }

    @Override
    public void broadcastChanges() {
        // Only the server reads the block entity, and refreshing the slots before calling super
        // lets the superclass send the new values in the same pass.
        if (!inv.player.level().isClientSide) {
            if (inv.player.level().getBlockEntity(pos) instanceof ReactorNetworkControllerBlockEntity controller) {
                sync(controller);
            }
        }
        super.broadcastChanges();
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Client-side calls and players out of range return false, and only button 0 with a
        // controller still present triggers forceScan and returns true.
        if (player.level().isClientSide || !stillValid(player)) return false;
        if (id == BUTTON_RESCAN &&
                player.level().getBlockEntity(pos) instanceof ReactorNetworkControllerBlockEntity controller) {
            controller.forceScan();
            return true;
        }
        return false;
    }

    public BlockPos getBlockPos() { return pos; }
    public int getGeneration() { return data.get(0); }
    public int getConsumption() { return data.get(1); }
    public int getNetFlow() { return data.get(2); }
    public int getNetworkStorage() { return data.get(3); }
    public int getReactorCount() { return data.get(4); }
    public int getMachineCount() { return data.get(5); }
    public int getCableCount() { return data.get(6); }

    @Override
    public boolean stillValid(Player player) {
        // 64 is the squared distance to the block centre, so the player must be within 8 blocks,
        // and the controller must still be at pos.
        return player.distanceToSqr(
                pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64 &&
                player.level().getBlockEntity(pos) instanceof ReactorNetworkControllerBlockEntity;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // The menu has no slots, so a shift-click never moves anything.
        return ItemStack.EMPTY;
    }
}
