/*
 * Registers the mod's items in the "eldritch" namespace: one epic, fire-resistant item that stacks
 * to 1, and two spawn eggs.
 */
package com.example.eldritch.registry;

import com.example.eldritch.item.VoidHeartItem;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModItems {
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("eldritch");

    public static final DeferredItem<Item> VOID_HEART = ITEMS.register("void_heart",
            () -> new VoidHeartItem(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC).fireResistant()));

    public static final DeferredItem<Item> NYXAROTH_SPAWN_EGG = ITEMS.register("nyxaroth_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.NYXAROTH, 0x12081F, 0xB43CFF, new Item.Properties()));

    public static final DeferredItem<Item> VOID_SPAWN_SPAWN_EGG = ITEMS.register("void_spawn_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.VOID_SPAWN, 0x1B0D2E, 0xFF3DEB, new Item.Properties()));

    private ModItems() {
    }
}
