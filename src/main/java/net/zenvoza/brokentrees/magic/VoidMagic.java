/*
 * Keeps each player's Void class, mana pool and selected spell in player data attachments, and
 * runs the spell effects on the server. tickPlayer slowly refills mana and keeps the class health
 * bonus in line with the stored class. setClass switches class, refills the pool and resets the
 * selected spell. cast checks the class, the cooldown and the mana in that order, spends the cost,
 * dispatches to one of the twelve spell handlers and then starts the spellbook cooldown, which
 * selectNext also uses. All mana reads and writes go through mana and setMana, which clamp the
 * value to the current class maximum.
 */
package net.zenvoza.brokentrees.magic;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.zenvoza.brokentrees.entity.ModEntities;
import net.zenvoza.brokentrees.entity.custom.VoidBoltProjectile;
import net.zenvoza.brokentrees.item.ModItems;

import org.joml.Vector3f;

public final class VoidMagic {
    /**
     * Pool size used while no class is chosen. mana() clamps to it, so the attachment's default of
     * 100 reads as 60 for a player without a class.
     */
    private static final int BASE_MANA = 60;
    /**
     * Fixed id of the class health modifier, so applyClassHealth can find, compare and replace its
     * own modifier without touching others on MAX_HEALTH.
     */
    private static final ResourceLocation CLASS_HEALTH_ID = ResourceLocation.fromNamespaceAndPath("brokentrees", "void_class_health");

    private VoidMagic() {
    }

    /**
     * Looks up the class from the stored id string; the rest of this class treats a null result as
     * "no class chosen".
     */
    public static VoidClass clazz(Player player) {
        return VoidClass.byId(player.getData(VoidMagicAttachments.VOID_CLASS));
    }

    public static int maxMana(Player player) {
        VoidClass cls = clazz(player);
        return cls == null ? BASE_MANA : cls.maxMana();
    }

    public static int mana(Player player) {
        // Clamps the stored value into 0..maxMana on every read, so a stored value above a smaller
        // class maximum never shows through.
        return Math.max(0, Math.min(maxMana(player), player.getData(VoidMagicAttachments.MANA)));
    }

    public static void setMana(Player player, int value) {
        // Writes go through the same clamp, so refunds and regeneration can never push the pool
        // past the maximum or below zero.
        player.setData(VoidMagicAttachments.MANA, Math.max(0, Math.min(maxMana(player), value)));
    }

    /**
     * Checks first and deducts only on success, so a failed spend leaves the pool unchanged. For
     * example, with 15 mana and a cost of 18 it returns false; with 30 it leaves 12.
     */
    public static boolean spendMana(Player player, int amount) {
        if (mana(player) < amount) {
            return false;
        }
        setMana(player, mana(player) - amount);
        return true;
    }

    public static void tickPlayer(Player player) {
        // Mana and health are only changed on the logical server; client copies are left alone.
        if (player.level().isClientSide) {
            return;
        }
        // Passive regeneration: 2 mana every 10 ticks.
        if (player.tickCount % 10 == 0) {
            // At 2 mana per 10 ticks, an empty 60-point pool refills in 300 ticks.
            int current = mana(player);
            if (current < maxMana(player)) {
                setMana(player, Math.min(maxMana(player), current + 2));
            }
        }
        // The health modifier is added as transient, so it is not saved with the player. This
        // once-a-second call adds it back after a rejoin or respawn, and removes it if the class
        // has been cleared.
        if (player.tickCount % 20 == 0) {
            applyClassHealth(player);
        }
    }

