/*
 * Builds the Blueprint menu on the server and sends the block-state snapshot that the client's
 * menu constructor reads. open writes the buffer, and createMenu builds the server-side copy from
 * the same block entity values. When there is no block entity, both fall back to zeros, a total of
 * 1 and the cost of plan 0.
 */
package net.zenvoza.brokentrees.guild;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.zenvoza.brokentrees.block.entity.GuildBlueprintBlockEntity;

/** Opens the Blueprint block's GUI; the open stream snapshots the block's offset/plan/progress into the buffer. */
public class GuildBlueprintMenuProvider implements MenuProvider {
   private final BlockPos pos;

   public GuildBlueprintMenuProvider(BlockPos pos) {
      this.pos = pos;
   }

   @Override
   public Component getDisplayName() {
      return Component.literal("Blueprint");
   }

   @Override
   public AbstractContainerMenu createMenu(int id, Inventory inv, Player player) {
      GuildBlueprintBlockEntity be = be(player);
      // These defaults match what open writes when the block entity is missing.
      if (be == null) return new GuildBlueprintMenu(id, pos, 0, 0, 0, 0, 0, 0, 0, 1, 0, GuildManager.tokens(player));
      return new GuildBlueprintMenu(id, pos, be.getPlanIndex(), be.offX(), be.offY(), be.offZ(), be.facingIdx(),
            be.isActive() ? 1 : 0, be.getProgress(), be.totalSteps(), GuildBlueprints.cost(be.getPlanIndex()),
            GuildManager.tokens(player));
   }

   private GuildBlueprintBlockEntity be(Player player) {
      return player.level().getBlockEntity(pos) instanceof GuildBlueprintBlockEntity b ? b : null;
   }

   /** Server-side: open the GUI on this block and write the snapshot the constructor reads. */
   public static void open(ServerPlayer sp, BlockPos pos) {
      // Each write must stay in the same order as the reads in GuildBlueprintMenu's buffer
      // constructor.
      sp.openMenu(new GuildBlueprintMenuProvider(pos), buf -> {
         buf.writeBlockPos(pos);
         BlockEntity blockEntity = sp.level().getBlockEntity(pos);
         GuildBlueprintBlockEntity be = blockEntity instanceof GuildBlueprintBlockEntity b ? b : null;
         // Plan falls back to 0, so the cost written below is plan 0's cost.
         int plan = be == null ? 0 : be.getPlanIndex();
         buf.writeInt(plan);
         buf.writeInt(be == null ? 0 : be.offX());
         buf.writeInt(be == null ? 0 : be.offY());
         buf.writeInt(be == null ? 0 : be.offZ());
         buf.writeInt(be == null ? 0 : be.facingIdx());
         buf.writeInt(be != null && be.isActive() ? 1 : 0);
         buf.writeInt(be == null ? 0 : be.getProgress());
         // total defaults to 1, the same as in createMenu.
         buf.writeInt(be == null ? 1 : be.totalSteps());
         buf.writeInt(GuildBlueprints.cost(plan));
         // The token balance is read once, when the menu opens.
         buf.writeInt(GuildManager.tokens(sp));
      });
   }
}
