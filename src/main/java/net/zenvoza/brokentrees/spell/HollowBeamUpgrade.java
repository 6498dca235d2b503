/*
 * Anvil hook that turns a scroll holding Hollow Beam, plus a Void Shard, into a copy of the scroll
 * one spell level higher. Only the first active spell slot is examined. The result is offered
 * through the event's output and costs rather than applied to the scroll directly.
 */
package net.zenvoza.brokentrees.spell;

import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.api.spells.ISpellContainerMutable;
import io.redspace.ironsspellbooks.api.spells.SpellSlot;
import io.redspace.ironsspellbooks.registries.ComponentRegistry;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.AnvilUpdateEvent;

/**
 * Run any Scroll containing Hollow Beam through an anvil with a Void Shard
 * to bump its spell level, up to MAX_LEVEL.
 */
@EventBusSubscriber(modid = "brokentrees")
public class HollowBeamUpgrade {
    /**
     * This is the same cap as the spell's configured maximum level of 10, and a level 10 scroll
     * produces no output.
     */
    private static final int MAX_LEVEL = 10;

    @SubscribeEvent
    public static void onAnvil(AnvilUpdateEvent event) {
        ItemStack left = event.getLeft();
        ItemStack right = event.getRight();

        if (!(left.getItem() instanceof io.redspace.ironsspellbooks.item.Scroll)) return;
        if (!right.is(net.zenvoza.brokentrees.item.ModItems.VOID_SHARD.get())) return;

        ISpellContainer container = ISpellContainer.get(left);
        if (container == null || container.isEmpty()) return;

        List<SpellSlot> spells = container.getActiveSpells();
        if (spells.isEmpty()) return;

        // Only the first slot counts, so a scroll holding Hollow Beam in a later slot gets no
        // output.
        SpellSlot slot = spells.get(0);
        if (!slot.getSpell().equals(ModSpells.HOLLOW_BEAM.get())) return;

        int level = slot.getLevel();
        if (level >= MAX_LEVEL) return;

        ItemStack out = left.copy();
        ISpellContainerMutable mut = container.mutableCopy();
        // Removing the spell and re-adding it at slot.index() keeps it in its original position
        // with the new level.
        mut.removeSpellAtIndex(slot.index());
        mut.addSpellAtIndex(slot.getSpell(), level + 1, slot.index(), false);
        out.set(ComponentRegistry.SPELL_CONTAINER.get(), mut.toImmutable());

        event.setOutput(out);
        // The XP cost is the new level: a level 3 scroll becomes level 4 for 4 levels, and one
        // shard is used up.
        event.setCost(level + 1);
        event.setMaterialCost(1);
    }
}
