// Stand-in for Minecraft's Item: the properties and use hooks that this project calls and overrides.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

public class Item implements ItemLike {
    protected static final ResourceLocation BASE_ATTACK_DAMAGE_ID = ResourceLocation.withDefaultNamespace("base_attack_damage");
    protected static final ResourceLocation BASE_ATTACK_SPEED_ID = ResourceLocation.withDefaultNamespace("base_attack_speed");
    private final int maxStackSize;
    private final int maxDamage;
    private final Rarity rarity;
    private final boolean fireResistant;
    private final ItemAttributeModifiers attributeModifiers;
    private final Map<DataComponentType<?>, Object> components;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.maxDamage = properties.maxDamage;
        this.rarity = properties.rarity;
        this.fireResistant = properties.fireResistant;
        this.attributeModifiers = properties.attributeModifiers;
        this.components = Map.copyOf(properties.components);
    }

    @Override public Item asItem() { return this; }
    public int getDefaultMaxStackSize() { return maxStackSize; }
    public int getMaxDamage() { return maxDamage; }
    public Rarity getRarity() { return rarity; }
    public ItemStack getDefaultInstance() { return new ItemStack(this); }
    /** The components that every new stack of this item starts with. */
    public Map<DataComponentType<?>, Object> components() { return components; }
    /** The modifiers that a stack of this item gives its holder in the slots they name. */
    public ItemAttributeModifiers getDefaultAttributeModifiers() { return attributeModifiers; }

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

    /** The player right-clicks a living entity that did not handle the click itself. */
    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) { return InteractionResult.PASS; }

    /** Each tick for each stack in a player's inventory; selected is true for the held hotbar slot. */
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean selected) { }

    /** After a melee hit by the holder; true when the item took part (then postHurtEnemy runs). */
    public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) { return false; }

    public void postHurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) { }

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
        ItemAttributeModifiers attributeModifiers = ItemAttributeModifiers.EMPTY;
        final Map<DataComponentType<?>, Object> components = new HashMap<>();

        public Properties stacksTo(int n) { maxStackSize = n; return this; }
        public Properties durability(int d) { maxDamage = d; maxStackSize = 1; return this; }
        public Properties rarity(Rarity r) { rarity = r; return this; }
        public Properties fireResistant() { fireResistant = true; return this; }
        public Properties attributes(ItemAttributeModifiers modifiers) { attributeModifiers = modifiers; return this; }
        public Properties food(FoodProperties food) { components.put(DataComponents.FOOD, food); return this; }
    }
}
