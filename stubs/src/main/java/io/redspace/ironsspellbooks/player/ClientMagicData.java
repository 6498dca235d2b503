// Stand-in for Iron's Spells' ClientMagicData: plain, only what this project calls.
package io.redspace.ironsspellbooks.player;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.capabilities.magic.SyncedSpellData;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.LivingEntity;

/**
 * The client's view of magic state. One process holds both sides, so sync is immediate: an entity's synced data is its
 * server MagicData's, and the local player's is that of the server player it plays as.
 */
public class ClientMagicData {
    public static SyncedSpellData getSyncedSpellData(LivingEntity entity) {
        Minecraft mc = Minecraft.getInstance();
        LivingEntity source = entity != null && entity == mc.player && mc.serverPlayer() != null ? mc.serverPlayer() : entity;
        return source == null ? new SyncedSpellData() : MagicData.getPlayerMagicData(source).getSyncedData();
    }

    /** Whether the local player is casting; false without one. */
    public static boolean isCasting() {
        Minecraft mc = Minecraft.getInstance();
        return mc.player != null && getSyncedSpellData(mc.player).isCasting();
    }

    /** The id of the spell that the local player is casting, or "". */
    public static String getCastingSpellId() {
        Minecraft mc = Minecraft.getInstance();
        return mc.player == null ? "" : getSyncedSpellData(mc.player).getCastingSpellId();
    }
}
