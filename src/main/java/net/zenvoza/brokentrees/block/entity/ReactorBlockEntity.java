/*
 * Runs a reactor that adds energy every tick while its block state's ACTIVE flag is set, and
 * tracks heat and stability. Once every 20 game ticks it adds one heat, takes cooling from
 * adjacent cooling-port block entities, and moves stability up or down by heat band. Reaching
 * maximum heat switches the block off. Each side has a port mode, and the sided energy wrappers
 * read that mode on every call. The modes are packed into one two-bit-per-side mask, which is
 * shared by NBT saving, the client update tag and the menu data.
 */
package net.zenvoza.brokentrees.block.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.util.Mth;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.energy.EnergyStorage;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.zenvoza.brokentrees.block.custom.ReactorBlock;
import net.zenvoza.brokentrees.tech.ReactorMenu;
import net.zenvoza.brokentrees.tech.ReactorPortMode;

public class ReactorBlockEntity extends BlockEntity implements MenuProvider {
    public static final int CAPACITY = 1_000_000;
    public static final int GENERATION_PER_TICK = 5_000;
    public static final int MAX_RECEIVE_PER_TICK = 5_000;
    public static final int MAX_EXTRACT_PER_TICK = 5_000;
    private static final int MAX_HEAT = 100;
    private static final int MAX_STABILITY = 100;

    /**
     * Inner subclass so generation can write energy directly past the receive limit, and so real
     * transfers mark this block entity dirty.
     */
    private final ReactorEnergyStorage energyStorage = new ReactorEnergyStorage(CAPACITY, MAX_RECEIVE_PER_TICK, MAX_EXTRACT_PER_TICK);
    /**
     * Every direction is filled in the constructor with OUTPUT, so lookups normally never miss.
     */
    private final Map<Direction, ReactorPortMode> portModes = new EnumMap<>(Direction.class);
    /**
     * One wrapper per side, created once; each wrapper reads portModes at call time, so changing a
     * mode never requires rebuilding this map.
     */
    private final Map<Direction, IEnergyStorage> sidedEnergy = new EnumMap<>(Direction.class);
    private int heat = 0;
    private int stability = MAX_STABILITY;

    public ReactorBlockEntity(BlockPos pos, BlockState blockState) {
        super(ModBlockEntities.REACTOR.get(), pos, blockState);
        for (Direction direction : Direction.values()) {
            portModes.put(direction, ReactorPortMode.OUTPUT);
            sidedEnergy.put(direction, new SidedReactorEnergyStorage(direction));
        }
    }

    /**
     * Static with the level, position, state and entity as arguments, matching a block entity
     * ticker; returns at once on the client.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, ReactorBlockEntity reactor) {
        if (level.isClientSide) {
            return;
        }

        boolean active = state.getValue(ReactorBlock.ACTIVE);
        boolean changed = false;

        if (active) {
            int before = reactor.energyStorage.getEnergyStored();
            if (before < CAPACITY) {
                // Tops up without overshooting, for example 998,000 stored gives 2,000 generated
                // rather than 5,000.
                int generated = Math.min(GENERATION_PER_TICK, CAPACITY - before);
                reactor.energyStorage.generateEnergy(generated);
                changed = true;
            }

            // Once per 20 ticks, which is one second at the normal tick rate. Cooling is drawn
            // only when heat is above zero, so a cold reactor uses no coolant. Example: heat 10
            // with two ports giving 3 each gives 10 + 1 - 6 = 5, clamped to 0..100.
            if (level.getGameTime() % 20 == 0) {
                int oldHeat = reactor.heat;
                int heatGain = reactor.heat < MAX_HEAT ? 1 : 0;
                int cooling = reactor.heat > 0 ? reactor.applyCooling(level) : 0;
                reactor.heat = Math.max(0, Math.min(MAX_HEAT, reactor.heat + heatGain - cooling));
                changed |= oldHeat != reactor.heat;

                int oldStability = reactor.stability;
                // Stability bands: heat up to 60 gains 1 per second, 61 to 80 loses 1, and above
                // 80 loses 2, never below 0.
                if (reactor.heat <= 60) {
                    reactor.stability = Math.min(MAX_STABILITY, reactor.stability + 1);
                } else if (reactor.heat <= 80) {
                    reactor.stability = Math.max(0, reactor.stability - 1);
                } else {
                    reactor.stability = Math.max(0, reactor.stability - 2);
                }
                changed |= oldStability != reactor.stability;
            }

            // Checked every tick, not only on the once-per-second pass. Flag 3 notifies neighbours
            // and sends the change to clients. The extra 5-point stability loss applies once,
            // because the next tick sees the block inactive and takes the cooling-down branch.
            if (reactor.heat >= MAX_HEAT) {
                level.setBlock(pos, state.setValue(ReactorBlock.ACTIVE, false), 3);
                reactor.stability = Math.max(0, reactor.stability - 5);
                changed = true;
            }
        } else {
            // While inactive, heat drops by 1 per second without using coolant. Stability recovers
            // by 2 per second only once heat is at or below 60, so a reactor shut down at 100
            // waits about 40 seconds before recovering.
            if (level.getGameTime() % 20 == 0 && reactor.heat > 0) {
                int oldHeat = reactor.heat;
                reactor.heat = Math.max(0, reactor.heat - 1);
                changed |= oldHeat != reactor.heat;
            }
            if (level.getGameTime() % 20 == 0 && reactor.heat <= 60) {
                int oldStability = reactor.stability;
                reactor.stability = Math.min(MAX_STABILITY, reactor.stability + 2);
                changed |= oldStability != reactor.stability;
            }
        }

        // Saving and client sync happen only on ticks where energy, heat or stability actually
        // moved.
        if (changed) {
            reactor.setChanged();
            level.sendBlockUpdated(pos, state, level.getBlockState(pos), Block.UPDATE_ALL);
        }
    }

    /**
     * Read-only preview for display: it sums the rates of adjacent ports that still hold coolant
     * and consumes nothing, unlike applyCooling.
     */
    public int getCoolingPerSecond() {
        if (level == null) {
            return 0;
        }
        int total = 0;
        for (Direction direction : Direction.values()) {
            BlockPos neighbor = worldPosition.relative(direction);
            if (level.getBlockEntity(neighbor) instanceof ReactorCoolingPortBlockEntity port && port.getCoolant() > 0) {
                total += port.getCoolingPerSecond();
            }
        }
        return total;
    }

