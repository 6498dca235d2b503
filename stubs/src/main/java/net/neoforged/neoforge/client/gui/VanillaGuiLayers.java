// Stand-in for NeoForge's VanillaGuiLayers: the vanilla HUD layers, in drawing order.
package net.neoforged.neoforge.client.gui;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

/**
 * Names only three vanilla layers, while NeoForge names them all.
 */
public final class VanillaGuiLayers {
    public static final ResourceLocation HOTBAR = ResourceLocation.withDefaultNamespace("hotbar");
    public static final ResourceLocation BOSS_OVERLAY = ResourceLocation.withDefaultNamespace("boss_overlay");
    public static final ResourceLocation CHAT = ResourceLocation.withDefaultNamespace("chat");
    public static final List<ResourceLocation> ALL = List.of(HOTBAR, BOSS_OVERLAY, CHAT);

    private VanillaGuiLayers() {
    }
}
