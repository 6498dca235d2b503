// Stand-in for Minecraft's Items: the vanilla items that this project names, each registered under its vanilla id.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class Items {
    public static final Item AIR = register("air", new Item(new Item.Properties()));
    public static final Item SHIELD = register("shield", new Item(new Item.Properties().durability(336)));
    public static final Item DIAMOND = register("diamond", new Item(new Item.Properties()));
    public static final Item IRON_INGOT = register("iron_ingot", new Item(new Item.Properties()));
    public static final Item IRON_CHESTPLATE = register("iron_chestplate", new Item(new Item.Properties().durability(240)));

    static {
        for (DyeColor c : DyeColor.values()) register(c.getName() + "_dye", new DyeItem(c, new Item.Properties()));
    }

    private static Item register(String name, Item item) {
        BuiltInRegistries.ITEM.register(ResourceLocation.withDefaultNamespace(name), item);
        return item;
    }
}
