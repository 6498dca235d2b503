// Stand-in for Minecraft's ContainerHelper: taking from a list of stacks, and saving the list to NBT as "Items".
package net.minecraft.world;

import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;

public final class ContainerHelper {
    private ContainerHelper() {
    }

    /** Splits up to count items off the slot's stack. */
    public static ItemStack removeItem(List<ItemStack> stacks, int slot, int count) {
        return slot >= 0 && slot < stacks.size() && !stacks.get(slot).isEmpty() && count > 0 ? stacks.get(slot).split(count) : ItemStack.EMPTY;
    }

    /** Empties the slot and returns what it held. */
    public static ItemStack takeItem(List<ItemStack> stacks, int slot) {
        return slot >= 0 && slot < stacks.size() ? stacks.set(slot, ItemStack.EMPTY) : ItemStack.EMPTY;
    }

    /** Each non-empty stack, with its "Slot", into the list "Items". */
    public static CompoundTag saveAllItems(CompoundTag tag, NonNullList<ItemStack> stacks, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (int i = 0; i < stacks.size(); i++) {
            ItemStack stack = stacks.get(i);
            if (stack.isEmpty()) continue;
            CompoundTag item = (CompoundTag) stack.save(registries);
            item.putByte("Slot", (byte) i);
            list.add(item);
        }
        tag.put("Items", list);
        return tag;
    }

    public static void loadAllItems(CompoundTag tag, NonNullList<ItemStack> stacks, HolderLookup.Provider registries) {
        ListTag list = tag.getList("Items", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag item = list.getCompound(i);
            int slot = item.getByte("Slot") & 255;
            if (slot < stacks.size()) stacks.set(slot, ItemStack.parse(registries, item).orElse(ItemStack.EMPTY));
        }
    }
}
