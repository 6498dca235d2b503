/*
 * Spawns a Bone Reaver of a fixed tier five blocks along the player's horizontal look when
 * right-clicked on the server. Each item instance holds its tier from construction, and use passes
 * it to the boss. The tier also scales particle count and sound pitch, and from tier 1 up it
 * triggers a warning to nearby players. The key is consumed outside creative mode and the
 * five-second cooldown is set, but only when the entity was created.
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
import net.zenvoza.brokentrees.entity.custom.BoneReaverEntity;

/** Summons the Bone Reaver a few blocks ahead of the player. */
public class ReaverKeyItem extends Item {

    /** Base-tier constructor. */
    public ReaverKeyItem(Properties properties) {
        // Delegates with tier 0, the base form.
        this(properties, 0);
    }

    /** The summoned boss's tier (0 base, 1 Corrupted, 2 Ascended). */
    private final int tier;

    public ReaverKeyItem(Properties properties, int tier) {
        super(properties);
        this.tier = tier;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);

        if (level instanceof ServerLevel server) {
            Vec3 look = player.getLookAngle();
            // Only the x and z parts of the unit look vector are used, so the offset is 5 blocks
            // at level gaze and near zero looking straight up or down. The boss appears at the
            // player's own Y with no ground check.
            double sx = player.getX() + look.x * 5.0;
            double sz = player.getZ() + look.z * 5.0;

            BoneReaverEntity boss = ModEntities.BONE_REAVER.get().create(server);
            // If create returns null, nothing spawns, the key is kept and no cooldown is set, yet
            // use still reports success.
            if (boss != null) {
                boss.setTier(tier);
                // Moved before finalizeSpawn so the difficulty it receives is read at the real
                // spawn block.
                boss.moveTo(sx, player.getY(), sz, player.getYRot(), 0);
                boss.finalizeSpawn(server, server.getCurrentDifficultyAt(boss.blockPosition()),
                        MobSpawnType.MOB_SUMMONED, null);
                server.addFreshEntity(boss);

                // Particle count grows by 50 per tier (80, 130, 180 for tiers 0 to 2), and the
                // sound pitch below drops from 0.7 to 0.5.
                server.sendParticles(ParticleTypes.SOUL_FIRE_FLAME,
                        sx, player.getY() + 1.5, sz, 80 + tier * 50, 1.6, 2.2, 1.6, 0.1);
                server.sendParticles(ParticleTypes.FLAME,
                        sx, player.getY() + 0.5, sz, 40, 1.4, 0.5, 1.4, 0.05);
                // Pitch the summon darker for a harder form.
                level.playSound(null, BlockPos.containing(sx, player.getY(), sz),
                        SoundEvents.WITHER_SPAWN, SoundSource.HOSTILE, 2.5f, 0.7f - tier * 0.1f);

                // Broadcast a descent warning to everyone near the fight.
                if (tier >= 1) {
                    net.minecraft.network.chat.Component msg = tier >= 2
                            ? net.minecraft.network.chat.Component.literal("§4§lThe ASCENDED Bone Reaver rises -- monstrous and unrelenting.")
                            : net.minecraft.network.chat.Component.literal("§4§lA CORRUPTED Bone Reaver claws its way up from the dark.");
                    // Each player within 48 blocks of the boss's box gets the warning in chat, the
                    // summoner included when in range.
                    for (Player p : server.getEntitiesOfClass(Player.class,
                            boss.getBoundingBox().inflate(48.0))) {
                        p.displayClientMessage(msg, false);
                    }
                }

                // Consumed on use — craft another to summon again.
                if (!player.getAbilities().instabuild) {
                    stack.shrink(1);
                }
                // The cooldown also applies in creative mode, blocking a second summon for 100
                // ticks.
                player.getCooldowns().addCooldown(this, 100);
            }
        }
        return InteractionResultHolder.success(stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
                                List<Component> tooltip, TooltipFlag tooltipFlag) {
        // Tiers above 2 read as Ascended; anything below 1, negatives included, gets the base
        // hint.
        if (tier >= 2) {
            tooltip.add(Component.literal("Summons the ASCENDED Bone Reaver (NG+ II) -- far deadlier, far richer loot")
                    .withStyle(ChatFormatting.RED));
        } else if (tier == 1) {
            tooltip.add(Component.literal("Summons a CORRUPTED Bone Reaver (NG+ I) -- much tougher, better loot")
                    .withStyle(ChatFormatting.RED));
        } else {
            tooltip.add(Component.literal("Right-click in the arena center to summon the Bone Reaver")
                    .withStyle(ChatFormatting.RED));
        }
        tooltip.add(Component.literal("Consumed on use -- craft another to summon again")
                .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
        super.appendHoverText(stack, context, tooltip, tooltipFlag);
    }
}
