/*
 * Deferred register for this mod's spells in the Iron's Spellbooks spell registry. register must
 * be given the mod event bus during setup, after which HOLLOW_BEAM.get() returns the registered
 * HollowBeamSpell.
 */
package net.zenvoza.brokentrees.spell;

import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registers BrokenTrees-only spells.
 */
public class ModSpells {
    public static final DeferredRegister<AbstractSpell> SPELLS = DeferredRegister.create(SpellRegistry.SPELL_REGISTRY_KEY, "brokentrees");

    /**
     * Registered as hollow_beam, giving the id brokentrees:hollow_beam that HollowBeamSpell also
     * builds for itself.
     */
    public static final DeferredHolder<AbstractSpell, HollowBeamSpell> HOLLOW_BEAM =
            SPELLS.register("hollow_beam", HollowBeamSpell::new);

    public static void register(IEventBus modEventBus) {
        SPELLS.register(modEventBus);
    }
}
