// Stand-in for Minecraft's AnvilMenu: two inputs and a result. Its result is what AnvilUpdateEvent's listeners set
// (the stand-in has no vanilla repair or rename recipes); taking it costs the levels and the right-hand items set.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AnvilUpdateEvent;

public class AnvilMenu extends AbstractContainerMenu {
    private final SimpleContainer inputSlots = new SimpleContainer(2);
    private final SimpleContainer resultSlots = new SimpleContainer(1);
    private final Player player;
    /**
     * The cost is a plain field here, unlike Minecraft, where a data slot carries it to the
     * client, so in this stub a client copy's getCost stays zero.
     */
    private int cost;
    private int repairItemCountCost;
    private String itemName = "";

    public AnvilMenu(int containerId, Inventory inventory) {
        super(MenuType.ANVIL, containerId);
        this.player = inventory.player;
        inputSlots.addListener(c -> createResult());
        addSlot(new Slot(inputSlots, 0, 27, 47));
        addSlot(new Slot(inputSlots, 1, 76, 47));
        addSlot(new Slot(resultSlots, 0, 134, 47) {
            @Override public boolean mayPlace(ItemStack stack) { return false; }
            @Override public boolean mayPickup(Player p) { return (p.getAbilities().instabuild || p.experienceLevel >= cost) && cost > 0 && hasItem(); }
            @Override public void onTake(Player p, ItemStack stack) { AnvilMenu.this.onTake(p); }
        });
        for (int row = 0; row < 3; row++) for (int col = 0; col < 9; col++) addSlot(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
        for (int col = 0; col < 9; col++) addSlot(new Slot(inventory, col, 8 + col * 18, 142));
    }

    public int getCost() { return cost; }

    public void createResult() {
        ItemStack left = inputSlots.getItem(0), right = inputSlots.getItem(1);
        cost = 0;
        repairItemCountCost = 0;
        ItemStack result = ItemStack.EMPTY;
        if (!left.isEmpty()) {
            AnvilUpdateEvent e = NeoForge.EVENT_BUS.post(new AnvilUpdateEvent(left, right, itemName, 0, player));
            if (!e.isCanceled() && !e.getOutput().isEmpty()) {
                result = e.getOutput();
                cost = (int) e.getCost();
                repairItemCountCost = e.getMaterialCost();
            }
        }
        resultSlots.setItem(0, result);
    }

    private void onTake(Player p) {
        // The stub does not damage the anvil or play a sound on taking the result, unlike
        // Minecraft.
        if (!p.getAbilities().instabuild) p.experienceLevel -= cost;
        ItemStack right = inputSlots.getItem(1);
        if (repairItemCountCost > 0 && right.getCount() > repairItemCountCost) right.shrink(repairItemCountCost);
        else inputSlots.setItem(1, ItemStack.EMPTY);
        inputSlots.setItem(0, ItemStack.EMPTY);
        resultSlots.setItem(0, ItemStack.EMPTY);
        cost = 0;
    }

    /** Shift-click: the result goes to the player's inventory (and is paid for); inputs go back too. */
    @Override public ItemStack quickMoveStack(Player p, int index) {
        Slot slot = getSlot(index);
        if (!slot.hasItem() || !slot.mayPickup(p)) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem().copy();
        if (index < 3 && !moveItemStackTo(stack, 3, slots.size(), true)) return ItemStack.EMPTY;
        if (index == 2) slot.onTake(p, stack);
        else if (index < 3) slot.set(stack);
        return ItemStack.EMPTY;
    }

    /**
     * The stub always stays open, unlike Minecraft, which closes the menu when the anvil block is
     * gone or the player is far away.
     */
    @Override public boolean stillValid(Player p) { return true; }
}
