// Stand-in for Iron's Spells' SummonedSwordRenderer: plain, only what this project's mixins name; draws nothing.
package io.redspace.ironsspellbooks.entity.spells.summoned_weapons;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.util.Color;

public class SummonedSwordRenderer extends EntityRenderer<SummonedWeaponEntity> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("irons_spellbooks", "textures/entity/summoned_sword.png");

    public SummonedSwordRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override public ResourceLocation getTextureLocation(SummonedWeaponEntity entity) { return TEXTURE; }

    /** The colour the sword's model is drawn in: white, so its texture shows as it is. */
    public Color getRenderColor(SummonedWeaponEntity animatable, float partialTick, int packedLight) {
        return Color.ofRGB(255, 255, 255);
    }
}
