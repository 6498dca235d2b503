/*
 * Spawns the Umbrael boss of a fixed tier on right-click, four blocks along the player's
 * horizontal look and seven blocks above them. The server-side use creates the entity, sets its
 * tier and position, finalises it and adds it to the world. It then plays effects scaled by tier
 * and sends a tier-specific chat message to players near the boss. Outside creative mode one sigil
 * is consumed, and the five-second cooldown is set only after a successful spawn.
 */
package net.zenvoza.brokentrees.item.custom;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.zenvoza.brokentrees.entity.ModEntities;
import net.zenvoza.brokentrees.entity.custom.UmbraelEntity;

/** Summons Umbrael the Dark Seraph above and ahead of the player. */
public class UmbralSigilItem extends Item {

    /** Base-tier constructor. */
    public UmbralSigilItem(Properties properties) {
        // Delegates with tier 0, the base form.
        this(properties, 0);
    }

    /** The summoned boss's tier (0 base, 1 Corrupted, 2 Ascended). */
    private final int tier;

    public UmbralSigilItem(Properties properties, int tier) {
        super(properties);
        this.tier = tier;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);

        if (level instanceof ServerLevel server) {
            Vec3 look = player.getLookAngle();
            // Only the look vector's x and z are used, so the offset is 4 blocks at level gaze and
            // near zero looking straight up or down. The height is always 7 above the player's
            // feet, with no check for blocks there.
            double sx = player.getX() + look.x * 4.0;
            double sy = player.getY() + 7.0;   // she starts aerial
            double sz = player.getZ() + look.z * 4.0;

            UmbraelEntity boss = ModEntities.UMBRAEL.get().create(server);
            // A null entity leaves the sigil and the cooldown untouched, while use still reports
            // success.
            if (boss != null) {
                boss.setTier(tier);
                // Moved before finalizeSpawn so the difficulty passed in is read at the spawn
                // block.
                boss.moveTo(sx, sy, sz, player.getYRot(), 0);
                boss.finalizeSpawn(server, server.getCurrentDifficultyAt(boss.blockPosition()),
                        MobSpawnType.MOB_SUMMONED, null);
                server.addFreshEntity(boss);

                // Scales with tier: 90, 150 or 210 soul particles and 2, 3 or 4 flashes for tiers
                // 0 to 2, while the sound pitch falls from 0.6 to 0.4.
                server.sendParticles(ParticleTypes.SCULK_SOUL,
                        sx, sy, sz, 90 + tier * 60, 1.8, 2.4, 1.8, 0.1);
                server.sendParticles(ParticleTypes.SQUID_INK,
                        sx, sy, sz, 40, 1.6, 1.6, 1.6, 0.04);
                server.sendParticles(ParticleTypes.FLASH, sx, sy, sz, 2 + tier, 0, 0, 0, 0);
                level.playSound(null, BlockPos.containing(sx, sy, sz), SoundEvents.WITHER_SPAWN,
                        SoundSource.HOSTILE, 3.0f, 0.6f - tier * 0.1f);

                // Broadcast the descent to everyone near the fight.
                net.minecraft.network.chat.Component msg = tier >= 2
                        ? net.minecraft.network.chat.Component.literal("§4§lASCENDED Umbrael tears into the sky -- flee or fall.")
                        : tier == 1
                        ? net.minecraft.network.chat.Component.literal("§4§lCorrupted Umbrael descends, swollen with dark power.")
                        : net.minecraft.network.chat.Component.literal("§5§lThe sky darkens -- Umbrael, the Dark Seraph descends.");
                // Every tier broadcasts here, unlike the Reaver key. The chosen line goes to chat
                // for each player within 48 blocks of the boss's box.
                for (Player p : server.getEntitiesOfClass(Player.class,
                        boss.getBoundingBox().inflate(48.0))) {
                    p.displayClientMessage(msg, false);
                }

                // Creative players keep the sigil but still get the 100-tick cooldown.
                if (!player.getAbilities().instabuild) stack.shrink(1);
                player.getCooldowns().addCooldown(this, 100);
            }
        }
        return InteractionResultHolder.success(stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
                                List<Component> tooltip, TooltipFlag flag) {
        // Tiers above 2 use the Ascended line; tiers below 1 fall through to the base hint.
        if (tier >= 2) {
            tooltip.add(Component.literal("Summons ASCENDED Umbrael (NG+ II) -- far deadlier, far richer loot")
                    .withStyle(ChatFormatting.RED));
        } else if (tier == 1) {
            tooltip.add(Component.literal("Summons CORRUPTED Umbrael (NG+ I) -- much tougher, better loot")
                    .withStyle(ChatFormatting.RED));
        } else {
            tooltip.add(Component.literal("Right-click under open sky to summon Umbrael, the Dark Seraph")
                    .withStyle(ChatFormatting.DARK_PURPLE));
        }
        tooltip.add(Component.literal("She fights aloft -- bring an open arena and a way to reach her")
                .withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.literal("Consumed on use -- forge another to summon again")
                .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
        super.appendHoverText(stack, context, tooltip, flag);
    }
}
