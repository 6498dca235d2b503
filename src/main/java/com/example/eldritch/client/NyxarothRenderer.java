/*
 * Renders the boss mob with its baked model, a base texture and an extra glow layer drawn from a
 * separate eyes texture, enlarged by a fifth on every axis. The constructor sets up the model and
 * the layer once, and the inherited render path then calls scale and getTextureLocation for each
 * entity drawn.
 */
package com.example.eldritch.client;

import com.example.eldritch.EldritchBossMod;
import com.example.eldritch.entity.NyxarothEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.EyesLayer;
import net.minecraft.resources.ResourceLocation;

public class NyxarothRenderer extends MobRenderer<NyxarothEntity, NyxarothModel> {
    private static final ResourceLocation TEXTURE = EldritchBossMod.id("textures/entity/nyxaroth.png");
    /**
     * The eyes render type is built once and shared by every draw of the glow layer instead of
     * being created on each call.
     */
    private static final RenderType EYES = RenderType.eyes(EldritchBossMod.id("textures/entity/nyxaroth_eyes.png"));

    public NyxarothRenderer(EntityRendererProvider.Context context) {
        // 1.5f is the shadow radius handed to MobRenderer.
        super(context, new NyxarothModel(context.bakeLayer(NyxarothModel.LAYER)), 1.5f);
        this.addLayer(new EyesLayer<>(this) {
            @Override
            public RenderType renderType() {
                return EYES;
            }
        });
    }

    @Override
    protected void scale(NyxarothEntity entity, PoseStack poseStack, float partialTick) {
        // A uniform 1.2 factor, so a model part 10 units tall is drawn 12 units tall.
        poseStack.scale(1.2f, 1.2f, 1.2f);
    }

    @Override
    public ResourceLocation getTextureLocation(NyxarothEntity entity) {
        return TEXTURE;
    }
}
