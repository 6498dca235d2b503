package net.zenvoza.brokentrees.item.custom;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Blight sword: every hit poisons, stacks Wither, heals the wielder, and strikes from behind deal
 * extra armor-piercing damage. The numbers come from the stat hooks so that
 * AscendantBlightfangItem can raise them.
 */
public class BlightfangItem extends SwordItem {

    public BlightfangItem(Tier tier, Properties properties) {
        super(tier, properties);
    }

    // Tunable hooks for subclasses.
    protected float lifestealAmount() { return 6.0f; }   // healed on hit (half hearts)
    protected int effectDuration() { return 120; }       // poison and wither, in ticks
    protected int poisonAmp() { return 1; }              // Poison II
    protected int maxWitherAmp() { return 2; }           // wither stacks up to Wither III
    protected float backstabBonus() { return 12.0f; }    // magic damage from behind

    /** Runs every inventory tick; the base sword does nothing while held. */
    protected void heldTick(ItemStack stack, Level level, Entity entity, boolean selected) {
    }

    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        super.inventoryTick(stack, level, entity, slot, selected);
        heldTick(stack, level, entity, selected);
    }

    @Override
    public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        if (!(attacker.level() instanceof ServerLevel serverLevel) || target == attacker) {
            return super.hurtEnemy(stack, target, attacker);
        }

        // Blight venom: poison, and wither that climbs one level per hit up to maxWitherAmp.
        target.addEffect(new MobEffectInstance(MobEffects.POISON, effectDuration(), poisonAmp()));
        MobEffectInstance wither = target.getEffect(MobEffects.WITHER);
        int witherAmp = wither == null ? 0 : Math.min(wither.getAmplifier() + 1, maxWitherAmp());
        target.addEffect(new MobEffectInstance(MobEffects.WITHER, effectDuration(), witherAmp));

        // Backstab: the attacker stands behind the target when the target faces away from it.
        // Magic damage ignores armor.
        Vec3 facing = target.getLookAngle();
        Vec3 toAttacker = new Vec3(attacker.getX() - target.getX(), 0, attacker.getZ() - target.getZ());
        if (target.isAlive() && toAttacker.lengthSqr() > 1.0E-4
                && new Vec3(facing.x, 0, facing.z).normalize().dot(toAttacker.normalize()) < -0.5) {
            target.invulnerableTime = 0;
            target.hurt(attacker.damageSources().indirectMagic(attacker, attacker), backstabBonus());
            serverLevel.sendParticles(ParticleTypes.CRIT,
                    target.getX(), target.getY() + target.getBbHeight() * 0.6, target.getZ(),
                    10, 0.3, 0.3, 0.3, 0.3);
        }

        // Lifesteal: a flat heal per hit, whatever the damage dealt.
        attacker.heal(lifestealAmount());
        return super.hurtEnemy(stack, target, attacker);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
                                List<Component> tooltip, TooltipFlag flag) {
        // Built from the hooks, so the ascendant sword shows its own venom here.
        tooltip.add(Component.literal("Blight venom -- Poison " + roman(poisonAmp() + 1)
                        + " and Wither stacking to " + roman(maxWitherAmp() + 1))
                .withStyle(ChatFormatting.DARK_GREEN));
        tooltip.add(Component.literal("Lifesteal on every hit, armor-piercing backstabs")
                .withStyle(ChatFormatting.GRAY));
        super.appendHoverText(stack, context, tooltip, flag);
    }

    private static String roman(int n) {
        return switch (n) {
            case 1 -> "I";
            case 2 -> "II";
            case 3 -> "III";
            case 4 -> "IV";
            case 5 -> "V";
            default -> String.valueOf(n);
        };
    }
}
