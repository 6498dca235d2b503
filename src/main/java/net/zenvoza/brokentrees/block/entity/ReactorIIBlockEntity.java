/*
 * Runs a reactor block entity that adds energy every server tick while its block state's ACTIVE
 * property is true. Once per second it updates heat and stability, and it draws cooling from
 * adjacent ReactorCoolingPortBlockEntity neighbours. Three single-item upgrade slots change
 * output, heat gain and stability loss. External energy access goes through one wrapper per side,
 * and each wrapper checks that side's port mode, so only INPUT sides receive and only OUTPUT sides
 * extract. The full saved tag doubles as the client sync payload, and the port modes are packed
 * into one int for both saving and the menu buffer.
 */
package net.zenvoza.brokentrees.block.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.energy.EnergyStorage;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.zenvoza.brokentrees.block.custom.ReactorIIBlock;
import net.zenvoza.brokentrees.item.ModItems;
import net.zenvoza.brokentrees.tech.ReactorIIMenu;
import net.zenvoza.brokentrees.tech.ReactorPortMode;

public class ReactorIIBlockEntity extends BlockEntity implements Container, MenuProvider {
    public static final int CAPACITY = 2_000_000;
    public static final int NORMAL_GENERATION = 25_000;
    public static final int OVERDRIVE_GENERATION = 50_000;
    public static final int MAX_EXTRACT_PER_TICK = 100_000;
    public static final int MAX_RECEIVE_PER_TICK = 50_000;
    private static final int MAX_HEAT = 100;
    private static final int MAX_STABILITY = 100;
    private static final int UPGRADE_SLOTS = 3;

    /**
     * Limits external transfers to 50,000 in and 100,000 out per call; reactor generation goes
     * through generateEnergy, which ignores the receive limit.
     */
    private final ReactorEnergyStorage energyStorage = new ReactorEnergyStorage(CAPACITY, MAX_RECEIVE_PER_TICK, MAX_EXTRACT_PER_TICK);
    /**
     * Holds one mode per side; the constructor fills all six sides, so lookups normally hit.
     */
    private final Map<Direction, ReactorPortMode> portModes = new EnumMap<>(Direction.class);
    /**
     * Each side's wrapper is created once and handed out by getEnergyStorage(direction).
     */
    private final Map<Direction, IEnergyStorage> sidedEnergy = new EnumMap<>(Direction.class);
    /**
     * Each slot is checked for one specific item: slot 0 the power module, slot 1 the heat sink,
     * slot 2 the stability regulator.
     */
    private final NonNullList<ItemStack> upgrades = NonNullList.withSize(UPGRADE_SLOTS, ItemStack.EMPTY);

    /**
     * heat stays within 0..MAX_HEAT and stability within 0..MAX_STABILITY; loadAdditional clamps
     * both on load.
     */
    private int heat = 0;
    private int stability = MAX_STABILITY;
    private boolean overdrive = false;

