// Stand-in for Minecraft's DebugScreenOverlay: plain, only what this project calls; the F3 screen is never shown here.
package net.minecraft.client.gui.components;

public class DebugScreenOverlay {
    public boolean showDebugScreen() { return false; }
}
