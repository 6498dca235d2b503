package net.zenvoza.brokentrees.block.custom;

import net.minecraft.world.level.block.Block;

/**
 * Plain guild house block; it carries no state.
 */
public class GuildHouseBlock extends Block {
    public static final int CAPACITY = 4;

    /**
     * Only passes properties through; the block has no interaction of its own.
     */
    public GuildHouseBlock(Properties p) { super(p); }
}
