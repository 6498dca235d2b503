/*
 * Once a second, a survival or adventure player standing in the Wyrm's Maw biome receives Wither
 * II, and every 15 seconds Darkness is added as well.
 */
package net.zenvoza.brokentrees.event;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/** Wyrm's Maw biome hazard: a creeping wither while standing in it. */
@EventBusSubscriber(modid = "brokentrees")
public class MawHazard {

    /**
     * Must match the biome's registered id, or the biome check in onPlayerTick never succeeds.
     */
    public static final ResourceKey<Biome> WYRMS_MAW = ResourceKey.create(
            Registries.BIOME, ResourceLocation.fromNamespaceAndPath("brokentrees", "wyrms_maw"));

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (player.level().isClientSide() || player.tickCount % 20 != 0) return;
        if (player.isCreative() || player.isSpectator()) return;

        if (player.level().getBiome(player.blockPosition()).is(WYRMS_MAW)) {
            // It lasts 60 ticks and is renewed every 20, so the wither persists while the player
            // stays and wears off within three seconds of leaving.
            player.addEffect(new MobEffectInstance(MobEffects.WITHER, 60, 1, false, true, true));

            // Every 15s: brief darkness as well
            if (player.tickCount % 300 == 0) {
                // This code only runs on ticks divisible by 20, so the 300-tick check matches on
                // every 15th pass.
                player.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 80, 0, false, false, true));
            }
        }
    }
}
