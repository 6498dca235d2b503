/*
 * Holds coolant for an adjacent reactor. Players add coolant through addCoolant, 1,000 per coolant
 * item, taken from the main hand first and then the off hand. The reactor calls
 * consumeCoolingSecond once per second while hot, which uses one unit and returns a rate of 2 plus
 * 1 per adjacent radiator block, capped at 5. sendStatus shows these figures to a player, and the
 * coolant amount is persisted and clamped on load.
 */
package net.zenvoza.brokentrees.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.zenvoza.brokentrees.block.ModBlocks;
import net.zenvoza.brokentrees.item.ModItems;

public class ReactorCoolingPortBlockEntity extends BlockEntity {
    public static final int MAX_COOLANT = 10_000;

    private int coolant = 0;

    public ReactorCoolingPortBlockEntity(BlockPos pos, BlockState blockState) {
        super(ModBlockEntities.REACTOR_COOLING_PORT.get(), pos, blockState);
    }

    public int getCoolant() {
        return coolant;
    }

    public int getMaxCoolant() {
        return MAX_COOLANT;
    }

    /**
     * Returns false if the port is full or neither hand holds the coolant item.
     */
    public boolean addCoolant(Player player) {
        if (coolant >= MAX_COOLANT) {
            return false;
        }

        ItemStack held = player.getMainHandItem();
        if (!held.is(ModItems.REACTOR_COOLANT.get())) {
            held = player.getOffhandItem();
        }
        if (!held.is(ModItems.REACTOR_COOLANT.get())) {
            return false;
        }

        // A fill near the cap still uses a whole item, for example 9,500 stored only gains 500.
        // Creative players (instabuild) keep the item.
        coolant = Math.min(MAX_COOLANT, coolant + 1_000);
        if (!player.getAbilities().instabuild) {
            held.shrink(1);
        }
        setChanged();
        return true;
    }

    /**
     * All six neighbours are checked, so three radiators already reach the cap of 5; with no level
     * the base rate of 2 is returned.
     */
    public int getCoolingPerSecond() {
        int radiators = 0;
        if (level != null) {
            for (Direction direction : Direction.values()) {
                if (level.getBlockState(worldPosition.relative(direction)).is(ModBlocks.REACTOR_RADIATOR.get())) {
                    radiators++;
                }
            }
        }
        return Math.min(5, 2 + radiators);
    }

    /**
     * Uses one unit per call whatever the rate, so a full port lasts 10,000 calls.
     */
    public int consumeCoolingSecond() {
        if (coolant <= 0) {
            return 0;
        }
        int cooling = getCoolingPerSecond();
        if (cooling <= 0) {
            return 0;
        }
        coolant--;
        setChanged();
        return cooling;
    }

    public void sendStatus(Player player) {
        int radiators = 0;
        if (level != null) {
            for (Direction direction : Direction.values()) {
                if (level.getBlockState(worldPosition.relative(direction)).is(ModBlocks.REACTOR_RADIATOR.get())) {
                    radiators++;
                }
            }
        }
        // Same formula as getCoolingPerSecond, so the displayed rate matches only while both stay
        // the same.
        int cooling = Math.min(5, 2 + radiators);
        player.displayClientMessage(
                Component.literal("Cooling Port: " + coolant + "/" + MAX_COOLANT + " coolant | Radiators: " + radiators + " | Cooling: " + cooling + " heat/s"),
                true
        );
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("Coolant", coolant);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A missing key reads as 0, and stored values are clamped to 0..MAX_COOLANT.
        coolant = Math.max(0, Math.min(MAX_COOLANT, tag.getInt("Coolant")));
    }
}