    public ReactorIIBlockEntity(BlockPos pos, BlockState blockState) {
        super(ModBlockEntities.REACTOR_II.get(), pos, blockState);
        // Every side starts as OUTPUT, so a new reactor takes in no external energy until a side
        // is cycled.
        for (Direction direction : Direction.values()) {
            this.portModes.put(direction, ReactorPortMode.OUTPUT);
            this.sidedEnergy.put(direction, new SidedReactorEnergyStorage(direction));
        }
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, ReactorIIBlockEntity reactor) {
        if (level.isClientSide) return;

        boolean active = state.getValue(ReactorIIBlock.ACTIVE);
        boolean changed = false;

        if (active) {
            int beforeEnergy = reactor.energyStorage.getEnergyStored();
            // Generation is capped at the free space, e.g. 1,990,000 stored with 25,000 output
            // adds only 10,000.
            if (beforeEnergy < CAPACITY) {
                reactor.energyStorage.generateEnergy(Math.min(reactor.getOutputPerTick(), CAPACITY - beforeEnergy));
                changed = true;
            }

            // The heat and stability rules run only on game ticks that are multiples of 20, i.e.
            // once per second.
            if (level.getGameTime() % 20L == 0L) {
                int beforeHeat = reactor.heat;
                // Heat gain is 4 per second normally and 8 in overdrive; the heat sink lowers
                // these to 3 or 7, never below 1.
                int heatGeneration = reactor.overdrive ? 8 : 4;
                if (reactor.hasHeatSink()) heatGeneration = Math.max(1, heatGeneration - 1);
                // Coolant is consumed only when there is heat to remove, so ports are not drained
                // while the reactor is at 0.
                int cooling = reactor.heat > 0 ? reactor.applyCooling(level) : 0;
                // Worked example: heat 50, overdrive gain 8, cooling 5 gives 53; the result is
                // clamped to 0..100.
                reactor.heat = Math.max(0, Math.min(MAX_HEAT, reactor.heat + heatGeneration - cooling));
                changed |= beforeHeat != reactor.heat;

                int beforeStability = reactor.stability;
                int stabilityLoss = 0;
                // Stability bands: heat up to 55 loses nothing, 56 to 75 loses 1 per second, above
                // 75 loses 3. Overdrive adds 1 only when a loss already applies, and the regulator
                // removes 1. So heat 80 in overdrive with a regulator loses 3+1-1=3.
                if (reactor.heat > 55 && reactor.heat <= 75) {
                    stabilityLoss = 1;
                } else if (reactor.heat > 75) {
                    stabilityLoss = 3;
                }
                if (reactor.overdrive && stabilityLoss > 0) stabilityLoss++;
                if (reactor.hasStabilityRegulator()) stabilityLoss = Math.max(0, stabilityLoss - 1);
                if (stabilityLoss > 0) {
                    reactor.stability = Math.max(0, reactor.stability - stabilityLoss);
                } else if (reactor.heat <= 55) {
                    reactor.stability = Math.min(MAX_STABILITY, reactor.stability + 1);
                }
                changed |= beforeStability != reactor.stability;
            }

            // Checked every tick, not only on the second. Reaching MAX_HEAT switches the block
            // off, drops overdrive and costs 10 stability on top of the per-second loss.
            if (reactor.heat >= MAX_HEAT) {
                // Flag 3 notifies neighbours and sends the new state to clients.
                level.setBlock(pos, state.setValue(ReactorIIBlock.ACTIVE, false), 3);
                reactor.overdrive = false;
                reactor.stability = Math.max(0, reactor.stability - 10);
                changed = true;
            }
        } else {
            // An inactive reactor can never keep overdrive, even if it was loaded with the flag
            // set.
            if (reactor.overdrive) {
                reactor.overdrive = false;
                changed = true;
            }
            // Passive cooling of 2 per second while off; it uses no coolant from the ports.
            if (level.getGameTime() % 20L == 0L && reactor.heat > 0) {
                int beforeHeat = reactor.heat;
                reactor.heat = Math.max(0, reactor.heat - 2);
                changed |= beforeHeat != reactor.heat;
            }
            // Evaluated after this second's cooling, so heat that has just dropped to 55 already
            // gives the +3 recovery.
            if (level.getGameTime() % 20L == 0L && reactor.heat <= 55) {
                int beforeStability = reactor.stability;
                reactor.stability = Math.min(MAX_STABILITY, reactor.stability + 3);
                changed |= beforeStability != reactor.stability;
            }
        }

        // While active and below capacity this fires every tick, so the entity is saved and synced
        // each tick.
        if (changed) {
            reactor.setChanged();
            // Passes the state captured at tick start as the old state and the current level state
            // as the new one; these differ after an overheat shutdown.
            level.sendBlockUpdated(pos, state, level.getBlockState(pos), 3);
        }
    }

