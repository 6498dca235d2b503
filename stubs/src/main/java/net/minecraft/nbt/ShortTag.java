// Stand-in for Minecraft's ShortTag: plain, only what this project calls.
package net.minecraft.nbt;

public class ShortTag extends NumericTag {
    private ShortTag(short value) { super(Tag.TAG_SHORT, value); }

    public static ShortTag valueOf(short value) { return new ShortTag(value); }
}
