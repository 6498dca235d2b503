// Stand-in for Minecraft's ShieldItem: plain, only what this project calls; using it has no effect here.
package net.minecraft.world.item;

public class ShieldItem extends Item {
    public ShieldItem(Properties properties) {
        super(properties);
    }
}
