// Stand-in for Iron's Spells' BlockRegistry: registers irons_spellbooks:arcane_anvil (the magician's job site), when this class loads.
package io.redspace.ironsspellbooks.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class BlockRegistry {
    static {
        Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.fromNamespaceAndPath("irons_spellbooks", "arcane_anvil"),
                new Block(BlockBehaviour.Properties.of()));
    }
}
