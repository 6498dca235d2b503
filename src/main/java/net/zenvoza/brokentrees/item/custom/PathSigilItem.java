/*
 * Casts one of three area abilities, picked by the player's attunement string, when the item is
 * right-clicked. use acts only on the server. It asks Attunement for the path, dispatches to
 * voidRift, bloodlust or blightEruption, then puts the item on a cooldown whose length depends on
 * the path. Each ability gathers nearby non-player living entities through the shared targets
 * helper, applies damage and effects, and then shows particles and plays a sound at the caster. A
 * player with no recognised path gets an action-bar hint and no cooldown.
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
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.zenvoza.brokentrees.attunement.Attunement;

/**
 * Right-click (with an oath sworn) channels your sworn path:
 *   Voidcaller, Bloodknight, or Blightwarden signature.
 * Players without an oath get a hint instead.
 */
public class PathSigilItem extends Item {
    public PathSigilItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The client returns success without acting; the path lookup, the ability and the cooldown
        // all happen in the server-side call.
        if (level.isClientSide) return InteractionResultHolder.success(stack);
        ServerLevel s = (ServerLevel) level;

        // Cooldown in ticks, set by each case: 200 ticks is 10 seconds and 280 is 14 seconds at 20
        // ticks per second.
        int cd;
        switch (Attunement.of(player)) {
            case "voidcaller" -> { voidRift(s, player); cd = 200; }
            case "bloodknight" -> { bloodlust(s, player); cd = 280; }
            case "blightwarden" -> { blightEruption(s, player); cd = 280; }
            // Any other attunement value lands here; returning fail before the cooldown line lets
            // the player retry at once.
            default -> {
                player.displayClientMessage(Component.literal("Swear an oath first to attune a path.")
                        .withStyle(ChatFormatting.GRAY), true);
                return InteractionResultHolder.fail(stack);
            }
        }
        player.getCooldowns().addCooldown(this, cd);
        return InteractionResultHolder.success(stack);
    }

    /**
     * Uses an axis-aligned box rather than a sphere: the caster's one-block box is grown by r on
     * each side, so r = 6 covers a 13-block cube and corners reach past r. The caster, dead
     * entities and all players are excluded.
     */
    private static List<LivingEntity> targets(ServerLevel s, Player p, double r) {
        return s.getEntitiesOfClass(LivingEntity.class,
                new AABB(p.blockPosition()).inflate(r),
                e -> e != p && e.isAlive() && !(e instanceof Player));
    }

    /** Voidcaller SIGNATURE — Void Rift: blink forward, yanking nearby foes
     *  toward you and damaging them. */
    private static void voidRift(ServerLevel s, Player p) {
        Vec3 look = p.getLookAngle();
        DamageSource src = p.damageSources().magic();
        for (LivingEntity e : targets(s, p, 6.0)) {
            e.hurt(src, 10.0f);
            // Pulls toward the caster with a small fixed lift, normalised to length 0.8. A target
            // 3 blocks east gives (-3, 0.2, 0) and a push of about (-0.80, 0.05, 0); a target
            // level with the caster's x and z is pushed straight up.
            Vec3 pull = new Vec3(p.getX() - e.getX(), 0.2, p.getZ() - e.getZ()).normalize().scale(0.8);
            e.push(pull.x, pull.y, pull.z);
        }
        // The dash is 2.2 times the horizontal look, and the vertical part is floored at 0.25, so
        // looking level (0.2) or down still gives a hop.
        p.setDeltaMovement(look.x * 2.2, Math.max(0.25, look.y * 1.5 + 0.2), look.z * 2.2);
        // Marks the velocity for sending to the client; without this the server-side dash would
        // not move the player.
        p.hurtMarked = true;
        // Clears any fall already built up so the dash does not land with it.
        p.fallDistance = 0;
        s.sendParticles(ParticleTypes.REVERSE_PORTAL, p.getX(), p.getY() + 1, p.getZ(), 120, 0.6, 1.0, 0.6, 0.4);
        s.sendParticles(ParticleTypes.SCULK_SOUL, p.getX(), p.getY() + 1, p.getZ(), 40, 0.6, 1.0, 0.6, 0.05);
        s.playSound(null, p.blockPosition(), SoundEvents.WARDEN_SONIC_BOOM, SoundSource.PLAYERS, 1.0f, 1.4f);
    }

    /** Bloodknight SIGNATURE — Bloodlust: an AoE strike that lifesteals and
     *  empowers you. */
    private static void bloodlust(ServerLevel s, Player p) {
        DamageSource src = p.damageSources().magic();
        // Adds 3 per target in range, counted whether or not the hurt landed, capped at 20: 4
        // targets heal 12, and 7 or more heal 20. With no targets the buffs still apply.
        float healed = 0;
        for (LivingEntity e : targets(s, p, 6.0)) {
            e.hurt(src, 14.0f);
            healed += 3.0f;
        }
        p.heal(Math.min(healed, 20.0f));
        p.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 160, 1));
        p.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 160, 0));
        p.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 200, 2));
        s.sendParticles(ParticleTypes.CRIMSON_SPORE, p.getX(), p.getY() + 1, p.getZ(), 120, 3.0, 1.2, 3.0, 0.0);
        s.sendParticles(ParticleTypes.DAMAGE_INDICATOR, p.getX(), p.getY() + 1, p.getZ(), 30, 2.5, 1.0, 2.5, 0.1);
        s.playSound(null, p.blockPosition(), SoundEvents.WARDEN_ROAR, SoundSource.PLAYERS, 1.0f, 1.2f);
    }

    /** Blightwarden SIGNATURE — Blight Eruption: spreading rot around you,
     *  poisoning foes while you brace behind it. */
    private static void blightEruption(ServerLevel s, Player p) {
        DamageSource src = p.damageSources().magic();
        // The widest box of the three (r = 7, a 15-block cube); each target gets Poison III for 7
        // s, Wither II for 5 s and Slowness IV for 6 s.
        for (LivingEntity e : targets(s, p, 7.0)) {
            e.hurt(src, 6.0f);
            e.addEffect(new MobEffectInstance(MobEffects.POISON, 140, 2));
            e.addEffect(new MobEffectInstance(MobEffects.WITHER, 100, 1));
            e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 120, 3));
        }
        // The caster gets Resistance II and Regeneration II even when nothing is in range.
        p.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 200, 1));
        p.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 160, 1));
        s.sendParticles(ParticleTypes.WARPED_SPORE, p.getX(), p.getY() + 1, p.getZ(), 160, 3.2, 1.2, 3.2, 0.0);
        s.sendParticles(ParticleTypes.SCULK_CHARGE_POP, p.getX(), p.getY() + 0.5, p.getZ(), 60, 3.0, 0.6, 3.0, 0.0);
        s.playSound(null, p.blockPosition(), SoundEvents.SCULK_SHRIEKER_SHRIEK, SoundSource.PLAYERS, 1.0f, 0.8f);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.literal("Signature -- channels your sworn path:").withStyle(ChatFormatting.GOLD));
        tooltip.add(Component.literal("  Voidcaller: Void Rift -- blink + void burst that pulls foes")
                .withStyle(ChatFormatting.DARK_PURPLE));
        tooltip.add(Component.literal("  Bloodknight: Bloodlust -- AoE strike, lifesteal, Strength + Absorption")
                .withStyle(ChatFormatting.DARK_RED));
        tooltip.add(Component.literal("  Blightwarden: Blight Eruption -- AoE Poison/Wither + self Resistance")
                .withStyle(ChatFormatting.DARK_GREEN));
        tooltip.add(Component.literal("Right-click to cast (cooldown). Requires an oath.")
                .withStyle(ChatFormatting.GRAY));
        super.appendHoverText(stack, context, tooltip, flag);
    }
}