    /**
     * Display value only: sums the rate of neighbouring ports that still hold coolant, without
     * consuming anything.
     */
    public int getCoolingPerSecond() {
        if (this.level == null) return 0;
        int total = 0;
        for (Direction direction : Direction.values()) {
            BlockPos neighborPos = this.worldPosition.relative(direction);
            if (this.level.getBlockEntity(neighborPos) instanceof ReactorCoolingPortBlockEntity cooling && cooling.getCoolant() > 0) {
                total += cooling.getCoolingPerSecond();
            }
        }
        return total;
    }

    /**
     * Counts coolant in every adjacent port, including ports whose rate is excluded by
     * getCoolingPerSecond.
     */
    public int getCoolantStored() {
        if (this.level == null) return 0;
        int total = 0;
        for (Direction direction : Direction.values()) {
            BlockPos neighborPos = this.worldPosition.relative(direction);
            if (this.level.getBlockEntity(neighborPos) instanceof ReactorCoolingPortBlockEntity cooling) total += cooling.getCoolant();
        }
        return total;
    }

    /**
     * Calls consumeCoolingSecond on every adjacent port whatever its coolant level, and sums what
     * each one returns.
     */
    private int applyCooling(Level level) {
        int totalCooling = 0;
        for (Direction direction : Direction.values()) {
            BlockPos neighborPos = this.worldPosition.relative(direction);
            if (level.getBlockEntity(neighborPos) instanceof ReactorCoolingPortBlockEntity cooling) {
                totalCooling += cooling.consumeCoolingSecond();
            }
        }
        return totalCooling;
    }

    public IEnergyStorage getEnergyStorage() { return this.energyStorage; }
    public IEnergyStorage getEnergyStorage(Direction direction) {
        // A null side returns the internal storage directly, with no port-mode gating.
        return direction == null ? this.energyStorage : this.sidedEnergy.get(direction);
    }

    public ReactorPortMode getPortMode(Direction direction) {
        return direction == null ? ReactorPortMode.OUTPUT : this.portModes.getOrDefault(direction, ReactorPortMode.OUTPUT);
    }

    /**
     * Runs on the server only. Capabilities are invalidated so neighbours holding cached energy
     * handlers look them up again and see the new mode.
     */
    public void cyclePortMode(Direction direction) {
        if (direction == null || this.level == null || this.level.isClientSide) return;
        this.portModes.put(direction, getPortMode(direction).next());
        setChanged();
        this.level.invalidateCapabilities(this.worldPosition);
        this.level.sendBlockUpdated(this.worldPosition, getBlockState(), getBlockState(), 3);
    }

    // Two bits per side, indexed by the direction's ordinal.
    public int getPortConfigMask() {
        // Each side occupies bits 2*ordinal and 2*ordinal+1, so the six sides use the low 12 bits.
        // For example, mode ordinal 1 on UP (ordinal 1) contributes 1<<2 = 4.
        int mask = 0;
        for (Direction direction : Direction.values()) {
            mask |= getPortMode(direction).ordinal() << (direction.ordinal() * 2);
        }
        return mask;
    }

    public void setPortConfigMask(int mask) {
        ReactorPortMode[] modes = ReactorPortMode.values();
        for (Direction direction : Direction.values()) {
            // Extracts that side's two bits; an index beyond the last mode is clamped to the last
            // one rather than throwing.
            int index = (mask >> (direction.ordinal() * 2)) & 3;
            this.portModes.put(direction, modes[Math.min(index, modes.length - 1)]);
        }
    }

    public int getEnergyStored() { return this.energyStorage.getEnergyStored(); }
    public int getCapacity() { return this.energyStorage.getMaxEnergyStored(); }
    public int getOutputPerTick() {
        // Worked example: 25,000 plus 5,000 with the power module is 30,000, doubled to 60,000 in
        // overdrive.
        int base = NORMAL_GENERATION + (hasPowerModule() ? 5_000 : 0);
        return this.overdrive ? base * 2 : base;
    }
    public int getHeat() { return this.heat; }
    public int getStability() { return this.stability; }
    /**
     * Reads the block state, so it reflects ACTIVE as changed by toggle or an overheat shutdown.
     */
    public boolean isGenerating() { return this.getBlockState().getValue(ReactorIIBlock.ACTIVE); }
    public boolean isOverdrive() { return this.overdrive; }
    public boolean hasPowerModule() { return this.upgrades.get(0).is(ModItems.DREADCORE_POWER_MODULE.get()); }
    public boolean hasHeatSink() { return this.upgrades.get(1).is(ModItems.REACTOR_HEAT_SINK.get()); }
    public boolean hasStabilityRegulator() { return this.upgrades.get(2).is(ModItems.REACTOR_STABILITY_REGULATOR.get()); }

