/*
 * Draws an animated hologram over a war table block entity from the outpost, route and army
 * snapshots it exposes. render derives a time value from game time plus partialTick, and a 0 to 1
 * pulse from that time. Inside one pose moved to the table's top centre, it draws in order: a
 * rotating ring compass, trade beams unless the mode is military, every outpost node, marching
 * armies unless the mode is trade, and a mode header. Positions come from each outpost's relX/relZ
 * offsets, and routes and armies find their outposts by id through a linear scan. All geometry
 * uses the lines render type, and all text is drawn see-through at full brightness.
 */
package net.zenvoza.brokentrees.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.zenvoza.brokentrees.block.entity.GuildWarTableBlockEntity;
import net.zenvoza.brokentrees.guild.Guild;

import org.joml.Matrix4f;

public class GuildWarTableRenderer implements BlockEntityRenderer<GuildWarTableBlockEntity> {

    private final Font font;
    /**
     * Packed light with block and sky light both at 15 (15 << 4 plus 15 << 20 = 240 + 15728640),
     * so labels ignore the table's real lighting.
     */
    private static final int FULL_BRIGHT = 15728880;

    public GuildWarTableRenderer(BlockEntityRendererProvider.Context ctx) {
        this.font = ctx.getFont();
    }

    @Override
    public void render(GuildWarTableBlockEntity be, float partialTick, PoseStack pose,
                       MultiBufferSource buffer, int packedLight, int packedOverlay) {
        // Without a level the clock is zero plus partialTick; for example game time 100 and
        // partialTick 0.5 give time 100.5.
        float time = (be.getLevel() != null ? be.getLevel().getGameTime() : 0) + partialTick;
        // The sine is remapped from -1..1 to 0..1, with a period of 2π / 0.08 ≈ 78.5 ticks, about
        // 3.9 seconds.
        float pulse = (float) Math.sin(time * 0.08f) * 0.5f + 0.5f;

        pose.pushPose();
        // All later offsets are measured from the block's horizontal centre just above its top
        // face.
        pose.translate(0.5, 1.05, 0.5);

        // 1. Draw spinning radar compass rings
        pose.pushPose();
        // At 0.6 degrees per tick the compass turns once every 600 ticks; only the compass sits
        // inside this push, so outposts and armies don't rotate.
        pose.mulPose(Axis.YP.rotationDegrees(time * 0.6f));
        renderTacticalCompass(pose, buffer, pulse);
        pose.popPose();

        int viewMode = be.getDisplayMode(); // 0=Overview, 1=Military, 2=Economy

        // 2. Render Trade Route Caravans moving between outposts (Mode Economy/Overview)
        if (viewMode != GuildWarTableBlockEntity.MODE_MILITARY) { // Not exclusively military
            // Runs in overview and trade modes; overview matches neither exclusion, so it shows
            // both these beams and the armies.
            renderTradeBeams(be, pose, buffer, time);
        }

        // 3. Render Outposts (all modes)
        for (GuildWarTableBlockEntity.OutpostHoloState outpost : be.getOutposts()) {
            // viewMode is passed so each node can hide tier stars in trade mode and add the siege
            // line in military mode.
            renderOutpostNode(outpost, pose, buffer, time, pulse, viewMode);
        }

        // 4. Render Marching Army Squads between colony and siege targets
        if (viewMode != GuildWarTableBlockEntity.MODE_TRADE) { // Not exclusively economy
            // Runs in overview and military modes.
            renderMarchingArmies(be, pose, buffer, time);
        }

        // 5. Label the current view mode above the table
        renderHeaderTag(be, pose, buffer, time);

        // Balances the push at the top of render; every helper pops what it pushes, so this
        // restores the caller's pose.
        pose.popPose();
    }

