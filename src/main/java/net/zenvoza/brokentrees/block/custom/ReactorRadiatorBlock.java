package net.zenvoza.brokentrees.block.custom;

import net.minecraft.world.level.block.Block;

/**
 * A radiator of the reactor; it has no behaviour of its own.
 */
public class ReactorRadiatorBlock extends Block {
    /**
     * No state properties and no block entity; it behaves as a plain block.
     */
    public ReactorRadiatorBlock(Properties properties) {
        super(properties);
    }
}
