/*
 * Presents a follower entity's nine item slots as a Container that can outlive the entity. Every
 * call looks the entity up again by its numeric id in the given level and forwards the work to it.
 * While no PlayerFollowerEntity has that id, reads and writes go to a private nine-slot list
 * instead.
 */
package net.zenvoza.brokentrees.follower;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.zenvoza.brokentrees.entity.custom.PlayerFollowerEntity;

public final class FollowerInventoryContainer implements Container {
    private final Level level;
    private final int entityId;
    /**
     * Used only while the entity lookup fails, and sized to match getContainerSize. Slots 0 to 8
     * are the only valid indices on this path.
     */
    private final NonNullList<ItemStack> fallback = NonNullList.withSize(9, ItemStack.EMPTY);

    public FollowerInventoryContainer(Level level, int entityId) {
        this.level = level;
        this.entityId = entityId;
    }

    private PlayerFollowerEntity follower() {
        Entity entity = this.level.getEntity(this.entityId);
        // Returns null when no entity has this id or the entity found is not a
        // PlayerFollowerEntity.
        return entity instanceof PlayerFollowerEntity f ? f : null;
    }

    @Override
    public int getContainerSize() {
        return 9;
    }

    @Override
    public boolean isEmpty() {
        // Items left in the fallback count even once the follower is found again, so both stores
        // must be empty for true.
        for (ItemStack stack : this.fallback) {
            if (!stack.isEmpty()) {
                return false;
            }
        }
        PlayerFollowerEntity follower = follower();
        // With no follower found, only the fallback decides, and it is already known to be empty
        // here.
        return follower == null || follower.isEmpty();
    }

    @Override
    public ItemStack getItem(int slot) {
        PlayerFollowerEntity follower = follower();
        return follower != null ? follower.getItem(slot) : this.fallback.get(slot);
    }

    @Override
    public ItemStack removeItem(int slot, int count) {
        PlayerFollowerEntity follower = follower();
        if (follower != null) {
            return follower.removeItem(slot, count);
        }
        // setChanged repeats the lookup, so on this path it notifies nothing unless a follower
        // with the id is now present.
        ItemStack result = ContainerHelper.removeItem(this.fallback, slot, count);
        setChanged();
        return result;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        PlayerFollowerEntity follower = follower();
        if (follower != null) {
            return follower.removeItemNoUpdate(slot);
        }
        return ContainerHelper.takeItem(this.fallback, slot);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        PlayerFollowerEntity follower = follower();
        if (follower != null) {
            follower.setItem(slot, stack);
        } else {
            this.fallback.set(slot, stack);
        }
    }

    @Override
    public void setChanged() {
        PlayerFollowerEntity follower = follower();
        if (follower != null) {
            follower.setChanged();
        }
    }

    @Override
    public boolean stillValid(Player player) {
        PlayerFollowerEntity follower = follower();
        // Gives false as soon as the follower can't be found, besides the follower's own check on
        // the player.
        return follower != null && follower.stillValid(player);
    }

    @Override
    public void clearContent() {
        PlayerFollowerEntity follower = follower();
        if (follower != null) {
            follower.clearContent();
        } else {
            this.fallback.clear();
        }
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        // Any item may go in any slot; no filter is applied at this level.
        return true;
    }
}
