/*
 * Sets a living target on fire when a player attacks it holding one of two axe classes in the main
 * hand. The burn length depends on the axe; other items and non-living targets are ignored.
 */
package net.zenvoza.brokentrees.event;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.zenvoza.brokentrees.item.custom.BlackOpalAxeItem;
import net.zenvoza.brokentrees.item.custom.InfernalAxeItem;

@EventBusSubscriber(modid = "brokentrees")
public class ToolEffects {

    @SubscribeEvent
    public static void onPlayerAttack(AttackEntityEvent event) {
        Player player = event.getEntity();

        // Determine if the target is a living entity
        if (event.getTarget() instanceof LivingEntity target) {
            Item heldItem = player.getMainHandItem().getItem();

            // setRemainingFireTicks replaces any existing fire time rather than adding to it. A
            // target already burning longer is cut down to this value.
            if (heldItem instanceof BlackOpalAxeItem) {
                // Apply 5 seconds of fire remaining ticks
                target.setRemainingFireTicks(100);
            } else if (heldItem instanceof InfernalAxeItem) {
                // Infernal axe: 12 seconds of burn
                target.setRemainingFireTicks(240);
            }
        }
    }
}