    /**
     * Counts coolant in every adjacent port, including ports whose cooling would be zero.
     */
    public int getCoolantStored() {
        if (level == null) {
            return 0;
        }
        int total = 0;
        for (Direction direction : Direction.values()) {
            BlockPos neighbor = worldPosition.relative(direction);
            if (level.getBlockEntity(neighbor) instanceof ReactorCoolingPortBlockEntity port) {
                total += port.getCoolant();
            }
        }
        return total;
    }

    /**
     * Each adjacent port uses one coolant unit and returns its rate; an empty port adds 0, so the
     * result can be less than getCoolingPerSecond suggested only if a port runs dry.
     */
    private int applyCooling(Level level) {
        int totalCooling = 0;
        for (Direction direction : Direction.values()) {
            BlockPos neighbor = worldPosition.relative(direction);
            if (level.getBlockEntity(neighbor) instanceof ReactorCoolingPortBlockEntity port) {
                totalCooling += port.consumeCoolingSecond();
            }
        }
        return totalCooling;
    }

    public IEnergyStorage getEnergyStorage() {
        return energyStorage;
    }

    /**
     * A null side returns the unrestricted internal storage; a real side returns the mode-gated
     * wrapper.
     */
    public IEnergyStorage getEnergyStorage(Direction side) {
        return side == null ? energyStorage : sidedEnergy.get(side);
    }

    public ReactorPortMode getPortMode(Direction side) {
        return side == null ? ReactorPortMode.OUTPUT : portModes.getOrDefault(side, ReactorPortMode.OUTPUT);
    }

    /**
     * Server side only. Invalidating capabilities makes neighbours look up the side again under
     * its new mode, and the block update pushes the new mask to clients through the update tag.
     */
    public void cyclePortMode(Direction side) {
        if (side == null || level == null || level.isClientSide) {
            return;
        }
        portModes.put(side, getPortMode(side).next());
        setChanged();
        level.invalidateCapabilities(worldPosition);
        level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
    }

    // Two bits per side, indexed by direction ordinal.
    public int getPortConfigMask() {
        // Mode ordinal m for the side with ordinal d lands at bits 2d and 2d+1, so six sides use
        // 12 bits; for example, mode ordinal 1 on UP (ordinal 1) alone gives 1 << 2 = 4.
        int mask = 0;
        for (Direction direction : Direction.values()) {
            mask |= getPortMode(direction).ordinal() << (direction.ordinal() * 2);
        }
        return mask;
    }

    public void setPortConfigMask(int mask) {
        for (Direction direction : Direction.values()) {
            // Reads back the two bits for this side.
            int mode = (mask >> (direction.ordinal() * 2)) & 3;
            ReactorPortMode[] values = ReactorPortMode.values();
            // A two-bit value past the last mode maps to the last mode instead of throwing. This
            // only updates the map and does not invalidate capabilities.
            portModes.put(direction, values[Math.min(mode, values.length - 1)]);
        }
    }

    public int getEnergyStored() {
        return energyStorage.getEnergyStored();
    }

    public int getCapacity() {
        return energyStorage.getMaxEnergyStored();
    }

    public int getOutputPerTick() {
        return GENERATION_PER_TICK;
    }

    public int getHeat() {
        return heat;
    }

    public int getStability() {
        return stability;
    }

