// Stand-in for Minecraft's AnvilBlock: using it opens an anvil menu.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class AnvilBlock extends Block {
    public AnvilBlock(Properties properties) {
        super(properties);
    }

    @Override protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!level.isClientSide) {
            player.openMenu(new MenuProvider() {
                @Override public Component getDisplayName() { return Component.translatable("container.repair"); }
                // Built without the anvil's position here, unlike Minecraft, so the menu never
                // damages the anvil or checks the player's distance.
                @Override public AbstractContainerMenu createMenu(int id, Inventory inventory, Player p) { return new AnvilMenu(id, inventory); }
            });
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
