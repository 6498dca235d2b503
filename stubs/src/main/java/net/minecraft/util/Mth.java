// Stand-in for Minecraft's Mth: plain, only what this project calls.
package net.minecraft.util;

public final class Mth {
    public static final float PI = (float) Math.PI;
    public static final float TWO_PI = (float) (Math.PI * 2);
    public static final float HALF_PI = (float) (Math.PI / 2);
    public static final float DEG_TO_RAD = PI / 180f;
    public static final float RAD_TO_DEG = 180f / PI;

    private Mth() {
    }

    /**
     * sin and cos here are exact Math results, unlike Minecraft, which reads them from a lookup
     * table, so its values are slightly coarser.
     */
    public static float sin(float a) { return (float) Math.sin(a); }
    public static float cos(float a) { return (float) Math.cos(a); }
    public static float sqrt(float a) { return (float) Math.sqrt(a); }
    public static int floor(double v) { return (int) Math.floor(v); }
    public static int floor(float v) { return (int) Math.floor(v); }
    public static int ceil(double v) { return (int) Math.ceil(v); }
    public static int abs(int v) { return Math.abs(v); }
    public static float abs(float v) { return Math.abs(v); }
    public static int clamp(int v, int lo, int hi) { return Math.min(Math.max(v, lo), hi); }
    public static long clamp(long v, long lo, long hi) { return Math.min(Math.max(v, lo), hi); }
    public static float clamp(float v, float lo, float hi) { return v < lo ? lo : Math.min(v, hi); }
    public static double clamp(double v, double lo, double hi) { return v < lo ? lo : Math.min(v, hi); }
    public static float lerp(float t, float a, float b) { return a + t * (b - a); }
    public static double lerp(double t, double a, double b) { return a + t * (b - a); }
    public static float wrapDegrees(float d) { float r = d % 360f; if (r >= 180f) r -= 360f; if (r < -180f) r += 360f; return r; }
    public static double wrapDegrees(double d) { double r = d % 360.0; if (r >= 180.0) r -= 360.0; if (r < -180.0) r += 360.0; return r; }
    public static int wrapDegrees(int d) { int r = d % 360; if (r >= 180) r -= 360; if (r < -180) r += 360; return r; }
    public static int nextInt(RandomSource r, int lo, int hi) { return lo >= hi ? lo : r.nextInt(hi - lo + 1) + lo; }
    public static float nextFloat(RandomSource r, float lo, float hi) { return lo >= hi ? lo : r.nextFloat() * (hi - lo) + lo; }
    public static double nextDouble(RandomSource r, double lo, double hi) { return lo >= hi ? lo : r.nextDouble() * (hi - lo) + lo; }
    public static int color(int r, int g, int b) { return r << 16 | g << 8 | b; }
    /**
     * This passes straight to Math.atan2, unlike Minecraft's Mth.atan2, which uses its own
     * table-based approximation.
     */
    public static double atan2(double y, double x) { return Math.atan2(y, x); }
    public static double length(double x, double y, double z) { return Math.sqrt(x * x + y * y + z * z); }
}
