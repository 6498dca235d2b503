// Stand-in for Minecraft's NarratedElementType: plain, only what this project's widgets narrate.
package net.minecraft.client.gui.narration;

public enum NarratedElementType {
    TITLE
}
