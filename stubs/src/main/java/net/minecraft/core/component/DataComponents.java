// Stand-in for Minecraft's DataComponents: the vanilla components that this project names.
package net.minecraft.core.component;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.enchantment.ItemEnchantments;

public class DataComponents {
    public static final DataComponentType<CustomData> CUSTOM_DATA = register("custom_data", CustomData.CODEC);
    public static final DataComponentType<Component> CUSTOM_NAME = register("custom_name");
    public static final DataComponentType<ItemEnchantments> ENCHANTMENTS = register("enchantments", ItemEnchantments.CODEC);
    public static final DataComponentType<Integer> DAMAGE = register("damage", com.mojang.serialization.Codec.INT);
    public static final DataComponentType<net.minecraft.world.food.FoodProperties> FOOD = register("food");
    public static final DataComponentType<net.minecraft.world.item.component.LodestoneTracker> LODESTONE_TRACKER = register("lodestone_tracker");

    /**
     * Components made here get no codec, so custom_name, food and lodestone_tracker lack the
     * persistent codec that Minecraft gives them.
     */
    private static <T> DataComponentType<T> register(String name) {
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, name, DataComponentType.<T>builder().build());
    }

    /** A component that ItemStack.save writes through its codec. */
    private static <T> DataComponentType<T> register(String name, com.mojang.serialization.Codec<T> codec) {
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, name, DataComponentType.<T>builder().persistent(codec).build());
    }
}
