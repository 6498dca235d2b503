/*
 * Each call in registerCapabilities binds one block entity type to a provider lambda under
 * NeoForge's block energy storage capability. A neighbour that asks a reactor or cable position
 * for energy then reaches that block entity's own storage. The method has to receive the
 * RegisterCapabilitiesEvent for any of this to take effect.
 */
package net.zenvoza.brokentrees.tech;

import net.minecraft.core.Direction;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.zenvoza.brokentrees.block.entity.FECableBlockEntity;
import net.zenvoza.brokentrees.block.entity.ModBlockEntities;
import net.zenvoza.brokentrees.block.entity.ReactorBlockEntity;
import net.zenvoza.brokentrees.block.entity.ReactorIIBlockEntity;
import net.zenvoza.brokentrees.block.entity.ReactorIIIBlockEntity;

/** Registers NeoForge block energy storage capabilities for the reactors and FE cables. */
public final class ReactorCapabilities {

    private ReactorCapabilities() {}

    public static void registerCapabilities(RegisterCapabilitiesEvent event) {
        // Reactor providers pass the queried side on, so each reactor can answer per face.
        // NeoForge may pass a null side for a side-less query.
        event.registerBlockEntity(
                Capabilities.EnergyStorage.BLOCK,
                ModBlockEntities.REACTOR.get(),
                (be, side) -> be.getEnergyStorage(side));
        event.registerBlockEntity(
                Capabilities.EnergyStorage.BLOCK,
                ModBlockEntities.REACTOR_II.get(),
                (be, side) -> be.getEnergyStorage(side));
        event.registerBlockEntity(
                Capabilities.EnergyStorage.BLOCK,
                ModBlockEntities.REACTOR_III.get(),
                (be, side) -> be.getEnergyStorage(side));
        // The cable's provider ignores the side and returns one storage for every face.
        event.registerBlockEntity(
                Capabilities.EnergyStorage.BLOCK,
                ModBlockEntities.FE_CABLE.get(),
                (be, side) -> be.getEnergyStorage());
    }
}
