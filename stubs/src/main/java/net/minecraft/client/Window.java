// Stand-in for Minecraft's window: a fixed GUI-scaled size.
package net.minecraft.client;

public class Window {
    public int getGuiScaledWidth() { return 427; }
    public int getGuiScaledHeight() { return 240; }
    /** The native (GLFW) window's handle: there is no native window here, so 0. */
    public long getWindow() { return 0L; }
}
