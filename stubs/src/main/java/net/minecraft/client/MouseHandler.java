// Stand-in for Minecraft's MouseHandler: plain, only what this project calls. There is no window, so the pointer has
// no position in it (-1).
package net.minecraft.client;

public class MouseHandler {
    public double xpos() { return -1; }
    public double ypos() { return -1; }
}
