/*
 * When one of three wraith boss classes dies to damage credited to a player, it rolls for a
 * matching soul item. The odds rise with the boss's tier, and tiers above zero are stored on the
 * dropped stack as custom data.
 */
package net.zenvoza.brokentrees.event;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.zenvoza.brokentrees.entity.custom.BoneReaverEntity;
import net.zenvoza.brokentrees.entity.custom.RotheartHeartEntity;
import net.zenvoza.brokentrees.entity.custom.UmbraelEntity;
import net.zenvoza.brokentrees.item.ModItems;

/** Wraith boss kills by players sometimes drop a soul item, tagged with the boss tier. */
@EventBusSubscriber(modid = "brokentrees")
public class WraithSoulDrops {

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        LivingEntity e = event.getEntity();
        if (e.level().isClientSide) return;
        // Kills not credited to a player entity drop nothing.
        if (!(event.getSource().getEntity() instanceof Player)) return;

        Item soul = null;
        int tier = 0;
        if (e instanceof UmbraelEntity u) { soul = ModItems.UMBRAL_SOUL.get(); tier = u.getTier(); }
        else if (e instanceof BoneReaverEntity b) { soul = ModItems.REAVER_SOUL.get(); tier = b.getTier(); }
        else if (e instanceof RotheartHeartEntity r) { soul = ModItems.ROTTEN_SOUL.get(); tier = r.getTier(); }
        if (soul == null) return;

        // 3% plus 3% per tier, with negative tiers treated as 0. Tier 0 gives 3%; tier 2 gives 9%.
        // nextFloat is in [0,1), so the drop happens when the roll is below the chance.
        float chance = 0.03F + Math.max(0, tier) * 0.03F;
        if (e.getRandom().nextFloat() >= chance) return;

        ItemStack drop = new ItemStack(soul);
        int ft = Math.max(0, tier);
        // Tier-0 souls drop as a plain stack without the WraithTier entry.
        if (ft > 0) {
            CustomData.update(DataComponents.CUSTOM_DATA, drop, tag -> tag.putInt("WraithTier", ft));
        }
        e.spawnAtLocation(drop);
    }
}