    /** Pick (or change) the player's class. Server-side only. */
    public static void setClass(ServerPlayer player, VoidClass cls) {
        VoidClass old = clazz(player);
        // The class id is stored before setMana and applyClassHealth run, because both read the
        // class back through clazz() to get the new maximum and the new bonus.
        player.setData(VoidMagicAttachments.VOID_CLASS, cls.id());
        // The old selection may belong to the previous class, so it is reset to the new class's
        // first spell.
        player.setData(VoidMagicAttachments.SELECTED_SPELL, VoidSpell.firstOfClass(cls).id());
        // Fills the pool to the new class maximum; setMana clamps against the class just stored.
        setMana(player, cls.maxMana());
        applyClassHealth(player);

        ServerLevel level = player.serverLevel();
        level.sendParticles(new DustParticleOptions(new Vector3f(0.35f, 0.0f, 0.55f), 1.6f), player.getX(),
                player.getY() + 1.0, player.getZ(), 60, 0.8, 1.0, 0.8, 0.05);
        level.playSound(null, player.blockPosition(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.0f, 0.6f);
        level.playSound(null, player.blockPosition(), SoundEvents.WARDEN_SONIC_BOOM, SoundSource.PLAYERS, 0.3f, 1.9f);

        // A null old class means this is the first attunement; any other value takes the
        // "abandoned" wording, even when the same class is chosen again.
        if (old == null) {
            player.sendSystemMessage(Component.literal("You are attuned to the " + cls.displayName() + "!")
                    .withStyle(ChatFormatting.LIGHT_PURPLE));
        } else {
            player.sendSystemMessage(Component.literal("You abandoned the " + old.displayName()
                    + " path and attuned the " + cls.displayName() + ".").withStyle(ChatFormatting.LIGHT_PURPLE));
        }
        player.sendSystemMessage(Component.literal("New spells: " + spellList(cls))
                .withStyle(ChatFormatting.DARK_PURPLE));
    }

    /**
     * Joins the class's spell names with ", ", adding the separator only before the second and
     * later names.
     */
    private static String spellList(VoidClass cls) {
        StringBuilder sb = new StringBuilder();
        for (VoidSpell spell : VoidSpell.forClass(cls)) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(spell.displayName());
        }
        return sb.toString();
    }

    private static void applyClassHealth(Player player) {
        // MAX_HEALTH can be missing from the attribute map, so the lookup is checked for null
        // before use.
        net.minecraft.world.entity.ai.attributes.AttributeInstance attr = player.getAttribute(Attributes.MAX_HEALTH);
        if (attr == null) {
            return;
        }
        VoidClass cls = clazz(player);
        double bonus = cls == null ? 0 : cls.healthBonus();
        net.minecraft.world.entity.ai.attributes.AttributeModifier existing = attr.getModifier(CLASS_HEALTH_ID);
        double current = existing == null ? 0 : existing.amount();
        // Skips the work when the modifier already matches the bonus, since tickPlayer calls this
        // every 20 ticks.
        if (current == bonus) {
            return;
        }
        // The old modifier is removed before adding, because a modifier with the same id cannot be
        // added twice.
        if (existing != null) {
            attr.removeModifier(CLASS_HEALTH_ID);
        }
        // A zero bonus, including having no class, leaves no modifier at all.
        if (bonus != 0) {
            attr.addTransientModifier(new net.minecraft.world.entity.ai.attributes.AttributeModifier(
                    CLASS_HEALTH_ID, bonus, net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_VALUE));
        }
        // When the maximum drops, current health is cut down to it. For example, going from a +10
        // bonus to none with 28 health on vanilla's base of 20 leaves 20.
        if (player.getHealth() > player.getMaxHealth()) {
            player.setHealth(player.getMaxHealth());
        }
    }

    public static VoidSpell selected(Player player) {
        VoidSpell spell = VoidSpell.byId(player.getData(VoidMagicAttachments.SELECTED_SPELL));
        VoidClass cls = clazz(player);
        // A stored spell from another class falls back to this class's first spell. With no class
        // the stored spell is returned unchanged.
        if (cls != null && spell.requiredClass() != cls) {
            spell = VoidSpell.firstOfClass(cls);
        }
        return spell;
    }

    /** Cycle to the next spell of the player's class (server side). */
    public static void selectNext(ServerPlayer player) {
        VoidClass cls = clazz(player);
        if (cls == null) {
            player.displayClientMessage(
                    Component.literal("Attune a Void class sigil first!").withStyle(ChatFormatting.DARK_PURPLE), true);
            return;
        }
        // Starts from selected(), so a stale spell from another class moves on from the fallback
        // rather than from the stale entry. The new choice is written back to the attachment.
        VoidSpell next = selected(player).nextInClass();
        player.setData(VoidMagicAttachments.SELECTED_SPELL, next.id());
        player.displayClientMessage(
                Component.literal("Void spell: " + next.displayName()).withStyle(ChatFormatting.DARK_PURPLE), true);
        // A short cooldown on the spellbook item. Because cast checks the same item cooldown,
        // casting is also blocked for those 5 ticks.
        player.getCooldowns().addCooldown(ModItems.VOID_SPELLBOOK.get(), 5);
    }

