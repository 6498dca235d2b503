/*
 * Registers the game's menu types in a deferred register under the "brokentrees" namespace. Each
 * entry is built with IMenuTypeExtension.create, so every menu class needs a constructor that
 * takes the window id, the player inventory and a buffer of extra data sent from the server.
 * register must be given the mod event bus during mod setup. The holders only resolve after the
 * registry event has run.
 */
package net.zenvoza.brokentrees.guild;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.zenvoza.brokentrees.follower.FollowerInventoryMenu;
import net.zenvoza.brokentrees.follower.FollowerMenu;
import net.zenvoza.brokentrees.kingdom.KingdomMenu;
import net.zenvoza.brokentrees.tech.ReactorIIIMenu;
import net.zenvoza.brokentrees.tech.ReactorIIMenu;
import net.zenvoza.brokentrees.tech.ReactorMenu;
import net.zenvoza.brokentrees.tech.ReactorNetworkControllerMenu;

public class ModMenus {

    /**
     * The namespace string must match the mod id, which is the same "brokentrees" used by the
     * event subscriber in this package.
     */
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, "brokentrees");

    /**
     * Each entry's name becomes its registry id, here brokentrees:guild_menu. The supplier runs
     * only when the registry event fires, not when the class loads.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<GuildMenu>> GUILD_MENU =
            MENUS.register("guild_menu",
                    () -> IMenuTypeExtension.create(GuildMenu::new)
            );

    public static final DeferredHolder<MenuType<?>, MenuType<GuildBlueprintMenu>> BLUEPRINT_MENU =
            MENUS.register("blueprint_menu",
                    () -> IMenuTypeExtension.create(GuildBlueprintMenu::new)
            );

    public static final DeferredHolder<MenuType<?>, MenuType<KingdomMenu>> KINGDOM_MENU =
            MENUS.register("kingdom_menu",
                    () -> IMenuTypeExtension.create(KingdomMenu::new)
            );

    public static final DeferredHolder<MenuType<?>, MenuType<ConquestMenu>> CONQUEST_MENU =
            MENUS.register("conquest_menu",
                    () -> IMenuTypeExtension.create(ConquestMenu::new)
            );

    public static final DeferredHolder<MenuType<?>, MenuType<FollowerMenu>> FOLLOWER_MENU =
            MENUS.register("follower_menu",
                    () -> IMenuTypeExtension.create(FollowerMenu::new)
            );

    public static final DeferredHolder<MenuType<?>, MenuType<FollowerInventoryMenu>> FOLLOWER_INVENTORY_MENU =
            MENUS.register("follower_inventory_menu",
                    () -> IMenuTypeExtension.create(FollowerInventoryMenu::new)
            );

    /**
     * Each reactor tier and the network controller get their own menu type, so every one has a
     * separate id and constructor.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<ReactorMenu>> REACTOR_MENU =
            MENUS.register("reactor_menu",
                    () -> IMenuTypeExtension.create(ReactorMenu::new)
            );

    public static final DeferredHolder<MenuType<?>, MenuType<ReactorIIMenu>> REACTOR_II_MENU =
            MENUS.register("reactor_ii_menu",
                    () -> IMenuTypeExtension.create(ReactorIIMenu::new)
            );

    public static final DeferredHolder<MenuType<?>, MenuType<ReactorIIIMenu>> REACTOR_III_MENU =
            MENUS.register("reactor_iii_menu",
                    () -> IMenuTypeExtension.create(ReactorIIIMenu::new)
            );

    public static final DeferredHolder<MenuType<?>, MenuType<ReactorNetworkControllerMenu>> REACTOR_NETWORK_CONTROLLER_MENU =
            MENUS.register("reactor_network_controller_menu",
                    () -> IMenuTypeExtension.create(ReactorNetworkControllerMenu::new)
            );

    public static void register(IEventBus bus) {
        // Attaches the deferred register to the bus, so that every holder above is created when
        // the menu registry is built.
        MENUS.register(bus);
    }
}
