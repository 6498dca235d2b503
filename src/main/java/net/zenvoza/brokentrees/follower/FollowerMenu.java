/*
 * Backs the personal followers screen. A server-side snapshot of up to ten followers owned by the
 * player fills parallel arrays, which reach the client through the menu-opening buffer and are
 * rebuilt there in the same field order. A button click arrives on the server as one number naming
 * both a follower slot and an action. The server then fetches that follower again, checks
 * ownership and applies the command. The menu has no item slots, so shift-click moving returns
 * nothing.
 */
package net.zenvoza.brokentrees.follower;

import java.util.Arrays;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.zenvoza.brokentrees.entity.custom.PlayerFollowerEntity;
import net.zenvoza.brokentrees.guild.ModMenus;

public class FollowerMenu extends AbstractContainerMenu {
    /**
     * Also the divisor that packs button ids, so changing it changes how every button id decodes.
     */
    public static final int MAX_FOLLOWERS = 10;

    /**
     * Each action code is multiplied by MAX_FOLLOWERS when a button id is formed, so these values
     * must match whatever sends those ids.
     */
    public static final int ACTION_FOLLOW = 1;
    public static final int ACTION_STAY = 2;
    public static final int ACTION_WORK_HERE = 3;
    public static final int ACTION_GUARD_AREA = 4;
    public static final int ACTION_RECALL = 5;
    public static final int ACTION_DISMISS = 6;
    public static final int ACTION_NEXT_PROFESSION = 7;
    public static final int ACTION_INVENTORY = 8;
    public static final int ACTION_RADIUS_DOWN = 9;
    public static final int ACTION_RADIUS_UP = 10;
    public static final int ACTION_MIN_Y_DOWN = 11;
    public static final int ACTION_MIN_Y_UP = 12;
    public static final int ACTION_MAX_Y_DOWN = 13;
    public static final int ACTION_MAX_Y_UP = 14;

    /**
     * Index i across all these arrays describes the same follower. An entity id of 0 marks an
     * empty slot, which clickMenuButton relies on.
     */
    public final int[] entityIds = new int[MAX_FOLLOWERS];
    public final String[] names = new String[MAX_FOLLOWERS];
    public final String[] professions = new String[MAX_FOLLOWERS];
    public final int[] levels = new int[MAX_FOLLOWERS];
    public final int[] xp = new int[MAX_FOLLOWERS];
    public final int[] loyalty = new int[MAX_FOLLOWERS];
    public final String[] personalities = new String[MAX_FOLLOWERS];
    public final boolean[] following = new boolean[MAX_FOLLOWERS];
    public final int[] workRadius = new int[MAX_FOLLOWERS];
    public final int[] workMinY = new int[MAX_FOLLOWERS];
    public final int[] workMaxY = new int[MAX_FOLLOWERS];

    /**
     * Client-side constructor. It reads the fields for each slot in exactly the order and with the
     * 32-character string limits that FollowerMenuProvider.open writes them. A change on one side
     * must be mirrored on the other, or every later field is read misaligned.
     */
    public FollowerMenu(int id, Inventory inv, RegistryFriendlyByteBuf buf) {
        super(ModMenus.FOLLOWER_MENU.get(), id);
        for (int i = 0; i < MAX_FOLLOWERS; i++) {
            entityIds[i] = buf.readInt();
            names[i] = buf.readUtf(32);
            professions[i] = buf.readUtf(32);
            levels[i] = buf.readVarInt();
            xp[i] = buf.readVarInt();
            loyalty[i] = buf.readVarInt();
            personalities[i] = buf.readUtf(32);
            following[i] = buf.readBoolean();
            workRadius[i] = buf.readVarInt();
            workMinY[i] = buf.readInt();
            workMaxY[i] = buf.readInt();
        }
    }

    /**
     * Server-side constructor that copies a snapshot's arrays into this menu's own arrays.
     */
    public FollowerMenu(int id, Inventory inv, Snapshot s) {
        super(ModMenus.FOLLOWER_MENU.get(), id);
        System.arraycopy(s.entityIds, 0, entityIds, 0, MAX_FOLLOWERS);
        System.arraycopy(s.names, 0, names, 0, MAX_FOLLOWERS);
        System.arraycopy(s.professions, 0, professions, 0, MAX_FOLLOWERS);
        System.arraycopy(s.levels, 0, levels, 0, MAX_FOLLOWERS);
        System.arraycopy(s.xp, 0, xp, 0, MAX_FOLLOWERS);
        System.arraycopy(s.loyalty, 0, loyalty, 0, MAX_FOLLOWERS);
        System.arraycopy(s.personalities, 0, personalities, 0, MAX_FOLLOWERS);
        System.arraycopy(s.following, 0, following, 0, MAX_FOLLOWERS);
        System.arraycopy(s.workRadius, 0, workRadius, 0, MAX_FOLLOWERS);
        System.arraycopy(s.workMinY, 0, workMinY, 0, MAX_FOLLOWERS);
        System.arraycopy(s.workMaxY, 0, workMaxY, 0, MAX_FOLLOWERS);
    }

