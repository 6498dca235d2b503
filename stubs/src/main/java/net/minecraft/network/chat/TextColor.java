// Stand-in for Minecraft's TextColor: plain, only what this project calls.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public record TextColor(int value) {
    public static TextColor fromRgb(int rgb) { return new TextColor(rgb & 0xFFFFFF); }
    public static TextColor fromLegacyFormat(ChatFormatting f) { return f.getColor() == null ? null : new TextColor(f.getColor()); }
    public int getValue() { return value; }
}
