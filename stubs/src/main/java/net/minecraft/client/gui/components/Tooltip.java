// Stand-in for Minecraft's Tooltip: plain, only what this project calls; it keeps its text.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public class Tooltip {
    private final Component message;

    private Tooltip(Component message) { this.message = message; }

    public static Tooltip create(Component message) { return new Tooltip(message); }

    @Override public String toString() { return message.getString(); }
}
