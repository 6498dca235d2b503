// Stand-in for Minecraft's Item: the properties and use hooks that this project calls and overrides.
package net.minecraft.world.item;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

public class Item implements ItemLike {
    private final int maxStackSize;
    private final int maxDamage;
    private final Rarity rarity;
    private final boolean fireResistant;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.maxDamage = properties.maxDamage;
        this.rarity = properties.rarity;
        this.fireResistant = properties.fireResistant;
    }

    @Override public Item asItem() { return this; }
    public int getDefaultMaxStackSize() { return maxStackSize; }
    public int getMaxDamage() { return maxDamage; }
    public Rarity getRarity() { return rarity; }
    public boolean isFireResistant() { return fireResistant; }
    public ItemStack getDefaultInstance() { return new ItemStack(this); }

    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
        return id == null ? "item.unregistered" : id.toLanguageKey("item");
    }

    public String getDescriptionId(ItemStack stack) { return getDescriptionId(); }
    public Component getName(ItemStack stack) { return Component.translatable(getDescriptionId(stack)); }
    public Component getDescription() { return Component.translatable(getDescriptionId()); }
    public boolean isFoil(ItemStack stack) { return false; }

    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return InteractionResultHolder.pass(player.getItemInHand(hand));
    }

    public InteractionResult useOn(UseOnContext context) { return InteractionResult.PASS; }

    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) { }

    @Override public String toString() { ResourceLocation id = BuiltInRegistries.ITEM.getKey(this); return id == null ? "unregistered" : id.toString(); }

    /** Where a tooltip is made; the stand-in has no registries to hand it. */
    public interface TooltipContext {
        TooltipContext EMPTY = new TooltipContext() { };
    }

    public static class Properties {
        int maxStackSize = 64;
        int maxDamage;
        Rarity rarity = Rarity.COMMON;
        boolean fireResistant;

        public Properties stacksTo(int n) { maxStackSize = n; return this; }
        public Properties durability(int d) { maxDamage = d; maxStackSize = 1; return this; }
        public Properties rarity(Rarity r) { rarity = r; return this; }
        public Properties fireResistant() { fireResistant = true; return this; }
    }
}