    /** Casts the selected spell if off cooldown and affordable (server side). */
    public static void cast(ServerPlayer player) {
        VoidClass cls = clazz(player);
        if (cls == null) {
            player.displayClientMessage(
                    Component.literal("Attune a Void class sigil first!").withStyle(ChatFormatting.DARK_PURPLE), true);
            return;
        }
        VoidSpell spell = selected(player);
        // The cooldown is checked before spending, so pressing cast during a cooldown costs no
        // mana and shows no message.
        if (player.getCooldowns().isOnCooldown(ModItems.VOID_SPELLBOOK.get())) {
            return;
        }
        // Mana is deducted before the effect runs. Handlers that fail, such as a blocked step or
        // blink, refund mana themselves with setMana.
        if (!spendMana(player, spell.manaCost())) {
            player.displayClientMessage(
                    Component.literal("Not enough Void Mana").withStyle(ChatFormatting.DARK_PURPLE), true);
            return;
        }
        // A spell constant without a case here would still spend mana and start the cooldown but
        // do nothing.
        switch (spell) {
            case VOID_BOLT -> castBolt(player);
            case VOID_NOVA -> castNova(player);
            case VOID_RIFT -> castRift(player);
            case VOID_STEP -> castStep(player);
            case VOID_VOLLEY -> castVolley(player);
            case VOID_CLOAK -> castCloak(player);
            case VOID_GUARD -> castGuard(player);
            case VOID_SLAM -> castSlam(player);
            case VOID_CHAINS -> castChains(player);
            case VOID_SIPHON -> castSiphon(player);
            case VOID_BLINK -> castBlink(player);
            case VOID_WAVE -> castWave(player);
        }
        // The cooldown starts after every cast that got past the mana check, including a step or
        // blink that failed and refunded mana.
        player.getCooldowns().addCooldown(ModItems.VOID_SPELLBOOK.get(), spell.cooldownTicks());
    }

    private static void castBolt(ServerPlayer player) {
        VoidBoltProjectile bolt = new VoidBoltProjectile(ModEntities.VOID_BOLT.get(), player.level());
        bolt.setOwner(player);
        // Spawns just under eye height, at the player's own x and z.
        bolt.setPos(player.getX(), player.getEyeY() - 0.1, player.getZ());
        Vec3 look = player.getLookAngle().normalize();
        // Speed is 0.9 blocks per tick along the unit look vector.
        bolt.setDeltaMovement(look.scale(0.9));
        bolt.setDamage(12.0f);
        player.level().addFreshEntity(bolt);
        player.level().playSound(null, player.blockPosition(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS,
                0.55f, 1.7f);
    }

    private static void castVolley(ServerPlayer player) {
        Vec3 look = player.getLookAngle().normalize();
        // yRot turns the look vector about the vertical axis by these radians, so the five bolts
        // fan out sideways by roughly 15 and 7.5 degrees each way while keeping the same pitch.
        float[] spreads = {-0.26f, -0.13f, 0.0f, 0.13f, 0.26f};
        for (float spread : spreads) {
            VoidBoltProjectile bolt = new VoidBoltProjectile(ModEntities.VOID_BOLT.get(), player.level());
            bolt.setOwner(player);
            bolt.setPos(player.getX(), player.getEyeY() - 0.1, player.getZ());
            bolt.setDeltaMovement(look.yRot(spread).scale(0.95));
            // Each bolt does half the single bolt's damage; a target struck by all five takes 30.
            bolt.setDamage(6.0f);
            player.level().addFreshEntity(bolt);
        }
        player.level().playSound(null, player.blockPosition(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS,
                0.7f, 1.9f);
    }

    private static void castNova(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        Vec3 pos = player.position();
        level.sendParticles(new DustParticleOptions(new Vector3f(0.35f, 0.0f, 0.55f), 1.8f), pos.x, pos.y + 1.0,
                pos.z, 70, 2.6, 1.0, 2.6, 0.08);
        level.playSound(null, player.blockPosition(), SoundEvents.WARDEN_SONIC_BOOM, SoundSource.PLAYERS, 0.35f, 1.75f);
        // The box spans 5 blocks out horizontally, 2 below and 3 above the caster's feet. Every
        // living entity in it except the caster takes the hit.
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(pos.x - 5, pos.y - 2, pos.z - 5, pos.x + 5, pos.y + 3, pos.z + 5),
                e -> e != player && e.isAlive())) {
            target.hurt(player.damageSources().magic(), 35.0f);
            Vec3 push = target.position().subtract(player.position());
            // Targets within 0.1 blocks of the caster are skipped, since no outward direction can
            // be derived from a near-zero offset.
            if (push.lengthSqr() > 0.01) {
                // The x and z come from the full 3D unit vector, so targets above or below are
                // pushed less sideways. An offset of (3, 4, 0) gives an x push of 0.6 × 0.7 =
                // 0.42, plus a fixed 0.45 upward.
                target.push(push.normalize().x * 0.7, 0.45, push.normalize().z * 0.7);
            }
        }
    }

