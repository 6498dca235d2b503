/*
 * Draws a stack of HUD panels at the top left, reading all of its data every frame from the static
 * ExpeditionHudState. In order, it can show a dungeon floor panel (only in the
 * brokentrees:ancient_dungeon dimension), a kingdom-march panel, an expedition timer list, a
 * siege-mission panel and the active quest's progress. The vertical cursor y is passed down the
 * chain: each panel helper takes a y and returns where the next one may start, so the order of the
 * calls sets the stacking. Block positions and seal coordinates in the dungeon panel are fixed
 * world coordinates checked against the client level.
 */
package net.zenvoza.brokentrees.client;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;
import net.zenvoza.brokentrees.guild.ConquestRegion;
import net.zenvoza.brokentrees.guild.ExpeditionHudState;
import net.zenvoza.brokentrees.guild.GuildExpedition;
import net.zenvoza.brokentrees.guild.GuildQuests;
import net.zenvoza.brokentrees.guild.GuildSiege;

public class ExpeditionHudLayer implements LayeredDraw.Layer {

    /**
     * The dimension id that switches on the dungeon panel and shifts the panels below it.
     */
    private static final ResourceLocation ANCIENT_DUNGEON =
            ResourceLocation.fromNamespaceAndPath("brokentrees", "ancient_dungeon");

    @Override
    public void render(GuiGraphics g, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        // Nothing is drawn with no player, with the GUI hidden (F1) or with the debug screen open.
        if (mc.player == null || mc.options.hideGui || mc.getDebugOverlay().showDebugScreen()) return;

        int y = 4;
        if (mc.level != null && mc.level.dimension().location().equals(ANCIENT_DUNGEON)) {
            y = renderDungeonHud(g, mc);
        }

        // Kingdom march panel goes below the dungeon panel when both are shown.
        if (ExpeditionHudState.kingdomMarching() && mc.level != null)
            y = renderKingdomMarchHud(g, mc,
                    mc.level.dimension().location().equals(ANCIENT_DUNGEON) ? y + 5 : y);

        // Expedition / quest section — only draw if there's something to show
        int[] types = ExpeditionHudState.types();
        long[] ends = ExpeditionHudState.ends();
        // The types and ends arrays must have the same length, so that ends[i] exists for every
        // type.
        boolean hasExp = types.length > 0 && types.length == ends.length;
        String qid = ExpeditionHudState.questId();
        // Both null and the literal "none" mean that no quest is active.
        GuildQuests.Quest quest = (qid == null || qid.equals("none")) ? null : GuildQuests.byId(qid);
        // Stops early when none of the three lower sections has content, so no expedition header
        // or spacing is drawn.
        if (!hasExp && quest == null && !ExpeditionHudState.siegeActive()) return;

        // Adds a 5 px gap below an earlier panel; with no panel above, it resets the cursor to the
        // top margin of 4 px.
        if (mc.level != null && mc.level.dimension().location().equals(ANCIENT_DUNGEON))
            y += 5;
        else if (ExpeditionHudState.kingdomMarching())
            y += 5;
        else
            y = 4;

        // ── Expeditions ──
        if (hasExp) {
            // End times are game ticks, compared with the level's game time; with no level, "now"
            // is 0.
            long now = mc.level != null ? mc.level.getGameTime() : 0;
            g.drawString(mc.font, "⚔ Expeditions (" + types.length + ")", 4, y, 0xFFFFD54A);
            y += 11;
            for (int i = 0; i < types.length; i++) {
                GuildExpedition.Type t = GuildExpedition.type(types[i]);
                String name = t != null ? t.name() : "Expedition";
                long left = ends[i] - now;
                // An expedition counts as ready once its end tick has been reached; it stays
                // listed with READY rather than being dropped.
                boolean ready = left <= 0;
                String line = (ready ? "✔ " : "· ") + name + " — "
                        + (ready ? "READY" : formatTicks(left));
                g.drawString(mc.font, line, 6, y, ready ? 0xFF7CE08A : 0xFFE8DCC0);
                y += 10;
            }
            y += 3;
        }

        if (ExpeditionHudState.siegeActive() && mc.level != null)
            y = renderSiegeMissionHud(g, mc, y);

        if (quest != null) {
            int prog = ExpeditionHudState.questProgress();
            int req = quest.required();
            boolean done = prog >= req;
            // Strips the category prefixes so that only the task text is shown under the "Quest"
            // heading.
            String desc = quest.desc().replace("BOUNTY: ", "").replace("WEEKLY: ", "");
            g.drawString(mc.font, "✦ Quest", 4, y, 0xFFFFD54A);
            y += 11;
            g.drawString(mc.font, desc, 6, y, 0xFFE8DCC0);
            y += 10;
            g.drawString(mc.font, prog + " / " + req + (done ? "   ✔ ready to turn in" : ""),
                    6, y, done ? 0xFF7CE08A : 0xFF9FE0FF);
        }
    }

