/*
 * Runs a reactor that, while its block state is ACTIVE, adds up to 100,000 energy per tick to a
 * 5,000,000 buffer. Once every 20 game ticks it moves pressure, heat and stability, and it shuts
 * itself off when pressure or heat reaches 100. Adjacent void stabilizers lower pressure, and
 * adjacent cooling ports that hold coolant lower heat; while inactive, all three values drift back
 * on their own. Each of the six faces is a wrapper over the one shared buffer, and that face's
 * port mode decides whether it accepts or gives energy. The state is saved to NBT, copied whole
 * into client updates, and written to a buffer for the menu.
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
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.energy.EnergyStorage;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.zenvoza.brokentrees.block.ModBlocks;
import net.zenvoza.brokentrees.block.custom.ReactorIIIBlock;
import net.zenvoza.brokentrees.tech.ReactorIIIMenu;
import net.zenvoza.brokentrees.tech.ReactorPortMode;

public class ReactorIIIBlockEntity extends BlockEntity implements MenuProvider {
    public static final int CAPACITY = 5_000_000;
    public static final int GENERATION = 100_000;
    /**
     * Each extract call may take up to 200,000, twice what one tick generates, so an output face
     * can drain faster than the reactor fills.
     */
    public static final int MAX_EXTRACT = GENERATION * 2;
    public static final int MAX_RECEIVE = GENERATION;

    private static final int MAX_HEAT = 100;
    private static final int MAX_STABILITY = 100;
    private static final int MAX_PRESSURE = 100;

    /**
     * The one buffer that every face shares; the wrappers in the sided map only gate access to it.
     */
    private final ReactorEnergyStorage energy = new ReactorEnergyStorage(CAPACITY, MAX_RECEIVE, MAX_EXTRACT);
    /**
     * The constructor sets every face to OUTPUT, so a reactor that has not been configured only
     * gives energy.
     */
    private final Map<Direction, ReactorPortMode> modes = new EnumMap<>(Direction.class);
    private final Map<Direction, IEnergyStorage> sided = new EnumMap<>(Direction.class);
    private int heat = 0;
    private int stability = MAX_STABILITY;
    private int pressure = 0;

    public ReactorIIIBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.REACTOR_III.get(), pos, state);
        for (Direction d : Direction.values()) { modes.put(d, ReactorPortMode.OUTPUT); sided.put(d, new Sided(d)); }
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, ReactorIIIBlockEntity reactor) {
        if (level.isClientSide) return;
        boolean active = state.getValue(ReactorIIIBlock.ACTIVE);
        boolean changed = false;
        if (active) {
            int before = reactor.energy.getEnergyStored();
            // Generation is capped at the free space: with 4,950,000 stored, only 50,000 is added
            // and the buffer lands exactly on capacity.
            if (before < CAPACITY) { reactor.energy.generate(Math.min(GENERATION, CAPACITY - before)); changed = true; }
            // The heat simulation steps once a second (every 20 ticks), while generation runs
            // every tick.
            if (level.getGameTime() % 20L == 0L) {
                int oldHeat = reactor.heat;
                int oldP = reactor.pressure;
                int oldS = reactor.stability;

                // Pressure gains 2 per second, or 3 above heat 75, and each adjacent stabilizer
                // (at most 4 count) removes 6. One stabilizer is enough to make pressure fall: at
                // heat 80 with one stabilizer, the change is 3 - 6 = -3 per second. The result is
                // clamped to 0..100.
                int pressureGain = reactor.heat > 75 ? 3 : 2;
                int stabilizers = reactor.countStabilizers(level);
                reactor.pressure = Math.max(0, Math.min(MAX_PRESSURE, reactor.pressure + pressureGain - stabilizers * ((VoidStabilizerBlockEntity.PRESSURE_REDUCTION_PER_SECOND))));

                // Heat gain uses the pressure that was just updated: 6 below pressure 50 and 7
                // from 50 to 99. Adjacent cooling is then subtracted and the result clamped to
                // 0..100.
                int heatGain = 6 + reactor.pressure / 50;
                int cooling = reactor.adjacentCooling(level);
                reactor.heat = Math.max(0, Math.min(MAX_HEAT, reactor.heat + heatGain - cooling));

                // Stability loses 3 above heat 80 and 1 from heat 61 to 80, and regains 1 at heat
                // 60 or less, always staying within 0..100.
                if (reactor.heat > 60) {
                    reactor.stability = Math.max(0, reactor.stability - (reactor.heat > 80 ? 3 : 1));
                } else {
                    reactor.stability = Math.min(MAX_STABILITY, reactor.stability + 1);
                }
                // Only a real change in one of the three values sets the flag here, so a second
                // with no change adds no update of its own.
                changed |= oldHeat != reactor.heat || oldP != reactor.pressure || oldS != reactor.stability;
            }
            // This is checked on every active tick, not only once a second: reaching pressure 100
            // or heat 100 turns ACTIVE off and costs 15 stability, floored at 0.
            if (reactor.pressure >= MAX_PRESSURE || reactor.heat >= MAX_HEAT) {
                level.setBlock(pos, state.setValue(ReactorIIIBlock.ACTIVE, false), 3);
                reactor.stability = Math.max(0, reactor.stability - 15);
                changed = true;
            }
        } else if (level.getGameTime() % 20L == 0L) {
            int oh = reactor.heat;
            int op = reactor.pressure;
            int os = reactor.stability;

            // While off, heat drops 3 and pressure drops 5 per second, neither going below 0.
            reactor.heat = Math.max(0, reactor.heat - 3);
            reactor.pressure = Math.max(0, reactor.pressure - 5);

            // Stability regains 3 only once both heat and pressure are at 60 or below. A reactor
            // that shut down at heat 100 needs 14 steps (100 down to 58) before it starts
            // recovering.
            if (reactor.heat <= 60 && reactor.pressure <= 60) {
                reactor.stability = Math.min(MAX_STABILITY, reactor.stability + 3);
            }
            changed |= oh != reactor.heat || op != reactor.pressure || os != reactor.stability;
        }
        // One save and one block update per tick cover generation, the simulation and a shutdown
        // together.
        if (changed) {
            reactor.setChanged();
            level.sendBlockUpdated(pos, state, level.getBlockState(pos), 3);
        }
    }

    private int countStabilizers(Level level) {
        int c = 0;
        for (Direction d : Direction.values()) if (level.getBlockState(worldPosition.relative(d)).is(ModBlocks.VOID_STABILIZER.get())) c++;
        // Stabilizers are found by block state on all six faces, but no more than 4 are counted.
        return Math.min(4, c);
    }

    private int adjacentCooling(Level level) {
        int total = 0;
        // A neighbour adds cooling only if it is a cooling port entity with coolant above 0. The
        // rates add with no cap, so enough cooling makes heat fall even while the reactor runs.
        for (Direction d : Direction.values()) if (level.getBlockEntity(worldPosition.relative(d)) instanceof ReactorCoolingPortBlockEntity p && p.getCoolant() > 0) total += p.getCoolingPerSecond();
        return total;
    }

    public int getEnergyStored() { return energy.getEnergyStored(); }
    public int getCapacity() { return energy.getMaxEnergyStored(); }
    public int getOutputPerTick() { return GENERATION; }
    public int getHeat() { return heat; }
    public int getStability() { return stability; }
    public int getPressure() { return pressure; }
    /**
     * These two figures are recomputed from the world on each call and return 0 before the entity
     * has a level.
     */
    public int getStabilizers() { return level == null ? 0 : countStabilizers(level); }
    public int getCooling() { return level == null ? 0 : adjacentCooling(level); }
    public boolean isGenerating() { return getBlockState().getValue(ReactorIIIBlock.ACTIVE); }
    /**
     * A null side gets the raw buffer with no port-mode check. A real side gets its wrapper, which
     * checks the mode on every call.
     */
    public IEnergyStorage getEnergyStorage(Direction d) { return d == null ? energy : sided.get(d); }
    public ReactorPortMode getPortMode(Direction d) { return modes.getOrDefault(d, ReactorPortMode.OUTPUT); }
    /**
     * Only the server cycles modes. Invalidating capabilities makes neighbours that cached this
     * face query it again and see the new direction of flow.
     */
    public void cyclePortMode(Direction d) { if (d == null || level == null || level.isClientSide) return; modes.put(d, getPortMode(d).next()); setChanged(); level.invalidateCapabilities(worldPosition); }
    // Two bits per side, placed by direction ordinal.
    public int getPortConfigMask() { int m = 0; for (Direction d : Direction.values()) m |= getPortMode(d).ordinal() << (d.ordinal() * 2); return m; }
    /**
     * Reads two bits per face at the same offsets that getPortConfigMask writes, and clamps a
     * value past the last mode to the last one. Only the map is updated here.
     */
    public void setPortConfigMask(int m) { for (Direction d : Direction.values()) { int i = (m >> (d.ordinal() * 2)) & 0b11; modes.put(d, ReactorPortMode.values()[Math.min(i, ReactorPortMode.values().length - 1)]); } }
    /**
     * Flipping ACTIVE in the block state is what starts or stops the generation branch in
     * serverTick.
     */
    public void toggle() { if (level != null) level.setBlock(worldPosition, getBlockState().cycle(ReactorIIIBlock.ACTIVE), 3); setChanged(); }

    @Override protected void saveAdditional(CompoundTag tag, HolderLookup.Provider regs) { super.saveAdditional(tag, regs); tag.put("Energy", energy.serializeNBT(regs)); tag.putInt("Heat", heat); tag.putInt("Stability", stability); tag.putInt("Pressure", pressure); tag.putInt("PortConfig", getPortConfigMask()); }
    /**
     * Loaded stats are clamped to 0..100. A missing key reads as 0, so a tag with no Stability
     * loads as 0, not as full. Without PortConfig, the faces keep their OUTPUT defaults.
     */
    @Override protected void loadAdditional(CompoundTag tag, HolderLookup.Provider regs) { super.loadAdditional(tag, regs); if (tag.contains("Energy")) energy.deserializeNBT(regs, tag.get("Energy")); heat = Math.max(0, Math.min(MAX_HEAT, tag.getInt("Heat"))); stability = Math.max(0, Math.min(MAX_STABILITY, tag.getInt("Stability"))); pressure = Math.max(0, Math.min(MAX_PRESSURE, tag.getInt("Pressure"))); if (tag.contains("PortConfig")) setPortConfigMask(tag.getInt("PortConfig")); }
    /**
     * The client update tag holds the full saved state, so energy, heat, stability, pressure and
     * port modes all reach the client.
     */
    @Override public CompoundTag getUpdateTag(HolderLookup.Provider regs) { CompoundTag t = new CompoundTag(); saveAdditional(t, regs); return t; }
    public Packet<ClientGamePacketListener> getUpdatePacket() { return ClientboundBlockEntityDataPacket.create(this); }
    @Override public Component getDisplayName() { return Component.translatable("block.brokentrees.reactor_iii"); }
    @Override public AbstractContainerMenu createMenu(int id, Inventory inv, Player player) { return new ReactorIIIMenu(id, inv, worldPosition); }
    /**
     * The reader must take the fields in this exact order: position, energy, capacity, output,
     * active flag, heat, stability, pressure, cooling, stabilizers, port mask.
     */
    public void writeMenuData(RegistryFriendlyByteBuf buf) { buf.writeBlockPos(worldPosition); buf.writeInt(getEnergyStored()); buf.writeInt(getCapacity()); buf.writeInt(getOutputPerTick()); buf.writeBoolean(isGenerating()); buf.writeInt(heat); buf.writeInt(stability); buf.writeInt(pressure); buf.writeInt(getCooling()); buf.writeInt(getStabilizers()); buf.writeInt(getPortConfigMask()); }

    private final class Sided implements IEnergyStorage {
        private final Direction d;
        Sided(Direction d) { this.d = d; }
        /**
         * A face accepts energy only in INPUT mode and gives it only in OUTPUT mode; in any other
         * mode both directions return 0.
         */
        @Override public int receiveEnergy(int amount, boolean simulate) { return getPortMode(d) == ReactorPortMode.INPUT ? energy.receiveEnergy(amount, simulate) : 0; }
        @Override public int extractEnergy(int amount, boolean simulate) { return getPortMode(d) == ReactorPortMode.OUTPUT ? energy.extractEnergy(amount, simulate) : 0; }
        @Override public int getEnergyStored() { return energy.getEnergyStored(); }
        @Override public int getMaxEnergyStored() { return energy.getMaxEnergyStored(); }
        @Override public boolean canExtract() { return getPortMode(d) == ReactorPortMode.OUTPUT; }
        @Override public boolean canReceive() { return getPortMode(d) == ReactorPortMode.INPUT; }
    }

    private final class ReactorEnergyStorage extends EnergyStorage {
        ReactorEnergyStorage(int capacity, int maxReceive, int maxExtract) { super(capacity, maxReceive, maxExtract); }
        /**
         * Writes the protected counter directly, so generation skips the receive limit and the
         * INPUT check and is clamped only to capacity. It does not mark the entity dirty;
         * serverTick does that itself.
         */
        void generate(int amount) { energy = Math.min(capacity, energy + amount); }
        /**
         * A real, non-simulated transfer marks the entity dirty so that the new energy level is
         * saved.
         */
        @Override public int extractEnergy(int amount, boolean simulate) { int extracted = super.extractEnergy(amount, simulate); if (extracted > 0 && !simulate) ReactorIIIBlockEntity.this.setChanged(); return extracted; }
        @Override public int receiveEnergy(int amount, boolean simulate) { int received = super.receiveEnergy(amount, simulate); if (received > 0 && !simulate) ReactorIIIBlockEntity.this.setChanged(); return received; }
    }
}
