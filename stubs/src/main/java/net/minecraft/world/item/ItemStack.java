// Stand-in for Minecraft's ItemStack: an item with a count and its data components.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.UnaryOperator;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);
    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();

    public ItemStack(ItemLike item) { this(item, 1); }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
        if (this.item != null) components.putAll(this.item.components());
    }

    public boolean isEmpty() { return this == EMPTY || item == null || item == Items.AIR || count <= 0; }
    public Item getItem() { return isEmpty() ? Items.AIR : item; }
    public int getCount() { return isEmpty() ? 0 : count; }
    public void setCount(int n) { if (this != EMPTY) count = n; }
    public void grow(int n) { setCount(count + n); }
    public void shrink(int n) { grow(-n); }
    public boolean is(Item other) { return getItem() == other; }
    /**
     * This is the item's default, whereas Minecraft reads a max stack size component on the stack.
     */
    public int getMaxStackSize() { return getItem().getDefaultMaxStackSize(); }
    public Rarity getRarity() { return getItem().getRarity(); }
    public boolean isDamageableItem() { return getItem().getMaxDamage() > 0; }
    public int getMaxDamage() { return getItem().getMaxDamage(); }
    public int getDamageValue() { return Math.max(0, Math.min(getMaxDamage(), getOrDefault(DataComponents.DAMAGE, 0))); }
    public void setDamageValue(int damage) { set(DataComponents.DAMAGE, Math.max(0, damage)); }
    public boolean isDamaged() { return isDamageableItem() && getDamageValue() > 0; }

    /** Wears the item by the amount (not for players in creative); it breaks, leaving the stack one smaller, at its max damage. */
    public void hurtAndBreak(int amount, LivingEntity entity, EquipmentSlot slot) {
        // Unlike Minecraft, client-side calls are not skipped, Unbreaking does not reduce the
        // amount, and breaking sends no broken-item effect to the entity.
        if (!isDamageableItem() || amount <= 0 || entity instanceof Player p && p.getAbilities().instabuild) return;
        int damage = getDamageValue() + amount;
        if (damage < getMaxDamage()) { setDamageValue(damage); return; }
        shrink(1);
        setDamageValue(0);
    }

    // ---- the item's hooks, as the game calls them through the stack ----
    public void inventoryTick(Level level, Entity entity, int slot, boolean selected) { if (!isEmpty()) getItem().inventoryTick(this, level, entity, slot, selected); }

    /** After the holder's melee hit: hurtEnemy, then postHurtEnemy if the item took part. */
    public void hurtEnemy(LivingEntity target, Player attacker) {
        // Here postHurtEnemy follows at once and no use stat is awarded, whereas Minecraft returns
        // the result and leaves postHurtEnemy to the attack code.
        if (!isEmpty() && getItem().hurtEnemy(this, target, attacker)) getItem().postHurtEnemy(this, target, attacker);
    }

    public InteractionResult interactLivingEntity(Player player, LivingEntity target, InteractionHand hand) {
        return isEmpty() ? InteractionResult.PASS : getItem().interactLivingEntity(this, player, target, hand);
    }

    /**
     * Only the item's defaults are used, whereas Minecraft first reads an attribute modifiers
     * component on the stack.
     */
    public ItemAttributeModifiers getAttributeModifiers() { return getItem().getDefaultAttributeModifiers(); }

    public Component getHoverName() {
        Component custom = get(DataComponents.CUSTOM_NAME);
        return custom != null ? custom : getItem().getName(this);
    }

    // ---- data components ----
    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) { return (T) components.get(type); }
    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) { T v = get(type); return v != null ? v : fallback; }
    public boolean has(DataComponentType<?> type) { return components.containsKey(type); }

    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, T value) {
        if (this == EMPTY) return null;
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<? extends T> type) { return (T) components.remove(type); }
    public <T> T update(DataComponentType<T> type, T fallback, UnaryOperator<T> f) { T v = f.apply(getOrDefault(type, fallback)); set(type, v); return v; }

    public ItemEnchantments getEnchantments() { return getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY); }

    public void enchant(Holder<Enchantment> enchantment, int level) {
        ItemEnchantments.Mutable m = new ItemEnchantments.Mutable(getEnchantments());
        m.upgrade(enchantment, level);
        set(DataComponents.ENCHANTMENTS, m.toImmutable());
    }

    /** The hover name, the item's own lines, then whatever ItemTooltipEvent's listeners add. */
    public List<Component> getTooltipLines(Item.TooltipContext context, Player player, TooltipFlag flag) {
        // Minecraft also adds lines for enchantments, attributes and other components, which this
        // stub does not produce.
        List<Component> lines = new ArrayList<>();
        lines.add(getHoverName());
        getItem().appendHoverText(this, context, lines, flag);
        NeoForge.EVENT_BUS.post(new ItemTooltipEvent(this, player, lines, flag, context));
        return lines;
    }

    // ---- NBT: id, count and the components that have a codec and differ from the item's own ----
    public Tag save(HolderLookup.Provider registries) {
        if (isEmpty()) throw new IllegalStateException("Cannot encode empty ItemStack");
        CompoundTag tag = new CompoundTag();
        tag.putString("id", BuiltInRegistries.ITEM.getKey(getItem()).toString());
        tag.putInt("count", getCount());
        CompoundTag saved = new CompoundTag();
        // A default component removed from the stack is not written, so parse brings it back,
        // whereas Minecraft records such removals in the saved patch.
        for (Map.Entry<DataComponentType<?>, Object> e : components.entrySet()) {
            if (e.getKey().codec() == null || e.getValue().equals(getItem().components().get(e.getKey()))) continue;
            saved.put(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(e.getKey()).toString(), encode(e.getKey(), e.getValue()));
        }
        if (!saved.isEmpty()) tag.put("components", saved);
        return tag;
    }

    @SuppressWarnings("unchecked")
    private static <T> Tag encode(DataComponentType<T> type, Object value) { return type.codec().encode((T) value); }

    /** The stack saved in the tag; empty when its item is unknown. */
    public static Optional<ItemStack> parse(HolderLookup.Provider registries, Tag tag) {
        if (!(tag instanceof CompoundTag t)) return Optional.empty();
        ResourceLocation id = ResourceLocation.tryParse(t.getString("id"));
        Item item = id == null || !BuiltInRegistries.ITEM.containsKey(id) ? Items.AIR : BuiltInRegistries.ITEM.get(id);
        if (item == Items.AIR) return Optional.empty();
        ItemStack stack = new ItemStack(item, t.contains("count") ? t.getInt("count") : 1);
        CompoundTag saved = t.getCompound("components");
        for (String key : saved.getAllKeys()) {
            // Unknown component ids are skipped here, whereas Minecraft's codec fails and the
            // stack does not parse.
            DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.get(ResourceLocation.parse(key));
            if (type != null && type.codec() != null) stack.components.put(type, type.codec().decode(saved.get(key)));
        }
        return Optional.of(stack);
    }

    /** Like parse, with EMPTY for an empty tag or an unknown item. */
    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        return tag.isEmpty() ? EMPTY : parse(registries, tag).orElse(EMPTY);
    }

    public ItemStack copy() {
        if (isEmpty()) return EMPTY;
        ItemStack s = new ItemStack(item, count);
        s.components.putAll(components);
        return s;
    }

    public ItemStack copyWithCount(int n) { ItemStack s = copy(); s.setCount(n); return s; }

    public ItemStack split(int n) {
        int taken = Math.min(n, getCount());
        ItemStack out = copyWithCount(taken);
        shrink(taken);
        return out;
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) { return a.is(b.getItem()); }
    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) { return isSameItem(a, b) && Objects.equals(a.components, b.components); }
    public static boolean matches(ItemStack a, ItemStack b) { return a.getCount() == b.getCount() && isSameItemSameComponents(a, b); }

    @Override public String toString() { return getCount() + " " + getItem(); }
}
