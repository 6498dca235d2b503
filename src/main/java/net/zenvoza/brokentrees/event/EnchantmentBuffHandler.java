/*
 * Once a second on the server, scans the player's armor for Bulwark and Ashen Might and grants the
 * matching effects at the highest level found. Each effect lasts 60 ticks, three times the scan
 * interval. It therefore stays active without gaps while the enchantment is worn and ends within
 * three seconds after removal.
 */
package net.zenvoza.brokentrees.event;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.zenvoza.brokentrees.effect.BtEnchantments;
import net.zenvoza.brokentrees.effect.ModEffects;

/**
 * Applies short-lived status effects while the custom enchantments are worn
 * on armor. Effects are refreshed every second and only last
 * briefly — unequip the piece and the buff fades.
 */
@EventBusSubscriber(modid = "brokentrees")
public class EnchantmentBuffHandler {

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (player.level().isClientSide) return;
        if (player.tickCount % 20 != 0) return;

        int bulwark = 0;
        int might = 0;
        // Levels are not summed: Bulwark II on the chest and Bulwark III on the boots yield 3.
        for (ItemStack armor : player.getArmorSlots()) {
            ItemEnchantments ench = armor.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
            for (Object2IntMap.Entry<Holder<Enchantment>> entry : ench.entrySet()) {
                Holder<Enchantment> h = entry.getKey();
                int lvl = entry.getIntValue();
                if (h.is(BtEnchantments.BULWARK)) bulwark = Math.max(bulwark, lvl);
                if (h.is(BtEnchantments.ASHEN_MIGHT)) might = Math.max(might, lvl);
            }
        }

        // 3 seconds, refreshed each second — effectively live while worn
        if (bulwark > 0) {
            // The amplifier is the level minus one, so Bulwark III gives amplifier 2.
            // AilmentHandler turns that into damage × (1 − 0.15 × 3) = 55%.
            player.addEffect(new MobEffectInstance(ModEffects.BULWARK, 60, bulwark - 1, false, true));
        }
        if (might > 0) {
            player.addEffect(new MobEffectInstance(ModEffects.ASHEN_MIGHT, 60, might - 1, false, true));
        }
    }
}
