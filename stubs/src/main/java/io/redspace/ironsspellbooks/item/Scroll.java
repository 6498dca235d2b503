// Stand-in for Iron's Spells' Scroll: plain, only what this project calls.
package io.redspace.ironsspellbooks.item;

import net.minecraft.world.item.Item;

/** A scroll item; the spell it holds is in its spell container. */
public class Scroll extends Item {
    public Scroll() {
        super(new Item.Properties());
    }
}
