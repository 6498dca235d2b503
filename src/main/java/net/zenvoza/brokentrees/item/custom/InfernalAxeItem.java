/*
 * A GeckoLib-animated axe that adds extra on-hit effects to normal axe hits and keeps itself set
 * up as an Iron's Spells casting item. On a hit, hurtEnemy sets the target burning; then, on the
 * server only, it deals a magic hit and a fire hit, heals the attacker, splashes the same two hit
 * types onto nearby non-allies, sends particles and fires the one-shot "frenzy" animation on the
 * "orbit" controller. inventoryTick adds a spell container and the casting-implement marker to any
 * stack that lacks them, and grants short fire resistance and Strength while the axe is selected.
 * The protected hooks feed both the effects and the tooltip, so a subclass that overrides them
 * changes both.
 */
package net.zenvoza.brokentrees.item.custom;

import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.registries.ComponentRegistry;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Unit;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.zenvoza.brokentrees.client.InfernalAxeRenderer;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.SingletonGeoAnimatable;
import software.bernie.geckolib.animatable.client.GeoRenderProvider;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.Animation;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class InfernalAxeItem extends AxeItem implements GeoItem {

    /**
     * The looping default that the "orbit" controller returns to whenever nothing has been
     * triggered.
     */
    private static final RawAnimation ACTIVE = RawAnimation.begin().thenLoop("animation.infernal_greataxe.active");
    /** Frenzy roar: plays once on hit (see hurtEnemy), then the orbit resumes. */
    private static final RawAnimation FRENZY =
            RawAnimation.begin().then("animation.infernal_greataxe.frenzy", Animation.LoopType.PLAY_ONCE);
    /**
     * One GeckoLib instance cache per item object, handed out by getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public InfernalAxeItem(Tier tier, Properties properties) {
        super(tier, properties);
        // Registers the item with GeckoLib's server-to-client animation sync, which the
        // triggerAnim call in hurtEnemy relies on.
        SingletonGeoAnimatable.registerSyncedAnimatable(this);
    }

    /** Client-side GeckoLib renderer binding. */
    public void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
        consumer.accept(new GeoRenderProvider() {
            private InfernalAxeRenderer renderer;
            @Override public BlockEntityWithoutLevelRenderer getGeoItemRenderer() {
                // The renderer is built on the first request and reused for every later call.
                if (renderer == null) renderer = new InfernalAxeRenderer();
                return renderer;
            }
        });
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Uses a 5-tick transition. The state handler always continues ACTIVE, and "frenzy" is
        // registered by name so triggerAnim(..., "orbit", "frenzy") can play it once over the
        // loop.
        controllers.add(new AnimationController<>(this, "orbit", 5, state -> state.setAndContinue(ACTIVE))
                .triggerableAnim("frenzy", FRENZY));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }

    // Tunable hooks for subclasses.
    protected float burstDamage() { return 18.0F; }       // magic burst on hit
    protected float infernoDamage() { return 8.0F; }      // fire damage on hit
    protected float lifestealAmount() { return 8.0F; }    // healed on hit (half hearts)
    protected float novaDamage() { return 8.0F; }         // cleave splash
    protected float novaFire() { return 6.0F; }           // cleave ignition
    /**
     * The amplifier is zero-based: 1 gives Strength II, and the tooltip shows it as "I" repeated
     * amplifier+1 times.
     */
    protected int strengthAmplifier() { return 1; }       // held-state Strength (1 = II)

    @Override
    public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // Runs on both sides before the server check: 20*15 = 300 ticks of burning.
        target.setRemainingFireTicks(20 * 15);
        Level level = attacker.level();
        if (!level.isClientSide) {
            // Zeroing invulnerableTime before each extra hurt lets the hit land right after the
            // main swing and the previous extra hit; without the reset, the damage cooldown window
            // would reduce or block the extra damage.
            target.invulnerableTime = 0;
            target.hurt(attacker.damageSources().magic(), burstDamage());    // armor-piercing
            target.invulnerableTime = 0;
            target.hurt(attacker.damageSources().inFire(), infernoDamage()); // fire damage
            // Heals 8 health points, which is four hearts.
            attacker.heal(lifestealAmount());                                // vampiric

            // Inferno Nova: ignites and damages everything within 5 of the struck target,
            // except the target itself, the wielder and their allies.
            for (LivingEntity nearby : level.getEntitiesOfClass(LivingEntity.class,
                    target.getBoundingBox().inflate(5.0),
                    e -> e != attacker && e != target && e.isAlive() && !attacker.isAlliedTo(e))) {
                // The splash area is the target's box grown by 5 on each axis, a cube. Each caught
                // entity burns for 240 ticks.
                nearby.setRemainingFireTicks(20 * 12);
                // This is the same invulnerability reset as on the target, so both splash hits
                // apply on the same tick.
                nearby.invulnerableTime = 0;
                nearby.hurt(attacker.damageSources().magic(), novaDamage());
                nearby.invulnerableTime = 0;
                nearby.hurt(attacker.damageSources().inFire(), novaFire());
            }

            // Flame burst + lava embers at the strike point, plus the GeckoLib "frenzy" animation
            // that plays once and returns to the orbit.
            if (level instanceof ServerLevel server) {
                // Forty flame particles at the target's mid-height, spread about 1.4 horizontally;
                // the lava embers sit near the feet.
                server.sendParticles(ParticleTypes.FLAME,
                        target.getX(), target.getY() + target.getBbHeight() * 0.5, target.getZ(),
                        40, 1.4, 1.0, 1.4, 0.08);
                server.sendParticles(ParticleTypes.LAVA,
                        target.getX(), target.getY() + 0.4, target.getZ(), 12, 1.2, 0.3, 1.2, 0.0);
                // getOrAssignId gives this stack a GeckoLib id, so the trigger plays on this
                // stack's animation only.
                triggerAnim(attacker, GeoItem.getOrAssignId(stack, server), "orbit", "frenzy");
            }
            level.playSound(null, target.blockPosition(), SoundEvents.FIRECHARGE_USE,
                    SoundSource.PLAYERS, 1.2F, 0.7F); // incinerating roar
        }
        return super.hurtEnemy(stack, target, attacker);
    }

    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        super.inventoryTick(stack, level, entity, slot, selected);
        if (!level.isClientSide) {
            // Each component is added only when missing, so an already inscribed container is
            // never overwritten; the container is created with 2 slots, matching the tooltip.
            if (!ISpellContainer.isSpellContainer(stack)) {
                ISpellContainer.set(stack, ISpellContainer.create(2, true, false));
            }
            if (!stack.has(ComponentRegistry.CASTING_IMPLEMENT.get())) {
                stack.set(ComponentRegistry.CASTING_IMPLEMENT.get(), Unit.INSTANCE);
            }
            if (selected && entity instanceof LivingEntity living) {
                // The 40-tick effects are reapplied every tick while the axe is selected, so they
                // lapse about 2 seconds after switching away. Both have no particles and no icon,
                // and clearFire puts the holder out each tick.
                living.clearFire();
                living.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 40, 0, false, false, false));
                living.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 40, strengthAmplifier(), false, false, false));
            }
        }
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.literal("\"Forged from the Reaver's burning heart.\"")
                .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
        tooltip.add(Component.literal("On hit: armor-piercing burst + fire nova + lifesteal")
                .withStyle(ChatFormatting.GOLD));
        tooltip.add(Component.literal("Right-click: cast imbued spell (2 slots — inscribe at an Inscription Table)")
                .withStyle(ChatFormatting.AQUA));
        tooltip.add(Component.literal("While held: Fire Immunity + Strength " + "I".repeat(strengthAmplifier() + 1))
                .withStyle(ChatFormatting.YELLOW));
        super.appendHoverText(stack, context, tooltip, flag);
    }
}
