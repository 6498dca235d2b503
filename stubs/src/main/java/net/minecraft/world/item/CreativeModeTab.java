// Stand-in for Minecraft's CreativeModeTab: a title and the items that BuildCreativeModeTabContentsEvent puts in it.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class CreativeModeTab {
    private final Component title;
    private final List<ItemStack> displayItems = new ArrayList<>();

    public CreativeModeTab(Component title) {
        this.title = title;
    }

    public Component getDisplayName() { return title; }
    public List<ItemStack> getDisplayItems() { return displayItems; }
    public boolean contains(ItemStack stack) { return displayItems.stream().anyMatch(s -> s.is(stack.getItem())); }
}
