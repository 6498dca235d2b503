// Stand-in for Iron's Spells' SonicBoomSpell: plain, only what this project calls and its mixin names.
package io.redspace.ironsspellbooks.spells.eldritch;

import io.redspace.ironsspellbooks.api.config.DefaultConfig;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.SchoolRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import io.redspace.ironsspellbooks.capabilities.magic.MagicManager;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** irons_spellbooks:sonic_boom. A cast sends a line of sonic boom particles along the caster's look, one per block. */
public class SonicBoomSpell extends AbstractSpell {
    private static final int RANGE = 20;
    private final ResourceLocation spellId = ResourceLocation.fromNamespaceAndPath("irons_spellbooks", "sonic_boom");
    private final DefaultConfig defaultConfig = new DefaultConfig()
            .setMinRarity(SpellRarity.COMMON)
            .setSchoolResource(SchoolRegistry.ELDRITCH_RESOURCE)
            .setMaxLevel(10)
            .build();

    @Override public ResourceLocation getSpellResource() { return spellId; }
    @Override public DefaultConfig getDefaultConfig() { return defaultConfig; }

    @Override
    public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource castSource, MagicData playerMagicData) {
        Vec3 from = entity.getEyePosition();
        Vec3 dir = entity.getLookAngle().normalize();
        // This stub only draws the particle line and hurts nothing along it, unlike Iron's sonic
        // boom, which damages the entities in its path.
        for (int i = 1; i <= RANGE; i++) {
            Vec3 p = from.add(dir.scale(i));
            MagicManager.spawnParticles(level, ParticleTypes.SONIC_BOOM, p.x, p.y, p.z, 1, 0, 0, 0, 0, true);
        }
        super.onCast(level, spellLevel, entity, castSource, playerMagicData);
    }
}
