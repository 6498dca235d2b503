// Stand-in for Minecraft's BlockBehaviour: a block's properties and the hooks that the game calls on it.
package net.minecraft.world.level.block.state;

import java.util.function.ToIntFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;

public abstract class BlockBehaviour {
    protected final Properties properties;
    protected final boolean hasCollision;
    protected final float explosionResistance;
    protected final SoundType soundType;
    /** False after Properties.noLootTable(): breaking the block drops nothing. */
    protected final boolean hasLootTable;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
        this.hasCollision = properties.hasCollision;
        this.explosionResistance = properties.explosionResistance;
        this.soundType = properties.soundType;
        this.hasLootTable = properties.hasLootTable;
    }

    public Properties properties() { return properties; }

    /** A use with the item in hand; passing on lets the game try useWithoutItem (main hand) and then the item. */
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    /** The fluid in this state: none, unless the block is a liquid. */
    protected FluidState getFluidState(BlockState state) { return Fluids.EMPTY.defaultFluidState(); }

    /** Called by Level.setBlock when this block's state replaces another block. */
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) { }

    /** Called by Level.setBlock before the state is replaced; a block entity goes with its block. */
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (state.hasBlockEntity() && !state.is(newState.getBlock())) level.removeBlockEntity(pos);
    }

    public static class Properties {
        float destroyTime;
        float explosionResistance;
        ToIntFunction<BlockState> lightEmission = s -> 0;
        boolean hasCollision = true;
        boolean canOcclude = true;
        boolean requiresCorrectToolForDrops;
        boolean hasLootTable = true;
        boolean replaceable;
        SoundType soundType = SoundType.STONE;

        private Properties() {
        }

        public static Properties of() { return new Properties(); }

        public static Properties ofFullCopy(BlockBehaviour block) {
            Properties from = block.properties, p = new Properties();
            p.destroyTime = from.destroyTime;
            p.explosionResistance = from.explosionResistance;
            p.lightEmission = from.lightEmission;
            p.hasCollision = from.hasCollision;
            p.canOcclude = from.canOcclude;
            p.requiresCorrectToolForDrops = from.requiresCorrectToolForDrops;
            p.hasLootTable = from.hasLootTable;
            p.soundType = from.soundType;
            p.replaceable = from.replaceable;
            return p;
        }

        public Properties strength(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = Math.max(0.0F, explosionResistance);
            return this;
        }

        public Properties strength(float strength) { return strength(strength, strength); }
        public Properties lightLevel(ToIntFunction<BlockState> lightEmission) { this.lightEmission = lightEmission; return this; }
        public Properties noOcclusion() { canOcclude = false; return this; }
        /** For the stand-in's vanilla blocks that nothing stands on (air, torches, fluids...). */
        public Properties noCollission() { hasCollision = false; canOcclude = false; return this; }
        public Properties requiresCorrectToolForDrops() { requiresCorrectToolForDrops = true; return this; }
        /** Placing a block into this one replaces it (air, fluids). */
        public Properties replaceable() { replaceable = true; return this; }
        public Properties noLootTable() { hasLootTable = false; return this; }
        public Properties sound(SoundType soundType) { this.soundType = soundType; return this; }
    }
}
