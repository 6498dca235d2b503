// Stand-in for Mojang's RenderSystem: plain, only what this project calls; draws nothing, keeps the shader colour.
package com.mojang.blaze3d.systems;

public class RenderSystem {
    private static final float[] SHADER_COLOR = {1f, 1f, 1f, 1f};

    /** The colour that later draws are multiplied by, kept until set again. */
    public static void setShaderColor(float r, float g, float b, float a) {
        synchronized (SHADER_COLOR) {
            SHADER_COLOR[0] = r;
            SHADER_COLOR[1] = g;
            SHADER_COLOR[2] = b;
            SHADER_COLOR[3] = a;
        }
    }

    public static float[] getShaderColor() {
        synchronized (SHADER_COLOR) {
            return SHADER_COLOR.clone();
        }
    }

    public static void disableBlend() { }

    public static void clearColor(float r, float g, float b, float a) { }

    public static void clear(int mask, boolean checkError) { }
}
