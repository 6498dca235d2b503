// Stand-in for Minecraft's Style: colour, the format flags and a click event.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public record Style(TextColor color, boolean bold, boolean italic, boolean underlined, boolean strikethrough,
                    boolean obfuscated, ClickEvent clickEvent) {
    public static final Style EMPTY = new Style(null, false, false, false, false, false, null);

    public TextColor getColor() { return color; }

    public Style withColor(TextColor c) { return new Style(c, bold, italic, underlined, strikethrough, obfuscated, clickEvent); }
    public Style withColor(int rgb) { return withColor(TextColor.fromRgb(rgb)); }
    public Style withColor(ChatFormatting f) { return f == null ? withColor((TextColor) null) : withColor(TextColor.fromLegacyFormat(f)); }
    public Style withBold(Boolean b) { return new Style(color, b != null && b, italic, underlined, strikethrough, obfuscated, clickEvent); }
    public Style withItalic(Boolean b) { return new Style(color, bold, b != null && b, underlined, strikethrough, obfuscated, clickEvent); }
    public Style withUnderlined(Boolean b) { return new Style(color, bold, italic, b != null && b, strikethrough, obfuscated, clickEvent); }
    public Style withClickEvent(ClickEvent e) { return new Style(color, bold, italic, underlined, strikethrough, obfuscated, e); }

    public Style applyFormat(ChatFormatting f) {
        return switch (f) {
            case BOLD -> withBold(true);
            case ITALIC -> withItalic(true);
            case UNDERLINE -> withUnderlined(true);
            case STRIKETHROUGH -> new Style(color, bold, italic, underlined, true, obfuscated, clickEvent);
            case OBFUSCATED -> new Style(color, bold, italic, underlined, strikethrough, true, clickEvent);
            case RESET -> EMPTY;
            default -> withColor(f);
        };
    }

    /** This style laid over another: what this one sets wins. */
    public Style applyTo(Style base) {
        // Flags are plain booleans here, so a flag set in the base stays set, while in Minecraft
        // an explicit false on this style clears it.
        return new Style(color != null ? color : base.color, bold || base.bold, italic || base.italic,
                underlined || base.underlined, strikethrough || base.strikethrough, obfuscated || base.obfuscated,
                clickEvent != null ? clickEvent : base.clickEvent);
    }
}
