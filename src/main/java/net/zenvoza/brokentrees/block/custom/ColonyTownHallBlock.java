package net.zenvoza.brokentrees.block.custom;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.zenvoza.brokentrees.colony.Colony;
import net.zenvoza.brokentrees.colony.ColonyFeature;
import net.zenvoza.brokentrees.colony.ColonyManager;

/**
 * The Colony Town Hall. Placing one founds its placer's colony around it (one colony per player);
 * right-click shows the colony overview; breaking it abandons the colony. Does nothing while
 * ColonyFeature is off.
 */
public class ColonyTownHallBlock extends Block {

    public ColonyTownHallBlock(Properties properties) {
        super(properties);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        if (!ColonyFeature.ENABLED || level.isClientSide || !(placer instanceof ServerPlayer sp)) return;
        ColonyManager mgr = ColonyManager.get(sp.getServer());
        String dim = level.dimension().location().toString();
        // found hands back an existing colony unchanged, so only a hall at the returned center is
        // a new founding.
        Colony c = mgr.found(sp.getUUID(), sp.getName().getString() + "'s Colony", dim, pos,
                ColonyFeature.START_RADIUS, level.getGameTime());
        if (c.isCenter(dim, pos)) {
            sp.sendSystemMessage(Component.literal("Founded " + c.name + "!").withStyle(ChatFormatting.GOLD));
        } else {
            sp.sendSystemMessage(Component.literal("You already lead " + c.name + "; this hall founds nothing.")
                    .withStyle(ChatFormatting.RED));
        }
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        if (!ColonyFeature.ENABLED) return InteractionResult.PASS;
        if (!level.isClientSide && player instanceof ServerPlayer sp) {
            Colony c = ColonyManager.get(sp.getServer()).colonyAtCenter(level.dimension().location().toString(), pos);
            if (c != null) ColonyManager.sendOverview(sp, c);
            else sp.displayClientMessage(Component.literal("This Town Hall leads no colony.").withStyle(ChatFormatting.GRAY), true);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        if (ColonyFeature.ENABLED && !level.isClientSide && level.getServer() != null) {
            ColonyManager mgr = ColonyManager.get(level.getServer());
            Colony c = mgr.colonyAtCenter(level.dimension().location().toString(), pos);
            // Only the hall at a colony's center ends it; the message goes to the breaking player.
            if (c != null) {
                mgr.abandon(c.id);
                player.sendSystemMessage(Component.literal(c.name + " has been abandoned.").withStyle(ChatFormatting.RED));
            }
        }
        return super.playerWillDestroy(level, pos, state, player);
    }
}
