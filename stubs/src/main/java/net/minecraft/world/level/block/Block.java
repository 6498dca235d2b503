// Stand-in for Minecraft's Block: plain, only what this project calls.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final BlockState defaultState;
    private final boolean solid;

    public Block(boolean solid) {
        this.solid = solid;
        this.defaultState = new BlockState(this);
    }

    public BlockState defaultBlockState() { return defaultState; }
    public boolean isSolid() { return solid; }

    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(this);
        return id == null ? "block.unregistered" : id.toLanguageKey("block");
    }

    @Override public String toString() { return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}"; }
}