    private void renderTacticalCompass(PoseStack pose, MultiBufferSource buffer, float pulse) {
        // With the lines render type, each consecutive pair of vertices forms one segment.
        VertexConsumer vc = buffer.getBuffer(RenderType.lines());
        Matrix4f mat = pose.last().pose();

        // Thin scanning circle rings
        int segments = 16;
        float radius = 0.44f;
        // Ring alpha swings from 120 at pulse 0 to 220 at pulse 1.
        int color = (int)(120 + pulse * 100);

        // Sixteen chords of 22.5 degrees each approximate the circle; the last chord ends at 2π,
        // closing the ring back at angle 0.
        for (int i = 0; i < segments; i++) {
            double angle1 = i * (2 * Math.PI / segments);
            double angle2 = (i + 1) * (2 * Math.PI / segments);

            float x1 = (float) Math.cos(angle1) * radius;
            float z1 = (float) Math.sin(angle1) * radius;
            float x2 = (float) Math.cos(angle2) * radius;
            float z2 = (float) Math.sin(angle2) * radius;

            vc.addVertex(mat, x1, 0.02f, z1).setColor(60, 180, 255, color).setNormal(0, 1, 0);
            vc.addVertex(mat, x2, 0.02f, z2).setColor(60, 180, 255, color).setNormal(0, 1, 0);
        }

        // Inner secondary tracking ring
        float innerRadius = 0.22f;
        for (int i = 0; i < segments; i++) {
            double angle1 = i * (2 * Math.PI / segments);
            double angle2 = (i + 1) * (2 * Math.PI / segments);

            float x1 = (float) Math.cos(angle1) * innerRadius;
            float z1 = (float) Math.sin(angle1) * innerRadius;
            float x2 = (float) Math.cos(angle2) * innerRadius;
            float z2 = (float) Math.sin(angle2) * innerRadius;

            // Inner ring alpha is half the outer ring's, for example 110 when the outer is 220.
            vc.addVertex(mat, x1, 0.02f, z1).setColor(255, 215, 60, color / 2).setNormal(0, 1, 0);
            vc.addVertex(mat, x2, 0.02f, z2).setColor(255, 215, 60, color / 2).setNormal(0, 1, 0);
        }

        // Core node spark
        vc.addVertex(mat, 0, 0.02f, 0).setColor(255, 255, 255, 220).setNormal(0, 1, 0);
        // A 0.1-block vertical tick at the centre, fading from white at its base to blue at its
        // top.
        vc.addVertex(mat, 0, 0.12f, 0).setColor(60, 180, 255, 255).setNormal(0, 1, 0);
    }

