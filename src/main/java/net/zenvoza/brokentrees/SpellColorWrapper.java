package net.zenvoza.brokentrees;

import com.mojang.blaze3d.vertex.VertexConsumer;

/**
 * Forwards every vertex to the wrapped buffer, but writes this wrapper's spell colour in place of the colour it is
 * given. The alpha is kept, so translucent effects (the lightning bolt draws at about 0.3) stay translucent.
 */
public class SpellColorWrapper implements VertexConsumer {

    private final VertexConsumer delegate;
    private final int rgb;

    public SpellColorWrapper(VertexConsumer delegate, int rgb) {
        this.delegate = delegate;
        this.rgb = rgb;
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        delegate.addVertex(x, y, z);
        return this;
    }

    @Override
    public VertexConsumer setColor(int red, int green, int blue, int alpha) {
        delegate.setColor((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF, alpha);
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        delegate.setUv(u, v);
        return this;
    }

    @Override
    public VertexConsumer setUv1(int u, int v) {
        delegate.setUv1(u, v);
        return this;
    }

    @Override
    public VertexConsumer setUv2(int u, int v) {
        delegate.setUv2(u, v);
        return this;
    }

    @Override
    public VertexConsumer setOverlay(int packedOverlay) {
        delegate.setOverlay(packedOverlay);
        return this;
    }

    @Override
    public VertexConsumer setLight(int packedLight) {
        delegate.setLight(packedLight);
        return this;
    }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) {
        delegate.setNormal(x, y, z);
        return this;
    }
}
