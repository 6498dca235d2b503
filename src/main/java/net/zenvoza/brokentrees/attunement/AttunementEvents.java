/*
 * Server-side event handlers turn a player's attunement path into gameplay effects. Each player
 * tick runs void magic, and every 20th tick the perks are reapplied: four transient attribute
 * modifiers are kept only for the void path and removed otherwise, and short hidden potion effects
 * are refreshed for each path. The combat handlers heal a blood-path player for part of the damage
 * they deal and poison living attackers of a blight-path player.
 */
package net.zenvoza.brokentrees.attunement;

import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.zenvoza.brokentrees.magic.VoidMagic;

@EventBusSubscriber(modid = "brokentrees")
public class AttunementEvents {

    private static final ResourceLocation MANA_ID  = id("attune_void_mana");
    private static final ResourceLocation POW_ID   = id("attune_void_power");
    private static final ResourceLocation CDR_ID   = id("attune_void_cdr");
    private static final ResourceLocation REGEN_ID = id("attune_void_regen");

    private static ResourceLocation id(String s) {
        return ResourceLocation.fromNamespaceAndPath("brokentrees", s);
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player p = event.getEntity();
        // Magic, perks, healing and poison all run only on the logical server; the client skips
        // everything.
        if (p.level().isClientSide) return;

        // VoidMagic runs every tick
        VoidMagic.tickPlayer(p);

        // Attunement perks re-apply every second
        if (p.tickCount % 20 != 0) return;
        applyPerks(p);
    }

    private static void applyPerks(Player p) {
        String path = Attunement.of(p);
        // Every attribute call gets this flag, so leaving the void path strips the bonuses on the
        // next perk pass.
        boolean v = path.equals(Attunement.VOID);

        // Void: +flat max mana, +power, +cooldown reduction, +regen
        setAttr(p, AttributeRegistry.MAX_MANA, MANA_ID, 200.0, AttributeModifier.Operation.ADD_VALUE, v);
        // ADD_MULTIPLIED_BASE adds the amount times the base value, so 0.20 is a 20% bonus on base
        // spell power.
        setAttr(p, AttributeRegistry.SPELL_POWER, POW_ID, 0.20, AttributeModifier.Operation.ADD_MULTIPLIED_BASE, v);
        setAttr(p, AttributeRegistry.COOLDOWN_REDUCTION, CDR_ID, 0.15, AttributeModifier.Operation.ADD_MULTIPLIED_BASE, v);
        setAttr(p, AttributeRegistry.MANA_REGEN, REGEN_ID, 0.25, AttributeModifier.Operation.ADD_MULTIPLIED_BASE, v);

        // Vanilla effects per path (short duration, refreshed every second)
        switch (path) {
            case Attunement.VOID -> eff(p, MobEffects.SLOW_FALLING, 0);
            case Attunement.BLOOD -> {
                eff(p, MobEffects.DAMAGE_BOOST, 0);
                eff(p, MobEffects.HEALTH_BOOST, 1);
                eff(p, MobEffects.FIRE_RESISTANCE, 0);
            }
            case Attunement.BLIGHT -> {
                eff(p, MobEffects.HEALTH_BOOST, 2);
                eff(p, MobEffects.DAMAGE_RESISTANCE, 0);
                p.removeEffect(MobEffects.POISON);
                p.removeEffect(MobEffects.WITHER);
            }
            default -> { /* unattuned: nothing */ }
        }
    }

    private static void eff(Player p, Holder<MobEffect> effect, int amp) {
        // The 40-tick duration outlasts the 20-tick refresh, so effects don't lapse between passes
        // and fade about two seconds after the path changes; ambient true with both visibility
        // flags false hides particles and the icon.
        p.addEffect(new MobEffectInstance(effect, 40, amp, true, false, false));
    }

    private static void setAttr(Player p, Holder<Attribute> attr, ResourceLocation id,
                                double amt, AttributeModifier.Operation op, boolean want) {
        AttributeInstance inst = p.getAttribute(attr);
        if (inst == null) return;
        if (want) {
            // The modifier is added only when absent, so changed amounts are not pushed onto an
            // existing one with this id; transient modifiers are not saved, and the next pass
            // re-adds them.
            if (!inst.hasModifier(id)) {
                inst.addOrUpdateTransientModifier(new AttributeModifier(id, amt, op));
            }
        } else if (inst.hasModifier(id)) {
            inst.removeModifier(id);
        }
    }
    // ---- Combat perks ----
    @SubscribeEvent
    public static void onDamageDealt(LivingDamageEvent.Post event) {
        if (!(event.getSource().getEntity() instanceof Player p)) return;
        if (p.level().isClientSide) return;
        if (!Attunement.is(p, Attunement.BLOOD)) return;
        // Damage the player deals to themself does not heal.
        if (event.getEntity() == p) return;

        float dealt = event.getNewDamage();
        // Heals 20% of the final damage, capped at 12: 30 damage gives min(6, 12) = 6, and 80
        // damage gives min(16, 12) = 12.
        float heal = Math.min(dealt * 0.20f, 12.0f);
        if (heal > 0) p.heal(heal);
    }

    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof Player p)) return;
        if (p.level().isClientSide) return;
        if (!Attunement.is(p, Attunement.BLIGHT)) return;
        // Only hits whose source entity is living count, so environmental and sourceless damage is
        // ignored.
        if (!(event.getSource().getEntity() instanceof LivingEntity atk)) return;
        if (atk == p) return;

        // Amplifier 1 is Poison II, lasting 80 ticks, or four seconds, on the attacker.
        atk.addEffect(new MobEffectInstance(MobEffects.POISON, 80, 1));
    }

}
