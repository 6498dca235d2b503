/*
 * A block item that also stores a chosen structure plan index in the stack's custom data
 * component. Sneaking and using it in the air moves the index to the next plan, and the tooltip
 * reads that plan's name, footprint and token cost from GuildBlueprints. planOf is the only reader
 * of the index and setPlan the only writer, and both reduce it modulo GuildBlueprints.count(), so
 * an out-of-range stored value still maps to a valid plan. Using it on a block falls through to
 * normal block placement.
 */
package net.zenvoza.brokentrees.item.custom;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.zenvoza.brokentrees.guild.GuildBlueprints;
import net.zenvoza.brokentrees.guild.GuildManager;

/**
 * Blueprint item: a BlockItem carrying a plan index (custom data "plan"), cycled by SNEAK + use.
 * Using it on a block places it like the block it is backed by.
 */
public class GuildBlueprintItem extends BlockItem {

    public GuildBlueprintItem(Block block, Item.Properties properties) {
        super(block, properties);
    }

    /**
     * Wraps the stored index into 0..count-1 with floorMod, so negatives also land in range: -1
     * with 5 plans gives 4. A stack without custom data, or without a "plan" key (getInt yields
     * 0), reads as plan 0. A count of zero would make floorMod throw ArithmeticException.
     */
    public static int planOf(ItemStack stack) {
        CustomData cd = stack.get(DataComponents.CUSTOM_DATA);
        if (cd == null) return 0;
        return Math.floorMod(cd.copyTag().getInt("plan"), GuildBlueprints.count());
    }

    /**
     * Writes a fresh tag holding only "plan" over the whole custom data component, so any other
     * keys that were stored there are dropped.
     */
    private static void setPlan(ItemStack stack, int plan) {
        CompoundTag tag = new CompoundTag();
        tag.putInt("plan", Math.floorMod(plan, GuildBlueprints.count()));
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        super.inventoryTick(stack, level, entity, slot, selected);
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        // Normal block placement.
        return super.useOn(ctx);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The cycle runs only on the server, so the stack change and the chat message happen once.
        // Both sides return sidedSuccess so the hand swing still shows. Without sneaking the use
        // passes and nothing is changed.
        if (player.isShiftKeyDown()) {
            if (!level.isClientSide) cycle(player, stack);
            return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
        }
        return InteractionResultHolder.pass(stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        int plan = planOf(stack);
        int[] b = GuildBlueprints.bbox(plan);
        // The +1 on width and length counts both ends of the bbox bounds, and height is b[4]+1.
        // For example, b = {0,0,6,4,3} gives 7×5×4.
        int w = b[2] - b[0] + 1, l = b[3] - b[1] + 1, h = b[4] + 1;
        tooltip.add(Component.literal("Structure: " + GuildBlueprints.name(plan)).withStyle(ChatFormatting.GOLD));
        tooltip.add(Component.literal("Size " + w + "×" + l + "×" + h + "  ·  " + GuildBlueprints.cost(plan) + " tokens")
                .withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.literal("Hold to preview · sneak-use to switch plan").withStyle(ChatFormatting.DARK_GRAY));
        super.appendHoverText(stack, context, tooltip, flag);
    }

    private static void cycle(Player player, ItemStack stack) {
        // Wraps past the last plan back to 0: with 3 plans, 2 becomes 0.
        int next = Math.floorMod(planOf(stack) + 1, GuildBlueprints.count());
        setPlan(stack, next);
        GuildManager.msg(player, "Blueprint set to " + GuildBlueprints.name(next) + "  (" + GuildBlueprints.cost(next) + " tokens)", ChatFormatting.AQUA);
    }
}