    private static int renderSiegeMissionHud(GuiGraphics g, Minecraft mc, int y) {
        int tx = ExpeditionHudState.siegeX();
        ExpeditionHudState.siegeY();
        int tz = ExpeditionHudState.siegeZ();
        // The +0.5 targets the centre of the block; only the horizontal offset is used for
        // distance and direction.
        double dx = tx + 0.5 - mc.player.getX();
        double dz = tz + 0.5 - mc.player.getZ();
        double distance = Math.sqrt(dx * dx + dz * dz);
        String direction = cardinalDirection(dx, dz);
        float relative = relativeBearing(mc.player.getYRot(), dx, dz);
        // Eight 45° sectors centred on straight ahead, mapped to an arrow glyph; a relative
        // bearing of 90, for example, gives ">".
        String pointer = relative >= 337.5f || relative < 22.5f ? "^"
                : relative < 67.5f ? "^>"
                : relative < 112.5f ? ">"
                : relative < 157.5f ? "v>"
                : relative < 202.5f ? "v"
                : relative < 247.5f ? "v<"
                : relative < 292.5f ? "<" : "^<";

        String title = "SIEGE MISSION";
        // Bounds-checks the siege type before indexing NAMES and falls back to "Siege".
        String name = GuildSiege.NAMES.length > ExpeditionHudState.siegeType()
                && ExpeditionHudState.siegeType() >= 0
                ? GuildSiege.NAMES[ExpeditionHudState.siegeType()] : "Siege";
        // Within 6 blocks the panel shows the target as reached and drops the arrow and distance.
        String objective = distance <= 6.0 ? "You have reached the battlefield"
                : ExpeditionHudState.siegeStage() == 0 ? "Travel to the battlefield" : "Battle in progress";
        String line = distance <= 6.0 ? "TARGET REACHED  " + direction
                : direction + "  " + pointer + "  " + Math.max(1, Math.round(distance)) + "m to target";
        String army = ExpeditionHudState.siegeKnights() + " knights with you";

        // The panel is as wide as its widest line plus 14 px of padding.
        int width = Math.max(mc.font.width(title), Math.max(mc.font.width(name),
                Math.max(mc.font.width(line), mc.font.width(army)))) + 14;
        int height = 55;
        int left = 5;
        g.fill(left - 2, y - 2, left + width, y + height, 0xB0000000);
        g.fill(left - 2, y - 2, left, y + height, 0xFFFFC857);
        g.drawString(mc.font, title, left + 4, y + 3, 0xFFFFC857);
        g.drawString(mc.font, name, left + 4, y + 14, 0xFFFFFFFF);
        g.drawString(mc.font, objective, left + 4, y + 25, 0xFFB8B8B8);
        g.drawString(mc.font, line, left + 4, y + 36, 0xFF67E8F9);
        g.drawString(mc.font, army, left + 4, y + 47, 0xFFE8E8E8);
        return y + height + 5;
    }

    /**
     * atan2(dx, dz) puts 0° along +Z, which is south in Minecraft, and 90° along +X, which is
     * east. After shifting into 0..360, each 45° sector maps to a compass point; dx > 0 with dz <
     * 0 at 135°, for example, gives "NE".
     */
    private static String cardinalDirection(double dx, double dz) {
        double angle = Math.toDegrees(Math.atan2(dx, dz));
        if (angle < 0.0) angle += 360.0;
        if (angle >= 337.5 || angle < 22.5) return "S";
        if (angle < 67.5) return "SE";
        if (angle < 112.5) return "E";
        if (angle < 157.5) return "NE";
        if (angle < 202.5) return "N";
        if (angle < 247.5) return "NW";
        if (angle < 292.5) return "W";
        return "SW";
    }

    private static float relativeBearing(float playerYaw, double dx, double dz) {
        // atan2(-dx, dz) uses the same convention as the player's yaw (0 facing +Z, 90 facing -X),
        // so subtracting the yaw gives the target's angle relative to where the player faces.
        double target = Math.toDegrees(Math.atan2(-dx, dz));
        float rel = (float) (target - playerYaw);
        // Yaw can build up past ±360, and Java's % keeps the sign, so adding 360 afterwards brings
        // the result into [0, 360).
        rel %= 360.0f;
        if (rel < 0.0f) rel += 360.0f;
        return rel;
    }

