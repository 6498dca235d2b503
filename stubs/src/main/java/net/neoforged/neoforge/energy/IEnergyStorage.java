// Stand-in for NeoForge's IEnergyStorage: a store of Forge Energy that may take and give energy.
package net.neoforged.neoforge.energy;

public interface IEnergyStorage {
    /** Adds up to toReceive; returns how much was (or, simulated, would be) taken. */
    int receiveEnergy(int toReceive, boolean simulate);

    /** Removes up to toExtract; returns how much was (or, simulated, would be) given. */
    int extractEnergy(int toExtract, boolean simulate);

    int getEnergyStored();
    int getMaxEnergyStored();
    boolean canExtract();
    boolean canReceive();
}
