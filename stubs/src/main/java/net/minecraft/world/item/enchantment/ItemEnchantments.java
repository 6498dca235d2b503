// Stand-in for Minecraft's ItemEnchantments: the enchantments on a stack with their levels.
package net.minecraft.world.item.enchantment;

import java.util.Set;

import it.unimi.dsi.fastutil.objects.Object2IntLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2IntMap;

import net.minecraft.core.Holder;

public final class ItemEnchantments {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(new Object2IntLinkedOpenHashMap<>());
    private final Object2IntLinkedOpenHashMap<Holder<Enchantment>> levels;

    ItemEnchantments(Object2IntLinkedOpenHashMap<Holder<Enchantment>> levels) {
        this.levels = levels;
    }

    public int getLevel(Holder<Enchantment> e) {
        for (Object2IntMap.Entry<Holder<Enchantment>> en : levels.object2IntEntrySet()) if (en.getKey().is(e)) return en.getIntValue();
        return 0;
    }

    public Set<Holder<Enchantment>> keySet() { return levels.keySet(); }
    public Set<Object2IntMap.Entry<Holder<Enchantment>>> entrySet() { return levels.object2IntEntrySet(); }
    public int size() { return levels.size(); }
    public boolean isEmpty() { return levels.isEmpty(); }
    @Override public boolean equals(Object o) { return o instanceof ItemEnchantments e && e.levels.equals(levels); }
    @Override public int hashCode() { return levels.hashCode(); }

    public static class Mutable {
        private final Object2IntLinkedOpenHashMap<Holder<Enchantment>> levels;

        public Mutable(ItemEnchantments from) {
            this.levels = new Object2IntLinkedOpenHashMap<>(from.levels);
        }

        public void set(Holder<Enchantment> e, int level) {
            levels.keySet().removeIf(h -> h.is(e));
            if (level > 0) levels.put(e, level);
        }

        public void upgrade(Holder<Enchantment> e, int level) {
            int old = new ItemEnchantments(levels).getLevel(e);
            if (level > old) set(e, level);
        }

        public ItemEnchantments toImmutable() { return new ItemEnchantments(new Object2IntLinkedOpenHashMap<>(levels)); }
    }
}
