/*
 * Builds and animates the Nyxaroth boss model. createBodyLayer defines a part tree of torso, head,
 * jaw, halo, two-part arms and six three-segment tentacles, and the constructor looks up the parts
 * it animates in the baked tree by those same names. Each frame, setupAnim writes rotations and
 * offsets onto those parts from the entity's attack state, phase, shield, emerging and death
 * status. Later steps in setupAnim deliberately overwrite earlier ones: attack poses replace the
 * idle sway, the melee swing replaces arm pitch, and the death pose replaces the roll, head pitch
 * and jaw.
 */
package com.example.eldritch.client;

import com.example.eldritch.EldritchBossMod;
import com.example.eldritch.entity.NyxarothEntity;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;

/**
 * Nyxaroth: a bloated, crowned eldritch boss.
 *
 * <p>The model has a swollen torso with spines on the back, a horned head with a jaw,
 * clawed two-part arms, six three-segment tentacles, and an orbiting halo of shards.
 */
public class NyxarothModel extends HierarchicalModel<NyxarothEntity> {

    /**
     * ClientEvents registers createBodyLayer under this key, so baking this layer yields the tree
     * the constructor reads.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(EldritchBossMod.id("nyxaroth"), "main");

    /**
     * This is the mesh's "root" child, not the baked root passed in; root() returns it, so offsets
     * written to it in setupAnim move the whole model.
     */
    private final ModelPart root;
    private final ModelPart body;
    private final ModelPart head;
    private final ModelPart jaw;
    private final ModelPart halo;
    private final ModelPart armL;
    private final ModelPart armR;
    private final ModelPart foreL;
    private final ModelPart foreR;
    /**
     * Index i in tentA, tentB and tentC holds the base, middle and tip segment of the same
     * tentacle; each segment is a child of the one before, so their rotations add up along the
     * chain.
     */
    private final ModelPart[] tentA = new ModelPart[6];
    private final ModelPart[] tentB = new ModelPart[6];
    private final ModelPart[] tentC = new ModelPart[6];

    public NyxarothModel(ModelPart bakedRoot) {
        // Every name must match one used in createBodyLayer, including its nesting (jaw and halo
        // under head, forearms under arms, tentacle segments under each other), or the lookup
        // fails when the model is built.
        this.root = bakedRoot.getChild("root");
        this.body = root.getChild("body");
        this.head = body.getChild("head");
        this.jaw = head.getChild("jaw");
        this.halo = head.getChild("halo");
        this.armL = body.getChild("arm_l");
        this.armR = body.getChild("arm_r");
        this.foreL = armL.getChild("fore_l");
        this.foreR = armR.getChild("fore_r");
        // The count of 6 must match the tentacle loop in createBodyLayer.
        for (int i = 0; i < 6; i++) {
            tentA[i] = body.getChild("tentacle_a_" + i);
            tentB[i] = tentA[i].getChild("tentacle_b_" + i);
            tentC[i] = tentB[i].getChild("tentacle_c_" + i);
        }
    }

    /** Build the mesh. Texture is 256x256. */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        // The root pivot sits at y 24, where model-space y grows downward, so the body at y -20
        // and every part hung from it rise above that point.
        PartDefinition root = mesh.getRoot()
                .addOrReplaceChild("root", CubeListBuilder.create(), PartPose.offset(0.0F, 24.0F, 0.0F));