    private void renderOutpostNode(GuildWarTableBlockEntity.OutpostHoloState outpost, PoseStack pose, MultiBufferSource buffer, float time, float pulse, int viewMode) {
        pose.pushPose();
        // relX and relZ are offsets in blocks from the table centre set up in render.
        pose.translate(outpost.relX(), 0.02, outpost.relZ());

        // Get color based on owner guild
        int[] rgb = guildRgb(outpost.ownerGuild());
        // Damage overrides the guild colour, so a damaged outpost is red whoever owns it.
        if (outpost.damaged()) {
            rgb = new int[]{220, 40, 40}; // Red if damaged
        }

        // Height elevates slightly with defensive tier
        float height = 0.04f + (outpost.defenseTier() * 0.025f);

        // Render small wireframe pillar
        renderMiniVoxel(pose, buffer, 0.035f, height, rgb[0], rgb[1], rgb[2], 200);

        // If under siege or damaged, draw a pulsing warning beam
        if (outpost.underSiege() || outpost.damaged()) {
            // The beam starts at the pillar top and reaches 0.15 to 0.20 higher as pulse goes from
            // 0 to 1. Its top vertex has alpha 0, so the line fades out upward.
            VertexConsumer vc = buffer.getBuffer(RenderType.lines());
            Matrix4f mat = pose.last().pose();
            // Red channel pulses between 200 and 255.
            int warningRed = (int)(200 + pulse * 55);
            vc.addVertex(mat, 0, height, 0).setColor(warningRed, 20, 20, 255).setNormal(0, 1, 0);
            vc.addVertex(mat, 0, height + 0.15f + (pulse * 0.05f), 0).setColor(255, 80, 20, 0).setNormal(0, 1, 0);
        }

        // Label text above node
        pose.pushPose();
        // The label floats 0.06 above the pillar top; at tier 2 the pillar is 0.04 + 0.05 = 0.09
        // tall, so the label sits at 0.15.
        pose.translate(0, height + 0.06, 0);
        pose.mulPose(Minecraft.getInstance().getEntityRenderDispatcher().cameraOrientation());
        // Negative x and y flip the font's screen axes so text reads upright toward the viewer;
        // one font unit becomes 0.007 blocks.
        pose.scale(-0.007f, -0.007f, 0.007f);

        Matrix4f mat = pose.last().pose();
        // Stars appear only from tier 1 upward, as tier + 1 stars capped at 5: tier 1 gives two,
        // and tier 4 or more gives five.
        String stars = outpost.defenseTier() > 0 ? " " + "★".repeat(Math.min(5, outpost.defenseTier() + 1)) : "";
        String lbl = outpost.name() + (viewMode != GuildWarTableBlockEntity.MODE_TRADE ? stars : ""); // Omit stars if purely economic mode
        // When choosing the label colour, damaged takes priority over under siege.
        int color = outpost.damaged() ? 0xFFFF0000 : (outpost.underSiege() ? 0xFFE05555 : 0xFFFFD54A);
        int w = font.width(lbl);
        // An x of -w/2 centres the label over the node.
        font.drawInBatch(lbl, -w / 2f, -4, color, false, mat, buffer, Font.DisplayMode.SEE_THROUGH, 0x40000000, FULL_BRIGHT);

        // The siege line is drawn 9 font units below the name, and only in military mode.
        if (viewMode == GuildWarTableBlockEntity.MODE_MILITARY && outpost.underSiege()) {
            String status = "⚔ SIEGE: " + Guild.display(outpost.siegeGuild());
            int sw = font.width(status);
            font.drawInBatch(status, -sw / 2f, 5, 0xFFFF0000, false, mat, buffer, Font.DisplayMode.SEE_THROUGH, 0x40000000, FULL_BRIGHT);
        }
        // Restores the node-local pose before the outer pop returns to table space.
        pose.popPose();

        pose.popPose();
    }

    private void renderTradeBeams(GuildWarTableBlockEntity be, PoseStack pose, MultiBufferSource buffer, float time) {
        VertexConsumer vc = buffer.getBuffer(RenderType.lines());
        Matrix4f mat = pose.last().pose();

        for (GuildWarTableBlockEntity.RouteHoloState route : be.getRoutes()) {
            // A route is skipped if either endpoint id is not among the current outposts.
            GuildWarTableBlockEntity.OutpostHoloState src = findOutpost(be, route.srcSite());
            GuildWarTableBlockEntity.OutpostHoloState dst = findOutpost(be, route.dstSite());
            if (src == null || dst == null) continue;

            // Trade beam line (cyan)
            vc.addVertex(mat, src.relX(), 0.05f, src.relZ()).setColor(40, 230, 210, 180).setNormal(0, 1, 0);
            vc.addVertex(mat, dst.relX(), 0.05f, dst.relZ()).setColor(40, 230, 210, 180).setNormal(0, 1, 0);

            // Pulse moving down this beam line to represent actual merchants
            float progress = (time * 0.04f) % 1.0f;
            float mx = src.relX() + (dst.relX() - src.relX()) * progress;
            float mz = src.relZ() + (dst.relZ() - src.relZ()) * progress;
            // A vertical tick 0.04 high marks the merchant's current position on the beam.
            vc.addVertex(mat, mx, 0.05f, mz).setColor(255, 230, 80, 255).setNormal(0, 1, 0);
            vc.addVertex(mat, mx, 0.09f, mz).setColor(255, 230, 80, 255).setNormal(0, 1, 0);
        }
    }

