/*
 * Server-side sustained beam. On each cast tick it samples points along the caster's look
 * direction out to 30 blocks and draws two layers of dust particles at each one. It also damages
 * and darkens every living entity inside a box around any sample, at most once per tick. The
 * particle colour comes from a per-spell colour read from the caster's spellbook or held items,
 * keyed by this spell's resource id, with a fixed default. Damage is the same spell power that
 * getUniqueInfo shows in the tooltip.
 */
package net.zenvoza.brokentrees.spell;

import io.redspace.ironsspellbooks.api.config.DefaultConfig;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.SchoolRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Hollow Beam - a continuous singularity beam that pierces everything in a line.
 * Continuous-cast spell: hold to sustain, damages every entity in a thin cylinder
 * in front of the caster and applies darkness.
 */
public class HollowBeamSpell extends AbstractSpell {
    /**
     * Its string form, brokentrees:hollow_beam, is also the key for the colour lookup and matches
     * the name ModSpells registers this spell under.
     */
    private final ResourceLocation spellId = ResourceLocation.fromNamespaceAndPath("brokentrees", "hollow_beam");
    private final DefaultConfig defaultConfig = new DefaultConfig()
            .setMinRarity(SpellRarity.LEGENDARY)
            .setSchoolResource(SchoolRegistry.ELDRITCH_RESOURCE)
            .setMaxLevel(10)
            .setCooldownSeconds(10)
            .build();

    /**
     * These are scaling values read by AbstractSpell; getSpellPower, built from them, is used
     * directly as the per-tick damage.
     */
    public HollowBeamSpell() {
        this.manaCostPerLevel = 2;
        this.baseSpellPower = 6;
        this.spellPowerPerLevel = 2;
        this.castTime = 120;
        this.baseManaCost = 5;
    }

    @Override
    public CastType getCastType() {
        return CastType.CONTINUOUS;
    }

    @Override
    public DefaultConfig getDefaultConfig() {
        return defaultConfig;
    }

    @Override
    public ResourceLocation getSpellResource() {
        return spellId;
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        // The damage line floors spell power, so a power of 9.6 shows as 9 while the beam deals
        // 9.6 on each tick.
        return List.of(
                Component.translatable("ui.brokentrees.hollow_beam.damage",
                        Mth.floor(getSpellPower(spellLevel, caster))).withStyle(ChatFormatting.DARK_PURPLE),
                Component.translatable("ui.brokentrees.hollow_beam.pierces").withStyle(ChatFormatting.GRAY)
        );
    }

    @Override
    public boolean allowLooting() {
        return false;
    }

    @Override
    public void onServerCastTick(Level level, int spellLevel, LivingEntity entity, MagicData playerMagicData) {
        // Calls on the client return at once; all particles and damage are sent from the server.
        if (!(level instanceof ServerLevel sl)) return;

        Vec3 from = entity.getEyePosition();
        Vec3 dir = entity.getLookAngle().normalize();
        float dmg = getSpellPower(spellLevel, entity);
        // Ids of entities already damaged on this tick. The set is rebuilt on every call, so a
        // target that stays in the beam is struck again on each tick the cast continues.
        Set<Integer> hit = new HashSet<>();

        // Look up the user's configured color: prefer what they put in the spellbook,
        // fall back to the main hand, then the off hand.
        int storedColor = -1;
        // -1 means no colour found yet. Each later source is tried only while the value is still
        // negative.
        if (entity instanceof net.minecraft.world.entity.player.Player player) {
            ItemStack book = io.redspace.ironsspellbooks.api.util.Utils.getPlayerSpellbookStack(player);
            if (book != null && !book.isEmpty()) {
                storedColor = net.zenvoza.brokentrees.SpellColors.getSpellColor(book, spellId.toString());
            }
            if (storedColor < 0) {
                ItemStack main = player.getMainHandItem();
                if (!main.isEmpty()) storedColor = net.zenvoza.brokentrees.SpellColors.getSpellColor(main, spellId.toString());
            }
            if (storedColor < 0) {
                ItemStack off = player.getOffhandItem();
                if (!off.isEmpty()) storedColor = net.zenvoza.brokentrees.SpellColors.getSpellColor(off, spellId.toString());
            }
        }
        // This default also covers casters that are not players, since they skip every lookup.
        if (storedColor < 0) storedColor = 0xCC33FF;

        // Splits 0xRRGGBB into floats from 0 to 1. For the default 0xCC33FF this gives 0xCC/255 =
        // 0.8, 0x33/255 = 0.2 and 0xFF/255 = 1.0.
        float cr = ((storedColor >> 16) & 0xFF) / 255f;
        float cg = ((storedColor >> 8) & 0xFF) / 255f;
        float cb = (storedColor & 0xFF) / 255f;

        // The same colour is used at two sizes, 0.9 and 0.6, and both particles are sent at
        // identical points, layering a wider dust over a narrower core.
        net.minecraft.core.particles.DustParticleOptions beamDust =
                new net.minecraft.core.particles.DustParticleOptions(
                        new org.joml.Vector3f(cr, cg, cb), 0.9f);
        net.minecraft.core.particles.DustParticleOptions coreDust =
                new net.minecraft.core.particles.DustParticleOptions(
                        new org.joml.Vector3f(cr, cg, cb), 0.6f);

        // Samples fall at 0.5, 0.8 and so on up to 29.9 blocks, which is 99 points with two
        // particles each, or about 198 particles per tick.
        for (double r = 0.5; r <= 30.0; r += 0.3) {
            Vec3 p = from.add(dir.scale(r));
            sl.sendParticles(beamDust, p.x, p.y, p.z, 1, 0, 0, 0, 0);
            sl.sendParticles(coreDust, p.x, p.y, p.z, 1, 0, 0, 0, 0);

            // A cube 2.4 blocks wide around each sample. Samples are only 0.3 apart, so
            // consecutive cubes overlap heavily and most targets fall inside several of them.
            AABB box = new AABB(p.x - 1.2, p.y - 1.2, p.z - 1.2, p.x + 1.2, p.y + 1.2, p.z + 1.2);
            for (LivingEntity le : level.getEntitiesOfClass(LivingEntity.class, box, e -> e != entity && e.isAlive())) {
                // add returns false for an id already in the set, which limits an entity found in
                // several overlapping cubes to a single hit per tick.
                if (hit.add(le.getId())) {
                    le.hurt(getDamageSource(entity), dmg);
                    // Darkness lasts 40 ticks at amplifier 0 and is reapplied on every tick the
                    // target stays in the beam.
                    le.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 40, 0));
                }
            }
        }

        // Soft hum every 6 ticks so it doesn't spam.
        if (entity.tickCount % 6 == 0) {
            // A null player argument plays the sound to all nearby players, the caster included.
            level.playSound(null, entity.blockPosition(),
                    SoundEvents.WARDEN_SONIC_BOOM, SoundSource.PLAYERS, 0.5f, 1.4f);
        }
    }
}
