/*
 * Renders the small minion mob with its baked model, a base texture and a separate glow texture
 * added as an eyes layer, at the model's own size. The texture location and the glow render type
 * are built once as constants.
 */
package com.example.eldritch.client;

import com.example.eldritch.EldritchBossMod;
import com.example.eldritch.entity.VoidSpawnEntity;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.EyesLayer;
import net.minecraft.resources.ResourceLocation;

public class VoidSpawnRenderer extends MobRenderer<VoidSpawnEntity, VoidSpawnModel> {
    private static final ResourceLocation TEXTURE = EldritchBossMod.id("textures/entity/void_spawn.png");
    private static final RenderType EYES = RenderType.eyes(EldritchBossMod.id("textures/entity/void_spawn_eyes.png"));

    public VoidSpawnRenderer(EntityRendererProvider.Context context) {
        // The 0.4f shadow radius is half of the 0.8-block width that ModEntities registers for
        // this type.
        super(context, new VoidSpawnModel(context.bakeLayer(VoidSpawnModel.LAYER)), 0.4f);
        this.addLayer(new EyesLayer<>(this) {
            @Override
            public RenderType renderType() {
                return EYES;
            }
        });
    }

    @Override
    public ResourceLocation getTextureLocation(VoidSpawnEntity entity) {
        return TEXTURE;
    }
}
