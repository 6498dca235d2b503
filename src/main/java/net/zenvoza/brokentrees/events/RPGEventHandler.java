/*
 * Regenerates RPG mana and health for every online player on each server tick, and reads a
 * player's RPG data when they log in. Each tick the data is taken from the player's attachment,
 * changed in place and stored back with RPGDataAttachment.set.
 */
package net.zenvoza.brokentrees.events;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.zenvoza.brokentrees.rpg.data.RPGDataAttachment;
import net.zenvoza.brokentrees.rpg.data.RPGPlayerData;

@EventBusSubscriber(modid = "brokentrees")
public class RPGEventHandler {

    @SubscribeEvent
    public static void onPlayerJoin(PlayerEvent.PlayerLoggedInEvent event) {
        Player player = event.getEntity();
        // Only the server-side player is handled, so the attachment is read from the server copy.
        if (player instanceof ServerPlayer) {
            RPGPlayerData rpgData = RPGDataAttachment.get(player);
            if (!rpgData.hasClass()) {
                // Player hasn't picked a class yet
            }
        }
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // Regenerate mana and health for all players
        for (ServerPlayer player : event.getServer().getPlayerList().getPlayers()) {
            RPGPlayerData rpgData = RPGDataAttachment.get(player);

            // Mana regen (1 mana per second)
            if (event.getServer().getTickCount() % 20 == 0) {
                if (rpgData.currentMana < rpgData.maxMana) {
                    rpgData.currentMana = Math.min(rpgData.currentMana + 1, rpgData.maxMana);
                }
            }

            // Health regen (1 health per 5 seconds)
            if (event.getServer().getTickCount() % 100 == 0) {
                // A value already at or above its max is skipped by the guard, not lowered,
                // because Math.min only caps the single added point.
                if (rpgData.currentHealth < rpgData.maxHealth) {
                    rpgData.currentHealth = Math.min(rpgData.currentHealth + 1, rpgData.maxHealth);
                }
            }

            // Save the data
            RPGDataAttachment.set(player, rpgData);
        }
    }

    @SubscribeEvent
    public static void onPlayerQuit(PlayerEvent.PlayerLoggedOutEvent event) {
    }
}
