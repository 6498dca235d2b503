/*
 * Tracks a posture value for each boss, fills it from player-caused damage, and staggers the boss
 * when it is full. State lives in three keys of the entity's persistent data, so both handlers
 * read and write the same per-boss values. The damage handler adds posture and resets a regen
 * cooldown. When posture reaches the cap, breakPoise zeroes it and starts a stagger count. The
 * tick handler counts the stagger down, freezing horizontal motion, and otherwise drains posture
 * once the cooldown has run out. While the stagger count is above zero, all incoming damage is
 * multiplied and no posture is gained.
 */
package net.zenvoza.brokentrees.event;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.zenvoza.brokentrees.entity.ModEntities;

@EventBusSubscriber(modid = "brokentrees")
public class PostureHandler {

    /**
     * Persistent-data keys: current posture (float), remaining stagger ticks (int) and ticks left
     * before posture starts draining (int).
     */
    private static final String POSTURE = "BtPosture";
    private static final String STAGGER = "BtStagger";
    private static final String REGEN_CD = "BtPostureCd";

    private static final int STAGGER_TICKS = 100;    // 5 seconds
    private static final float STAGGER_DAMAGE_MULT = 1.5F;

    /**
     * Filled lazily on first use, since the registered entity types are only read through get()
     * when isBoss first runs.
     */
    private static Set<EntityType<?>> bossTypes;

    private static boolean isBoss(LivingEntity e) {
        if (bossTypes == null) {
            Set<EntityType<?>> s = new HashSet<>();
            s.add(ModEntities.BONE_REAVER.get());
            s.add(ModEntities.ROTHEART.get());
            s.add(ModEntities.UMBRAEL.get());
            s.add(ModEntities.SKY_WYRM.get());
            // Catching Throwable lets the set be built without this one type when looking it up
            // fails for any reason.
            try {
                s.add(com.example.eldritch.registry.ModEntities.NYXAROTH.get());
            } catch (Throwable ignored) {
            }
            bossTypes = s;
        }
        return bossTypes.contains(e.getType());
    }

    /**
     * Half of max health, with a floor of 50. A 300-health boss gets 150; any boss under 100
     * health gets 50.
     */
    private static float maxPosture(LivingEntity boss) {
        return Math.max(50.0F, boss.getMaxHealth() * 0.5F);
    }

    /**
     * Poise accrues from damage dealt to the boss; amplifies damage while staggered.
     */
    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        LivingEntity victim = event.getEntity();
        // All posture state is changed only on the server side.
        if (victim.level().isClientSide || !isBoss(victim)) return;
        CompoundTag data = victim.getPersistentData();

        int stagger = data.getInt(STAGGER);
        // While staggered, damage from any source, player or not, is raised by 1.5x, and the hit
        // adds no posture. For example, 10 damage becomes 15.
        if (stagger > 0) {
            event.setAmount(event.getAmount() * STAGGER_DAMAGE_MULT);
            return;
        }

        DamageSource src = event.getSource();
        // Only damage credited to a player builds posture.
        if (!(src.getEntity() instanceof Player player)) return;
        boolean melee = src.is(DamageTypes.PLAYER_ATTACK) || src.is(DamageTypes.MOB_ATTACK);

        // Example: a 10-damage melee hit with an axe while sprinting gives 10 × 1.6 × 1.5 × 1.25 =
        // 30. The same hit from a ranged source, with no axe, gives 5.
        float gain = event.getAmount() * (melee ? 1.6F : 0.5F);
        ItemStack weapon = player.getMainHandItem();
        if (weapon.getItem() instanceof AxeItem) gain *= 1.5F;
        if (melee && player.isSprinting()) gain *= 1.25F;
        // Zero or negative damage leaves posture and the cooldown untouched.
        if (gain <= 0) return;

        float max = maxPosture(victim);
        float posture = data.getFloat(POSTURE) + gain;
        // Every posture gain delays draining by 60 ticks, which is counted down in onEntityTick.
        data.putInt(REGEN_CD, 60);

