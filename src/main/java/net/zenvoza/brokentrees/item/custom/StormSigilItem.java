package net.zenvoza.brokentrees.item.custom;

import net.minecraft.world.item.Item;

/** The Storm Sigil; a plain item with no use behaviour of its own. */
public class StormSigilItem extends Item {

    /**
     * Properties pass straight through; nothing else is configured.
     */
    public StormSigilItem(Properties properties) {
        super(properties);
    }
}
