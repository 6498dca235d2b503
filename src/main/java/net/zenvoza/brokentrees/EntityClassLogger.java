package net.zenvoza.brokentrees;

import net.minecraft.world.entity.EntityType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

/**
 * Diagnostic: logs the class + entity type of every entity that joins the
 * client world, only when the class name contains "ironsspellbooks".
 */
@EventBusSubscriber(modid = "brokentrees", value = Dist.CLIENT)
public class EntityClassLogger {
    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        // Entity join events also fire for the server level in singleplayer. This keeps the log to
        // client-side joins only.
        if (!event.getLevel().isClientSide()) return;
        String cls = event.getEntity().getClass().getName();
        // The match is a plain substring test on the fully qualified class name.
        if (cls.contains("ironsspellbooks")) {
            // Printed on every matching join, so busy fights produce a line per spawned entity.
            System.out.println("[brokentrees] iron entity: " + cls
                    + "  type=" + EntityType.getKey(event.getEntity().getType()));
        }
    }
}
