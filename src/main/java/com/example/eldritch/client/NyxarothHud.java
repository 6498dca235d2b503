/*
 * Adds a stage indicator under the boss bar for the Nyxaroth nearest the player. After the vanilla
 * boss overlay layer is drawn, it scans the entities being rendered and picks the closest living
 * one. It then clamps that boss's phase to 1 to 3 and draws three pips plus a stage label in the
 * colour for that phase.
 */
package com.example.eldritch.client;

import com.example.eldritch.EldritchBossMod;
import com.example.eldritch.entity.NyxarothEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/**
 * Draws a phase indicator for the nearest Nyxaroth in the boss-bar area of the HUD.
 */
@EventBusSubscriber(modid = EldritchBossMod.MODID, bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
public final class NyxarothHud {

    @SubscribeEvent
    public static void onRenderBossBar(RenderGuiLayerEvent.Post event) {
        // The Post event fires after every HUD layer, so drawing only after the boss overlay
        // places this on top of the bar area.
        if (!VanillaGuiLayers.BOSS_OVERLAY.equals(event.getName())) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null || mc.options.hideGui) {
            return;
        }

        // Find the nearest living Nyxaroth within rendering range.
        NyxarothEntity boss = null;
        double best = Double.MAX_VALUE;
        // Only entities in the render list are considered, and they are compared by squared
        // distance, so no square root is taken; with no living boss in range, nothing is drawn.
        for (Entity e : mc.level.entitiesForRendering()) {
            if (e instanceof NyxarothEntity nyx && nyx.isAlive()) {
                double d = mc.player.distanceToSqr(nyx);
                if (d < best) {
                    best = d;
                    boss = nyx;
                }
            }
        }
        if (boss == null) {
            return;
        }

        // The clamp keeps the colour, name and pip count in range: a phase of 0 shows as stage 1,
        // and a phase of 5 shows as stage 3.
        int phase = Math.max(1, Math.min(3, boss.getPhase()));
        int fgColor = switch (phase) {
            case 2 -> 0xFF55FFFF; // unraveling - aqua
            case 3 -> 0xFFFF5555; // the hollow hunger - red
            default -> 0xFFAA66FF; // stirring - violet
        };
        String phaseName = switch (phase) {
            case 2 -> "UNRAVELING";
            case 3 -> "THE HOLLOW HUNGER";
            default -> "STIRRING";
        };

        GuiGraphics g = event.getGuiGraphics();
        Font font = mc.font;
        int cx = mc.getWindow().getGuiScaledWidth() / 2;
        int y = 23; // sit in the boss-bar area, just under it

        // Three phase pips: filled for phases reached, dim for phases still locked.
        int pipW = 18;
        int pipH = 4;
        int gap = 4;
        int total = pipW * 3 + gap * 2;
        // The pip row is 18*3 + 4*2 = 62 wide, so it starts 31 left of centre and each pip steps
        // 22 to the right.
        int px = cx - total / 2;
        for (int i = 0; i < 3; i++) {
            int x0 = px + i * (pipW + gap);
            g.fill(x0 - 1, y - 1, x0 + pipW + 1, y + pipH + 1, 0xFF000000);
            // The black fill is one pixel larger on each side and gives each pip a border; pips
            // whose index is below phase light up, so phase 2 fills the first two pips.
            g.fill(x0, y, x0 + pipW, y + pipH, i < phase ? fgColor : 0xFF2A2A2A);
        }

        Component label = Component.literal("STAGE " + phase + " / 3  -  " + phaseName);
        // Placing the label at y + 7 clears the pips and their borders, which end at y + 5.
        g.drawCenteredString(font, label, cx, y + 7, fgColor);
    }
}
