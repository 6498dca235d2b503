// Stand-in for Minecraft's BowItem: plain, only what this project calls; using it has no effect here.
package net.minecraft.world.item;

public class BowItem extends Item {
    public BowItem(Properties properties) {
        super(properties);
    }
}
