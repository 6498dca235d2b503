package net.zenvoza.brokentrees.client;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.zenvoza.brokentrees.guild.ModMenus;

/**
 * Client-only registration of the menu screens and the HUD layer. Every menu type in ModMenus
 * needs a screen here, or opening that menu shows nothing on the client.
 */
@EventBusSubscriber(modid = "brokentrees", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientScreenEvents {

    private ClientScreenEvents() {
    }

    @SubscribeEvent
    public static void registerScreens(RegisterMenuScreensEvent event) {
        // Guild
        event.register(ModMenus.GUILD_MENU.get(), GuildScreen::new);
        event.register(ModMenus.BLUEPRINT_MENU.get(), GuildBlueprintScreen::new);
        event.register(ModMenus.CONQUEST_MENU.get(), ConquestScreen::new);
        event.register(ModMenus.KINGDOM_MENU.get(), KingdomScreen::new);

        // Followers
        event.register(ModMenus.FOLLOWER_MENU.get(), FollowerScreen::new);
        event.register(ModMenus.FOLLOWER_INVENTORY_MENU.get(), FollowerInventoryScreen::new);

        // Reactors
        event.register(ModMenus.REACTOR_MENU.get(), ReactorScreen::new);
        event.register(ModMenus.REACTOR_II_MENU.get(), ReactorIIScreen::new);
        event.register(ModMenus.REACTOR_III_MENU.get(), ReactorIIIScreen::new);
        event.register(ModMenus.REACTOR_NETWORK_CONTROLLER_MENU.get(), ReactorNetworkControllerScreen::new);
    }

    @SubscribeEvent
    public static void registerGuiLayers(RegisterGuiLayersEvent event) {
        // Above every vanilla layer: the layer hides itself with the GUI and under the debug
        // screen, so it needs no vanilla layer to hide it.
        event.registerAboveAll(ResourceLocation.fromNamespaceAndPath("brokentrees", "expedition_hud"),
                new ExpeditionHudLayer());
    }
}