        // Bloated torso and a slightly inflated cloak skirt.
        PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-11.0F, -26.0F, -7.0F, 22.0F, 26.0F, 14.0F)        // cavernous robed torso
                .texOffs(76, 0).addBox(-12.0F, -13.0F, -8.0F, 24.0F, 12.0F, 16.0F, new CubeDeformation(0.35F)), // inflated tattered cloak skirt
                PartPose.offset(0.0F, -20.0F, 0.0F));

        // Three spines along the back, tilted backwards.
        body.addOrReplaceChild("spine1", CubeListBuilder.create().texOffs(160, 0).addBox(-1.0F, -9.0F, -1.0F, 2.0F, 9.0F, 2.0F),
                PartPose.offsetAndRotation(0.0F, -24.0F, 7.5F, 0.55F, 0.0F, 0.0F));
        // Each spine sits a few units lower on the back face than the last (z 7.5, just behind the
        // torso's back at z 7), is one unit shorter, and tilts further back: 0.55, then 0.7, then
        // 0.85 rad.
        body.addOrReplaceChild("spine2", CubeListBuilder.create().texOffs(176, 0).addBox(-1.0F, -8.0F, -1.0F, 2.0F, 8.0F, 2.0F),
                PartPose.offsetAndRotation(0.0F, -19.0F, 7.5F, 0.7F, 0.0F, 0.0F));
        body.addOrReplaceChild("spine3", CubeListBuilder.create().texOffs(192, 0).addBox(-1.0F, -7.0F, -1.0F, 2.0F, 7.0F, 2.0F),
                PartPose.offsetAndRotation(0.0F, -13.0F, 7.5F, 0.85F, 0.0F, 0.0F));

        // ---------------------------------------------------------------- Head: skull + crown
        PartDefinition head = body.addOrReplaceChild("head", CubeListBuilder.create()
                .texOffs(0, 48).addBox(-8.0F, -16.0F, -8.0F, 16.0F, 16.0F, 16.0F),       // the skull
                PartPose.offset(0.0F, -26.0F, 0.0F));

        // The jaw box starts at y 0, so it hinges at its top edge when setupAnim changes xRot;
        // that method overwrites the baked 0.1 tilt each frame.
        head.addOrReplaceChild("jaw", CubeListBuilder.create().texOffs(68, 48).addBox(-5.0F, 0.0F, -6.0F, 10.0F, 4.0F, 8.0F),
                PartPose.offsetAndRotation(0.0F, -1.0F, -3.0F, 0.1F, 0.0F, 0.0F));

        // Crown brow plates.
        head.addOrReplaceChild("brow_l", CubeListBuilder.create().texOffs(164, 48).addBox(-1.0F, -4.0F, -1.0F, 2.0F, 4.0F, 2.0F),
                PartPose.offsetAndRotation(5.0F, -13.0F, -8.5F, -0.4F, 0.0F, -0.3F));
        // The right brow mirrors the left: its x offset and zRot are negated.
        head.addOrReplaceChild("brow_r", CubeListBuilder.create().texOffs(174, 48).addBox(-1.0F, -4.0F, -1.0F, 2.0F, 4.0F, 2.0F),
                PartPose.offsetAndRotation(-5.0F, -13.0F, -8.5F, -0.4F, 0.0F, 0.3F));

        // Four swept horns in two flanking pairs (the crown).
        head.addOrReplaceChild("horn_a", CubeListBuilder.create().texOffs(108, 48).addBox(-1.5F, -9.0F, -1.5F, 3.0F, 9.0F, 3.0F),
                PartPose.offsetAndRotation(7.5F, -14.0F, 2.0F, -0.25F, 0.0F, -0.55F));
        // horn_a and horn_b are the taller rear pair at z 2, while horn_c and horn_d are the
        // shorter forward pair at z -4; each pair mirrors its x offset and zRot.
        head.addOrReplaceChild("horn_b", CubeListBuilder.create().texOffs(122, 48).addBox(-1.5F, -9.0F, -1.5F, 3.0F, 9.0F, 3.0F),
                PartPose.offsetAndRotation(-7.5F, -14.0F, 2.0F, -0.25F, 0.0F, 0.55F));
        head.addOrReplaceChild("horn_c", CubeListBuilder.create().texOffs(136, 48).addBox(-1.5F, -7.0F, -1.5F, 3.0F, 7.0F, 3.0F),
                PartPose.offsetAndRotation(6.5F, -15.0F, -4.0F, -0.5F, 0.0F, -0.35F));
        head.addOrReplaceChild("horn_d", CubeListBuilder.create().texOffs(150, 48).addBox(-1.5F, -7.0F, -1.5F, 3.0F, 7.0F, 3.0F),
                PartPose.offsetAndRotation(-6.5F, -15.0F, -4.0F, -0.5F, 0.0F, 0.35F));

        // ---------------------------------------------------------------- Orbiting halo of glyph shards
        PartDefinition halo = head.addOrReplaceChild("halo", CubeListBuilder.create(), PartPose.offset(0.0F, -8.0F, 0.0F));
        // The shards sit 15 units out: i 0 and 1 on the z axis (-15 and +15), i 2 and 3 on the x
        // axis (+15 and -15). The x-axis pair gets a quarter-turn yRot (1.5708 rad) so all four
        // lie along the ring. zRot alternates between 0.2 and -0.2 by even or odd index, and
        // texture columns step 8 from u 184.
        for (int i = 0; i < 4; i++) {
            // Static offsets (north, south, east, west); spun via the halo's y rotation in animation.
            halo.addOrReplaceChild("shard_" + "nsew".charAt(i), CubeListBuilder.create()
                            .texOffs(184 + i * 8, 48).addBox(-1.0F, -5.0F, -0.5F, 2.0F, 10.0F, 1.0F),
                    PartPose.offsetAndRotation(i == 2 ? 15.0F : (i == 3 ? -15.0F : 0.0F),
                            0.0F,
                            i == 0 ? -15.0F : (i == 1 ? 15.0F : 0.0F),
                            0.0F, i < 2 ? 0.0F : 1.5708F, i % 2 == 0 ? 0.2F : -0.2F));
        }

        // ---------------------------------------------------------------- Long arms
        PartDefinition armL = body.addOrReplaceChild("arm_l", CubeListBuilder.create()
                .texOffs(0, 84).addBox(-1.0F, -2.0F, -3.0F, 6.0F, 16.0F, 6.0F),
                PartPose.offset(11.0F, -24.0F, 0.0F));
        // The forearm pivots 13 units down the upper arm, whose box reaches y 14, so the two
        // overlap slightly at the joint that foreL.xRot bends.
        PartDefinition foreL = armL.addOrReplaceChild("fore_l", CubeListBuilder.create()
                .texOffs(52, 84).addBox(-2.0F, -1.0F, -2.5F, 5.0F, 14.0F, 5.0F),
                PartPose.offset(2.0F, 13.0F, 0.0F));
        // Two front claws splay sideways with opposite zRot and a rear claw at z 1.5 tilts back;
        // the right forearm's claws mirror these.
        foreL.addOrReplaceChild("claw_l1", CubeListBuilder.create().texOffs(96, 84).addBox(-1.0F, 0.0F, -0.5F, 2.0F, 7.0F, 1.0F),
                PartPose.offsetAndRotation(-1.2F, 12.5F, -1.2F, 0.25F, 0.0F, 0.15F));
        foreL.addOrReplaceChild("claw_l2", CubeListBuilder.create().texOffs(104, 84).addBox(-1.0F, 0.0F, -0.5F, 2.0F, 7.0F, 1.0F),
                PartPose.offsetAndRotation(1.2F, 12.5F, -1.2F, 0.25F, 0.0F, -0.15F));
        foreL.addOrReplaceChild("claw_l3", CubeListBuilder.create().texOffs(112, 84).addBox(-1.0F, 0.0F, -0.5F, 2.0F, 7.0F, 1.0F),
                PartPose.offsetAndRotation(0.0F, 12.5F, 1.5F, -0.3F, 0.0F, 0.0F));

        // The box runs from -5 to 1 so it extends outward (toward -x) from the pivot at the torso
        // edge x -11; this mirrors the left arm's -1 to 5 at x 11.
        PartDefinition armR = body.addOrReplaceChild("arm_r", CubeListBuilder.create()
                .texOffs(26, 84).addBox(-5.0F, -2.0F, -3.0F, 6.0F, 16.0F, 6.0F),
                PartPose.offset(-11.0F, -24.0F, 0.0F));
        PartDefinition foreR = armR.addOrReplaceChild("fore_r", CubeListBuilder.create()
                .texOffs(74, 84).addBox(-3.0F, -1.0F, -2.5F, 5.0F, 14.0F, 5.0F),
                PartPose.offset(-2.0F, 13.0F, 0.0F));
        foreR.addOrReplaceChild("claw_r1", CubeListBuilder.create().texOffs(120, 84).addBox(-1.0F, 0.0F, -0.5F, 2.0F, 7.0F, 1.0F),
                PartPose.offsetAndRotation(1.2F, 12.5F, -1.2F, 0.25F, 0.0F, -0.15F));
        foreR.addOrReplaceChild("claw_r2", CubeListBuilder.create().texOffs(128, 84).addBox(-1.0F, 0.0F, -0.5F, 2.0F, 7.0F, 1.0F),
                PartPose.offsetAndRotation(-1.2F, 12.5F, -1.2F, 0.25F, 0.0F, 0.15F));
        foreR.addOrReplaceChild("claw_r3", CubeListBuilder.create().texOffs(136, 84).addBox(-1.0F, 0.0F, -0.5F, 2.0F, 7.0F, 1.0F),
                PartPose.offsetAndRotation(0.0F, 12.5F, 1.5F, -0.3F, 0.0F, 0.0F));

        // ---------------------------------------------------------------- Six flailing tentacles
        for (int i = 0; i < 6; i++) {
            float ang = i * 1.0471976F; // 60 degrees apart
            // The offsets trace an ellipse 7.5 wide in x and 5.5 deep in z, which fits the 22 by
            // 14 torso. For i = 1: sin 60° ≈ 0.866 gives x ≈ 6.5, and cos 60° = 0.5 gives z =
            // 2.75.
            float tx = Mth.sin(ang) * 7.5F;
            float tz = Mth.cos(ang) * 5.5F;
            // Each base segment is yawed by its own angle, and setupAnim never writes yRot, so
            // this fan-out stays while xRot and zRot animate.
            PartDefinition a = body.addOrReplaceChild("tentacle_a_" + i, CubeListBuilder.create()
                    .texOffs(i * 22, 110).addBox(-2.5F, 0.0F, -2.5F, 5.0F, 12.0F, 5.0F),
                    PartPose.offsetAndRotation(tx, -2.0F, tz, 0.35F, ang, 0.0F));
            // Each child starts 11.5 down its parent's 12-unit box, overlapping by half a unit so
            // the chain stays joined when it bends; the segments thin from 5 to 4 to 3 units.
            PartDefinition b = a.addOrReplaceChild("tentacle_b_" + i, CubeListBuilder.create()
                    .texOffs(i * 18, 130).addBox(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F),
                    PartPose.offset(0.0F, 11.5F, 0.0F));
            b.addOrReplaceChild("tentacle_c_" + i, CubeListBuilder.create()
                            .texOffs(i * 14, 150).addBox(-1.5F, 0.0F, -1.5F, 3.0F, 12.0F, 3.0F),
                    PartPose.offset(0.0F, 11.5F, 0.0F));
        }

        // The texOffs coordinates above are read against this 256 by 256 texture size.
        return LayerDefinition.create(mesh, 256, 256);
    }

    @Override
    public ModelPart root() {
        // HierarchicalModel poses and renders everything reached from this part.
        return root;
    }

    @Override
    public void setupAnim(NyxarothEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        float t = ageInTicks;
        int state = entity.getAttackState();
        boolean dying = entity.deathTime > 0;
        // This is a speed multiplier, not the phase number: 1.6 from boss phase 3 upward,
        // otherwise 1.0. Dying overrides it to 2.5 just below.
        float phase = entity.getPhase() >= 3 ? 1.6F : 1.0F;
        // urgency scales tentacle swing amplitude; any non-zero attack state raises it to 1.35,
        // and dying raises it to 2.2.
        float urgency = (state != 0) ? 1.35F : 1.0F;
        if (dying) {
            phase = 2.5F;
            urgency = 2.2F;
        }

        // Hover: slow bob and gentle roll; the whole body trembles while shielded.
        root.x = entity.isShielded() ? Mth.sin(t * 3.1F) * 0.5F : 0.0F; // jittery while shielded
        // The base of 24 matches the baked root offset, so root.y is rebuilt from scratch each
        // frame before the emerging and death offsets are added; the bob spans ±1.5 units.
        root.y = 24.0F + Mth.sin(t * 0.08F) * 1.5F;
        root.zRot = Mth.sin(t * 0.03F) * 0.02F;

        // Rising: while emerging, the body starts sunk into the floor and rises over the first 80 ticks.
        if (entity.isEmerging()) {
            // For example, tickCount 40 gives rise 0.5, so root.y gains 13 and the body sits
            // lower, because y grows downward. From tick 80 on, the sink is 0 and only the 0.6
            // shake remains while emerging.
            float rise = Math.min(1.0F, entity.tickCount / 80.0F);
            root.y += 26.0F * (1.0F - rise) + Mth.sin(t * 2.0F) * 0.6F;
        }

        // Head: follows the look direction with a slight idle wobble.
        head.yRot = netHeadYaw * ((float) Math.PI / 180F);
        head.xRot = headPitch * ((float) Math.PI / 180F) + Mth.sin(t * 0.06F) * 0.05F;
        head.zRot = Mth.sin(t * 0.021F) * 0.07F;

        // Jaw: idle breathing gape, wide open in states 3 and 5, half open in states 4 and 6.
        float jawOpen = 0.08F + Mth.sin(t * 0.1F) * 0.05F;
        if (state == 3 || state == 5) {
            jawOpen = 0.65F + Mth.sin(t * 0.9F) * 0.08F;
        } else if (state == 4 || state == 6) {
            jawOpen = 0.35F + Mth.sin(t * 0.5F) * 0.05F;
        }
        // The death block at the end overwrites this with its own gape.
        jaw.xRot = jawOpen;

        // Halo: steady orbit that speeds up in phase 3 and while dying.
        halo.yRot = t * 0.1F * phase;
        halo.zRot = Mth.sin(t * 0.05F) * 0.06F;

        // Arms: slow idle sway, then pose by attack state.
        float sway = Mth.sin(t * 0.07F * phase);
        armL.xRot = -0.35F + sway * 0.06F;
        armR.xRot = -0.35F - sway * 0.06F;
        armL.zRot = -0.25F + sway * 0.04F;
        armR.zRot = 0.25F - sway * 0.04F;
        foreL.xRot = -0.5F;
        foreR.xRot = -0.5F;

        // Any state other than 2 to 5 keeps the idle sway, including state 6, which only opens the
        // jaw; state 2 moves only the left arm.
        switch (state) {
            case 2 -> { // left arm thrust forward
                armL.xRot = -1.6F;
                foreL.xRot = -0.1F;
            }
            case 3 -> { // arms flung wide to the sides
                armL.zRot = -1.3F;
                armR.zRot = 1.3F;
                armL.xRot = -0.4F;
                armR.xRot = -0.4F;
            }
            case 4 -> { // both arms raised overhead
                armL.xRot = -2.7F + Mth.sin(t * 0.5F) * 0.1F;
                armR.xRot = -2.7F - Mth.sin(t * 0.5F) * 0.1F;
                armL.zRot = -0.5F;
                armR.zRot = 0.5F;
                foreL.xRot = -0.3F;
                foreR.xRot = -0.3F;
            }
            case 5 -> { // both arms held straight forward
                armL.xRot = -1.5F;
                armR.xRot = -1.5F;
                armL.zRot = -0.1F;
                armR.zRot = 0.1F;
                foreL.xRot = -0.2F;
                foreR.xRot = -0.2F;
            }
            default -> {
            }
        }

        // Basic melee: the attackTime swing overrides the posed values on both arms.
        if (attackTime > 0.0F) {
            float swing = Mth.sin(attackTime * (float) Math.PI);
            armL.xRot = -0.35F - swing * 2.2F;
            armR.xRot = -0.35F - swing * 2.2F;
            foreL.xRot = -0.5F - swing * 0.5F;
            foreR.xRot = -0.5F - swing * 0.5F;
        }

        // Tentacles: three-segment wave, faster in phase 3 and stronger while attacking or dying.
        for (int i = 0; i < 6; i++) {
            // ph staggers the tentacles by 1.7 rad each so the six never move in step. Deeper
            // segments add further offsets (0.8, 1.6) and larger amplitudes (0.22, 0.3, 0.4), so
            // the wave grows toward the tips; tentA's xRot stays centred on its baked 0.35.
            float ph = i * 1.7F;
            tentA[i].xRot = 0.35F + Mth.sin(t * 0.15F * phase + ph) * 0.22F * urgency;
            tentA[i].zRot = Mth.cos(t * 0.13F * phase + ph * 1.3F) * 0.18F * urgency;
            tentB[i].xRot = Mth.sin(t * 0.15F * phase + ph + 0.8F) * 0.3F * urgency;
            tentB[i].zRot = Mth.cos(t * 0.11F * phase + ph) * 0.22F * urgency;
            tentC[i].xRot = Mth.sin(t * 0.17F * phase + ph + 1.6F) * 0.4F * urgency;
            tentC[i].zRot = Mth.cos(t * 0.14F * phase + ph + 0.5F) * 0.3F * urgency;
        }

        // Death: the whole body rocks and sinks, head tips back, jaw gapes.
        if (dying) {
            // This block runs last so it overrides the hover roll, head pitch and jaw. For
            // example, deathTime 50 gives fall 0.5: the root sinks 4 more units, the head tips to
            // -0.5 rad and the jaw opens to 0.55. The pose is complete from deathTime 100 on.
            float fall = Math.min(1.0F, entity.deathTime / 100.0F);
            root.zRot = Mth.sin(entity.deathTime * 0.4F) * 0.18F * fall;
            root.y += 8.0F * fall;
            head.xRot = -1.0F * fall;
            jaw.xRot = 0.1F + 0.9F * fall;
        }
    }
}
