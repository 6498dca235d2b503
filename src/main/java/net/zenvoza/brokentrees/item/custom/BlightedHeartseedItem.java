/*
 * Right-clicked, this item summons a Rotheart boss whose tier is fixed for each item instance. On
 * the server, use creates the entity and gives it its tier, position and leash arena. It then
 * finalizes and adds the boss, shows particles, plays a sound and sends a chat line, and spends
 * the seed behind a cooldown. The same tier picks the tooltip wording, so one class serves all
 * three seed variants.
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
import net.zenvoza.brokentrees.entity.custom.RotheartEntity;

/** Plants the Rotheart, the Blight-Tyrant, a few blocks ahead of the player. */
public class BlightedHeartseedItem extends Item {

    /** Leash radius of the arena around the planting spot, in blocks (the Rotheart's own default). */
    private static final double ARENA_RADIUS = 14.0;

    /** Base-tier constructor. */
    public BlightedHeartseedItem(Properties properties) {
        this(properties, 0);
    }

    /** The summoned boss's tier (0 base, 1 Corrupted, 2 Ascendant). */
    private final int tier;

    /**
     * Any int is stored as given. The use and tooltip code treat 2 or more as Ascendant, 1 as
     * Corrupted, and anything else as base.
     */
    public BlightedHeartseedItem(Properties properties, int tier) {
        super(properties);
        this.tier = tier;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);

        // Only the server spawns. On the client nothing happens here, and the method still returns
        // success with the stack untouched.
        if (level instanceof ServerLevel server) {
            Vec3 look = player.getLookAngle();
            // 6 blocks ahead horizontally at the player's feet height, with no ground check.
            double sx = player.getX() + look.x * 6.0;
            double sz = player.getZ() + look.z * 6.0;

            RotheartEntity boss = ModEntities.ROTHEART.get().create(server);
            // If the entity type yields no entity, no effects play, the seed is not spent and no
            // cooldown is set, yet success is still returned.
            if (boss != null) {
                boss.setTier(tier);
                boss.moveTo(sx, player.getY(), sz, player.getYRot(), 0);
                // The planting spot becomes the arena the boss is leashed to; its heart inherits
                // it when it flees.
                boss.setArena(sx, sz, ARENA_RADIUS);
                // This runs after moveTo so the local difficulty is read at the boss's own block
                // position, and before addFreshEntity so the boss joins the world fully set up.
                boss.finalizeSpawn(server, server.getCurrentDifficultyAt(boss.blockPosition()),
                        MobSpawnType.MOB_SUMMONED, null);
                server.addFreshEntity(boss);

                // Spore count grows with tier: 90 at tier 0, 150 at tier 1 and 210 at tier 2.
                server.sendParticles(ParticleTypes.CRIMSON_SPORE,
                        sx, player.getY() + 1.0, sz, 90 + tier * 60, 2.0, 1.5, 2.0, 0.1);
                server.sendParticles(ParticleTypes.SCULK_SOUL,
                        sx, player.getY() + 0.5, sz, 40, 1.6, 0.6, 1.6, 0.05);
                // Pitch drops 0.1 per tier, from 0.7 at tier 0 to 0.5 at tier 2, so higher tiers
                // sound deeper.
                level.playSound(null, BlockPos.containing(sx, player.getY(), sz),
                        SoundEvents.WARDEN_EMERGE, SoundSource.HOSTILE, 3.0f, 0.7f - tier * 0.1f);

                // Broadcast the awakening to everyone near the fight.
                Component msg = tier >= 2
                        ? Component.literal("§4§lThe ASCENDANT Rotheart bursts from the soil -- the blight consumes all.")
                        : tier == 1
                        ? Component.literal("§4§lA CORRUPTED Rotheart rises, rot swelling through its roots.")
                        : Component.literal("§2§lThe ground festers -- the Rotheart, the Blight-Tyrant, awakens.");
                // Recipients are players whose box touches the boss's box grown 48 blocks each
                // way. The summoner, about 6 blocks off, is normally among them.
                for (Player p : server.getEntitiesOfClass(Player.class,
                        boss.getBoundingBox().inflate(48.0))) {
                    p.displayClientMessage(msg, false);
                }

                // Creative players keep the seed. The 100-tick cooldown applies either way.
                if (!player.getAbilities().instabuild) stack.shrink(1);
                player.getCooldowns().addCooldown(this, 100);
            }
        }
        return InteractionResultHolder.success(stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
                                List<Component> tooltip, TooltipFlag flag) {
        if (tier >= 2) {
            tooltip.add(Component.literal("Plants the ASCENDANT Rotheart (NG+ II) -- far deadlier, far richer loot")
                    .withStyle(ChatFormatting.RED));
        } else if (tier == 1) {
            tooltip.add(Component.literal("Plants a CORRUPTED Rotheart (NG+ I) -- much tougher, better loot")
                    .withStyle(ChatFormatting.RED));
        } else {
            tooltip.add(Component.literal("Right-click in an open arena to plant the Rotheart, the Blight-Tyrant")
                    .withStyle(ChatFormatting.DARK_GREEN));
        }
        // The cast prints the radius as 14 rather than 14.0.
        tooltip.add(Component.literal("It stays within " + (int) ARENA_RADIUS + " blocks of where it was planted")
                .withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.literal("Consumed on use -- grow another to summon again")
                .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
        super.appendHoverText(stack, context, tooltip, flag);
    }
}
