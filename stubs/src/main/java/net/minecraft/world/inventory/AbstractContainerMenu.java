// Stand-in for Minecraft's AbstractContainerMenu: a menu's slots, data slots, button clicks and shift-click moves; its
// synchronizer (set by the server player that opened it) hands changed slots and data to the client's copy.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> slots = NonNullList.create();
    private final List<DataSlot> dataSlots = new ArrayList<>();
    private final List<ItemStack> remoteSlots = new ArrayList<>();
    public final int containerId;
    private final MenuType<?> menuType;
    private ContainerSynchronizer synchronizer;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (menuType == null) throw new UnsupportedOperationException("Unable to construct this menu by type");
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        remoteSlots.add(ItemStack.EMPTY);
        return slot;
    }

    protected DataSlot addDataSlot(DataSlot slot) {
        dataSlots.add(slot);
        return slot;
    }

    protected void addDataSlots(ContainerData data) {
        for (int i = 0; i < data.getCount(); i++) addDataSlot(DataSlot.forContainer(data, i));
    }

    /** The client's side of data sync: the server's value for data slot id. */
    public void setData(int id, int value) { dataSlots.get(id).set(value); }

    /** Where broadcastChanges sends what changed; setting one sends every slot and data slot once. */
    public void setSynchronizer(ContainerSynchronizer synchronizer) {
        this.synchronizer = synchronizer;
        for (int i = 0; i < remoteSlots.size(); i++) remoteSlots.set(i, ItemStack.EMPTY);
        for (int i = 0; i < dataSlots.size(); i++) {
            dataSlots.get(i).checkAndClearUpdateFlag();
            synchronizer.sendDataChange(this, i, dataSlots.get(i).get());
        }
        broadcastChanges();
    }

    public Slot getSlot(int index) { return slots.get(index); }

    private ItemStack carried = ItemStack.EMPTY;

    /** A click on a slot: PICKUP takes the slot's stack onto the cursor or puts the cursor's down; QUICK_MOVE shift-clicks. */
    public void clicked(int slotId, int button, ClickType type, Player player) {
        if (slotId < 0 || slotId >= slots.size()) return;
        Slot slot = slots.get(slotId);
        if (type == ClickType.QUICK_MOVE) {
            quickMoveStack(player, slotId);
        } else if (type == ClickType.PICKUP) {
            if (carried.isEmpty()) {
                if (slot.hasItem() && slot.mayPickup(player)) {
                    carried = slot.remove(slot.getItem().getCount());
                    slot.onTake(player, carried);
                }
            } else if (slot.mayPlace(carried)) {
                ItemStack there = slot.getItem();
                if (there.isEmpty()) { slot.set(carried); carried = ItemStack.EMPTY; }
                else if (ItemStack.isSameItemSameComponents(there, carried)) {
                    int n = Math.min(carried.getCount(), slot.getMaxStackSize(there) - there.getCount());
                    there.grow(n); carried.shrink(n); slot.setChanged();
                } else { slot.set(carried); carried = there; }
            }
        }
    }
    public boolean clickMenuButton(Player player, int id) { return false; }
    /** Closing: the stack on the cursor goes back to the player's inventory, or is dropped. */
    public void removed(Player player) {
        if (!carried.isEmpty() && !player.level().isClientSide) {
            if (!player.getInventory().add(carried)) player.drop(carried, false);
            carried = ItemStack.EMPTY;
        }
    }

    /** Sends the slots and data slots that changed since the last call to the synchronizer (the client's copy). */
    public void broadcastChanges() {
        if (synchronizer == null) return;
        for (int i = 0; i < slots.size(); i++) {
            ItemStack now = slots.get(i).getItem();
            if (!ItemStack.matches(now, remoteSlots.get(i))) {
                remoteSlots.set(i, now.copy());
                synchronizer.sendSlotChange(this, i, now.copy());
            }
        }
        for (int i = 0; i < dataSlots.size(); i++) {
            if (dataSlots.get(i).checkAndClearUpdateFlag()) synchronizer.sendDataChange(this, i, dataSlots.get(i).get());
        }
    }

    /** The client's side of slot sync. */
    public void setItem(int slotId, int stateId, ItemStack stack) { getSlot(slotId).set(stack); }
    public abstract ItemStack quickMoveStack(Player player, int index);
    public abstract boolean stillValid(Player player);

    /** Moves the stack into the slots in [start, end), merging with equal stacks first; true if any moved. */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        List<Integer> order = new ArrayList<>();
        for (int i = start; i < end; i++) order.add(reverse ? end - 1 - (i - start) : i);
        for (int i : order) {
            Slot s = slots.get(i);
            ItemStack there = s.getItem();
            if (!there.isEmpty() && ItemStack.isSameItemSameComponents(there, stack)) {
                int n = Math.min(stack.getCount(), s.getMaxStackSize(there) - there.getCount());
                if (n > 0) { there.grow(n); stack.shrink(n); s.setChanged(); moved = true; }
            }
            if (stack.isEmpty()) return true;
        }
        for (int i : order) {
            Slot s = slots.get(i);
            if (!s.hasItem() && s.mayPlace(stack)) {
                int n = Math.min(stack.getCount(), s.getMaxStackSize(stack));
                s.set(stack.split(n));
                moved = true;
            }
            if (stack.isEmpty()) return true;
        }
        return moved;
    }
}
