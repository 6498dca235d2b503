package net.zenvoza.brokentrees.item.custom;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.zenvoza.brokentrees.colony.Colony;
import net.zenvoza.brokentrees.colony.ColonyFeature;
import net.zenvoza.brokentrees.colony.ColonyManager;
import net.zenvoza.brokentrees.colony.build.Blueprints;
import net.zenvoza.brokentrees.colony.build.ConstructionSite;

/**
 * Marks a construction site in the player's own colony: used on a block, it lays out a house
 * whose corner stands on top of that block. The colony's Builder then raises it block by block.
 * Does nothing while ColonyFeature is off.
 */
public class ColonyBuildToolItem extends Item {

    public ColonyBuildToolItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        Level level = ctx.getLevel();
        if (!ColonyFeature.ENABLED) return InteractionResult.PASS;
        if (level.isClientSide || !(ctx.getPlayer() instanceof ServerPlayer sp)) {
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        BlockPos origin = ctx.getClickedPos().above();
        ColonyManager colonies = ColonyManager.get(sp.getServer());
        Colony c = colonies.colonyAt(level.dimension().location().toString(), origin);
        if (c == null || !c.owner.equals(sp.getUUID())) {
            sp.displayClientMessage(Component.literal("Construction sites can only be marked inside your own colony.")
                    .withStyle(ChatFormatting.RED), true);
            return InteractionResult.FAIL;
        }
        c.sites.add(new ConstructionSite(UUID.randomUUID(), c.id, Blueprints.HOUSE, origin.asLong()));
        // The site list is saved with the colonies, so the manager must be marked dirty.
        colonies.setDirty();
        sp.displayClientMessage(Component.literal("House site marked at " + origin.getX() + ", " + origin.getY()
                + ", " + origin.getZ() + ". Your Builder will raise it.").withStyle(ChatFormatting.GREEN), true);
        return InteractionResult.CONSUME;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
                                List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.literal("Use on the ground in your colony to mark a house site")
                .withStyle(ChatFormatting.AQUA));
        super.appendHoverText(stack, context, tooltip, flag);
    }
}
