// Stand-in for Minecraft's MutableComponent: literal or translatable text with a style and siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private final String key;
    private final String text;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String key, String text, Object[] args) {
        this.key = key;
        this.text = text;
        this.args = args;
    }

    static MutableComponent copyOf(Component c) {
        MutableComponent out;
        if (c instanceof MutableComponent m) out = new MutableComponent(m.key, m.text, m.args);
        else out = new MutableComponent(null, c.contentText(), new Object[0]);
        out.style = c.getStyle();
        for (Component s : c.getSiblings()) out.siblings.add(s.copy());
        return out;
    }

    public String getKey() { return key; }

    @Override public String contentText() {
        if (key == null) return text;
        String format = Language.getInstance().getOrDefault(key, text != null ? text : key);
        Object[] shown = new Object[args.length];
        for (int i = 0; i < args.length; i++) shown[i] = args[i] instanceof Component c ? c.getString() : String.valueOf(args[i]);
        try {
            return String.format(format.replace("%d", "%s"), shown);
        } catch (java.util.IllegalFormatException e) {
            return format;
        }
    }

    @Override public Style getStyle() { return style; }
    @Override public List<Component> getSiblings() { return siblings; }

    public MutableComponent append(Component c) { siblings.add(c); return this; }
    public MutableComponent append(String s) { return append(Component.literal(s)); }
    public MutableComponent withStyle(Style s) { style = s.applyTo(style); return this; }
    public MutableComponent withStyle(UnaryOperator<Style> op) { style = op.apply(style); return this; }
    public MutableComponent withStyle(ChatFormatting... formats) {
        for (ChatFormatting f : formats) style = style.applyFormat(f);
        return this;
    }
    public MutableComponent withColor(int rgb) { style = style.withColor(rgb); return this; }

    /**
     * Compares the rendered text and the top style, so a literal and a translatable part that read
     * alike are equal, while Minecraft's MutableComponent compares contents, style and siblings
     * separately.
     */
    @Override public boolean equals(Object o) {
        return o instanceof Component c && c.getString().equals(getString()) && c.getStyle().equals(style);
    }
    @Override public int hashCode() { return getString().hashCode(); }
    @Override public String toString() { return getString(); }
}
