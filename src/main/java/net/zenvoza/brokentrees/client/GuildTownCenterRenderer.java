package net.zenvoza.brokentrees.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.zenvoza.brokentrees.block.entity.GuildTownCenterBlockEntity;

import org.joml.Matrix4f;

/**
 * Draws a holographic name plate above the Guild Town Center, using the
 * see-through font display mode so surrounding blocks never hide it.
 */
public class GuildTownCenterRenderer implements BlockEntityRenderer<GuildTownCenterBlockEntity> {

    private final Font font;

    public GuildTownCenterRenderer(BlockEntityRendererProvider.Context ctx) {
        this.font = ctx.getFont();
    }

    @Override
    public void render(GuildTownCenterBlockEntity be, float partialTick,
                       PoseStack pose, MultiBufferSource buffers,
                       int packedLight, int packedOverlay) {
        String name = be.getColonyName();
        int pop = be.getPopulation();
        // Pluralises only when the population isn't exactly 1, e.g. "Lv 3  ·  1 citizen" or "Lv 3
        // ·  0 citizens".
        String sub = "Lv " + be.getColonyLevel() + "  \u00b7  " + pop + " citizen" + (pop == 1 ? "" : "s");

        pose.pushPose();
        // Centres the plate on the block, 1.6 blocks above its base.
        pose.translate(0.5D, 1.6D, 0.5D);
        // Face the camera
        pose.mulPose(Minecraft.getInstance().getEntityRenderDispatcher().cameraOrientation());
        // Negative X and Y flip the text upright after the camera rotation. A scale of 0.025 gives
        // 40 font pixels per block.
        pose.scale(-0.025F, -0.025F, 0.025F);

        Matrix4f mat = pose.last().pose();

        // Primary name — gold, drawn with SEE_THROUGH so walls never hide it.
        int nameWidth = font.width(name);
        // An x of -width/2 centres the text. A y of -10 puts the name above the subtitle at y=1.
        // 0x40000000 is a quarter-opacity black backdrop.
        font.drawInBatch(name, -nameWidth / 2f, -10, 0xFFFFD54A /*gold*/, false, mat, buffers,
                Font.DisplayMode.SEE_THROUGH, 0x40000000, packedLight);

        // Subtitle — grey, lower.
        int subWidth = font.width(sub);
        font.drawInBatch(sub, -subWidth / 2f, 1, 0xFFB9C0CC, false, mat, buffers,
                Font.DisplayMode.SEE_THROUGH, 0x40000000, packedLight);

        pose.popPose();
    }
}
