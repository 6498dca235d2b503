/*
 * Lets shift + right-click on a spellbook open the spell colour screen instead of using the item.
 * The hook runs at the start of Minecraft.startUseItem and, when it opens the screen, cancels the
 * rest of that method, so the use never happens. The main hand is checked before the off hand.
 */
package net.zenvoza.brokentrees.mixin;

import io.redspace.ironsspellbooks.item.SpellBook;

import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.zenvoza.brokentrees.client.SpellColorScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Hooks Minecraft.startUseItem: shift + right-click a spellbook opens the color screen and
// swallows the use (so you don't also cast the spell you have selected).
@Mixin(Minecraft.class)
public class SpellbookColorKeyMixin {

    @Inject(method = "startUseItem", at = @At("HEAD"), cancellable = true)
    private void brokentrees$openSpellColorScreen(CallbackInfo ci) {
        Minecraft mc = (Minecraft) (Object) this;
        // Does nothing with no player, with a screen already open, or when the player is not
        // sneaking.
        if (mc.player == null || mc.screen != null || !mc.player.isShiftKeyDown()) {
            return;
        }
        ItemStack main = mc.player.getItemInHand(InteractionHand.MAIN_HAND);
        if (main.getItem() instanceof SpellBook) {
            mc.setScreen(new SpellColorScreen(InteractionHand.MAIN_HAND));
            ci.cancel();
            // Returning here keeps the off-hand check from opening a second screen.
            return;
        }
        ItemStack off = mc.player.getItemInHand(InteractionHand.OFF_HAND);
        if (off.getItem() instanceof SpellBook) {
            mc.setScreen(new SpellColorScreen(InteractionHand.OFF_HAND));
            // If neither hand holds a spellbook, nothing is cancelled and the normal use goes
            // ahead.
            ci.cancel();
        }
    }
}
