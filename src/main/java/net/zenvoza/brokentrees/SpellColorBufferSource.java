/*
 * Wraps another buffer source so that each buffer it hands out is a SpellColorWrapper around the
 * delegate's buffer for the same render type, all carrying one fixed color.
 */
package net.zenvoza.brokentrees;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;

public class SpellColorBufferSource implements MultiBufferSource {

    private final MultiBufferSource delegate;
    private final int color;

    public SpellColorBufferSource(MultiBufferSource delegate, int color) {
        this.delegate = delegate;
        this.color = color;
    }

    @Override
    public VertexConsumer getBuffer(RenderType renderType) {
        // A new wrapper is created on every call; nothing is cached.
        return new SpellColorWrapper(delegate.getBuffer(renderType), color);
    }
}
