package net.zenvoza.brokentrees.follower;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.zenvoza.brokentrees.guild.ModMenus;

/**
 * A follower's nine slots above the player's inventory. Slot order: follower 0 to 8, main
 * inventory 9 to 35, hotbar 36 to 44. quickMoveStack relies on it.
 */
public class FollowerInventoryMenu extends AbstractContainerMenu {
    private static final int FOLLOWER_SLOTS = 9;
    private static final int PLAYER_SLOTS_END = FOLLOWER_SLOTS + 36;

    private final FollowerInventoryContainer container;

    /**
     * Client-side constructor. It reads the one VarInt that FollowerInventoryMenuProvider.open
     * writes.
     */
    public FollowerInventoryMenu(int id, Inventory inv, RegistryFriendlyByteBuf buf) {
        this(id, inv, buf.readVarInt());
    }

    /**
     * Server-side constructor. The container finds the follower again by id on every call, so a
     * follower that is gone leaves the slots on an empty local fallback.
     */
    public FollowerInventoryMenu(int id, Inventory inv, int entityId) {
        super(ModMenus.FOLLOWER_INVENTORY_MENU.get(), id);
        this.container = new FollowerInventoryContainer(inv.player.level(), entityId);
        for (int col = 0; col < FOLLOWER_SLOTS; col++) {
            addSlot(new Slot(container, col, 8 + col * 18, 18));
        }
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(inv, col + row * 9 + 9, 8 + col * 18, 50 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(inv, col, 8 + col * 18, 108));
        }
    }

    /**
     * Shift-click moves a follower stack into the player's slots, filled from the end of the
     * hotbar backwards as a chest does, and a player stack into the follower's slots. Returns EMPTY
     * when nothing moved.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = this.slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        if (index < FOLLOWER_SLOTS) {
            if (!moveItemStackTo(stack, FOLLOWER_SLOTS, PLAYER_SLOTS_END, true)) {
                return ItemStack.EMPTY;
            }
        } else if (!moveItemStackTo(stack, 0, FOLLOWER_SLOTS, false)) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) {
            slot.set(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        // The follower must still resolve and pass its own check; see FollowerInventoryContainer.
        return this.container.stillValid(player);
    }
}
