package net.zenvoza.brokentrees.network;

import io.redspace.ironsspellbooks.item.SpellBook;

import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.zenvoza.brokentrees.SpellColors;
import net.zenvoza.brokentrees.guild.ExpeditionHudPayload;
import net.zenvoza.brokentrees.guild.ExpeditionHudState;

/**
 * Registers the mod's payloads and their handlers. RegisterPayloadHandlersEvent fires on the mod bus.
 */
@EventBusSubscriber(modid = "brokentrees", bus = EventBusSubscriber.Bus.MOD)
public class ModPayloads {

    @SubscribeEvent
    public static void register(RegisterPayloadHandlersEvent event) {
        // The spell colour screen sends the chosen colour; the server writes it on the spellbook in that hand.
        event.registrar("1").playToServer(SpellColorUpdatePayload.TYPE, SpellColorUpdatePayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    ItemStack book = context.player().getItemInHand(payload.hand());
                    if (book.getItem() instanceof SpellBook) {
                        SpellColors.putSpellColor(book, payload.spellId(), payload.color());
                    }
                }));
        // The expedition HUD state that ExpeditionSync sends goes to the client's ExpeditionHudState.
        event.registrar("1").playToClient(ExpeditionHudPayload.TYPE, ExpeditionHudPayload.STREAM_CODEC,
                (p, context) -> context.enqueueWork(() -> ExpeditionHudState.set(p.types(), p.ends(), p.questId(),
                        p.questProgress(), p.kingdomMarching(), p.kingdomTarget(), p.kingdomArmy(), p.kingdomArrivalTick(), p.siegeActive(), p.siegeType(),
                        p.siegeStage(), p.siegeX(), p.siegeY(), p.siegeZ(), p.siegeKnights())));
    }
}