    private void renderMarchingArmies(GuildWarTableBlockEntity be, PoseStack pose, MultiBufferSource buffer, float time) {
        for (GuildWarTableBlockEntity.ArmyHoloState army : be.getArmies()) {
            GuildWarTableBlockEntity.OutpostHoloState target = findOutpost(be, army.targetSite());
            // Armies whose target id matches no outpost are not drawn.
            if (target == null) continue;

            // Interpolate linear position based on progress float [0.0f (base) ... 1.0f (arrived)]
            float armyX = target.relX() * army.progress();
            // Squads leave from the table centre; for example a target relX of 0.3 at progress 0.5
            // puts the squad at x 0.15.
            float armyZ = target.relZ() * army.progress();

            pose.pushPose();
            // Squads sit at 0.06, a little above outpost bases at 0.02.
            pose.translate(armyX, 0.06, armyZ);

            // Draw the squad as a guild-coloured voxel
            int[] rgb = guildRgb(army.guild());
            renderMiniVoxel(pose, buffer, 0.02f, 0.05f, rgb[0], rgb[1], rgb[2], 240);

            pose.pushPose();
            pose.translate(0, 0.07, 0);
            pose.mulPose(Minecraft.getInstance().getEntityRenderDispatcher().cameraOrientation());
            pose.scale(-0.006f, -0.006f, 0.006f);
            // The label is a crossed-swords glyph followed by the army size.
            String lbl = "⚔ " + army.armySize();
            int w = font.width(lbl);
            font.drawInBatch(lbl, -w / 2f, -3, 0xFFE0C84A, false, pose.last().pose(), buffer, Font.DisplayMode.SEE_THROUGH, 0x40000000, FULL_BRIGHT);
            pose.popPose();

            pose.popPose();
        }
    }

    private void renderHeaderTag(GuildWarTableBlockEntity be, PoseStack pose, MultiBufferSource buffer, float time) {
        pose.pushPose();
        pose.translate(0, 0.38, 0);
        pose.mulPose(Minecraft.getInstance().getEntityRenderDispatcher().cameraOrientation());
        // Scale 0.01 makes the header text larger than the 0.007 node labels and the 0.006 army
        // labels.
        pose.scale(-0.01f, -0.01f, 0.01f);
        // Any mode value other than military or trade, including unexpected ones, shows the
        // overview title.
        String modeStr = switch (be.getDisplayMode()) {
            case GuildWarTableBlockEntity.MODE_MILITARY -> "⚔ [MILITARY & SIEGES]";
            case GuildWarTableBlockEntity.MODE_TRADE -> "🛤 [TRADE & ECONOMY]";
            default -> "🌐 [WAR MAP OVERVIEW]";
        };
        int w = font.width(modeStr);
        font.drawInBatch(modeStr, -w / 2f, 0, 0xFFFFC83C, false, pose.last().pose(), buffer, Font.DisplayMode.SEE_THROUGH, 0x40000000, FULL_BRIGHT);
        pose.popPose();
    }

