package net.zenvoza.brokentrees.block.custom;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.zenvoza.brokentrees.colony.Colony;
import net.zenvoza.brokentrees.colony.ColonyFeature;
import net.zenvoza.brokentrees.colony.ColonyManager;
import net.zenvoza.brokentrees.entity.ModEntities;
import net.zenvoza.brokentrees.entity.custom.ColonyBuilderEntity;

/**
 * A Colony Builder's Hut. Placed by a colony's owner inside the colony, it brings a Builder who
 * works the colony's construction sites and returns to the hut when idle. Does nothing while
 * ColonyFeature is off.
 */
public class ColonyBuildersHutBlock extends Block {

    public ColonyBuildersHutBlock(Properties properties) {
        super(properties);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        if (!ColonyFeature.ENABLED || level.isClientSide || !(placer instanceof ServerPlayer sp)) return;
        Colony c = ColonyManager.get(sp.getServer()).colonyAt(level.dimension().location().toString(), pos);
        if (c == null || !c.owner.equals(sp.getUUID())) {
            sp.displayClientMessage(Component.literal("A Builder's Hut only works inside your own colony.")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }
        ColonyBuilderEntity builder = ModEntities.COLONY_BUILDER.get().create(level);
        if (builder == null) return;
        // The builder steps out on top of its hut.
        builder.moveTo(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5, sp.getYRot(), 0.0f);
        builder.setup(c.id, pos);
        level.addFreshEntity(builder);
        sp.displayClientMessage(Component.literal("A Builder has moved into " + c.name + ".")
                .withStyle(ChatFormatting.GREEN), true);
    }
}
