/*
 * An upgraded Blightfang sword that keeps the parent's hit logic, overrides its tuning hooks and
 * adds more on top. hurtEnemy runs the parent first, then applies the extras on the server only
 * and only to a living target other than the attacker: bonus magic damage, an ambush bonus,
 * debuffs, an execute check and absorption. heldTick gives Speed and Strength to a player holding
 * the sword in the selected slot. The parent's hurtEnemy result is always returned unchanged.
 */
package net.zenvoza.brokentrees.item.custom;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public class AscendantBlightfangItem extends BlightfangItem {

    public AscendantBlightfangItem(Tier tier, Item.Properties properties) {
        super(tier, properties);
    }

    @Override protected float        lifestealAmount() { return 15.0f; }
    @Override protected int          effectDuration()  { return 200; }
    @Override protected int          poisonAmp()       { return 3; }
    @Override protected int          maxWitherAmp()    { return 4; }

    @Override protected float backstabBonus() { return 25.0f; }

    @Override
    protected void heldTick(ItemStack stack, Level level, Entity entity, boolean selected) {
        if (level.isClientSide || !selected || !(entity instanceof Player player)) return;
        // Shadow-speed: perpetual speed and strength while holding
        player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 20, 1, true, false));
        player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 20, 0, true, false));
    }

    @Override
    public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // Runs the parent's hit first, so the checks below see the target's state after that hit,
        // possibly already dead.
        boolean result = super.hurtEnemy(stack, target, attacker); // base Blightfang logic first

        // On the client, only the parent's behaviour applies.
        if (!(attacker.level() instanceof ServerLevel serverLevel)) return result;
        // Skips the extras for a self-hit or for a target the parent hit already killed.
        if (target == attacker || !target.isAlive()) return result;

        // Extra magic damage on every hit
        target.invulnerableTime = 0;
        target.hurt(attacker.damageSources().indirectMagic(attacker, attacker), 10f);

        // Ambush bonus — extra damage when invisible + crit particles
        if (attacker.hasEffect(MobEffects.INVISIBILITY)) {
            target.invulnerableTime = 0;
            target.hurt(attacker.damageSources().indirectMagic(attacker, attacker), 10f);
            serverLevel.sendParticles(ParticleTypes.CRIT,
                    target.getX(), target.getY() + target.getBbHeight() * 0.6, target.getZ(),
                    12, 0.3, 0.3, 0.3, 0.4);
        }

        // Deep wounds — heavier debuff stack on hit
        target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 200, 1));
        target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 120, 2));
        target.addEffect(new MobEffectInstance(MobEffects.GLOWING, 200, 0));

        // Execute — finish off wounded enemies below a threshold
        // Bosses (high-max-health entities) get the lower execute threshold
        float executeThreshold = target.getMaxHealth() > 150f ? 0.15f : 0.25f;
        if (target.isAlive() && target.getHealth() <= target.getMaxHealth() * executeThreshold) {
            target.invulnerableTime = 0;
            // Deals four times max health, which is far above the at most 25% the target has left.
            target.hurt(target.damageSources().genericKill(), target.getMaxHealth() * 4f);
            serverLevel.sendParticles(ParticleTypes.SOUL,
                    target.getX(), target.getY() + target.getBbHeight() * 0.5, target.getZ(),
                    40, 0.5, 0.7, 0.5, 0.05);
            // A null player means every nearby player hears the sound, the attacker included.
            serverLevel.playSound(null, target.blockPosition(),
                    SoundEvents.WITHER_HURT, SoundSource.PLAYERS, 1.0f, 1.2f);
        }

        // Vampiric overheal — grant absorption when at full health
        if (attacker.getHealth() >= attacker.getMaxHealth()) {
            attacker.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 200, 1));
        }

        return result;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext ctx,
                                List<Component> tooltip, TooltipFlag flag) {
        // These lines are added before the parent's tooltip lines, which follow from the super
        // call at the end.
        tooltip.add(Component.literal("Ascendant Blightfang")
                .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
        tooltip.add(Component.literal("Armor-piercing strikes + brutal lifesteal (+15 HP/hit)")
                .withStyle(ChatFormatting.RED));
        tooltip.add(Component.literal("Backstab -- +25 damage from behind")
                .withStyle(ChatFormatting.RED));
        tooltip.add(Component.literal("Ambush -- +10 damage while invisible")
                .withStyle(ChatFormatting.RED));
        tooltip.add(Component.literal("Execute -- kills foes below 25% HP (bosses below 15%)")
                .withStyle(ChatFormatting.DARK_RED));
        tooltip.add(Component.literal("Swift & Strong -- Speed II + Strength while held")
                .withStyle(ChatFormatting.AQUA));
        super.appendHoverText(stack, ctx, tooltip, flag);
    }
}
