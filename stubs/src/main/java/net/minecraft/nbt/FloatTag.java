// Stand-in for Minecraft's FloatTag: plain, only what this project calls.
package net.minecraft.nbt;

public class FloatTag extends NumericTag {
    private FloatTag(float value) { super(Tag.TAG_FLOAT, value); }

    public static FloatTag valueOf(float value) { return new FloatTag(value); }
}
