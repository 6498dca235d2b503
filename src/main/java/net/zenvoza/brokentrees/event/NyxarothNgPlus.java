package net.zenvoza.brokentrees.event;

import com.example.eldritch.entity.NyxarothEntity;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.zenvoza.brokentrees.item.ModItems;

/**
 * NG+ drops for Nyxaroth: from tier 1 its death yields the Corrupted Void Heart
 * and extra Void Shards; tier 2 also yields the Ascendant Void Heart.
 */
@EventBusSubscriber(modid = "brokentrees")
public class NyxarothNgPlus {

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        // Only Nyxaroth deaths, and only on the server.
        if (!(event.getEntity() instanceof NyxarothEntity nyx) || nyx.level().isClientSide) return;

        // A missing key reads as 0, so untagged bosses drop nothing extra.
        int tier = nyx.getPersistentData().getInt("BtNgTier");
        if (tier < 1) return; // no extra drops below tier 1

        nyx.spawnAtLocation(ModItems.CORRUPTED_VOID_HEART.get());
        // Shards = 2 + 2 × tier: 4 at tier 1, 6 at tier 2, 8 at tier 3.
        for (int i = 0; i < 2 + tier * 2; i++) {
            nyx.spawnAtLocation(ModItems.VOID_SHARD.get());
        }
        // Stacks with the drops above; tier 2 and higher get both hearts.
        if (tier >= 2) {
            nyx.spawnAtLocation(ModItems.ASCENDANT_VOID_HEART.get());
        }
    }
}
