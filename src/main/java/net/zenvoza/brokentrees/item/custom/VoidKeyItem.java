/*
 * Summons the Nyx'aroth boss from another mod's entity registry, on the server only. The use
 * method creates the entity and lets applyTier scale and tag it when tier is above zero. It then
 * places, finalizes and adds the boss with particles, sound, a thunderstorm and, from tier 1 up, a
 * broadcast message. A successful spawn uses up one key outside creative mode and starts a
 * cooldown.
 */
package net.zenvoza.brokentrees.item.custom;

import com.example.eldritch.entity.NyxarothEntity;
import com.example.eldritch.registry.ModEntities;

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
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Right-click to summon Nyx'aroth a few blocks ahead of you. Single use.
 *
 * <p>The {@code tier} selects the boss form: tier 1 spawns a CORRUPTED
 * Nyx'aroth and tier 2 or higher the ASCENDED form, both with scaled-up
 * attributes.
 */
public class VoidKeyItem extends Item {

    /**
     * Zero means the unscaled boss; every positive value feeds the formulas in applyTier, and 1
     * versus 2 or more picks the message and tooltip.
     */
    private final int tier;

    public VoidKeyItem(Properties properties) {
        this(properties, 0);
    }

    public VoidKeyItem(Properties properties, int tier) {
        super(properties);
        this.tier = tier;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);

        if (level instanceof ServerLevel server) {
            // Only the horizontal look components are scaled by 7, so the spawn point lands up to
            // 7 blocks ahead at the player's height, and nearer when looking up or down.
            Vec3 look = player.getLookAngle();
            double sx = player.getX() + look.x * 7;
            double sz = player.getZ() + look.z * 7;

            NyxarothEntity boss = ModEntities.NYXAROTH.get().create(server);
            // If create returns null nothing spawns, the key is kept and no cooldown starts, yet
            // use still returns success.
            if (boss != null) {
                applyTier(boss);
                boss.moveTo(sx, player.getY(), sz, player.getYRot(), 0);
                boss.finalizeSpawn(server, server.getCurrentDifficultyAt(boss.blockPosition()),
                        MobSpawnType.MOB_SUMMONED, null);
                // Raising the max health base does not raise current health, so a tiered boss is
                // healed to its new maximum here.
                if (tier > 0) boss.setHealth(boss.getMaxHealth()); // start at the scaled max health
                server.addFreshEntity(boss);

                // Arrival spectacle
                server.sendParticles(ParticleTypes.REVERSE_PORTAL, sx, player.getY() + 2.5, sz,
                        160 + tier * 80, 2.0, 3.0, 2.0, 0.4);
                // The portal burst above grows with tier (160, 240, 320 particles for tiers 0, 1,
                // 2); these two bursts are fixed.
                server.sendParticles(ParticleTypes.SCULK_SOUL, sx, player.getY() + 1.0, sz,
                        80, 1.8, 1.2, 1.8, 0.05);
                server.sendParticles(ParticleTypes.SONIC_BOOM, sx, player.getY() + 2.0, sz, 2, 0.2, 0.2, 0.2, 0.0);
                // Pitch drops by 0.08 per tier (0.5, 0.42, 0.34); a null player means everyone
                // nearby hears it, the user included.
                level.playSound(null, BlockPos.containing(sx, player.getY(), sz),
                        SoundEvents.WARDEN_EMERGE, SoundSource.HOSTILE, 4.0f, 0.5f - tier * 0.08f);
                // No clear time, 6000 ticks of rain with thunder: about a five-minute storm.
                server.setWeatherParameters(0, 6000, true, true);

                if (tier >= 1) {
                    Component msg = tier >= 2
                            ? Component.literal("§4§lThe ASCENDED Nyx'aroth unfolds -- the void itself recoils.")
                            : Component.literal("§4§lA CORRUPTED Nyx'aroth tears through -- swollen with void.");
                    // Every player within 60 blocks of the boss's box gets the message in chat
                    // rather than on the action bar.
                    for (Player p : server.getEntitiesOfClass(Player.class,
                            boss.getBoundingBox().inflate(60))) {
                        p.displayClientMessage(msg, false);
                    }
                }

                if (!player.getAbilities().instabuild) {
                    stack.shrink(1);
                }
                // 100 ticks is five seconds before the item can be used again.
                player.getCooldowns().addCooldown(this, 100);
            }
        }

        return InteractionResultHolder.success(stack);
    }

    /**
     * Stamps the empowerment tier onto the spawned boss's persistent data
     * and scales its attributes.
     */
    private void applyTier(NyxarothEntity boss) {
        // Tier 0 or below adds no tag, no scaling and no Strength.
        if (tier <= 0) return;
        boss.getPersistentData().putInt("BtNgTier", tier);

        AttributeInstance hp = boss.getAttribute(Attributes.MAX_HEALTH);
        // Health is multiplied by 1 + 0.8 × tier: ×1.8 at tier 1, ×2.6 at tier 2.
        if (hp != null) hp.setBaseValue(hp.getBaseValue() * (1 + tier * 0.8));
        AttributeInstance dmg = boss.getAttribute(Attributes.ATTACK_DAMAGE);
        // Damage scales by 1 + 0.3 × tier (×1.3, ×1.6); armor below gains a flat 5 per tier.
        if (dmg != null) dmg.setBaseValue(dmg.getBaseValue() * (1 + tier * 0.3));
        AttributeInstance ar = boss.getAttribute(Attributes.ARMOR);
        if (ar != null) ar.setBaseValue(ar.getBaseValue() + tier * 5.0);

        boss.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, Integer.MAX_VALUE, tier - 1, false, false));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip,
                                TooltipFlag flag) {
        // Tier 2 and above share the ASCENDED line, and tier 0 gets the plain summon text.
        if (tier >= 2) {
            tooltip.add(Component.literal("Calls the ASCENDED Nyx'aroth (NG+ II) -- far deadlier, far richer loot")
                    .withStyle(ChatFormatting.RED));
        } else if (tier == 1) {
            tooltip.add(Component.literal("Calls a CORRUPTED Nyx'aroth (NG+ I) -- much tougher, better loot")
                    .withStyle(ChatFormatting.RED));
        } else {
            tooltip.add(Component.literal("Right-click to call down Nyx'aroth, Herald of the Void")
                    .withStyle(ChatFormatting.DARK_PURPLE));
        }
        tooltip.add(Component.literal("\"The key does not open the door. It opens the eye.\"")
                .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
        tooltip.add(Component.literal("Consumed on use -- forge another to summon again")
                .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
        super.appendHoverText(stack, context, tooltip, flag);
    }
}
