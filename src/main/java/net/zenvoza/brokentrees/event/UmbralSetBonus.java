/*
 * Reads each player's four armor slots every server tick. From that it toggles flight, reapplies
 * effects and damages nearby Enemy entities on a timer. A separate damage hook heals wearers for
 * part of the damage they deal. A full set accepts any mix of normal and Ascendant pieces, but the
 * stronger numbers need all four Ascendant pieces.
 */
package net.zenvoza.brokentrees.event;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.zenvoza.brokentrees.item.ModItems;

/**
 * Umbral / Ascendant Umbral armor set bonus:
 *  - Full-set flight
 *  - Resistance + Night Vision + Slow Falling, Wither removal
 *  - Periodic AoE soul-burn on nearby enemies
 *  - Ascendant tier grants Absorption and a wider, harder pulse
 */
@EventBusSubscriber(modid = "brokentrees")
public class UmbralSetBonus {

    /**
     * Marks that this code granted flight, so taking it away only affects players it enabled.
     */
    private static final String FLIGHT_TAG = "brokentrees_umbral_flight";

    /**
     * Each slot check accepts either the normal or the Ascendant piece.
     */
    private static boolean head(Player p){ ItemStack s = p.getItemBySlot(EquipmentSlot.HEAD); return s.is(ModItems.UMBRAL_HELMET.get()) || s.is(ModItems.ASCENDANT_UMBRAL_HELMET.get()); }
    private static boolean chest(Player p){ ItemStack s = p.getItemBySlot(EquipmentSlot.CHEST); return s.is(ModItems.UMBRAL_CHESTPLATE.get()) || s.is(ModItems.ASCENDANT_UMBRAL_CHESTPLATE.get()); }
    private static boolean legs(Player p){ ItemStack s = p.getItemBySlot(EquipmentSlot.LEGS); return s.is(ModItems.UMBRAL_LEGGINGS.get()) || s.is(ModItems.ASCENDANT_UMBRAL_LEGGINGS.get()); }
    private static boolean feet(Player p){ ItemStack s = p.getItemBySlot(EquipmentSlot.FEET); return s.is(ModItems.UMBRAL_BOOTS.get()) || s.is(ModItems.ASCENDANT_UMBRAL_BOOTS.get()); }

    public static boolean hasFullSet(Player p){ return head(p) && chest(p) && legs(p) && feet(p); }
    public static boolean hasAscendantSet(Player p){
        return p.getItemBySlot(EquipmentSlot.HEAD).is(ModItems.ASCENDANT_UMBRAL_HELMET.get())
                && p.getItemBySlot(EquipmentSlot.CHEST).is(ModItems.ASCENDANT_UMBRAL_CHESTPLATE.get())
                && p.getItemBySlot(EquipmentSlot.LEGS).is(ModItems.ASCENDANT_UMBRAL_LEGGINGS.get())
                && p.getItemBySlot(EquipmentSlot.FEET).is(ModItems.ASCENDANT_UMBRAL_BOOTS.get());
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        Level level = player.level();
        if (level.isClientSide) return;

        boolean full = hasFullSet(player);

        // ---- Flight on/off ----
        if (full) {
            // Players who can already fly are left alone and never get FLIGHT_TAG set. Because of
            // that, their flight is never removed by this code.
            if (!player.getAbilities().mayfly) {
                player.getAbilities().mayfly = true;
                // onUpdateAbilities pushes the changed flags to the client. Without it, the client
                // would not know it may fly.
                player.onUpdateAbilities();
                player.getPersistentData().putBoolean(FLIGHT_TAG, true);
            }
        } else if (player.getPersistentData().getBoolean(FLIGHT_TAG)) {
            // Creative and spectator players keep their flight, but the tag is still cleared so
            // this branch runs only once.
            if (!player.isCreative() && !player.isSpectator()) {
                player.getAbilities().mayfly = false;
                player.getAbilities().flying = false;
                player.onUpdateAbilities();
            }
            player.getPersistentData().putBoolean(FLIGHT_TAG, false);
        }

        if (!full) return;

        boolean asc = hasAscendantSet(player);

        // ---- Passive buffs (every 20 ticks) ----
        if (player.tickCount % 20 == 0) {
            player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 60, asc ? 1 : 0, true, false));
            player.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, 400, 0, true, false));
            player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 60, 0, true, false));
            if (asc) player.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 120, 1, true, false));
            // Wither is cleared at most once per 20 ticks, so it can tick briefly in between.
            if (player.hasEffect(MobEffects.WITHER)) player.removeEffect(MobEffects.WITHER);
        }

        // ---- Soul burn pulse on nearby enemies (every 30 ticks) ----
        if (player.tickCount % 30 == 0 && level instanceof ServerLevel s) {
            float dmg = asc ? 7.0F : 4.0F;
            double r = asc ? 5.5 : 4.5;
            for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                    player.getBoundingBox().inflate(r),
                    le -> le != player && le.isAlive() && le instanceof Enemy)) {
                e.hurt(player.damageSources().magic(), dmg);
                e.addEffect(new MobEffectInstance(MobEffects.WITHER, 60, asc ? 1 : 0));
            }
            s.sendParticles(ParticleTypes.SMOKE, player.getX(), player.getY() + 0.3, player.getZ(), 14, 2.2, 0.3, 2.2, 0.01);
            s.sendParticles(ParticleTypes.SCULK_SOUL, player.getX(), player.getY() + 1.0, player.getZ(), 4, 1.6, 0.6, 1.6, 0.0);
        }
    }

    /** A small leech on outgoing damage for full-set wearers. */
    @SubscribeEvent
    public static void onDealDamage(LivingIncomingDamageEvent event) {
        // Fires for every hurt living entity. The handler then filters for damage credited to a
        // full-set wearer, excluding self-damage.
        if (event.getEntity().level().isClientSide) return;
        if (!(event.getSource().getEntity() instanceof Player p)) return;
        if (!hasFullSet(p) || p == event.getEntity()) return;
        float frac = hasAscendantSet(p) ? 0.25F : 0.15F;
        // Heals 15%, or 25% with the Ascendant set, of the amount the event carries at this point,
        // with a minimum of 1. Example: 20 damage with Ascendant heals 5; 2 damage with the normal
        // set gives 0.3, raised to 1.
        p.heal(Math.max(1F, event.getAmount() * frac));
        if (p.level() instanceof ServerLevel s) {
            s.sendParticles(ParticleTypes.DAMAGE_INDICATOR, p.getX(), p.getY() + 1.0, p.getZ(), 3, 0.3, 0.4, 0.3, 0.0);
        }
    }
}
