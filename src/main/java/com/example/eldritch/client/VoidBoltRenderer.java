package com.example.eldritch.client;

import com.example.eldritch.EldritchBossMod;
import com.example.eldritch.entity.VoidBoltEntity;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

/**
 * No render method is overridden, so the bolt gets only what the base renderer draws.
 */
public class VoidBoltRenderer extends EntityRenderer<VoidBoltEntity> {
    private static final ResourceLocation TEXTURE = EldritchBossMod.id("textures/entity/nyxaroth_eyes.png");

    public VoidBoltRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation getTextureLocation(VoidBoltEntity entity) {
        return TEXTURE;
    }
}