    public void toggle() {
        if (this.level == null) return;
        // Flips ACTIVE in the level first, so the isGenerating check below sees the new value and
        // turning off also clears overdrive.
        this.level.setBlock(this.worldPosition, this.getBlockState().cycle(ReactorIIBlock.ACTIVE), 3);
        if (!isGenerating()) this.overdrive = false;
        setChanged();
    }

    public void toggleOverdrive() {
        // Overdrive can only be switched while the reactor is generating.
        if (this.level == null || !isGenerating()) return;
        this.overdrive = !this.overdrive;
        setChanged();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("Energy", this.energyStorage.serializeNBT(registries));
        tag.putInt("Heat", this.heat);
        tag.putInt("Stability", this.stability);
        tag.putBoolean("Overdrive", this.overdrive);
        // Port modes are stored as the packed mask rather than per-side tags.
        tag.putInt("PortConfig", getPortConfigMask());
        ContainerHelper.saveAllItems(tag, this.upgrades, registries);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Missing keys fall back to an empty-energy, cold, fully stable reactor, and out-of-range
        // values are clamped.
        if (tag.contains("Energy")) this.energyStorage.deserializeNBT(registries, tag.get("Energy"));
        this.heat = clamp(tag.contains("Heat") ? tag.getInt("Heat") : 0, 0, MAX_HEAT);
        this.stability = clamp(tag.contains("Stability") ? tag.getInt("Stability") : MAX_STABILITY, 0, MAX_STABILITY);
        this.overdrive = tag.getBoolean("Overdrive");
        if (tag.contains("PortConfig")) setPortConfigMask(tag.getInt("PortConfig"));
        // Clears first because loadAllItems only fills slots present in the tag, so an absent slot
        // must end up empty.
        this.upgrades.clear();
        ContainerHelper.loadAllItems(tag, this.upgrades, registries);
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The client receives the complete saved state, including energy, heat, port config and
        // upgrades.
        CompoundTag tag = new CompoundTag();
        saveAdditional(tag, registries);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet is built from getUpdateTag, so every sendBlockUpdated call carries the full
        // state.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.brokentrees.reactor_ii");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        // The menu only gets the position; values for the client come from writeMenuData.
        return new ReactorIIMenu(containerId, inventory, this.worldPosition);
    }

    /**
     * Fields are written in a fixed order, and whoever reads this buffer must consume them in the
     * same order and with the same types.
     */
    public void writeMenuData(RegistryFriendlyByteBuf buffer) {
        buffer.writeBlockPos(this.worldPosition);
        buffer.writeInt(getEnergyStored());
        buffer.writeInt(getCapacity());
        buffer.writeInt(getOutputPerTick());
        buffer.writeBoolean(isGenerating());
        buffer.writeInt(getHeat());
        buffer.writeInt(getStability());
        buffer.writeInt(getCoolingPerSecond());
        buffer.writeInt(getCoolantStored());
        buffer.writeBoolean(isOverdrive());
        buffer.writeInt(getPortConfigMask());
    }

