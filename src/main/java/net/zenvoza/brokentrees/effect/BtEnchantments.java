/*
 * Builds registry keys for five enchantments in the brokentrees namespace; a key only names an
 * entry and does not create the enchantment.
 */
package net.zenvoza.brokentrees.effect;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.enchantment.Enchantment;

/**
 * Resource keys for the mod's custom enchantments.
 */
public final class BtEnchantments {

    private BtEnchantments() {}

    /**
     * Pairs the enchantment registry with a brokentrees path, so "voidrot" becomes
     * brokentrees:voidrot.
     */
    private static ResourceKey<Enchantment> key(String name) {
        return ResourceKey.create(Registries.ENCHANTMENT,
                ResourceLocation.fromNamespaceAndPath("brokentrees", name));
    }

    public static final ResourceKey<Enchantment> EMBERBRAND  = key("emberbrand");
    public static final ResourceKey<Enchantment> VOIDROT     = key("voidrot");
    public static final ResourceKey<Enchantment> HEXED       = key("hexed");
    public static final ResourceKey<Enchantment> BULWARK     = key("bulwark");
    public static final ResourceKey<Enchantment> ASHEN_MIGHT = key("ashen_might");
}
