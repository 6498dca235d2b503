// Stand-in for Minecraft's Component: plain, only what this project calls.
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
    Style getStyle();

    List<Component> getSiblings();

    /** The text of this part alone, translated where it is a translatable part. */
    String contentText();

    default String getString() {
        StringBuilder sb = new StringBuilder(contentText());
        for (Component c : getSiblings()) sb.append(c.getString());
        return sb.toString();
    }

    default MutableComponent copy() { return MutableComponent.copyOf(this); }
    default MutableComponent plainCopy() { return MutableComponent.copyOf(this); }

    static MutableComponent literal(String text) { return new MutableComponent(null, text, new Object[0]); }
    static MutableComponent empty() { return literal(""); }
    static MutableComponent translatable(String key) { return new MutableComponent(key, null, new Object[0]); }
    static MutableComponent translatable(String key, Object... args) { return new MutableComponent(key, null, args); }
    static MutableComponent translatableWithFallback(String key, String fallback) { return new MutableComponent(key, fallback, new Object[0]); }
}
