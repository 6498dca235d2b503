// Stand-in for Minecraft's ItemEnchantments: the enchantments on a stack with their levels.
package net.minecraft.world.item.enchantment;

import java.util.Set;

import com.mojang.serialization.Codec;

import it.unimi.dsi.fastutil.objects.Object2IntLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2IntMap;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class ItemEnchantments {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(new Object2IntLinkedOpenHashMap<>());
    /** Saved as {enchantment id: level}; read back through the server's enchantment registry. */
    public static final Codec<ItemEnchantments> CODEC = Codec.of(e -> {
        CompoundTag tag = new CompoundTag();
        for (Object2IntMap.Entry<Holder<Enchantment>> en : e.levels.object2IntEntrySet()) tag.putInt(en.getKey().getRegisteredName(), en.getIntValue());
        return tag;
    }, t -> {
        HolderLookup.RegistryLookup<Enchantment> lookup = RegistryAccess.INSTANCE.lookupOrThrow(Registries.ENCHANTMENT);
        Object2IntLinkedOpenHashMap<Holder<Enchantment>> levels = new Object2IntLinkedOpenHashMap<>();
        CompoundTag tag = (CompoundTag) t;
        // Unknown ids are dropped and levels go unchecked here, unlike Minecraft's codec, which
        // fails on an unknown enchantment or an out-of-range level.
        for (String id : tag.getAllKeys()) lookup.get(ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.parse(id))).ifPresent(h -> levels.put(h, tag.getInt(id)));
        return new ItemEnchantments(levels);
    });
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
            // Levels are not capped here, unlike Minecraft, which clamps them to at most 255.
            if (level > 0) levels.put(e, level);
        }

        public void upgrade(Holder<Enchantment> e, int level) {
            int old = new ItemEnchantments(levels).getLevel(e);
            if (level > old) set(e, level);
        }

        public ItemEnchantments toImmutable() { return new ItemEnchantments(new Object2IntLinkedOpenHashMap<>(levels)); }
    }
}
