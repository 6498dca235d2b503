// Stand-in for Minecraft's LayeredDraw: plain, only what this project calls (the Layer that a HUD part implements).
package net.minecraft.client.gui;

import net.minecraft.client.DeltaTracker;

public class LayeredDraw {
    @FunctionalInterface
    public interface Layer {
        void render(GuiGraphics graphics, DeltaTracker deltaTracker);
    }
}