    public static Snapshot snapshot(ServerPlayer player) {
        Snapshot s = new Snapshot();
        int i = 0;
        // Scans every entity in the player's current level and keeps the first ten that name this
        // player as owner, in the level's iteration order. Further followers are left out, and
        // followers in other levels are not seen.
        for (Entity e : player.serverLevel().getEntities().getAll()) {
            if (i >= MAX_FOLLOWERS) break;
            if (e instanceof PlayerFollowerEntity follower && player.getUUID().equals(follower.getOwnerUUID())) {
                s.entityIds[i] = follower.getId();
                s.names[i] = follower.getFollowerName();
                s.professions[i] = follower.getProfession();
                s.levels[i] = follower.getLevel();
                s.xp[i] = follower.getXp();
                s.loyalty[i] = follower.getLoyalty();
                s.personalities[i] = follower.getPersonality();
                s.following[i] = follower.isFollowingOwner();
                s.workRadius[i] = follower.getWorkRadius();
                s.workMinY[i] = follower.getWorkMinY();
                s.workMaxY[i] = follower.getWorkMaxY();
                i++;
            }
        }
        return s;
    }

    /**
     * Plain holder with the menu's array layout. Unused slots keep entity id 0, zero numbers,
     * false and empty strings.
     */
    public static final class Snapshot {
        public final int[] entityIds = new int[MAX_FOLLOWERS];
        public final String[] names = new String[MAX_FOLLOWERS];
        public final String[] professions = new String[MAX_FOLLOWERS];
        public final int[] levels = new int[MAX_FOLLOWERS];
        public final int[] xp = new int[MAX_FOLLOWERS];
        public final int[] loyalty = new int[MAX_FOLLOWERS];
        public final String[] personalities = new String[MAX_FOLLOWERS];
        public final boolean[] following = new boolean[MAX_FOLLOWERS];
        public final int[] workRadius = new int[MAX_FOLLOWERS];
        public final int[] workMinY = new int[MAX_FOLLOWERS];
        public final int[] workMaxY = new int[MAX_FOLLOWERS];

        private Snapshot() {
            // Empty strings instead of nulls give unfilled slots a string to write into the
            // buffer.
            Arrays.fill(this.names, "");
            Arrays.fill(this.professions, "");
            Arrays.fill(this.personalities, "");
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    @Override
    public boolean clickMenuButton(Player player, int buttonId) {
        // Commands are applied only on the server and only for a player in creative mode; every
        // refusal returns false.
        if (player.level().isClientSide || !(player instanceof ServerPlayer serverPlayer)) {
            return false;
        }
        if (!serverPlayer.isCreative()) {
            return false;
        }

        // Button ids encode the action in the tens and the follower slot in the ones
        int slot = Math.floorMod(buttonId, MAX_FOLLOWERS);
        // Integer division drops the slot digit, so button id 73 gives slot 3 and action 7,
        // ACTION_NEXT_PROFESSION.
        int action = buttonId / MAX_FOLLOWERS;
        // An entity id of 0 means the snapshot never filled this slot.
        if (slot < 0 || slot >= MAX_FOLLOWERS || this.entityIds[slot] == 0) {
            return false;
        }

        // The entity is looked up again because the snapshot can be out of date. A follower that
        // is gone or owned by another player is refused.
        Entity entity = serverPlayer.level().getEntity(this.entityIds[slot]);
        if (!(entity instanceof PlayerFollowerEntity follower) || !serverPlayer.getUUID().equals(follower.getOwnerUUID())) {
            return false;
        }

        switch (action) {
            case ACTION_FOLLOW -> follower.setFollowingOwner(true);
            case ACTION_STAY -> {
                // Stay clears the work position as well as following, whereas WORK_HERE only sets
                // a position.
                follower.setWorkPos(null);
                follower.setFollowingOwner(false);
            }
            case ACTION_WORK_HERE -> follower.setWorkPos(serverPlayer.blockPosition());
            case ACTION_GUARD_AREA -> {
                follower.setProfession(6);
                follower.setWorkPos(serverPlayer.blockPosition());
            }
            case ACTION_RECALL -> follower.recallTo(serverPlayer);
            case ACTION_DISMISS -> {
                // What the follower carries is left on the ground where it stood.
                Containers.dropContents(follower.level(), follower.blockPosition(), follower);
                follower.discard();
            }
            // A profession not found in the list counts as index 0, so the follower moves to index
            // 1.
            case ACTION_NEXT_PROFESSION -> follower.setProfession(indexOfProfession(follower.getProfession()) + 1);
            case ACTION_INVENTORY -> {
                FollowerInventoryMenuProvider.open(serverPlayer, follower.getId());
                // Returns straight after opening the inventory screen; the other handled actions
                // reach the final return true.
                return true;
            }
            case ACTION_RADIUS_DOWN -> follower.changeWorkRadius(-1);
            case ACTION_RADIUS_UP -> follower.changeWorkRadius(1);
            case ACTION_MIN_Y_DOWN -> follower.changeWorkMinY(-1);
            case ACTION_MIN_Y_UP -> follower.changeWorkMinY(1);
            case ACTION_MAX_Y_DOWN -> follower.changeWorkMaxY(-1);
            case ACTION_MAX_Y_UP -> follower.changeWorkMaxY(1);
            default -> {
                return false;
            }
        }
        return true;
    }

    private static int indexOfProfession(String profession) {
        // Linear search by exact string match. The 0 returned when nothing matches can't be told
        // apart from a real match at index 0.
        for (int i = 0; i < PlayerFollowerEntity.PROFESSIONS.length; i++) {
            if (PlayerFollowerEntity.PROFESSIONS[i].equals(profession)) {
                return i;
            }
        }
        return 0;
    }
}
