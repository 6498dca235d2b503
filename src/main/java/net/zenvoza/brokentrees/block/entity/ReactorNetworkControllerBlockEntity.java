/*
 * Once every 10 game ticks on the server, walks the cable network that touches this block and
 * caches totals for a menu. The totals cover generation, consumption, stored energy, and counts of
 * reactors, other machines, cables and devices holding energy. scanNetwork runs a breadth-first
 * search over cable positions and collects each non-cable neighbour that exposes an energy
 * capability. It then sums figures from the cable entities and the collected devices. The fields
 * are replaced only at the end of a scan, saved to NBT and written for the menu, and forceScan
 * runs a scan on demand.
 */
package net.zenvoza.brokentrees.block.entity;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.zenvoza.brokentrees.block.ModBlocks;
import net.zenvoza.brokentrees.tech.ReactorNetworkControllerMenu;

public class ReactorNetworkControllerBlockEntity extends BlockEntity implements MenuProvider {
    private int generation;
    /**
     * The sum of what each visited cable last delivered, used as the network's draw.
     */
    private int consumption;
    private int networkStorage;
    private int reactorCount;
    private int machineCount;
    private int cableCount;
    private int poweredDevices;

    public ReactorNetworkControllerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.REACTOR_NETWORK_CONTROLLER.get(), pos, state);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, ReactorNetworkControllerBlockEntity controller) {
        if (level.isClientSide) return;
        if (level.getGameTime() % 10L == 0L) controller.scanNetwork(level);
    }

    public void scanNetwork(Level level) {
        Set<BlockPos> visitedCables = new HashSet<>();
        Set<BlockPos> devices = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();

        // Seeds the search: adjacent cables are queued, while adjacent non-cable blocks with
        // energy on the face toward this controller are counted as devices directly.
        for (Direction d : Direction.values()) {
            BlockPos n = worldPosition.relative(d);
            if (isCable(level, n)) queue.add(n);
            else if (level.getCapability(Capabilities.EnergyStorage.BLOCK, n, d.getOpposite()) != null) devices.add(n);
        }

        while (!queue.isEmpty()) {
            BlockPos cablePos = queue.removeFirst();
            // A position can be queued twice before it is visited, so the set's add also serves as
            // the duplicate check.
            if (!visitedCables.add(cablePos)) continue;
            for (Direction d : Direction.values()) {
                BlockPos n = cablePos.relative(d);
                // Cables are checked first, so a cable that also has an energy capability is
                // walked through and never counted as a device.
                if (isCable(level, n)) {
                    if (!visitedCables.contains(n)) queue.addLast(n);
                } else if (level.getCapability(Capabilities.EnergyStorage.BLOCK, n, d.getOpposite()) != null) {
                    devices.add(n);
                }
            }
        }

        int gen = 0, consume = 0, storage = 0, reactors = 0, machines = 0, powered = 0;
        // Each cable buffer adds to storage and each cable's last delivered energy adds to
        // consumption. A cable position with no cable entity adds nothing.
        for (BlockPos cable : visitedCables) {
            if (level.getBlockEntity(cable) instanceof FECableBlockEntity c) {
                storage += c.getEnergyStored();
                consume += c.getLastDeliveredEnergy();
            }
        }
        // devices is a set, so a machine that touches several cables, or both the controller and a
        // cable, is counted once.
        for (BlockPos devicePos : devices) {
            BlockEntity be = level.getBlockEntity(devicePos);
            IEnergyStorage storageCap = findEnergyCapability(level, devicePos);
            // Every device, reactors included, adds its stored energy through whatever capability
            // findEnergyCapability returns.
            if (storageCap != null) storage += storageCap.getEnergyStored();
            // The three reactor tiers are matched by type. Each counts as a reactor, adds its
            // per-tick output only while generating, and counts as powered when its buffer is not
            // empty. Every other device counts as a machine.
            if (be instanceof ReactorBlockEntity r) {
                reactors++;
                if (r.isGenerating()) gen += r.getOutputPerTick();
                if (r.getEnergyStored() > 0) powered++;
            } else if (be instanceof ReactorIIBlockEntity r2) {
                reactors++;
                if (r2.isGenerating()) gen += r2.getOutputPerTick();
                if (r2.getEnergyStored() > 0) powered++;
            } else if (be instanceof ReactorIIIBlockEntity r3) {
                reactors++;
                if (r3.isGenerating()) gen += r3.getOutputPerTick();
                if (r3.getEnergyStored() > 0) powered++;
            } else {
                machines++;
                if (storageCap != null && storageCap.getEnergyStored() > 0) powered++;
            }
        }
        // The fields are assigned only after the whole scan, so the getters never see a
        // half-finished total.
        generation = gen;
        consumption = consume;
        networkStorage = storage;
        reactorCount = reactors;
        machineCount = machines;
        cableCount = visitedCables.size();
        poweredDevices = powered;
        setChanged();
    }

    private static boolean isCable(Level level, BlockPos pos) {
        // A position counts as a cable if its block is the cable block or if it holds a cable
        // entity.
        return level.getBlockState(pos).is(ModBlocks.FE_CABLE.get()) || level.getBlockEntity(pos) instanceof FECableBlockEntity;
    }

    private static IEnergyStorage findEnergyCapability(Level level, BlockPos pos) {
        // Tries the side-less query first, then each face in Direction order, and returns the
        // first capability found, or null.
        IEnergyStorage cap = level.getCapability(Capabilities.EnergyStorage.BLOCK, pos, null);
        if (cap != null) return cap;
        for (Direction side : Direction.values()) {
            cap = level.getCapability(Capabilities.EnergyStorage.BLOCK, pos, side);
            if (cap != null) return cap;
        }
        return null;
    }

    public void forceScan() { if (level != null && !level.isClientSide) scanNetwork(level); }
    public int getGeneration() { return generation; }
    public int getConsumption() { return consumption; }
    /**
     * Generation minus consumption: 100,000 generated and 30,000 delivered gives 70,000. The
     * result goes negative when delivery exceeds generation.
     */
    public int getNetFlow() { return generation - consumption; }
    public int getNetworkStorage() { return networkStorage; }
    public int getReactorCount() { return reactorCount; }
    public int getMachineCount() { return machineCount; }
    public int getCableCount() { return cableCount; }
    public int getPoweredDevices() { return poweredDevices; }

    @Override protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) { super.saveAdditional(tag, registries); tag.putInt("Generation", generation); tag.putInt("Consumption", consumption); tag.putInt("NetworkStorage", networkStorage); tag.putInt("Reactors", reactorCount); tag.putInt("Machines", machineCount); tag.putInt("Cables", cableCount); tag.putInt("PoweredDevices", poweredDevices); }
    /**
     * Loaded totals, with missing keys read as 0, stay in place until the next scan replaces them.
     */
    @Override protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) { super.loadAdditional(tag, registries); generation = tag.getInt("Generation"); consumption = tag.getInt("Consumption"); networkStorage = tag.getInt("NetworkStorage"); reactorCount = tag.getInt("Reactors"); machineCount = tag.getInt("Machines"); cableCount = tag.getInt("Cables"); poweredDevices = tag.getInt("PoweredDevices"); }
    /**
     * Carries position, generation, consumption, net flow, storage and the reactor, machine and
     * cable counts in that order; the powered-device count is not sent.
     */
    public void writeMenuData(RegistryFriendlyByteBuf buf) { buf.writeBlockPos(worldPosition); buf.writeInt(generation); buf.writeInt(consumption); buf.writeInt(getNetFlow()); buf.writeInt(networkStorage); buf.writeInt(reactorCount); buf.writeInt(machineCount); buf.writeInt(cableCount); }
    @Override public Component getDisplayName() { return Component.translatable("block.brokentrees.reactor_network_controller"); }
    @Override public AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) { return new ReactorNetworkControllerMenu(id, inventory, worldPosition); }
}
