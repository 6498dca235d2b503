// Stand-in for Minecraft's CrossbowItem: plain, only what this project calls; using it has no effect here.
package net.minecraft.world.item;

public class CrossbowItem extends Item {
    public CrossbowItem(Properties properties) {
        super(properties);
    }
}
