// Stand-in for Iron's Spells' RenderHelper: plain, only what this project calls and its mixins name.
package io.redspace.ironsspellbooks.render;

public class RenderHelper {
    /** Opaque ARGB from 0..1 channels; 0.5 becomes 127. */
    public static int colorf(float r, float g, float b) {
        return 0xFF000000 | channel(r) << 16 | channel(g) << 8 | channel(b);
    }

    private static int channel(float v) {
        return (int) (Math.max(0f, Math.min(1f, v)) * 255f);
    }
}
