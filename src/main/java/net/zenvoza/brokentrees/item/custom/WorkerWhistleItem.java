/*
 * Recalls guild workers on the server. GuildWorkers.recallTo moves them to the player's block
 * position and returns how many it moved, and that count chooses the chat reply. Every server-side
 * use then puts the whistle on a cooldown; the client only reports success.
 */
package net.zenvoza.brokentrees.item.custom;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.zenvoza.brokentrees.guild.GuildManager;
import net.zenvoza.brokentrees.guild.GuildWorkers;

/** Calls the player's guild workers back to where the player stands. */
public class WorkerWhistleItem extends Item {

    public WorkerWhistleItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // All of this runs only on the server. The cooldown is set whatever the count, even zero,
        // so a whistle nobody heard still waits 20 ticks, which is one second at the normal tick
        // rate.
        if (player instanceof ServerPlayer sp) {
            // Only workers within 64 blocks of the player hear it (GuildWorkers.recallTo).
            int n = GuildWorkers.recallTo(sp, sp.blockPosition());
            // The count chooses the reply: 0 gives the grey notice, 1 gives "Recalled 1 worker."
            // and 3 gives "Recalled 3 workers." in green.
            if (n == 0) {
                GuildManager.msg(player, "No workers hear the whistle.", ChatFormatting.GRAY);
            } else {
                GuildManager.msg(player, "Recalled " + n + " worker" + (n == 1 ? "" : "s") + ".", ChatFormatting.GREEN);
            }
            // A short cooldown keeps a held button from teleporting the workers every tick.
            player.getCooldowns().addCooldown(this, 20);
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
                                List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.literal("Right-click: recall your guild workers within 64 blocks")
                .withStyle(ChatFormatting.AQUA));
        super.appendHoverText(stack, context, tooltip, flag);
    }
}
