package com.example.eldritch.client;

import com.example.eldritch.EldritchBossMod;
import com.example.eldritch.entity.VoidSpawnEntity;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;

/**
 * Void spawn: a small crawling minion of Nyxaroth.
 *
 * <p>The model has a low, squat body with two spines, a head pushed out at the front, and four
 * two-segment tentacles underneath that it crawls on. It fits the 0.8 by 0.9 hitbox (12.8 by 14.4
 * pixels): 10 pixels wide and 12 pixels tall at rest.
 */
public class VoidSpawnModel extends HierarchicalModel<VoidSpawnEntity> {

    /**
     * Must be the key registered in ClientEvents.registerLayers for this model's layer to be
     * baked.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(EldritchBossMod.id("void_spawn"), "main");

    private final ModelPart root;
    private final ModelPart body;
    private final ModelPart head;
    private final ModelPart[] tentA = new ModelPart[4];
    private final ModelPart[] tentB = new ModelPart[4];

    /**
     * Every child name looked up here must match a name in createBodyLayer exactly.
     */
    public VoidSpawnModel(ModelPart bakedRoot) {
        this.root = bakedRoot.getChild("root");
        this.body = root.getChild("body");
        this.head = body.getChild("head");
        // Each tentacle is a nested chain a -> b, so bending the upper segment carries the tip.
        for (int i = 0; i < 4; i++) {
            tentA[i] = body.getChild("tentacle_a_" + i);
            tentB[i] = tentA[i].getChild("tentacle_b_" + i);
        }
    }

    /** Build the mesh. Texture is 64x64. */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        // The y offset of 24 puts the model origin at the entity's feet, since model y points
        // down.
        PartDefinition root = mesh.getRoot()
                .addOrReplaceChild("root", CubeListBuilder.create(), PartPose.offset(0.0F, 24.0F, 0.0F));

        // Squat body, 6 pixels off the ground on its tentacles. Its UV footprint at 0,0 is
        // 2*(10+10) = 40 wide and 10+6 = 16 tall. setupAnim rebuilds body.y from this same -6.
        PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-5.0F, -6.0F, -5.0F, 10.0F, 6.0F, 10.0F),
                PartPose.offset(0.0F, -6.0F, 0.0F));

        // Two small spines on the back, tilted backwards.
        body.addOrReplaceChild("spine1", CubeListBuilder.create().texOffs(40, 0).addBox(-0.5F, -3.0F, -0.5F, 1.0F, 3.0F, 1.0F),
                PartPose.offsetAndRotation(0.0F, -6.0F, -1.0F, 0.5F, 0.0F, 0.0F));
        body.addOrReplaceChild("spine2", CubeListBuilder.create().texOffs(44, 0).addBox(-0.5F, -3.0F, -0.5F, 1.0F, 3.0F, 1.0F),
                PartPose.offsetAndRotation(0.0F, -6.0F, 2.5F, 0.7F, 0.0F, 0.0F));

        // ---------------------------------------------------------------- Head
        // Hinged at the middle of the body's front face and reaching 6 forward; UV footprint at
        // 0,16 is 24 wide and 12 tall.
        body.addOrReplaceChild("head", CubeListBuilder.create()
                .texOffs(0, 16).addBox(-3.0F, -3.0F, -6.0F, 6.0F, 6.0F, 6.0F),
                PartPose.offset(0.0F, -3.0F, -5.0F));

        // ---------------------------------------------------------------- Four crawling tentacles
        for (int i = 0; i < 4; i++) {
            // 0.7853982 is pi/4 and 1.5707964 is pi/2, so the four tentacles point to the four
            // diagonals, 90 degrees apart, and their roots sit near the corners of the underside.
            float ang = 0.7853982F + i * 1.5707964F;
            float tx = Mth.sin(ang) * 4.5F;
            float tz = Mth.cos(ang) * 4.5F;
            // Each upper segment gets its own 8-pixel texture column in the row at v 28.
            PartDefinition a = body.addOrReplaceChild("tentacle_a_" + i, CubeListBuilder.create()
                    .texOffs(i * 8, 28).addBox(-1.0F, 0.0F, -1.0F, 2.0F, 4.0F, 2.0F),
                    PartPose.offsetAndRotation(tx, -0.5F, tz, 0.6F, ang, 0.0F));
            // Placing the tip at 3.5 on a 4-long parent overlaps them by 0.5 so bent joints show
            // no gap.
            a.addOrReplaceChild("tentacle_b_" + i, CubeListBuilder.create()
                            .texOffs(i * 8, 36).addBox(-0.75F, 0.0F, -0.75F, 1.5F, 3.0F, 1.5F),
                    PartPose.offset(0.0F, 3.5F, 0.0F));
        }

        // These sizes must match the texture's pixel dimensions or every UV is scaled wrongly.
        return LayerDefinition.create(mesh, 64, 64);
    }

    @Override
    public ModelPart root() {
        return root;
    }

    @Override
    public void setupAnim(VoidSpawnEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // ModelPart keeps its last values between frames, so every field animated below must be
        // written on every call.
        float t = ageInTicks;
        // Crawl cycle: limbSwing advances with distance walked, limbSwingAmount (0..1) with speed.
        float crawl = limbSwing * 1.3F;

        // Body: slow breathing bob at rest, plus a hop on every crawl step while moving.
        body.y = -6.0F + Mth.sin(t * 0.15F) * 0.4F - Mth.abs(Mth.cos(crawl)) * 1.2F * limbSwingAmount;
        body.zRot = Mth.cos(crawl) * 0.08F * limbSwingAmount;

        // Head: follows the look direction with a slight idle twitch.
        head.yRot = netHeadYaw * ((float) Math.PI / 180F);
        head.xRot = headPitch * ((float) Math.PI / 180F) + Mth.sin(t * 0.1F) * 0.05F;

        // Tentacles: an idle wave that never stops, plus a stride when crawling where the
        // diagonal pairs (0 and 2, 1 and 3) swing in opposite phase.
        for (int i = 0; i < 4; i++) {
            // Per-tentacle phase offset keeps the four from moving in unison.
            float ph = i * 1.6F;
            float stride = Mth.cos(crawl + (i % 2 == 0 ? 0.0F : (float) Math.PI)) * 0.6F * limbSwingAmount;
            tentA[i].xRot = 0.6F + Mth.sin(t * 0.2F + ph) * 0.12F + stride;
            tentA[i].zRot = Mth.cos(t * 0.17F + ph) * 0.1F;
            tentB[i].xRot = 0.3F + Mth.sin(t * 0.2F + ph + 0.8F) * 0.2F + stride * 0.5F;
        }
    }
}