    private static int renderDungeonHud(GuiGraphics g, Minecraft mc) {
        double x = mc.player.getX();
        String floor;
        String objective;
        String progress;
        String next;
        int accent;

        // The floor is chosen by the player's X coordinate. The arrival floor also requires the
        // marker block; without it, a player at x < -25 falls through to Floor I.
        if (x < -25 && mc.level.getBlockState(new BlockPos(-32, 65, 4)).is(Blocks.CHISELED_POLISHED_BLACKSTONE)) {
            floor = "ANCIENT DUNGEON  •  ARRIVAL";
            objective = "Prepare your expedition";
            progress = "SAFE BRIEFING CHAMBER";
            next = "NEXT: Activate the Ancient War Altar";
            accent = 0xFF67E8F9;
        } else if (x < -16) {
            // Seal positions are X/Z pairs; countSoulLanternSeals checks each one at y = 68.
            int awakened = countSoulLanternSeals(mc, new int[][]{{-37, -10}, {-37, 10}, {-23, 0}});
            floor = "ANCIENT DUNGEON  •  FLOOR I";
            objective = awakened == 3 ? "The seals are awakened" : "Awaken the Ancient Seals";
            progress = awakened + " / 3 Ancient Seals";
            next = awakened == 3 ? "NEXT: Cross the Grand Abyss gate" : "NEXT: Find and awaken every seal";
            accent = 0xFF67E8F9;
        } else if (x < 16) {
            int awakened = countSoulLanternSeals(mc, new int[][]{{-10, -20}, {-10, 20}, {10, -20}, {10, 20}});
            floor = "ANCIENT DUNGEON  •  FLOOR II";
            objective = awakened == 4 ? "The abyss seals are awakened" : "Awaken the Abyss Seals";
            progress = awakened + " / 4 Abyss Seals";
            next = awakened == 4 ? "NEXT: Enter the throne cathedral" : "NEXT: Find and awaken every seal";
            accent = 0xFFB26BFF;
        } else {
            floor = "ANCIENT DUNGEON  •  THRONE";
            objective = "Enter the throne cathedral";
            progress = "Face what waits beyond the gate";
            next = "NEXT: Defeat what awaits";
            accent = 0xFFFFC857;
        }

        int left = 5;
        int top = 5;
        // Width is at least 185 px and otherwise fits the widest line plus 18 px.
        int width = Math.max(185, Math.max(mc.font.width(floor),
                Math.max(mc.font.width(objective), mc.font.width(progress))) + 18);
        int nextWidth = mc.font.width(next);
        width = Math.max(width, nextWidth + 18);
        int height = 58;

        g.fill(left - 2, top - 2, left + width, top + height, 0xA8000000);
        g.fill(left - 2, top - 2, left, top + height, accent);
        g.drawString(mc.font, floor, left + 4, top + 3, accent);
        g.drawString(mc.font, "OBJECTIVE", left + 4, top + 15, 0xFFFFFFFF);
        g.drawString(mc.font, objective, left + 4, top + 26, 0xFFE8E8E8);
        g.drawString(mc.font, progress, left + 4, top + 36, 0xFFB8B8B8);
        g.drawString(mc.font, next, left + 4, top + 47, 0xFF8A8A8A);
        // Returns the bottom edge with no trailing gap; the callers add their own 5 px.
        return top + height;
    }

    private static int renderKingdomMarchHud(GuiGraphics g, Minecraft mc, int y) {
        String targetId = ExpeditionHudState.kingdomTarget();
        String targetName = targetId;
        ConquestRegion region = ConquestRegion.byId(targetId);
        // An id that matches no region is shown as the raw id.
        if (region != null) targetName = region.name();

        long left = ExpeditionHudState.kingdomArrivalTick() - mc.level.getGameTime();
        int knights = ExpeditionHudState.kingdomArmy();
        boolean arrived = left <= 0;
        String title = "KINGDOM MARCH";
        String line1 = knights + " knight" + (knights == 1 ? "" : "s") + " -> " + targetName;
        String line2 = "ETA: " + formatTicks(left);

        int width = Math.max(mc.font.width(title),
                Math.max(mc.font.width(line1), mc.font.width(line2))) + 14;
        int height = 34;
        int leftPos = 5;
        int top = y;
        g.fill(leftPos - 2, top - 2, leftPos + width, top + height, 0xB0000000);
        g.fill(leftPos - 2, top - 2, leftPos, top + height, 0xFFFFC857);
        g.drawString(mc.font, title, leftPos + 4, top + 3, 0xFFFFC857);
        g.drawString(mc.font, line1, leftPos + 4, top + 14, 0xFFFFFFFF);
        g.drawString(mc.font, line2, leftPos + 4, top + 25,
                left <= 0 ? 0xFF67E8F9 : 0xFFB8B8B8);
        return top + height + 5;
    }

    private static int countSoulLanternSeals(Minecraft mc, int[][] seals) {
        int count = 0;
        for (int[] seal : seals) {
            // A seal counts as awakened when a soul lantern stands at its position.
            if (mc.level.getBlockState(new BlockPos(seal[0], 68, seal[1])).is(Blocks.SOUL_LANTERN)) count++;
        }
        return count;
    }

    private static String formatTicks(long ticks) {
        // At 20 ticks per second, 75000 ticks give 3750 s, shown as "1h 2m" (seconds dropped), and
        // 1500 ticks give "1m 15s"; negative input shows "0s".
        long sec = Math.max(0, ticks) / 20;
        long h = sec / 3600, m = (sec % 3600) / 60, s = sec % 60;
        if (h > 0) return h + "h " + m + "m";
        if (m > 0) return m + "m " + s + "s";
        return s + "s";
    }
}