    private static void castRift(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        Vec3 start = player.getEyePosition();
        Vec3 look = player.getLookAngle().normalize();
        Vec3 end = start.add(look.scale(20.0));
        // The ray tests block collision shapes only, so fluids and entities do not stop it.
        BlockHitResult blockHit = level.clip(new ClipContext(start, end, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, player));
        // On a block hit the centre is moved 1 block back toward the caster, so it sits in open
        // space in front of the surface. On a miss it is the full 20 blocks out.
        Vec3 center = blockHit.getType() == HitResult.Type.MISS ? end : blockHit.getLocation().subtract(look.scale(1.0));

        level.sendParticles(new DustParticleOptions(new Vector3f(0.35f, 0.0f, 0.55f), 2.4f), center.x, center.y,
                center.z, 90, 2.4, 1.8, 2.4, 0.02);
        level.sendParticles(net.minecraft.core.particles.ParticleTypes.PORTAL, center.x, center.y, center.z, 60,
                2.0, 1.5, 2.0, 0.4);
        level.playSound(null, player.blockPosition(), SoundEvents.PORTAL_TRIGGER, SoundSource.PLAYERS, 0.25f, 1.8f);

        // The 12 × 8 × 12 box is centred on the rift, not on the caster.
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(center.x - 6, center.y - 4, center.z - 6, center.x + 6, center.y + 4, center.z + 6),
                e -> e != player && e.isAlive())) {
            target.hurt(player.damageSources().magic(), 20.0f);
            Vec3 pull = center.subtract(target.position());
            if (pull.lengthSqr() > 0.01) {
                // Pulls toward the centre, the reverse of the nova push, with the same near-zero
                // guard.
                target.push(pull.normalize().x * 1.2, 0.3, pull.normalize().z * 1.2);
            }
        }
    }

    private static void castStep(ServerPlayer player) {
        Vec3 start = player.getEyePosition();
        Vec3 end = start.add(player.getLookAngle().normalize().scale(8.0));
        BlockHitResult blockHit = player.level().clip(new ClipContext(start, end, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, player));
        // The point comes from the eye ray but is used as the feet position. Backing 0.8 off a hit
        // surface keeps the body from landing inside the block.
        Vec3 target = blockHit.getType() == HitResult.Type.MISS ? end
                : blockHit.getLocation().subtract(player.getLookAngle().normalize().scale(0.8));
        // The current bounding box is moved by the same offset the teleport will use, so the test
        // checks exactly the space the player would occupy.
        if (player.level().noCollision(player.getBoundingBox()
                .move(target.x - player.getX(), target.y - player.getY(), target.z - player.getZ()))) {
            player.teleportTo(target.x, target.y, target.z);
            ServerLevel level = player.serverLevel();
            level.sendParticles(new DustParticleOptions(new Vector3f(0.35f, 0.0f, 0.55f), 1.4f), player.getX(),
                    player.getY() + 0.8, player.getZ(), 35, 0.5, 0.8, 0.5, 0.05);
            level.playSound(null, player.blockPosition(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS,
                    0.8f, 0.9f);
        } else {
            // Cast has already deducted the cost, so this gives 18 back, clamped by setMana. The
            // cooldown is still applied afterwards.
            setMana(player, mana(player) + 18); // refund on a failed step
        }
    }

    private static void castCloak(ServerPlayer player) {
        // 200 ticks is 10 seconds; amplifier 1 on speed is level II.
        player.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, 200, 0, false, true, true));
        player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 200, 1, false, true, true));
        ServerLevel level = player.serverLevel();
        level.sendParticles(new DustParticleOptions(new Vector3f(0.25f, 0.0f, 0.40f), 1.5f), player.getX(),
                player.getY() + 1.0, player.getZ(), 50, 0.7, 1.0, 0.7, 0.04);
        level.playSound(null, player.blockPosition(), SoundEvents.ILLUSIONER_CAST_SPELL, SoundSource.PLAYERS,
                1.0f, 0.7f);
    }

    private static void castGuard(ServerPlayer player) {
        // Absorption at amplifier 2 (level III) lasts 600 ticks, three times as long as the
        // resistance.
        player.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 600, 2, false, true, true));
        player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 200, 0, false, true, true));
        ServerLevel level = player.serverLevel();
        level.sendParticles(new DustParticleOptions(new Vector3f(0.4f, 0.15f, 0.65f), 1.8f), player.getX(),
                player.getY() + 1.0, player.getZ(), 60, 1.0, 1.2, 1.0, 0.02);
        level.playSound(null, player.blockPosition(), SoundEvents.SHIELD_BLOCK, SoundSource.PLAYERS, 1.0f, 0.6f);
    }

    private static void castSlam(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        Vec3 pos = player.position();
        level.sendParticles(new DustParticleOptions(new Vector3f(0.35f, 0.0f, 0.55f), 2.0f), pos.x, pos.y + 0.2,
                pos.z, 80, 2.0, 0.3, 2.0, 0.06);
        level.playSound(null, player.blockPosition(), SoundEvents.WARDEN_SONIC_BOOM, SoundSource.PLAYERS, 0.5f, 0.7f);
        // The box is smaller than the nova's, 4 out and 1 below, but the knockback is stronger at
        // 1.4 sideways and 0.55 up. Each target is also slowed at level II for 3 seconds.
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(pos.x - 4, pos.y - 1, pos.z - 4, pos.x + 4, pos.y + 3, pos.z + 4),
                e -> e != player && e.isAlive())) {
            target.hurt(player.damageSources().magic(), 18.0f);
            Vec3 push = target.position().subtract(player.position());
            if (push.lengthSqr() > 0.01) {
                target.push(push.normalize().x * 1.4, 0.55, push.normalize().z * 1.4);
            }
            target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 1));
        }
    }

    private static void castChains(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        Vec3 pos = player.position();
        level.sendParticles(new DustParticleOptions(new Vector3f(0.2f, 0.0f, 0.35f), 1.2f), pos.x, pos.y + 0.6,
                pos.z, 70, 4.0, 0.8, 4.0, 0.01);
        level.playSound(null, player.blockPosition(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 0.8f, 0.45f);
        // The widest area, 8 blocks out horizontally, trades low damage for slowness at amplifier
        // 6 (level VII) for 80 ticks.
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(pos.x - 8, pos.y - 2, pos.z - 8, pos.x + 8, pos.y + 4, pos.z + 8),
                e -> e != player && e.isAlive())) {
            target.hurt(player.damageSources().magic(), 6.0f);
            target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 80, 6));
        }
    }

    private static void castSiphon(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        Vec3 pos = player.position();
        int hits = 0;
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(pos.x - 5, pos.y - 2, pos.z - 5, pos.x + 5, pos.y + 3, pos.z + 5),
                e -> e != player && e.isAlive())) {
            target.hurt(player.damageSources().magic(), 10.0f);
            level.sendParticles(net.minecraft.core.particles.ParticleTypes.SOUL, target.getX(), target.getY() + 0.8,
                    target.getZ(), 12, 0.3, 0.4, 0.3, 0.02);
            // Counts every living entity in the box, whether or not the hurt call took effect.
            hits++;
        }
        if (hits > 0) {
            // Heals 2 per target, capped at 8. Three targets heal 6; six targets still heal 8.
            float heal = Math.min(2.0f * hits, 8.0f);
            player.heal(heal);
            level.sendParticles(net.minecraft.core.particles.ParticleTypes.HEART, player.getX(), player.getY() + 1.2,
                    player.getZ(), Math.min(hits, 4), 0.4, 0.4, 0.4, 0.0);
        }
        level.playSound(null, player.blockPosition(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 0.9f, 0.5f);
    }

    private static void castBlink(ServerPlayer player) {
        Vec3 start = player.getEyePosition();
        Vec3 dir = player.getLookAngle().normalize();
        Vec3 end = start.add(dir.scale(16.0));
        net.minecraft.world.entity.Entity hit = null;
        // Searches for entities along the 16-block look ray, inside the player's box stretched
        // along the ray and grown by 1. Only living, pickable entities other than the caster
        // qualify.
        net.minecraft.world.phys.EntityHitResult entityHit = net.minecraft.world.entity.projectile.ProjectileUtil
                .getEntityHitResult(player.level(), player, start, end,
                        player.getBoundingBox().expandTowards(dir.scale(16.0)).inflate(1.0),
                        e -> e != player && e.isAlive() && e.isPickable());
        // A non-living hit is ignored, and the blink falls through to the block-ray branch below.
        if (entityHit != null && entityHit.getEntity() instanceof LivingEntity) {
            hit = entityHit.getEntity();
        }
        ServerLevel level = player.serverLevel();
        if (hit != null) {
            // Lands 1.4 blocks short of the target along the look direction, at the target's foot
            // height.
            Vec3 dest = hit.position().add(dir.scale(-1.4));
            if (level.noCollision(player, player.getBoundingBox()
                    .move(dest.x - player.getX(), dest.y - player.getY(), dest.z - player.getZ()))) {
                // The teleport happens before the damage. If the spot is blocked, neither happens,
                // no mana is refunded, and the closing particles and sound still play where the
                // player stands.
                player.teleportTo(dest.x, dest.y, dest.z);
                ((LivingEntity) hit).hurt(player.damageSources().magic(), 16.0f);
                level.sendParticles(new DustParticleOptions(new Vector3f(0.35f, 0.0f, 0.55f), 1.3f), hit.getX(),
                        hit.getY() + 1.0, hit.getZ(), 30, 0.4, 0.7, 0.4, 0.04);
                level.sendParticles(net.minecraft.core.particles.ParticleTypes.CRIT, hit.getX(), hit.getY() + 1.0,
                        hit.getZ(), 15, 0.3, 0.5, 0.3, 0.15);
            }
        } else {
            BlockHitResult blockHit = level.clip(new ClipContext(start, end, ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, player));
            Vec3 target = blockHit.getType() == HitResult.Type.MISS ? end
                    : blockHit.getLocation().subtract(dir.scale(0.8));
            if (level.noCollision(player, player.getBoundingBox()
                    .move(target.x - player.getX(), target.y - player.getY(), target.z - player.getZ()))) {
                player.teleportTo(target.x, target.y, target.z);
            } else {
                // Only the block-ray branch refunds, with 20, and it returns early so no arrival
                // effects play.
                setMana(player, mana(player) + 20);
                return;
            }
        }
        level.sendParticles(new DustParticleOptions(new Vector3f(0.35f, 0.0f, 0.55f), 1.4f), player.getX(),
                player.getY() + 0.8, player.getZ(), 25, 0.4, 0.7, 0.4, 0.05);
        level.playSound(null, player.blockPosition(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS,
                1.0f, 1.2f);
    }

    private static void castWave(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        Vec3 from = player.getEyePosition();
        Vec3 dir = player.getLookAngle().normalize();
        DustParticleOptions dust = new DustParticleOptions(new Vector3f(0.35f, 0.0f, 0.55f), 1.6f);
        Set<Integer> hit = new HashSet<>();
        // Samples the line every 0.5 blocks from 0.5 to 20 inclusive, 40 points in all. No block
        // ray is cast, so the wave passes through walls.
        for (double r = 0.5; r <= 20.0; r += 0.5) {
            Vec3 p = from.add(dir.scale(r));
            level.sendParticles(dust, p.x, p.y, p.z, 3, 0.15, 0.15, 0.15, 0.01);
            // Each sample checks a 2.4-block cube, so neighbouring cubes overlap heavily and most
            // entities fall inside several of them.
            for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class,
                    new AABB(p.x - 1.2, p.y - 1.2, p.z - 1.2, p.x + 1.2, p.y + 1.2, p.z + 1.2),
                    e -> e != player && e.isAlive())) {
                // Set.add returns false for an id already recorded, so each entity is damaged and
                // weakened only once per wave.
                if (hit.add(target.getId())) {
                    target.hurt(player.damageSources().magic(), 14.0f);
                    target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 80, 0));
                }
            }
        }
        level.playSound(null, player.blockPosition(), SoundEvents.WARDEN_SONIC_BOOM, SoundSource.PLAYERS, 0.4f, 1.3f);
    }
}
