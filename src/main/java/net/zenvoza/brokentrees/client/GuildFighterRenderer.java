/*
 * Picks a skin per fighter and stacks extra layers over a zombie-shaped body model. The
 * constructor bakes the body and armor models from the zombie layers. getTextureLocation then
 * chooses a skin on every call from the fighter's medic flag and guild string. Skin paths are
 * built once, at class load, by tex from a guild name. createBannerLayer and BANNER_LAYER describe
 * the banner part's mesh statically, apart from any renderer instance.
 */
package net.zenvoza.brokentrees.client;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.resources.ResourceLocation;
import net.zenvoza.brokentrees.entity.custom.GuildFighterEntity;

/**
 * Renders guild fighters — zombie-sized humanoid with a per-guild skin texture,
 * an armor layer and a colony banner layer. Medics render with the medic
 * texture regardless of their guild.
 */
public class GuildFighterRenderer extends HumanoidMobRenderer<GuildFighterEntity, HumanoidModel<GuildFighterEntity>> {

    /**
     * Each guild skin resolves as brokentrees:textures/entity/guild/<name>.png, so tex("mage")
     * gives textures/entity/guild/mage.png.
     */
    private static final ResourceLocation MAGE        = tex("mage");
    private static final ResourceLocation HUNTER      = tex("hunter");
    private static final ResourceLocation MERCENARY   = tex("mercenary");
    private static final ResourceLocation MEDIC       = tex("medic");

    /** Colony banner layer: a rectangular banner mesh. */
    public static final ModelLayerLocation BANNER_LAYER =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("brokentrees", "guild_fighter"), "banner");

    public static LayerDefinition createBannerLayer() {
        MeshDefinition mesh = new MeshDefinition();
        // Banner cloth: 10 wide × 14 tall, 0.5 thick.
        // Stretches along Y: top at y=0, bottom at y=14.
        mesh.getRoot().addOrReplaceChild("banner",
                CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-5f, 0f, 0f, 10f, 14f, 0.5f),
                PartPose.offset(0f, 0f, 2f));
        // The box's unwrapped faces span about 21 by 15 texture pixels from offset 0,0, which fits
        // inside the 32 by 32 texture.
        return LayerDefinition.create(mesh, 32, 32);
    }
    private static ResourceLocation tex(String guild) {
        return ResourceLocation.fromNamespaceAndPath("brokentrees", "textures/entity/guild/" + guild + ".png");
    }
    private static final ResourceLocation ASSASSIN    = tex("assassin");
    /**
     * Fallback skin for any guild string not matched below, taken from the vanilla namespace
     * rather than brokentrees.
     */
    private static final ResourceLocation DEFAULT     = ResourceLocation.withDefaultNamespace("textures/entity/zombie/husk.png");

    /**
     * Layers render in the order they are added, so the armor layer draws before the banner layer.
     */
    public GuildFighterRenderer(EntityRendererProvider.Context ctx) {
        // 0.5F shadow matches vanilla zombie size.
        super(ctx, new HumanoidModel<>(ctx.bakeLayer(ModelLayers.ZOMBIE)), 0.5F);
        // The inner and outer armor models are baked from the zombie armor layers so worn
        // equipment lines up with the zombie body model passed to super.
        addLayer(new HumanoidArmorLayer<>(this,
                new HumanoidModel<>(ctx.bakeLayer(ModelLayers.ZOMBIE_INNER_ARMOR)),
                new HumanoidModel<>(ctx.bakeLayer(ModelLayers.ZOMBIE_OUTER_ARMOR)),
                ctx.getModelManager()));
        addLayer(new GuildBannerLayer(this, ctx.getModelSet()));
    }

    @Override
    public ResourceLocation getTextureLocation(GuildFighterEntity fighter) {
        // The medic check runs first, so a medic's guild never affects its skin.
        if (fighter.isMedic()) return MEDIC;
        // Guild "thieves" maps to the assassin texture; any other unlisted string gets the husk
        // fallback.
        return switch (fighter.getGuild()) {
            case "mage"      -> MAGE;
            case "hunter"    -> HUNTER;
            case "mercenary" -> MERCENARY;
            case "thieves"   -> ASSASSIN;
            default          -> DEFAULT;
        };
    }
}
