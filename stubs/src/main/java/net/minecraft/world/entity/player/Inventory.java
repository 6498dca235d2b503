// Stand-in for Minecraft's Inventory: the player's 36 main slots, armour and offhand, and the selected hotbar slot.
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public class Inventory implements net.minecraft.world.Container {
    public final NonNullList<ItemStack> items = NonNullList.withSize(36, ItemStack.EMPTY);
    public final NonNullList<ItemStack> armor = NonNullList.withSize(4, ItemStack.EMPTY);
    public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.EMPTY);
    public final Player player;
    public int selected;

    public Inventory(Player player) {
        this.player = player;
    }

    public ItemStack getSelected() { return items.get(selected); }

    /** Each stack's inventoryTick; the selected hotbar slot is the held one. */
    public void tick() {
        for (int i = 0; i < items.size(); i++) items.get(i).inventoryTick(player.level(), player, i, i == selected);
        for (int i = 0; i < armor.size(); i++) armor.get(i).inventoryTick(player.level(), player, i, false);
        offhand.get(0).inventoryTick(player.level(), player, 0, false);
    }
    @Override public int getContainerSize() { return 41; }
    @Override public boolean isEmpty() { for (int i = 0; i < 41; i++) if (!getItem(i).isEmpty()) return false; return true; }
    @Override public ItemStack removeItem(int slot, int amount) { return getItem(slot).split(amount); }
    @Override public ItemStack removeItemNoUpdate(int slot) { ItemStack s = getItem(slot); setItem(slot, ItemStack.EMPTY); return s; }
    /**
     * This stub does nothing when the inventory changes, unlike Minecraft, where each call bumps a
     * change counter.
     */
    @Override public void setChanged() { }
    /**
     * Only the owning player passes here, unlike Minecraft, which also needs the owner to be in
     * the level and near.
     */
    @Override public boolean stillValid(Player p) { return p == player; }
    @Override public void clearContent() { for (int i = 0; i < 41; i++) setItem(i, ItemStack.EMPTY); }

    @Override public ItemStack getItem(int slot) {
        if (slot < 36) return items.get(slot);
        if (slot < 40) return armor.get(slot - 36);
        return offhand.get(0);
    }

    @Override public void setItem(int slot, ItemStack stack) {
        if (slot < 36) items.set(slot, stack);
        else if (slot < 40) armor.set(slot - 36, stack);
        else offhand.set(0, stack);
    }

    /** Merges into matching stacks, then empty slots; what is taken leaves the given stack. */
    public boolean add(ItemStack stack) {
        // This stub merges into the first matching slot in order, unlike Minecraft, which tries
        // the selected hotbar slot and the offhand first.
        for (int i = 0; i < 36 && !stack.isEmpty(); i++) {
            ItemStack s = items.get(i);
            if (!s.isEmpty() && ItemStack.isSameItemSameComponents(s, stack) && s.getCount() < s.getMaxStackSize()) {
                int moved = Math.min(stack.getCount(), s.getMaxStackSize() - s.getCount());
                s.grow(moved);
                stack.shrink(moved);
            }
        }
        for (int i = 0; i < 36 && !stack.isEmpty(); i++) {
            if (items.get(i).isEmpty()) {
                int moved = Math.min(stack.getCount(), stack.getMaxStackSize());
                items.set(i, stack.copyWithCount(moved));
                stack.shrink(moved);
            }
        }
        return stack.isEmpty();
    }

    public boolean contains(ItemStack stack) {
        // This stub matches on the item alone, unlike Minecraft, which also needs the same
        // components.
        for (int i = 0; i < getContainerSize(); i++) if (getItem(i).is(stack.getItem())) return true;
        return false;
    }

    public int countItem(net.minecraft.world.item.Item item) {
        int n = 0;
        for (int i = 0; i < getContainerSize(); i++) if (getItem(i).is(item)) n += getItem(i).getCount();
        return n;
    }
}
