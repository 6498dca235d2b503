// Stand-in for Minecraft's AbstractContainerMenu: a menu's slots, its button clicks and shift-click moves.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> slots = NonNullList.create();
    public final int containerId;
    private final MenuType<?> menuType;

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
        return slot;
    }

    public Slot getSlot(int index) { return slots.get(index); }

    private ItemStack carried = ItemStack.EMPTY;
    public ItemStack getCarried() { return carried; }
    public void setCarried(ItemStack stack) { carried = stack; }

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
    public void slotsChanged(Container container) { }
    public boolean clickMenuButton(Player player, int id) { return false; }
    public void removed(Player player) { }
    public void broadcastChanges() { }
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
