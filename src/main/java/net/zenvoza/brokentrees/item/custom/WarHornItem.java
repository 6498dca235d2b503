/*
 * Lets a player command their own GuildFighterEntity knights within RANGE. Using it on a living
 * entity sends every owned non-medic knight in range after that target. Using it in the air sets
 * every stance to hold through GuildGarrison when sneaking; otherwise it clears nearby knights'
 * targets and sets the other stance. ownedKnights does the owner-and-range search for both paths,
 * blow plays the horn, and GuildManager.msg reports the result.
 */
package net.zenvoza.brokentrees.item.custom;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.zenvoza.brokentrees.entity.custom.GuildFighterEntity;
import net.zenvoza.brokentrees.guild.GuildGarrison;
import net.zenvoza.brokentrees.guild.GuildManager;

public class WarHornItem extends Item {

    /**
     * Added on every side of the player's bounding box when searching for knights.
     */
    private static final double RANGE = 48.0;

    public WarHornItem(Properties properties) {
        super(properties);
    }

    /** Right-click a foe with the horn — your knights charge it. */
    @Override
    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        // The client returns success at once; every command runs on the server.
        if (player.level().isClientSide) return InteractionResult.SUCCESS;
        if (!(player.level() instanceof ServerLevel sl)) return InteractionResult.PASS;
        // Clicking yourself or one of your own knights passes, leaving the normal interaction to
        // happen.
        if (target == player) return InteractionResult.PASS;
        if (target instanceof GuildFighterEntity tgf && player.getUUID().equals(tgf.getOwner())) {
            return InteractionResult.PASS;
        }

        int n = 0;
        for (GuildFighterEntity f : ownedKnights(sl, player)) {
            // Medics stay out of the charge and keep their current target.
            if (f.isMedic()) continue;
            // Knights leave the hold stance (true is what sneaking sets) before taking the target.
            f.setStance(false);
            f.setTarget(target);
            n++;
        }
        // With no eligible knight the horn stays silent and only a grey message is sent.
        if (n == 0) {
            GuildManager.msg(player, "No knights answer the horn.", ChatFormatting.GRAY);
            return InteractionResult.sidedSuccess(false);
        }
        blow(sl, player, 1.0f);
        GuildManager.msg(player, n + " knight" + (n == 1 ? "" : "s") + " charge " + target.getName().getString() + "!", ChatFormatting.RED);
        return InteractionResult.sidedSuccess(false);
    }

    /** Right-click air: rally to follow. Sneak + right-click: hold the line. */
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (level.isClientSide) return InteractionResultHolder.success(stack);
        if (!(level instanceof ServerLevel sl)) return InteractionResultHolder.pass(stack);

        // The hold stance goes through GuildGarrison.setAllStance, which receives only the player,
        // not the search box.
        if (player.isShiftKeyDown()) {
            GuildGarrison.setAllStance(player, true);
            blow(sl, player, 0.8f);
            GuildManager.msg(player, "Hold the line — your knights guard their posts.", ChatFormatting.AQUA);
        } else {
            int n = 0;
            for (GuildFighterEntity f : ownedKnights(sl, player)) {
                // Rally clears targets, medics included, and n counts only knights within RANGE.
                f.setTarget(null);
                n++;
            }
            GuildGarrison.setAllStance(player, false);
            blow(sl, player, 1.0f);
            GuildManager.msg(player, "Rally to me! " + n + " knight" + (n == 1 ? "" : "s") + " form up.", ChatFormatting.GREEN);
        }
        return InteractionResultHolder.sidedSuccess(stack, false);
    }

    private static List<GuildFighterEntity> ownedKnights(ServerLevel sl, Player player) {
        var box = player.getBoundingBox().inflate(RANGE);
        // An unowned knight's null owner never equals the player's UUID, so it is left out.
        return sl.getEntitiesOfClass(GuildFighterEntity.class, box,
                f -> f.isAlive() && player.getUUID().equals(f.getOwner()));
    }

    /**
     * A null player sends the sound to everyone nearby, the user included; charge and rally use
     * pitch 1.0 and hold uses 0.8.
     */
    private static void blow(ServerLevel sl, Player player, float pitch) {
        sl.playSound(null, player.blockPosition(),
                SoundEvents.RAID_HORN.value(), SoundSource.PLAYERS, 1.0f, pitch);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.literal("Right-click a foe: knights attack it").withStyle(ChatFormatting.RED));
        tooltip.add(Component.literal("Right-click air: rally / follow").withStyle(ChatFormatting.GREEN));
        tooltip.add(Component.literal("Sneak + right-click: hold position").withStyle(ChatFormatting.AQUA));
        super.appendHoverText(stack, context, tooltip, flag);
    }
}
