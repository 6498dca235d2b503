/*
 * A right-click relic whose effect is picked by the guild id string given at construction. use
 * refuses the click while this item's cooldown runs, calls activate only on the server, and then
 * applies the number of ticks activate returns as the cooldown, so each effect sets its own
 * recharge. activate handles four ids: a short blink teleport, marking the nearest hostile,
 * buffing nearby players, and self-invisibility. Any other id does nothing but still costs a
 * 200-tick cooldown.
 */
package net.zenvoza.brokentrees.item.custom;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.zenvoza.brokentrees.guild.GuildManager;

/**
 * A guild relic. Right-click to invoke the guild's active effect on a cooldown.
 * One generic class, parameterized by guild id.
 */
public class GuildRelicItem extends Item {
    /**
     * Matched as an exact string in activate; anything other than the four case labels falls to
     * the default branch.
     */
    private final String guild;

    public GuildRelicItem(Properties properties, String guild) {
        super(properties);
        this.guild = guild;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The cooldown is keyed on this Item object, so every stack of the same relic shares one
        // timer.
        if (player.getCooldowns().isOnCooldown(this)) return InteractionResultHolder.fail(stack);

        if (!level.isClientSide) {
            // On the server side the Level is a ServerLevel, which makes the cast hold.
            int cd = activate((ServerLevel) level, player);
            player.getCooldowns().addCooldown(this, cd);
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }

    private int activate(ServerLevel level, Player p) {
        switch (guild) {
            case "mage" -> {
                // Arcane Blink: teleport up to ~9 blocks along the look ray.
                Vec3 start = p.getEyePosition();
                Vec3 dir = p.getLookAngle();
                // The ray runs 9 blocks from the eyes along the look vector; clip stops at the
                // first colliding block and ignores fluids.
                Vec3 end = start.add(dir.scale(9));
                BlockHitResult hr = level.clip(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
                // On a miss the destination is the ray's far end. On a hit it backs off 0.6 along
                // the look direction so the player lands in front of the surface rather than
                // inside it; a wall 5 blocks ahead puts the eye point 4.4 blocks out.
                Vec3 dest = hr.getType() == HitResult.Type.MISS ? end : hr.getLocation().subtract(dir.scale(0.6));
                if (p instanceof ServerPlayer sp) {
                    // dest is an eye position, so the eye height is subtracted to get the feet
                    // position teleportTo expects, unless the ray struck the top of a block, where
                    // the feet stand on that surface.
                    double feetY = hr.getType() != HitResult.Type.MISS && hr.getDirection() == Direction.UP
                            ? hr.getLocation().y : dest.y - p.getEyeHeight();
                    // Keeps the current yaw and pitch so only the position changes. A
                    // non-ServerPlayer user still gets the sound, the message and the cooldown,
                    // but is not moved.
                    sp.teleportTo(level, dest.x, feetY, dest.z, sp.getYRot(), sp.getXRot());
                }
                level.playSound(null, p.blockPosition(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1f, 1f);
                GuildManager.msg(p, "Arcane Blink!", ChatFormatting.AQUA);
                // The returned value becomes the cooldown in ticks, at 20 ticks per second.
                return 200; // 10s
            }
            case "hunter" -> {
                // Tracker's Eye: reveal the nearest hostile mob for 10s.
                LivingEntity nearest = null;
                // The loop compares squared distances, so it takes no square root per entity; only
                // the winner's distance is rooted, and the cast truncates it, so a squared
                // distance of 50 shows as 7m.
                double best = Double.MAX_VALUE;
                // The search area is the player's box grown by 64 on every axis, which makes it a
                // cube rather than a sphere; only living Enemy entities are kept.
                for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                        p.getBoundingBox().inflate(64), x -> x instanceof Enemy && x.isAlive())) {
                    double d = e.distanceToSqr(p);
                    if (d < best) { best = d; nearest = e; }
                }
                if (nearest != null) {
                    // Glowing lasts 200 ticks at amplifier 0, and is neither ambient nor showing
                    // particles.
                    nearest.addEffect(new MobEffectInstance(MobEffects.GLOWING, 200, 0, false, false));
                    GuildManager.msg(p, "Tracker's Eye: nearest threat marked (" + (int) Math.sqrt(best) + "m).", ChatFormatting.GREEN);
                } else {
                    GuildManager.msg(p, "Tracker's Eye: no threats nearby.", ChatFormatting.GRAY);
                }
                return 300; // 15s
            }
            case "mercenary" -> {
                // War Cry: Strength + Speed aura on nearby allies for 10s.
                for (Player ally : level.getEntitiesOfClass(Player.class, p.getBoundingBox().inflate(12))) {
                    // The effects are ambient with no particles and last 200 ticks, while the
                    // relic's cooldown is 600.
                    ally.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 200, 0, true, false));
                    ally.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 200, 0, true, false));
                }
                level.playSound(null, p.blockPosition(), SoundEvents.RAID_HORN.value(), SoundSource.PLAYERS, 1f, 1f);
                GuildManager.msg(p, "War Cry! Nearby allies are emboldened.", ChatFormatting.GOLD);
                return 600; // 30s
            }
            case "thieves" -> {
                // Shadow Veil: Invisibility + Speed for 10s.
                p.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, 200, 0, true, false));
                p.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 200, 0, true, false));
                level.playSound(null, p.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.7f, 1.6f);
                GuildManager.msg(p, "Shadow Veil: you fade from sight.", ChatFormatting.DARK_GRAY);
                return 600; // 30s
            }
            // An unknown guild id applies no effect but still returns a cooldown.
            default -> { return 200; }
        }
    }
}