    @Override
    public int getContainerSize() { return this.upgrades.size(); }
    @Override
    public boolean isEmpty() {
        for (ItemStack stack : this.upgrades) {
            if (!stack.isEmpty()) return false;
        }
        return true;
    }
    @Override
    public ItemStack getItem(int slot) { return slot >= 0 && slot < this.upgrades.size() ? this.upgrades.get(slot) : ItemStack.EMPTY; }
    @Override
    public ItemStack removeItem(int slot, int amount) {
        if (slot < 0 || slot >= this.upgrades.size()) return ItemStack.EMPTY;
        // Marks the entity changed only when something was actually removed.
        ItemStack result = ContainerHelper.removeItem(this.upgrades, slot, amount);
        if (!result.isEmpty()) setChanged();
        return result;
    }
    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        // Unlike removeItem, this does not call setChanged.
        return slot >= 0 && slot < this.upgrades.size() ? ContainerHelper.takeItem(this.upgrades, slot) : ItemStack.EMPTY;
    }
    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot < 0 || slot >= this.upgrades.size()) return;
        if (stack.isEmpty()) {
            this.upgrades.set(slot, ItemStack.EMPTY);
        } else {
            // Stores a one-item copy, so the caller's stack is not altered and no slot holds more
            // than one item.
            ItemStack stored = stack.copy();
            stored.setCount(1);
            this.upgrades.set(slot, stored);
        }
        setChanged();
    }
    @Override
    public int getMaxStackSize() { return 1; }
    @Override
    public boolean stillValid(Player player) { return Container.stillValidBlockEntity(this, player); }
    /**
     * Empties all three upgrade slots, which also removes their effects on output, heat and
     * stability.
     */
    @Override
    public void clearContent() { this.upgrades.clear(); setChanged(); }

    /**
     * A non-static inner class, so successful external transfers can mark the owning block entity
     * changed.
     */
    private final class ReactorEnergyStorage extends EnergyStorage {
        private ReactorEnergyStorage(int capacity, int maxReceive, int maxExtract) { super(capacity, maxReceive, maxExtract); }
        /**
         * Writes the energy field directly, bypassing the 50,000 receive limit and canReceive, so
         * up to 60,000 per tick of generation is not throttled.
         */
        private void generateEnergy(int amount) {
            if (amount > 0) this.energy = Math.min(this.capacity, this.energy + amount);
        }
        @Override
        public int extractEnergy(int maxExtract, boolean simulate) {
            // Simulated or empty transfers leave the entity unmarked; only real movement triggers
            // a save.
            int extracted = super.extractEnergy(maxExtract, simulate);
            if (extracted > 0 && !simulate) ReactorIIBlockEntity.this.setChanged();
            return extracted;
        }
        @Override
        public int receiveEnergy(int maxReceive, boolean simulate) {
            int received = super.receiveEnergy(maxReceive, simulate);
            if (received > 0 && !simulate) ReactorIIBlockEntity.this.setChanged();
            return received;
        }
    }

    /**
     * Reads the port mode on every call, so a cycled mode applies immediately to the same wrapper
     * instance.
     */
    private final class SidedReactorEnergyStorage implements IEnergyStorage {
        private final Direction direction;
        private SidedReactorEnergyStorage(Direction direction) { this.direction = direction; }
        @Override
        public int receiveEnergy(int maxReceive, boolean simulate) {
            // Modes other than INPUT refuse to receive, and modes other than OUTPUT refuse to
            // extract below.
            return getPortMode(this.direction) == ReactorPortMode.INPUT ? energyStorage.receiveEnergy(maxReceive, simulate) : 0;
        }
        @Override
        public int extractEnergy(int maxExtract, boolean simulate) {
            return getPortMode(this.direction) == ReactorPortMode.OUTPUT ? energyStorage.extractEnergy(maxExtract, simulate) : 0;
        }
        @Override
        public int getEnergyStored() { return energyStorage.getEnergyStored(); }
        @Override
        public int getMaxEnergyStored() { return energyStorage.getMaxEnergyStored(); }
        @Override
        public boolean canExtract() { return getPortMode(this.direction) == ReactorPortMode.OUTPUT && energyStorage.canExtract(); }
        @Override
        public boolean canReceive() { return getPortMode(this.direction) == ReactorPortMode.INPUT && energyStorage.canReceive(); }
    }
}
