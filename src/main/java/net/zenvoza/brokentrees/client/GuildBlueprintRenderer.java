/*
 * Draws a ghost preview of a guild blueprint plan while the blueprint is not yet active, and only
 * for the player whose UUID matches the block entity's owner. Each plan step's horizontal offset
 * is rotated by the block's facing, added to the block entity's own offsets, and drawn as a
 * shrunken block at full brightness. A raised view distance and off-screen rendering keep the
 * preview visible while the block itself is far away or out of view.
 */
package net.zenvoza.brokentrees.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.zenvoza.brokentrees.block.entity.GuildBlueprintBlockEntity;
import net.zenvoza.brokentrees.guild.GuildBlueprints;

public class GuildBlueprintRenderer implements BlockEntityRenderer<GuildBlueprintBlockEntity> {
    /**
     * Packed light with both block and sky light at maximum, so the preview looks the same in any
     * world lighting.
     */
    private static final int FULL_BRIGHT = 0xF000F0;
    private final BlockRenderDispatcher blocks;

    public GuildBlueprintRenderer(BlockEntityRendererProvider.Context ctx) {
        this.blocks = ctx.getBlockRenderDispatcher();
    }

    @Override
    public void render(GuildBlueprintBlockEntity be, float partialTick, PoseStack pose, MultiBufferSource buffer, int light, int overlay) {
        // Once the build is active the preview disappears.
        if (be.isActive()) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || be.getOwner() == null || !be.getOwner().equals(mc.player.getUUID())) return;
        Direction facing = be.facing();
        for (GuildBlueprints.Step s : GuildBlueprints.plan(be.getPlanIndex()).steps()) {
            // Only dx and dz are rotated, since facing turns the plan around the vertical axis;
            // r[0] is the new x and r[1] the new z, both relative to the block entity's position.
            int[] r = GuildBlueprints.rotate(s.dx(), s.dz(), facing);
            int x = be.offX() + r[0];
            int y = be.offY() + s.dy();
            int z = be.offZ() + r[1];
            pose.pushPose();
            // A 0.1 inset plus a 0.8 scale centres each block in its cell, leaving 0.1 on every
            // side.
            pose.translate(x + 0.1, y + 0.1, z + 0.1);
            pose.scale(0.8F, 0.8F, 0.8F);
            this.blocks.renderSingleBlock(s.block(), pose, buffer, FULL_BRIGHT, OverlayTexture.NO_OVERLAY);
            pose.popPose();
        }
    }

    @Override
    public int getViewDistance() { return 128; }

    /**
     * Without this, the preview would vanish whenever the blueprint block itself left the view
     * frustum.
     */
    @Override
    public boolean shouldRenderOffScreen(GuildBlueprintBlockEntity be) { return true; }
}
