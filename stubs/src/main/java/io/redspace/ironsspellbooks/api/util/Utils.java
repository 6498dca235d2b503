// Stand-in for Iron's Spells' Utils: plain, only what this project calls.
package io.redspace.ironsspellbooks.api.util;

import io.redspace.ironsspellbooks.item.SpellBook;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public class Utils {
    /**
     * The entity's spellbook. The stand-in has no Curios spellbook slot, so this is the spellbook held in the main hand,
     * else in the offhand, else EMPTY.
     */
    public static ItemStack getPlayerSpellbookStack(LivingEntity entity) {
        if (entity == null) return ItemStack.EMPTY;
        if (entity.getMainHandItem().getItem() instanceof SpellBook) return entity.getMainHandItem();
        if (entity.getOffhandItem().getItem() instanceof SpellBook) return entity.getOffhandItem();
        return ItemStack.EMPTY;
    }
}
