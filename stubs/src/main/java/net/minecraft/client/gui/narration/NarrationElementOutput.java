// Stand-in for Minecraft's NarrationElementOutput: plain, only what this project's widgets narrate into.
package net.minecraft.client.gui.narration;

import net.minecraft.network.chat.Component;

public interface NarrationElementOutput {
    void add(NarratedElementType type, Component contents);
}
