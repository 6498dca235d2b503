package net.zenvoza.brokentrees.block.custom;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.zenvoza.brokentrees.block.entity.GuildBlueprintBlockEntity;
import net.zenvoza.brokentrees.block.entity.ModBlockEntities;
import net.zenvoza.brokentrees.guild.GuildBlueprintMenuProvider;
import net.zenvoza.brokentrees.guild.GuildManager;
import net.zenvoza.brokentrees.item.custom.GuildBlueprintItem;

/**
 * A placed Guild Blueprint: a build commission owned by its placer. It takes the plan stored on
 * the blueprint item and faces the way the placer looked. Right-click opens the commission screen;
 * once started, its block entity builds the plan while one of the owner's workers is near.
 */
public class GuildBlueprintBlock extends Block implements EntityBlock {

    public GuildBlueprintBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new GuildBlueprintBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                  BlockEntityType<T> type) {
        // tickBuild returns early on the client and while the commission is not started.
        return type == ModBlockEntities.GUILD_BLUEPRINT.get()
                ? (l, p, s, be) -> ((GuildBlueprintBlockEntity) be).tickBuild(l)
                : null;
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        if (level.isClientSide || placer == null || !(level.getBlockEntity(pos) instanceof GuildBlueprintBlockEntity be)) return;
        // Runs before the item is used up, so the stack still carries its plan.
        be.setPlanIndex(GuildBlueprintItem.planOf(stack));
        be.setFacing(placer.getDirection());
        be.setOwner(placer.getUUID());
        if (placer instanceof Player p) be.setGuild(GuildManager.guild(p));
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        if (!level.isClientSide && player instanceof ServerPlayer sp) GuildBlueprintMenuProvider.open(sp, pos);
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
