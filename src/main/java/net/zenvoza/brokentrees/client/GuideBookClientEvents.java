/*
 * Client-side listener that opens the guide screen when a player right-clicks with the guide item,
 * and cancels the event so the item's normal use does not go ahead.
 */
package net.zenvoza.brokentrees.client;

import net.minecraft.client.Minecraft;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.zenvoza.brokentrees.item.ModItems;

@EventBusSubscriber(modid = "brokentrees", value = Dist.CLIENT)
public final class GuideBookClientEvents {
    private GuideBookClientEvents() {}
    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        ItemStack stack = event.getItemStack();
        if (!stack.is(ModItems.BROKENTREES_GUIDE.get())) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        // Opening the screen is queued with execute rather than done inline, and the player is
        // checked again because it may be gone by the time the task runs.
        mc.execute(() -> {
            if (mc.player != null) mc.setScreen(new BrokenTreesGuideScreen());
        });
        event.setCanceled(true);
    }
}
