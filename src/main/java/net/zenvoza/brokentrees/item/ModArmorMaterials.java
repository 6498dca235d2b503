/*
 * Registers three armor materials in a deferred register under the "brokentrees" namespace. Each
 * material is built lazily by a supplier from a per-piece defense map, enchantability, equip
 * sound, repair ingredient, texture layer, toughness and knockback resistance. The repair
 * ingredient is also a supplier, so ModItems entries are looked up only when a repair is checked,
 * not when this class loads. register(bus) must be called with the mod event bus before the Holder
 * fields can be resolved.
 */
package net.zenvoza.brokentrees.item;

import java.util.EnumMap;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModArmorMaterials {

    /**
     * Owns every material below; none of them reaches the game registry until register(bus)
     * attaches this register to the bus.
     */
    public static final DeferredRegister<ArmorMaterial> ARMOR_MATERIALS =
            DeferredRegister.create(Registries.ARMOR_MATERIAL, "brokentrees");

    /**
     * Player pieces give 5 + 8 + 10 + 5 = 28 armor for a full set, and the BODY value applies only
     * to animal armor; 30 is the enchantability, and the layer id names the texture layer used
     * when the armor is rendered.
     */
    public static final Holder<ArmorMaterial> BLACK_OPAL = ARMOR_MATERIALS.register(
            "black_opal",
            () -> new ArmorMaterial(
                    Util.make(new EnumMap<>(ArmorItem.Type.class), map -> {
                        // boots,  legs,  chest, helm,  animal
                        map.put(ArmorItem.Type.BOOTS,       5);
                        map.put(ArmorItem.Type.LEGGINGS,    8);
                        map.put(ArmorItem.Type.CHESTPLATE, 10);
                        map.put(ArmorItem.Type.HELMET,      5);
                        map.put(ArmorItem.Type.BODY,       13);   // animal armor slot
                    }),
                    30,
                    SoundEvents.ARMOR_EQUIP_NETHERITE,
                    () -> Ingredient.of(ModItems.BLACK_OPAL.get()),
                    List.of(new ArmorMaterial.Layer(
                            ResourceLocation.fromNamespaceAndPath("brokentrees", "black_opal")
                    )),
                    5.0f,   // toughness
                    0.15f   // knockback resistance
            )
    );
    /**
     * A full player set gives 5 + 8 + 11 + 6 = 30 armor, which is more than black opal, with
     * higher toughness but lower enchantability (25 against 30).
     */
    public static final Holder<ArmorMaterial> UMBRAL = ARMOR_MATERIALS.register(
            "umbral",
            () -> new ArmorMaterial(
                    Util.make(new EnumMap<>(ArmorItem.Type.class), map -> {
                        // boots,  legs,  chest, helm,  animal
                        map.put(ArmorItem.Type.BOOTS,       5);
                        map.put(ArmorItem.Type.LEGGINGS,    8);
                        map.put(ArmorItem.Type.CHESTPLATE, 11);
                        map.put(ArmorItem.Type.HELMET,      6);
                        map.put(ArmorItem.Type.BODY,       16);   // animal armor slot
                    }),
                    25,
                    SoundEvents.ARMOR_EQUIP_NETHERITE,
                    () -> Ingredient.of(ModItems.UMBRAL_PLATE.get()),
                    List.of(new ArmorMaterial.Layer(
                            ResourceLocation.fromNamespaceAndPath("brokentrees", "umbral")
                    )),
                    6.0f,   // toughness
                    0.2f   // knockback resistance
            )
    );
    /**
     * The strongest of the three: a full player set gives 8 + 11 + 16 + 8 = 43 armor, with
     * toughness 9 and enchantability matching black opal's 30.
     */
    public static final Holder<ArmorMaterial> ASCENDANT_UMBRAL = ARMOR_MATERIALS.register(
            "ascendant_umbral",
            () -> new ArmorMaterial(
                    Util.make(new EnumMap<>(ArmorItem.Type.class), map -> {
                        // boots,  legs,  chest, helm,  animal
                        map.put(ArmorItem.Type.BOOTS,       8);
                        map.put(ArmorItem.Type.LEGGINGS,    11);
                        map.put(ArmorItem.Type.CHESTPLATE, 16);
                        map.put(ArmorItem.Type.HELMET,      8);
                        map.put(ArmorItem.Type.BODY,       22);   // animal armor slot
                    }),
                    30,
                    SoundEvents.ARMOR_EQUIP_NETHERITE,
                    () -> Ingredient.of(ModItems.ASCENDANT_UMBRAL_HEART.get()),
                    List.of(new ArmorMaterial.Layer(
                            ResourceLocation.fromNamespaceAndPath("brokentrees", "ascendant_umbral")
                    )),
                    9.0f,   // toughness
                    0.25f   // knockback resistance
            )
    );

    /**
     * Must be called once during mod construction with the mod event bus; until then, reading any
     * Holder above has nothing registered behind it.
     */
    public static void register(IEventBus bus) {
        ARMOR_MATERIALS.register(bus);
    }
}
