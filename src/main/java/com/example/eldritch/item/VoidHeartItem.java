package com.example.eldritch.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * The heart that Nyxaroth drops: a boss trophy and a crafting ingredient.
 */
public class VoidHeartItem extends Item {

    public VoidHeartItem(Properties properties) {
        super(properties);
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        return true;
    }
}
