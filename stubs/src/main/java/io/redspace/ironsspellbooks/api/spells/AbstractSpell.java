// Stand-in for Iron's Spells' AbstractSpell: plain, only what this project calls and overrides.
package io.redspace.ironsspellbooks.api.spells;

import io.redspace.ironsspellbooks.api.config.DefaultConfig;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.level.Level;

/**
 * A spell: its id, its default config, and the numbers that its subclass sets in the constructor. Power at a level is
 * (baseSpellPower + spellPowerPerLevel * (level - 1)) times the caster's spell power and the power of the spell's school.
 */
public abstract class AbstractSpell {
    protected int baseSpellPower = 1;
    protected int spellPowerPerLevel = 1;
    protected int castTime;
    protected int baseManaCost;
    protected int manaCostPerLevel;

    public abstract ResourceLocation getSpellResource();

    public abstract DefaultConfig getDefaultConfig();

    public CastType getCastType() { return CastType.INSTANT; }

    /** The id as "namespace:path". */
    public String getSpellId() { return getSpellResource().toString(); }

    public int getMaxLevel() { return getDefaultConfig().maxLevel; }

    public SpellRarity getMinRarity() { return getDefaultConfig().minRarity; }

    /** The rarity at a level: the minimum rarity at level 1, rising evenly to legendary at the max level. */
    public SpellRarity getRarity(int spellLevel) {
        int min = getMinRarity().ordinal();
        int span = SpellRarity.LEGENDARY.ordinal() - min;
        int max = Math.max(1, getMaxLevel() - 1);
        int level = Math.max(1, Math.min(spellLevel, getMaxLevel()));
        return SpellRarity.values()[min + Math.round((level - 1) * span / (float) max)];
    }

    public int getCastTime(int spellLevel) { return castTime; }


    public float getSpellPower(int spellLevel, Entity sourceEntity) {
        double power = baseSpellPower + spellPowerPerLevel * (spellLevel - 1);
        if (sourceEntity instanceof LivingEntity living) {
            power *= attributeValue(living, AttributeRegistry.SPELL_POWER);
            ResourceLocation school = getDefaultConfig().schoolResource;
            if (school != null) {
                ResourceLocation schoolPower = school.withPath(school.getPath() + "_spell_power");
                if (BuiltInRegistries.ATTRIBUTE.containsKey(schoolPower)) {
                    power *= attributeValue(living, BuiltInRegistries.ATTRIBUTE.getHolder(schoolPower).get());
                }
            }
        }
        return (float) power;
    }

    private static double attributeValue(LivingEntity entity, Holder<Attribute> attribute) {
        AttributeInstance instance = entity.getAttribute(attribute);
        return instance == null ? 1.0 : instance.getValue();
    }

    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) { return List.of(); }

    public boolean allowLooting() { return true; }

    /** Magic damage caused by the attacker. */
    public DamageSource getDamageSource(Entity attacker) { return attacker.damageSources().source(DamageTypes.MAGIC, attacker); }

    public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource castSource, MagicData playerMagicData) {
    }

    /** Called each server tick while a continuous cast goes on. */
    public void onServerCastTick(Level level, int spellLevel, LivingEntity entity, MagicData playerMagicData) {
    }

    @Override public String toString() { return getSpellId(); }
}