        // Going over the cap is not carried over, because breakPoise resets posture to 0.
        if (posture >= max) {
            breakPoise(victim, data);
        } else {
            data.putFloat(POSTURE, posture);
            sendBar(player, victim, posture / max);
        }
    }

    /**
     * Clears the cooldown. Draining resumes after the stagger, but posture is already 0 by then.
     */
    private static void breakPoise(LivingEntity boss, CompoundTag data) {
        data.putFloat(POSTURE, 0.0F);
        data.putInt(STAGGER, STAGGER_TICKS);
        data.putInt(REGEN_CD, 0);

        // Amplifier 9 is effect level X. The effects and the STAGGER counter share the same
        // 100-tick length.
        boss.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, STAGGER_TICKS, 9, false, false));
        boss.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, STAGGER_TICKS, 9, false, false));
        boss.addEffect(new MobEffectInstance(MobEffects.GLOWING, STAGGER_TICKS, 0, false, false));

        // Stops pathing and drops the target so the boss doesn't keep chasing. Non-Mob living
        // entities only lose horizontal speed.
        if (boss instanceof Mob mob) {
            mob.getNavigation().stop();
            mob.setTarget(null);
        }
        boss.setDeltaMovement(0, boss.getDeltaMovement().y, 0);

        if (boss.level() instanceof ServerLevel sl) {
            double x = boss.getX(), y = boss.getY() + boss.getBbHeight() * 0.6, z = boss.getZ();
            sl.sendParticles(ParticleTypes.CRIT, x, y, z, 60, 0.6, 0.6, 0.6, 0.5);
            sl.sendParticles(ParticleTypes.ENCHANTED_HIT, x, y, z, 30, 0.5, 0.5, 0.5, 0.2);
            sl.playSound(null, boss.blockPosition(), SoundEvents.ANVIL_LAND, SoundSource.HOSTILE, 1.4F, 0.6F);
            sl.playSound(null, boss.blockPosition(), SoundEvents.PLAYER_ATTACK_CRIT, SoundSource.PLAYERS, 1.2F, 0.8F);
            Component msg = Component.literal("☠ POISE BROKEN — " + boss.getDisplayName().getString() + " is staggered!")
                    .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD);
            // Players whose bounding boxes touch the boss box grown by 24 blocks on each side get
            // the message on the action bar.
            for (Player p : sl.getEntitiesOfClass(Player.class, boss.getBoundingBox().inflate(24))) {
                p.displayClientMessage(msg, true);
            }
        }
    }

    /**
     * Stagger countdown + gradual poise regeneration.
     */
    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof LivingEntity boss)) return;
        if (boss.level().isClientSide || !isBoss(boss)) return;
        CompoundTag data = boss.getPersistentData();

        // Each tick of the stagger decrements the counter and zeroes X/Z velocity. The branch
        // returns early, so posture neither drains nor counts its cooldown during a stagger.
        int stagger = data.getInt(STAGGER);
        if (stagger > 0) {
            stagger--;
            data.putInt(STAGGER, stagger);
            boss.setDeltaMovement(boss.getDeltaMovement().multiply(0, 1, 0));
            // Particles appear on every sixth tick.
            if (boss.tickCount % 6 == 0 && boss.level() instanceof ServerLevel sl) {
                sl.sendParticles(ParticleTypes.ANGRY_VILLAGER, boss.getX(),
                        boss.getY() + boss.getBbHeight() + 0.3, boss.getZ(), 2, 0.3, 0.1, 0.3, 0);
            }
            // Runs only on the tick where the counter goes from 1 to 0.
            if (stagger == 0 && boss.level() instanceof ServerLevel sl) {
                Component msg = Component.literal(boss.getDisplayName().getString() + " shakes off the stagger.")
                        .withStyle(ChatFormatting.RED);
                for (Player p : sl.getEntitiesOfClass(Player.class, boss.getBoundingBox().inflate(24))) {
                    p.displayClientMessage(msg, true);
                }
            }
            return;
        }

        // Not staggered: regen posture after a short damage cooldown
        int cd = data.getInt(REGEN_CD);
        if (cd > 0) {
            data.putInt(REGEN_CD, cd - 1);
        } else {
            // Drains maxPosture/200 per tick, so a full bar empties in 200 ticks. It is clamped at
            // 0 so the stored value never goes negative.
            float posture = data.getFloat(POSTURE);
            if (posture > 0) {
                data.putFloat(POSTURE, Math.max(0, posture - maxPosture(boss) / 200.0F));
            }
        }
    }

    /**
     * fill is posture/max and stays below 1 here. It is capped at 1 for the bar anyway. Example:
     * fill 0.62 gives round(12.4) = 12 filled cells of 20, GOLD colour and "62%".
     */
    private static void sendBar(Player p, LivingEntity boss, float fill) {
        int filled = Math.round(Math.min(1.0F, fill) * 20);
        StringBuilder bar = new StringBuilder();
        for (int i = 0; i < 20; i++) bar.append(i < filled ? '▮' : '▯');
        ChatFormatting color = fill > 0.8F ? ChatFormatting.RED : fill > 0.5F ? ChatFormatting.GOLD : ChatFormatting.YELLOW;
        Component c = Component.literal(boss.getDisplayName().getString() + "  Poise ")
                .withStyle(ChatFormatting.GRAY)
                .append(Component.literal(bar.toString()).withStyle(color))
                .append(Component.literal(" " + Math.round(fill * 100) + "%").withStyle(ChatFormatting.GRAY));
        p.displayClientMessage(c, true);
    }
}
