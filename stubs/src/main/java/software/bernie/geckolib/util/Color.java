// Stand-in for GeckoLib's Color: plain, only what this project calls.
package software.bernie.geckolib.util;

/** An ARGB colour. */
public class Color {
    private final int argb;

    public Color(int argb) {
        this.argb = argb;
    }

    /** Opaque colour from 0..255 channels. */
    public static Color ofRGB(int r, int g, int b) {
        return new Color(0xFF000000 | (r & 0xFF) << 16 | (g & 0xFF) << 8 | b & 0xFF);
    }

    public int getColor() { return argb; }

    @Override public boolean equals(Object o) { return o instanceof Color c && c.argb == argb; }
    @Override public int hashCode() { return argb; }
    @Override public String toString() { return String.format("Color{#%08X}", argb); }
}
