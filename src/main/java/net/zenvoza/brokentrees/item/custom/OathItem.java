/*
 * A reusable item that sets the player's attunement to the path given at construction by writing
 * it to the ATTUNEMENT data attachment. use does its work on the server only. If the player
 * already holds this path, it shows an action-bar notice and returns without setting a cooldown.
 * Otherwise it stores the path, announces it in chat, sends particles, plays a sound and starts a
 * 40-tick cooldown. Swearing any oath overwrites the previously stored path, which is how a player
 * switches paths.
 */
package net.zenvoza.brokentrees.item.custom;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.zenvoza.brokentrees.attunement.Attunement;
import net.zenvoza.brokentrees.attunement.ModAttachments;

/** Use to swear the attunement tied to this item. Re-using while attuned to the same path is a no-op. */
public class OathItem extends Item {
    private final String path;

    public OathItem(Properties properties, String path) {
        super(properties);
        this.path = path;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!level.isClientSide) {
            // Compares the stored path string with this item's path, so a repeat oath changes
            // nothing and sets no lock.
            if (Attunement.of(player).equals(path)) {
                // Passing true sends the message to the action bar rather than to chat.
                player.displayClientMessage(Component.literal("You are already a " + Attunement.display(path) + ".")
                        .withStyle(Attunement.color(path)), true);
                return InteractionResultHolder.success(stack);
            }
            // Replaces whatever path was stored before; the chat announcement below passes false,
            // so it goes to chat.
            player.setData(ModAttachments.ATTUNEMENT, path);
            // Swear rite: particles, sound and a short cooldown.
            player.displayClientMessage(Component.literal("You swear the oath of the " + Attunement.display(path) + ".")
                    .withStyle(Attunement.color(path), ChatFormatting.BOLD), false);
            if (level instanceof ServerLevel s) {
                s.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, player.getX(), player.getY() + 1.0, player.getZ(),
                        60, 0.5, 1.0, 0.5, 0.05);
                s.sendParticles(ParticleTypes.ENCHANT, player.getX(), player.getY() + 1.5, player.getZ(),
                        80, 0.6, 1.0, 0.6, 0.6);
            }
            level.playSound(null, player.blockPosition(), SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 1.0F, 0.8F);
            // 40 ticks is 2 seconds, keyed on this Item object, so only stacks of this same item
            // are locked.
            player.getCooldowns().addCooldown(this, 40); // 2s swear-rite lock
        }
        // Both sides report success and the stack is returned unchanged, so the item is not
        // consumed.
        return InteractionResultHolder.success(stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.literal("Oath of the " + Attunement.display(path))
                .withStyle(Attunement.color(path), ChatFormatting.BOLD));
        tooltip.add(Component.literal("Right-click to attune to this path").withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.literal("Grants the path's perks; use a Path Sigil for its signature").withStyle(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.literal("Re-swear any oath to switch paths")
                .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
        super.appendHoverText(stack, context, tooltip, flag);
    }
}