    public boolean isGenerating() {
        // Reads the block state, so the menu and ticking logic share one source of truth for
        // on/off.
        return getBlockState().getValue(ReactorBlock.ACTIVE);
    }

    public void toggle() {
        if (level == null) {
            return;
        }
        // Flips ACTIVE in the block state; heat and stability stay as they are and keep evolving
        // in serverTick.
        level.setBlock(worldPosition, getBlockState().cycle(ReactorBlock.ACTIVE), 3);
        setChanged();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Port modes are stored as the packed mask from getPortConfigMask.
        tag.put("Energy", energyStorage.serializeNBT(registries));
        tag.putInt("Heat", heat);
        tag.putInt("Stability", stability);
        tag.putInt("PortConfig", getPortConfigMask());
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Missing keys fall back to 0 heat, full stability and the constructor's all-OUTPUT ports,
        // and loaded values are clamped to their ranges.
        if (tag.contains("Energy")) {
            energyStorage.deserializeNBT(registries, tag.get("Energy"));
        }
        heat = Mth.clamp(tag.contains("Heat") ? tag.getInt("Heat") : 0, 0, MAX_HEAT);
        stability = Mth.clamp(tag.contains("Stability") ? tag.getInt("Stability") : MAX_STABILITY, 0, MAX_STABILITY);
        if (tag.contains("PortConfig")) {
            setPortConfigMask(tag.getInt("PortConfig"));
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Reuses the save format, so clients receive energy, heat, stability and the port mask.
        CompoundTag tag = new CompoundTag();
        saveAdditional(tag, registries);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet carries the update tag built above.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.brokentrees.reactor");
    }

    @Override
    public AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) {
        return new ReactorMenu(id, inventory, worldPosition);
    }

    /**
     * The write order is the wire format, so any reader must read these values in exactly this
     * order.
     */
    public void writeMenuData(RegistryFriendlyByteBuf buf) {
        buf.writeBlockPos(worldPosition);
        buf.writeInt(getEnergyStored());
        buf.writeInt(getCapacity());
        buf.writeInt(getOutputPerTick());
        buf.writeBoolean(isGenerating());
        buf.writeInt(getHeat());
        buf.writeInt(getStability());
        buf.writeInt(getCoolingPerSecond());
        buf.writeInt(getCoolantStored());
        buf.writeInt(getPortConfigMask());
    }

    /**
     * Non-static so it can call the outer entity's setChanged.
     */
    private final class ReactorEnergyStorage extends EnergyStorage {
        private ReactorEnergyStorage(int capacity, int maxReceive, int maxExtract) {
            super(capacity, maxReceive, maxExtract);
        }

        /**
         * Writes the inherited energy field directly, ignoring maxReceive and canReceive, capped
         * at capacity; zero or negative amounts do nothing. serverTick marks the entity dirty
         * itself.
         */
        private void generateEnergy(int amount) {
            if (amount > 0) {
                this.energy = Math.min(capacity, energy + amount);
            }
        }

        @Override
        public int extractEnergy(int toExtract, boolean simulate) {
            // Marks dirty only for non-simulated transfers that moved energy.
            int result = super.extractEnergy(toExtract, simulate);
            if (result > 0 && !simulate) {
                setChanged();
            }
            return result;
        }

        @Override
        public int receiveEnergy(int toReceive, boolean simulate) {
            // Marks dirty only for non-simulated transfers that moved energy.
            int result = super.receiveEnergy(toReceive, simulate);
            if (result > 0 && !simulate) {
                setChanged();
            }
            return result;
        }
    }

    /**
     * Per-side view of the shared storage. A side accepts energy only in INPUT mode and gives it
     * only in OUTPUT mode, and any other mode does neither. Stored and maximum energy are reported
     * whatever the mode.
     */
    private final class SidedReactorEnergyStorage implements IEnergyStorage {
        private final Direction side;

        private SidedReactorEnergyStorage(Direction side) {
            this.side = side;
        }

        @Override
        public int receiveEnergy(int amount, boolean simulate) {
            return getPortMode(side) == ReactorPortMode.INPUT ? energyStorage.receiveEnergy(amount, simulate) : 0;
        }

        @Override
        public int extractEnergy(int amount, boolean simulate) {
            return getPortMode(side) == ReactorPortMode.OUTPUT ? energyStorage.extractEnergy(amount, simulate) : 0;
        }

        @Override
        public int getEnergyStored() {
            return energyStorage.getEnergyStored();
        }

        @Override
        public int getMaxEnergyStored() {
            return energyStorage.getMaxEnergyStored();
        }

        @Override
        public boolean canExtract() {
            return getPortMode(side) == ReactorPortMode.OUTPUT && energyStorage.canExtract();
        }

        @Override
        public boolean canReceive() {
            return getPortMode(side) == ReactorPortMode.INPUT && energyStorage.canReceive();
        }
    }
}