    /**
     * Draws an axis-aligned wireframe box on the current origin: 4 base, 4 top and 4 vertical
     * edges, 12 segments from 24 vertices. size is the full width, so hs is half of it.
     */
    private static void renderMiniVoxel(PoseStack pose, MultiBufferSource buffer, float size, float height, int r, int g, int b, int a) {
        VertexConsumer vc = buffer.getBuffer(RenderType.lines());
        Matrix4f mat = pose.last().pose();
        float hs = size / 2f;

        // Plinth base
        vc.addVertex(mat, -hs, 0, -hs).setColor(r, g, b, a).setNormal(0, 1, 0);
        vc.addVertex(mat, hs, 0, -hs).setColor(r, g, b, a).setNormal(0, 1, 0);
        vc.addVertex(mat, hs, 0, -hs).setColor(r, g, b, a).setNormal(0, 1, 0);
        vc.addVertex(mat, hs, 0, hs).setColor(r, g, b, a).setNormal(0, 1, 0);
        vc.addVertex(mat, hs, 0, hs).setColor(r, g, b, a).setNormal(0, 1, 0);
        vc.addVertex(mat, -hs, 0, hs).setColor(r, g, b, a).setNormal(0, 1, 0);
        vc.addVertex(mat, -hs, 0, hs).setColor(r, g, b, a).setNormal(0, 1, 0);
        vc.addVertex(mat, -hs, 0, -hs).setColor(r, g, b, a).setNormal(0, 1, 0);

        // Top
        vc.addVertex(mat, -hs, height, -hs).setColor(r, g, b, a).setNormal(0, 1, 0);
        vc.addVertex(mat, hs, height, -hs).setColor(r, g, b, a).setNormal(0, 1, 0);
        vc.addVertex(mat, hs, height, -hs).setColor(r, g, b, a).setNormal(0, 1, 0);
        vc.addVertex(mat, hs, height, hs).setColor(r, g, b, a).setNormal(0, 1, 0);
        vc.addVertex(mat, hs, height, hs).setColor(r, g, b, a).setNormal(0, 1, 0);
        vc.addVertex(mat, -hs, height, hs).setColor(r, g, b, a).setNormal(0, 1, 0);
        vc.addVertex(mat, -hs, height, hs).setColor(r, g, b, a).setNormal(0, 1, 0);
        vc.addVertex(mat, -hs, height, -hs).setColor(r, g, b, a).setNormal(0, 1, 0);

        // Sides
        vc.addVertex(mat, -hs, 0, -hs).setColor(r, g, b, a).setNormal(0, 1, 0);
        vc.addVertex(mat, -hs, height, -hs).setColor(r, g, b, a).setNormal(0, 1, 0);
        vc.addVertex(mat, hs, 0, -hs).setColor(r, g, b, a).setNormal(0, 1, 0);
        vc.addVertex(mat, hs, height, -hs).setColor(r, g, b, a).setNormal(0, 1, 0);
        vc.addVertex(mat, hs, 0, hs).setColor(r, g, b, a).setNormal(0, 1, 0);
        vc.addVertex(mat, hs, height, hs).setColor(r, g, b, a).setNormal(0, 1, 0);
        vc.addVertex(mat, -hs, 0, hs).setColor(r, g, b, a).setNormal(0, 1, 0);
        vc.addVertex(mat, -hs, height, hs).setColor(r, g, b, a).setNormal(0, 1, 0);
    }

    /**
     * Returns the first outpost with a matching id, or null, which every caller treats as skip.
     */
    private static GuildWarTableBlockEntity.OutpostHoloState findOutpost(GuildWarTableBlockEntity be, String id) {
        for (GuildWarTableBlockEntity.OutpostHoloState outpost : be.getOutposts()) {
            if (outpost.id().equals(id)) return outpost;
        }
        return null;
    }

    /**
     * A null or unlisted guild id gets neutral grey; each call returns a new array.
     */
    private static int[] guildRgb(String guildId) {
        if (guildId == null) return new int[]{160, 160, 160};
        return switch (guildId) {
            case "mage" -> new int[]{60, 140, 255};
            case "hunter" -> new int[]{80, 220, 80};
            case "mercenary" -> new int[]{255, 180, 40};
            case "thieves" -> new int[]{180, 60, 220};
            default -> new int[]{160, 160, 160};
        };
    }

    public int getViewDistance() {
        return 64;
    }

    @Override
    public boolean shouldRenderOffScreen(GuildWarTableBlockEntity be) {
        // Returning true keeps the hologram drawn when the block itself is outside the view
        // frustum, since rings and labels reach beyond the block's bounds.
        return true;
    }
}
