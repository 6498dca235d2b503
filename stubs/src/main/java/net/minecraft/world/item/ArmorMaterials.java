// Stand-in for Minecraft's ArmorMaterials: the vanilla materials of the stand-in's vanilla armour, registered under their vanilla ids.
package net.minecraft.world.item;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.crafting.Ingredient;

public class ArmorMaterials {
    public static final Holder<ArmorMaterial> IRON = register("iron", 2, 5, 6, 2, 5, 9, 0.0F, 0.0F, () -> Items.IRON_INGOT);
    public static final Holder<ArmorMaterial> DIAMOND = register("diamond", 3, 6, 8, 3, 11, 10, 2.0F, 0.0F, () -> Items.DIAMOND);
    public static final Holder<ArmorMaterial> NETHERITE = register("netherite", 3, 6, 8, 3, 19, 15, 3.0F, 0.1F, () -> Items.NETHERITE_INGOT);

    private static Holder<ArmorMaterial> register(String name, int boots, int legs, int chest, int helmet, int body, int enchantment,
                                                  float toughness, float knockbackResistance, Supplier<Item> repair) {
        Map<ArmorItem.Type, Integer> defense = new EnumMap<>(ArmorItem.Type.class);
        defense.put(ArmorItem.Type.BOOTS, boots);
        defense.put(ArmorItem.Type.LEGGINGS, legs);
        defense.put(ArmorItem.Type.CHESTPLATE, chest);
        defense.put(ArmorItem.Type.HELMET, helmet);
        defense.put(ArmorItem.Type.BODY, body);
        ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
        // Every material gets the generic equip sound here, while Minecraft gives iron, diamond
        // and netherite their own equip sounds.
        return BuiltInRegistries.ARMOR_MATERIAL.register(id, new ArmorMaterial(defense, enchantment, SoundEvents.ARMOR_EQUIP_GENERIC,
                () -> Ingredient.of(repair.get()), List.of(new ArmorMaterial.Layer(id)), toughness, knockbackResistance));
    }
}
