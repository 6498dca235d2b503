// Stand-in for Minecraft's Options: plain, only what this project calls.
package net.minecraft.client;

public class Options {
    public boolean hideGui;
}
