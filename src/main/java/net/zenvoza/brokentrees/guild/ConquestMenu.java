/*
 * Holds one War Map menu's per-region view as parallel arrays and turns its button clicks into
 * ConquestManager calls. The client constructor fills the arrays from the buffer that
 * ConquestMenuProvider.write produced, in the same field order. The server constructor receives
 * arrays built in createMenu. The menu has no slots, so it only displays data and relays button
 * ids.
 */
package net.zenvoza.brokentrees.guild;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

/**
 * The War Map screen. Carries per-region status (owner, centre, damage, defense, accord,
 * ruler quest) and routes button clicks to {@link ConquestManager}.
 */
public class ConquestMenu extends AbstractContainerMenu {

    /** Owner relative to the opening player. */
    public static final int OWN_NEUTRAL = 0;
    public static final int OWN_YOU = 1;
    public static final int OWN_OTHER = 2;

    /**
     * Index i in every array describes ConquestRegion.REGIONS[i], and all arrays share one length
     * taken from the buffer or from the region count.
     */
    public final int[] owner, cx, cz, defenseTier, questProgress;
    public final boolean[] active, damaged, accord, questComplete;
    public final String[] names;

    /** Client-side ctor (RegistryFriendlyByteBuf). */
    public ConquestMenu(int id, Inventory inv, RegistryFriendlyByteBuf buf) {
        super(ModMenus.CONQUEST_MENU.get(), id);
        int n = buf.readVarInt();
        owner = new int[n]; cx = new int[n]; cz = new int[n];
        active = new boolean[n]; damaged = new boolean[n]; defenseTier = new int[n];
        accord = new boolean[n]; questProgress = new int[n]; questComplete = new boolean[n];
        names = new String[n];
        // Reads must follow write's order and encodings exactly: varint for questProgress and
        // fixed ints for the other numbers. One mismatch shifts every later field.
        for (int i = 0; i < n; i++) {
            owner[i] = buf.readInt(); cx[i] = buf.readInt(); cz[i] = buf.readInt();
            active[i] = buf.readBoolean(); damaged[i] = buf.readBoolean(); defenseTier[i] = buf.readInt();
            accord[i] = buf.readBoolean(); questProgress[i] = buf.readVarInt(); questComplete[i] = buf.readBoolean();
            names[i] = buf.readUtf();
        }
    }

    /** Server-side ctor — fields filled by ConquestMenuProvider.createMenu. */
    public ConquestMenu(int id, int[] owner, int[] cx, int[] cz, boolean[] active,
                        boolean[] damaged, int[] defenseTier, boolean[] accord, int[] questProgress,
                        boolean[] questComplete, String[] names) {
        super(ModMenus.CONQUEST_MENU.get(), id);
        this.owner = owner; this.cx = cx; this.cz = cz;
        this.active = active; this.damaged = damaged; this.defenseTier = defenseTier;
        this.accord = accord; this.questProgress = questProgress; this.questComplete = questComplete;
        this.names = names;
    }

    /**
     * Server side only. Button id ranges, each offset by the region index:
     * 100 = locate, 200 = raid, 300 = upgrade defense, 400 = parley.
     */
    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Only the server acts; on the client the click returns false.
        if (player.level().isClientSide || !(player instanceof ServerPlayer sp)) return false;
        if (sp.getServer() == null) return false;
        // The hundreds range picks the action and the remainder picks the region index, so id 205
        // calls raid with index 5. Ids outside 100..499 do nothing but still report the click as
        // handled.
        if (id >= 100 && id < 200) {
            ConquestManager.locate(player, id - 100);
        } else if (id >= 200 && id < 300) {
            ConquestManager.raid(player, id - 200);
        } else if (id >= 300 && id < 400) {
            ConquestManager.upgradeDefense(player, id - 300);
        } else if (id >= 400 && id < 500) {
            ConquestManager.parley(player, id - 400);
        }
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) { return ItemStack.EMPTY; }

    @Override
    public boolean stillValid(Player player) { return true; }
}
