/*
 * Drops a single stack of vault shards where a listed boss dies, on the server only. The count
 * grows with the boss's max health plus a random 0 or 1, clamped to between 1 and 7.
 */
package net.zenvoza.brokentrees.event;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.zenvoza.brokentrees.entity.ModEntities;
import net.zenvoza.brokentrees.item.ModItems;

/** Bosses drop Vault Shards, more for bosses with higher max health. */
@EventBusSubscriber(modid = "brokentrees")
public class VaultShardDrops {

    /**
     * Built on first use like the set in PostureHandler. The optional type is skipped if its
     * lookup throws.
     */
    private static Set<EntityType<?>> bossTypes;

    private static boolean isBoss(LivingEntity e) {
        if (bossTypes == null) {
            Set<EntityType<?>> s = new HashSet<>();
            s.add(ModEntities.BONE_REAVER.get());
            s.add(ModEntities.ROTHEART.get());
            s.add(ModEntities.UMBRAEL.get());
            s.add(ModEntities.SKY_WYRM.get());
            try { s.add(com.example.eldritch.registry.ModEntities.NYXAROTH.get()); } catch (Throwable ignored) {}
            bossTypes = s;
        }
        return bossTypes.contains(e.getType());
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        LivingEntity e = event.getEntity();
        if (e.level().isClientSide || !isBoss(e)) return;
        // One shard plus one per full 220 max health. Example: 500 health gives 1 + 2 = 3, then 3
        // or 4 after the random bonus. From 1320 health up, base + bonus reaches 7 and is capped
        // there.
        int base = 1 + (int)(e.getMaxHealth() / 220F);
        int count = Math.max(1, Math.min(7, base + e.getRandom().nextInt(2)));
        e.spawnAtLocation(new ItemStack(ModItems.VAULT_SHARD.get(), count));
    }
}
