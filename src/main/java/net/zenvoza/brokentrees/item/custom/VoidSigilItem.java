/*
 * A plain item with no behaviour beyond the base Item class.
 */
package net.zenvoza.brokentrees.item.custom;

import net.minecraft.world.item.Item;

public class VoidSigilItem extends Item {
    public VoidSigilItem(Properties properties) {
        super(properties);
    }
}
