/*
 * Slotless menu that carries a snapshot of a Blueprint block's state to the client and turns
 * button ids into edits on the server's block entity. The buffer constructor reads values in the
 * exact order GuildBlueprintMenuProvider.open writes them, and the other constructor takes the
 * same values directly on the server. The fields are final, so the snapshot does not change while
 * the menu is open.
 */
package net.zenvoza.brokentrees.guild;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.zenvoza.brokentrees.block.entity.GuildBlueprintBlockEntity;

/**
 * Container for the Blueprint block's GUI. It holds no slots; the block's state arrives through the open
 * buffer and every action is a button.
 */
public class GuildBlueprintMenu extends AbstractContainerMenu {

   public final BlockPos pos;
   public final int planIndex;
   public final int offX, offY, offZ, facing, active, progress, total, cost, tokens;

   public GuildBlueprintMenu(int id, Inventory inv, RegistryFriendlyByteBuf buf) {
      super(ModMenus.BLUEPRINT_MENU.get(), id);
      // The read order must match the writes in open: position, plan, three offsets, facing,
      // active flag, progress, total, cost and tokens.
      this.pos = buf.readBlockPos();
      this.planIndex = buf.readInt();
      this.offX = buf.readInt();
      this.offY = buf.readInt();
      this.offZ = buf.readInt();
      this.facing = buf.readInt();
      this.active = buf.readInt();
      this.progress = buf.readInt();
      this.total = buf.readInt();
      this.cost = buf.readInt();
      this.tokens = buf.readInt();
   }

   public GuildBlueprintMenu(int id, BlockPos pos, int planIndex, int offX, int offY, int offZ, int facing,
                             int active, int progress, int total, int cost, int tokens) {
      super(ModMenus.BLUEPRINT_MENU.get(), id);
      this.pos = pos;
      this.planIndex = planIndex;
      this.offX = offX;
      this.offY = offY;
      this.offZ = offZ;
      this.facing = facing;
      this.active = active;
      this.progress = progress;
      this.total = total;
      this.cost = cost;
      this.tokens = tokens;
   }

   @Override
   public boolean clickMenuButton(Player player, int id) {
      // Button handling runs only on the server.
      if (player.level().isClientSide || !(player instanceof ServerPlayer sp)) return false;
      if (!(player.level().getBlockEntity(pos) instanceof GuildBlueprintBlockEntity be)) return false;
      // A block with no owner accepts clicks from any player.
      if (be.getOwner() != null && !be.getOwner().equals(player.getUUID())) return false;
      switch (id) {
         // Ids 1 and 2 move the offset by -1 and +1 on Z, 3 and 4 do the same on X, and 5 and 6
         // move it up and down on Y.
         case 1 -> be.adjust(0, 0, -1);
         case 2 -> be.adjust(0, 0, 1);
         case 3 -> be.adjust(-1, 0, 0);
         case 4 -> be.adjust(1, 0, 0);
         case 5 -> be.adjust(0, 1, 0);
         case 6 -> be.adjust(0, -1, 0);
         case 7 -> be.rotateOnce();
         case 8 -> be.cyclePlan();
         // Starts the build and then closes the screen.
         case 9 -> {
            be.startBuild(sp);
            sp.closeContainer();
         }
         case 10 -> be.resetOffset();
         // Unknown ids return false and change nothing.
         default -> {
            return false;
         }
      }
      return true;
   }

   @Override
   public ItemStack quickMoveStack(Player player, int index) {
      return ItemStack.EMPTY; // no item slots
   }

   @Override
   public boolean stillValid(Player player) {
      // The menu stays valid while the block entity exists and the player is within 8 blocks of
      // the block centre, since 64 is that distance squared.
      return player.level().getBlockEntity(pos) instanceof GuildBlueprintBlockEntity
            && player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) < 64;
   }
}
