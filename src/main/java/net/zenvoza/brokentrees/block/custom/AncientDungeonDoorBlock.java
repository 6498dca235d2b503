package net.zenvoza.brokentrees.block.custom;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.zenvoza.brokentrees.dungeon.DungeonManager;
import net.zenvoza.brokentrees.item.ModItems;

/**
 * The entrance to the Ancient Dungeon. Using it with an Ancient Dungeon Key spends the key and
 * sends the player in: the dungeon is set up if no run is under way, the player joins the run's
 * party (at most six), where they came from is kept for the way back, and they arrive where the
 * party currently stands.
 */
public class AncientDungeonDoorBlock extends Block {

    public AncientDungeonDoorBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // Other items fall through; for the main hand the game then calls useWithoutItem, which
        // shows the sealed message.
        if (!stack.is(ModItems.ANCIENT_DUNGEON_KEY.get())) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        if (level.isClientSide || !(player instanceof ServerPlayer sp) || !(level instanceof ServerLevel source)) {
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }
        ServerLevel dungeon = sp.getServer().getLevel(DungeonManager.DUNGEON_LEVEL);
        if (dungeon == null) {
            msg(sp, "The door will not open. The Ancient Dungeon cannot be reached.", ChatFormatting.RED);
            return ItemInteractionResult.CONSUME;
        }
        DungeonManager.ensureDungeon(dungeon);
        // A full party refuses the player, and tryJoinRun tells them so. The key is kept.
        if (!DungeonManager.tryJoinRun(dungeon, sp)) return ItemInteractionResult.CONSUME;
        // Creative players keep the key.
        if (!sp.getAbilities().instabuild) stack.shrink(1);
        // Kept before the teleport, so the way back leads to this door's side.
        DungeonManager.rememberReturnPoint(sp, source);
        level.playSound(null, pos, SoundEvents.IRON_DOOR_OPEN, SoundSource.BLOCKS, 1.0f, 0.6f);
        BlockPos at = DungeonManager.getJoinPosition();
        sp.teleportTo(dungeon, at.getX() + 0.5, at.getY(), at.getZ() + 0.5, sp.getYRot(), sp.getXRot());
        msg(sp, DungeonManager.getJoinMessage(), ChatFormatting.DARK_PURPLE);
        return ItemInteractionResult.CONSUME;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        if (!level.isClientSide) {
            player.displayClientMessage(Component.literal("The door is sealed. It needs an Ancient Dungeon Key.")
                    .withStyle(ChatFormatting.GRAY), true);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    private static void msg(ServerPlayer player, String message, ChatFormatting color) {
        player.displayClientMessage(Component.literal(message).withStyle(color), false);
    }
}
