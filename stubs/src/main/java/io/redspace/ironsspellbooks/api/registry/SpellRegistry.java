// Stand-in for Iron's Spells' SpellRegistry: plain, only what this project calls.
package io.redspace.ironsspellbooks.api.registry;

import io.redspace.ironsspellbooks.api.config.DefaultConfig;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import io.redspace.ironsspellbooks.spells.eldritch.SonicBoomSpell;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * The spell registry (irons_spellbooks:spells). When this class loads it makes the registry, where DeferredRegister finds
 * it by key, and registers "none" and the Iron's spells that this project names by id; their configs are the stand-in's
 * own (common at level 1, legendary at level 10), not Iron's.
 */
public class SpellRegistry {
    public static final ResourceKey<Registry<AbstractSpell>> SPELL_REGISTRY_KEY =
            ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("irons_spellbooks", "spells"));
    private static final Registry<AbstractSpell> REGISTRY = BuiltInRegistries.create(SPELL_REGISTRY_KEY, null);
    private static final AbstractSpell NONE = register(new Named("none", 1));

    static {
        register(new SonicBoomSpell());
        for (String id : new String[] {"blaze_storm", "blizzard", "burning_dash", "dragon_breath", "electrocute", "fire_breath",
                "fireball", "firebolt", "flaming_barrage", "flaming_strike", "lightning_bolt", "lightning_lance", "ray_of_siphoning",
                "shadow_slash", "snowball", "volt_strike"}) {
            register(new Named(id, 10));
        }
    }

    private static AbstractSpell register(AbstractSpell spell) {
        return Registry.register(REGISTRY, spell.getSpellResource(), spell);
    }

    public static AbstractSpell none() { return NONE; }

    /** The registered spell, or "none" for an unknown id. */
    public static AbstractSpell getSpell(ResourceLocation id) {
        AbstractSpell spell = id == null ? null : REGISTRY.get(id);
        return spell == null ? NONE : spell;
    }

    public static AbstractSpell getSpell(String id) { return getSpell(id == null ? null : ResourceLocation.tryParse(id)); }

    /** Every registered spell but "none", in registration order. */
    public static List<AbstractSpell> getEnabledSpells() { return REGISTRY.stream().filter(s -> s != NONE).toList(); }

    /** An Iron's spell that the stand-in only needs as an object with an id. */
    private static final class Named extends AbstractSpell {
        private final ResourceLocation id;
        private final DefaultConfig config;

        Named(String path, int maxLevel) {
            this.id = ResourceLocation.fromNamespaceAndPath("irons_spellbooks", path);
            this.config = new DefaultConfig().setMinRarity(SpellRarity.COMMON).setMaxLevel(maxLevel).build();
        }

        @Override public ResourceLocation getSpellResource() { return id; }
        @Override public DefaultConfig getDefaultConfig() { return config; }
    }
}
