/*
 * Grants Black Opal armor bonuses on every server-side player tick. Each worn piece adds two
 * effects, and wearing all four adds Health Boost and Absorption. Every effect goes through apply
 * as a hidden, short instance renewed each tick, so it ends soon after the piece comes off. The
 * last announced piece count lives in the player's persistent data, so the action-bar message
 * appears only when the count changes.
 */
package net.zenvoza.brokentrees.event;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.zenvoza.brokentrees.item.ModItems;

/**
 * Black Opal armor: piece bonus effects while worn, plus a full-set bonus.
 * Effects are refreshed every tick with short durations and only while the
 * pieces ARE worn — take them off and the buffs fade within seconds.
 */
@EventBusSubscriber(modid = "brokentrees")
public class ArmorSetEffects {

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (player.level().isClientSide()) return;

        boolean helmet = wearing(player, EquipmentSlot.HEAD, ModItems.BLACK_OPAL_HELMET.get());
        boolean chest = wearing(player, EquipmentSlot.CHEST, ModItems.BLACK_OPAL_CHESTPLATE.get());
        boolean legs = wearing(player, EquipmentSlot.LEGS, ModItems.BLACK_OPAL_LEGGINGS.get());
        boolean boots = wearing(player, EquipmentSlot.FEET, ModItems.BLACK_OPAL_BOOTS.get());

        if (helmet) {
            // Night vision gets 220 ticks rather than 80, keeping it above the 200-tick point
            // where vanilla starts flashing the effect.
            apply(player, MobEffects.NIGHT_VISION, 0, 220);
            apply(player, MobEffects.WATER_BREATHING, 0, 80);
        }
        if (chest) {
            apply(player, MobEffects.REGENERATION, 0, 80);
            apply(player, MobEffects.DAMAGE_RESISTANCE, 0, 80);
        }
        if (legs) {
            apply(player, MobEffects.DAMAGE_BOOST, 0, 80);
            apply(player, MobEffects.FIRE_RESISTANCE, 0, 80);
        }
        if (boots) {
            apply(player, MobEffects.MOVEMENT_SPEED, 0, 80);
            apply(player, MobEffects.JUMP, 0, 80);
        }
        if (helmet && chest && legs && boots) {
            // Amplifier 1 means level II of each effect; for example, Health Boost II adds 8 max
            // health.
            apply(player, MobEffects.HEALTH_BOOST, 1, 80);
            apply(player, MobEffects.ABSORPTION, 1, 80);
        }

        // Announce the worn piece count whenever it changes
        int count = (helmet ? 1 : 0) + (chest ? 1 : 0) + (legs ? 1 : 0) + (boots ? 1 : 0);
        CompoundTag data = player.getPersistentData();
        // A missing key reads as -1, so the first tick after login announces any worn pieces. For
        // example, with a helmet and boots on, 2 differs from -1 and shows "Set 2/4" in gray.
        int last = data.contains("BlackOpalSetPieces") ? data.getInt("BlackOpalSetPieces") : -1;
        if (count != last) {
            data.putInt("BlackOpalSetPieces", count);
            // A count of 0 is stored but not announced, so taking every piece off stays silent.
            if (player instanceof ServerPlayer serverPlayer && count > 0) {
                Component msg = count == 4
                        ? Component.literal("✦ Black Opal Set Bonus ACTIVE (4/4) ✦")
                                .withStyle(ChatFormatting.LIGHT_PURPLE)
                        : Component.literal("Black Opal Set " + count + "/4")
                                .withStyle(ChatFormatting.GRAY);
                serverPlayer.displayClientMessage(msg, true); // action bar
            }
        }
    }

    private static boolean wearing(Player player, EquipmentSlot slot, Item piece) {
        return player.getItemBySlot(slot).is(piece);
    }

    private static void apply(Player player, Holder<MobEffect> effect, int amplifier, int duration) {
        MobEffectInstance existing = player.getEffect(effect);
        // Any visible instance, such as one from a potion, is removed whatever its level or time
        // left. On later ticks the hidden instance fails this check, and addEffect just renews it.
        if (existing != null && existing.showIcon()) {
            // Drop a visible instance so the hidden one below replaces it
            player.removeEffect(effect);
        }
        player.addEffect(new MobEffectInstance(effect, duration, amplifier, false, false, false));
    }
}
