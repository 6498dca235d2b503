/*
 * Makes a cable block entity that holds up to 100,000 FE and moves energy in three passes on each
 * server tick. First it pushes to neighbours that are not cables and can receive, then it pulls
 * from neighbours that are not cables and can give, then it evens out with adjacent cables by
 * sending half of any downhill difference. Cables read and change each other's buffers directly,
 * so energy spreads one hop per tick. The buffer marks the block dirty on every real transfer,
 * including transfers made by neighbours through the capability.
 */
package net.zenvoza.brokentrees.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.EnergyStorage;
import net.neoforged.neoforge.energy.IEnergyStorage;

public class FECableBlockEntity extends BlockEntity {

    public static final int CAPACITY = 100_000;
    /**
     * This limit applies to each neighbour and each pass, not to the whole tick, so two receivers
     * can together take 100,000 in one tick.
     */
    public static final int MAX_TRANSFER = 50_000;

    /**
     * An inner class, so its setChanged calls mark this block entity as changed.
     */
    private final CableEnergyStorage energy = new CableEnergyStorage(CAPACITY, MAX_TRANSFER, MAX_TRANSFER);
    /**
     * Holds only what the push pass gave to non-cable receivers during the latest tick. It is
     * reset at the start of each tick and is not saved.
     */
    private int lastDeliveredEnergy;

    public FECableBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.FE_CABLE.get(), pos, state);
    }

    public IEnergyStorage getEnergyStorage() {
        return energy;
    }

    public int getEnergyStored() {
        return energy.getEnergyStored();
    }

    public int getLastDeliveredEnergy() {
        return lastDeliveredEnergy;
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, FECableBlockEntity cable) {
        if (level.isClientSide) {
            return;
        }

        // The stored amount at the start, so the final check can tell whether the net stored
        // energy changed.
        int before = cable.energy.getEnergyStored();
        cable.lastDeliveredEnergy = 0;

        // Directions are visited in a fixed order, so earlier sides get first claim on limited
        // energy.
        for (Direction direction : Direction.values()) {
            if (cable.energy.getEnergyStored() <= 0) {
                break;
            }

            BlockPos neighbor = pos.relative(direction);
            // Adjacent cables are skipped here and handled by the balancing pass below.
            if (level.getBlockEntity(neighbor) instanceof FECableBlockEntity) {
                continue;
            }

            // The neighbour is asked for its capability on the face that touches this cable.
            IEnergyStorage target = level.getCapability(Capabilities.EnergyStorage.BLOCK, neighbor, direction.getOpposite());
            if (target == null || !target.canReceive()) {
                continue;
            }

            int amount = Math.min(MAX_TRANSFER, cable.energy.getEnergyStored());
            int accepted = target.receiveEnergy(amount, false);
            if (accepted > 0) {
                // Only the amount the target accepted is removed, so energy a target refuses stays
                // in the cable.
                cable.energy.extractEnergy(accepted, false);
                cable.lastDeliveredEnergy += accepted;
            }
        }

        for (Direction direction : Direction.values()) {
            if (cable.energy.getEnergyStored() >= CAPACITY) {
                break;
            }

            BlockPos neighbor = pos.relative(direction);
            if (level.getBlockEntity(neighbor) instanceof FECableBlockEntity) {
                continue;
            }

            IEnergyStorage source = level.getCapability(Capabilities.EnergyStorage.BLOCK, neighbor, direction.getOpposite());
            if (source == null || !source.canExtract()) {
                continue;
            }

            // The request is the free room, capped at the limit. For example, with 70,000 stored
            // the cable asks for 30,000, so whatever is extracted always fits.
            int room = CAPACITY - cable.energy.getEnergyStored();
            int amount = Math.min(MAX_TRANSFER, room);
            int extracted = source.extractEnergy(amount, false);
            if (extracted > 0) {
                cable.energy.receiveEnergy(extracted, false);
            }
        }

        for (Direction direction : Direction.values()) {
            if (cable.energy.getEnergyStored() <= 0) {
                break;
            }

            BlockPos neighborPos = pos.relative(direction);
            if (!(level.getBlockEntity(neighborPos) instanceof FECableBlockEntity other)) {
                continue;
            }

            // Energy flows only from this cable to a cable holding less. For example, 10,000
            // against 4,000 gives a difference of 6,000, 3,000 is sent, and both end at 7,000. A
            // difference of 1 or less would send 0, so it is skipped.
            int difference = cable.energy.getEnergyStored() - other.energy.getEnergyStored();
            if (difference <= 1) {
                continue;
            }

            int amount = Math.min(Math.min(MAX_TRANSFER, difference / 2), cable.energy.getEnergyStored());
            if (amount > 0) {
                int accepted = other.energy.receiveEnergy(amount, false);
                // Only what the other cable accepted is taken out of this one.
                cable.energy.extractEnergy(accepted, false);
            }
        }

        // This compares only the net change. Balanced in and out flows still mark the block dirty
        // through the buffer overrides.
        if (cable.energy.getEnergyStored() != before) {
            cable.setChanged();
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Only the buffer is saved under "Energy"; lastDeliveredEnergy starts at 0 after a load.
        tag.put("Energy", energy.serializeNBT(registries));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Without the key the buffer keeps its starting value.
        if (tag.contains("Energy")) {
            energy.deserializeNBT(registries, tag.get("Energy"));
        }
    }

    /**
     * Wraps the standard storage so that any transfer that is not simulated and moves more than
     * zero marks the block entity as needing save, whoever calls it.
     */
    private final class CableEnergyStorage extends EnergyStorage {
        private CableEnergyStorage(int capacity, int maxReceive, int maxExtract) {
            super(capacity, maxReceive, maxExtract);
        }

        @Override
        public int receiveEnergy(int maxReceive, boolean simulate) {
            int received = super.receiveEnergy(maxReceive, simulate);
            if (received > 0 && !simulate) {
                setChanged();
            }
            return received;
        }

        @Override
        public int extractEnergy(int maxExtract, boolean simulate) {
            int extracted = super.extractEnergy(maxExtract, simulate);
            if (extracted > 0 && !simulate) {
                setChanged();
            }
            return extracted;
        }
    }
}
