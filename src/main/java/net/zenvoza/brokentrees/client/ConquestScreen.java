/*
 * Draws the war-map screen for a conquest menu, with one row per region in ConquestRegion.REGIONS.
 * init builds four buttons per row; render redraws the names, distances and status lines every
 * frame. Both read the menu's parallel per-region arrays (owner, damaged, defenseTier, accord,
 * questProgress, cx, cz, names), all indexed by the region's position in REGIONS. Each button
 * sends a numeric id through click: the hundreds part picks the action and the remainder is the
 * region index, so ids stay distinct only while there are fewer than 100 regions. Button
 * enablement and tooltips are read from the menu once, during init.
 */
package net.zenvoza.brokentrees.client;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.zenvoza.brokentrees.guild.ConquestMenu;
import net.zenvoza.brokentrees.guild.ConquestRegion;

public class ConquestScreen extends AbstractContainerScreen<ConquestMenu> {

    /**
     * Colours are ARGB with a fully opaque alpha byte, as GuiGraphics.fill and drawString expect.
     */
    private static final int GOLD   = 0xFFFFD54A, PARCH = 0xFFE8DCC0, MUTED = 0xFFB9AE90;
    private static final int GREEN  = 0xFF8FD06A;   // your banner — sage green
    private static final int ORANGE = 0xFFE8A84A;   // held by a rival guild
    /**
     * Pixel height of the title band above the first region row; row y positions are HEADER + i *
     * ROW_H from the panel top.
     */
    private static final int HEADER = 38;
    private static final int ROW_H = 34;
    private static final int MARGIN = 20;
    /**
     * Button width and height are shared by the Locate button and by the right edge that btnX
     * computes; the other buttons use their own widths.
     */
    private static final int BTN_W = 92, BTN_H = 24;

    /**
     * Indexed by the defense tier clamped to 0..4, so both tier arrays need exactly five entries.
     */
    private static final String[] TIER_NAMES = {
            "Camp", "Wooden Palisade", "Stone Keep", "Fortified Redoubt", "Citadel Bastion"};
    private static final String[] TIER_STARS = {
            "★☆☆☆☆", "★★☆☆☆", "★★★☆☆", "★★★★☆", "★★★★★"};
    /**
     * Indexed by the current tier 0..3, and each entry describes the next tier; tier 4 has no
     * entry, so every lookup checks tier < 4 first.
     */
    private static final String[] NEXT_UNLOCKS = {
            "Upgrade to Wooden Palisade (Tier 2/5) — +1 Marksman, Spiked Walls, 2 Watchposts",
            "Upgrade to Stone Keep (Tier 3/5) — 2 Shieldbearers, 2 Marksmen, Stone Battlements, Iron Gate",
            "Upgrade to Fortified Redoubt (Tier 4/5) — +1 Shieldbearer, Boiling Cauldron, Corner Bastions, Captain",
            "Upgrade to Citadel Bastion (Tier 5/5) — 8 Elite Defenders, Grand Citadel Walls, Fortress Banner Aura"
    };

    public ConquestScreen(ConquestMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.imageWidth = 720;
        // The panel grows with the region count: a 38 px header, 34 px per row and 54 px for the
        // three footer lines; five regions, for example, give 38 + 170 + 54 = 262.
        this.imageHeight = HEADER + ConquestRegion.REGIONS.length * ROW_H + 54;
    }

    /**
     * Left edge of the rightmost (Locate) button. The other buttons are placed by fixed offsets
     * from it: Raid at -62 (58 wide, 4 px gap), Upgrade at -140 (72 wide, 6 px gap) and Parley at
     * -212 (66 wide, 6 px gap).
     */
    private int btnX() { return leftPos + imageWidth - MARGIN - BTN_W; }

    @Override
    protected void init() {
        super.init();
        int n = ConquestRegion.REGIONS.length;
        for (int i = 0; i < n; i++) {
            // An effectively final copy of the loop index, so each button's lambda captures its
            // own region.
            final int idx = i;
            // The +5 centres the 24 px button inside the 34 px row.
            int rowY = topPos + HEADER + i * ROW_H + 5;
            addRenderableWidget(Button.builder(Component.literal("Locate"), b -> click(100 + idx))
                    .bounds(btnX(), rowY, BTN_W, BTN_H).build());
            // Raid button — disabled while the outpost is down
            Button rb = Button.builder(Component.literal("Raid"), b -> click(200 + idx))
                    .bounds(btnX() - 62, rowY, 58, BTN_H).build();
            // A damaged outpost cannot be raided, so the button is disabled and relabelled rather
            // than hidden, which keeps the row layout fixed.
            if (menu.damaged[idx]) { rb.active = false; rb.setMessage(Component.literal("Down")); }
            addRenderableWidget(rb);
            // Upgrade button — only active for your own undamaged outposts that aren't at max tier
            Button ub = Button.builder(Component.literal("Upgrade"), b -> click(300 + idx))
                    .bounds(btnX() - 140, rowY, 72, BTN_H).build();
            // Clamps the tier so that out-of-range menu values cannot index past TIER_NAMES,
            // NEXT_UNLOCKS or costs.
            int tier = Math.max(0, Math.min(4, menu.defenseTier[idx]));
            // Requires the region to be yours, not destroyed and below the top tier; a rival's or
            // a neutral region still gets the tooltip but a greyed button.
            boolean canUpgrade = menu.owner[idx] == ConquestMenu.OWN_YOU && !menu.damaged[idx] && tier < 4;
            ub.active = canUpgrade;
            // The cost is indexed by the current tier, like NEXT_UNLOCKS. At tier 1 (Wooden
            // Palisade), for example, the tooltip offers Stone Keep for 1000 tokens.
            int[] costs = {500, 1000, 1750, 3000};
            if (tier < 4) ub.setTooltip(Tooltip.create(Component.literal(
                    NEXT_UNLOCKS[tier] + " — Cost: " + costs[tier] + " guild tokens")));
            else ub.setTooltip(Tooltip.create(Component.literal("Citadel Bastion [★★★★★] — Maximum defenses & Fortress Banner active")));
            addRenderableWidget(ub);

            Button db = Button.builder(Component.literal(menu.accord[idx] ? "Accord" : "Parley"), b -> click(400 + idx))
                    .bounds(btnX() - 212, rowY, 66, BTN_H).build();
            // Parley is only offered for neutral regions with no accord yet; once an accord
            // exists, the same button shows "Accord" and its tooltip shows the quest progress
            // instead.
            db.active = menu.owner[idx] == ConquestMenu.OWN_NEUTRAL && !menu.accord[idx];
            String tip = menu.accord[idx]
                    ? "Accord: " + ConquestRegion.REGIONS[idx].questText()
                    + " (" + menu.questProgress[idx] + "/" + ConquestRegion.REGIONS[idx].questGoal() + ")"
                    : ConquestRegion.REGIONS[idx].ruler() + " is " + ConquestRegion.REGIONS[idx].temperament()
                    + ". Offer " + ConquestRegion.REGIONS[idx].parleyCost() + " guild tokens; their first garrison will be smaller.";
            db.setTooltip(Tooltip.create(Component.literal(tip)));
            addRenderableWidget(db);
        }
    }

    /**
     * Sends the id to the server-side container as a button click; does nothing if the client or
     * its game mode is not available yet.
     */
    private void click(int id) {
        if (minecraft != null && minecraft.gameMode != null)
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
    }

    @Override
    protected void renderBg(GuiGraphics g, float pt, int mx, int my) {
        // Draws back to front: the dark frame, an inset panel 3 px in, the header band, then the
        // outline.
        int x = leftPos, y = topPos, w = imageWidth, h = imageHeight;
        g.fill(x, y, x + w, y + h, 0xF2141019);
        g.fill(x + 3, y + 3, x + w - 3, y + h - 3, 0xF22A2233);
        g.fill(x + 3, y + 3, x + w - 3, y + HEADER - 2, 0xFF4A3A66);      // header band
        g.renderOutline(x, y, w, h, 0xFF6E5A8F);
        for (int i = 0; i < ConquestRegion.REGIONS.length; i++) {
            int ry = y + HEADER + i * ROW_H;
            // Dividers go only between rows; the first row sits directly under the header band and
            // needs none.
            if (i > 0) g.fill(x + 5, ry, x + w - 5, ry + 1, 0xFF38304A);  // row divider
        }
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mx, int my) { }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        // Runs first so that the background and the buttons are drawn before the text that
        // overlays them.
        super.render(g, mx, my, pt);
        int x = leftPos + MARGIN;
        // With no player, the distances are measured from the world origin instead.
        double px = minecraft != null && minecraft.player != null ? minecraft.player.getX() : 0;
        double pz = minecraft != null && minecraft.player != null ? minecraft.player.getZ() : 0;

        int held = 0;
        for (int o : menu.owner) if (o == ConquestMenu.OWN_YOU) held++;
        g.drawString(font, "⚔ War Map", x, topPos + 15, GOLD);
        String hdr = "Yours " + held + "/" + menu.owner.length;
        g.drawString(font, hdr, leftPos + imageWidth - MARGIN - font.width(hdr), topPos + 15, PARCH);

        // The distance text is right-aligned 6 px left of the Parley button, whose left edge is
        // btnX() - 212.
        int raidRight = btnX() - 212 - 6; // right-align the distance against the Parley button

        for (int i = 0; i < ConquestRegion.REGIONS.length; i++) {
            ConquestRegion r = ConquestRegion.REGIONS[i];
            int code = menu.owner[i];
            int ry = topPos + HEADER + i * ROW_H + 6;

            boolean isDamaged = menu.damaged[i];
            // A destroyed outpost is drawn red whatever its owner; otherwise green means yours,
            // orange a rival's and parchment neutral.
            int nameColor = isDamaged ? 0xFFFF0000
                    : (code == ConquestMenu.OWN_YOU ? GREEN : (code == ConquestMenu.OWN_OTHER ? ORANGE : PARCH));
            String dot = isDamaged ? "✖ " : (menu.active[i] ? "● " : "○ ");
            g.drawString(font, dot + r.name(), x, ry, nameColor);

            // Horizontal (X/Z) distance to the region centre, truncated to whole blocks.
            int dist = (int) Math.sqrt((px - menu.cx[i]) * (px - menu.cx[i])
                    + (pz - menu.cz[i]) * (pz - menu.cz[i]));
            String distStr = formatDistance(dist);
            int distX = raidRight - font.width(distStr);
            g.drawString(font, distStr, distX, ry, MUTED);

            String ownerStr = code == ConquestMenu.OWN_YOU ? "Yours"
                    : (code == ConquestMenu.OWN_OTHER ? "Held by " + menu.names[i] : "Neutral");
            String sub; int subColor;
            if (isDamaged) {
                // The repair cost rises by 100 tokens per difficulty step; difficulty 3, for
                // example, shows "Repair 550t".
                int cost = 250 + r.difficulty() * 100;
                sub = ownerStr + "  [DESTROYED]  Repair " + cost + "t";
                subColor = 0xFFFF0000;
            } else {
                int t = Math.max(0, Math.min(4, menu.defenseTier[i]));
                // Neutral regions have no fortification, so the tier text is shown only for owned
                // regions.
                String fortStr = code != ConquestMenu.OWN_NEUTRAL ? " [" + TIER_STARS[t] + " " + TIER_NAMES[t] + "]" : "";
                String jv = menu.accord[i]
                        ? "  [ACCORD " + (menu.questComplete[i] ? "✓" : menu.questProgress[i] + "/" + r.questGoal()) + "]"
                        : "";
                sub = ownerStr + fortStr + jv + "  • " + r.ruler() + " — " + r.specialty() + "  "
                        + stars(r.difficulty());
                subColor = code == ConquestMenu.OWN_YOU ? GREEN : (code == ConquestMenu.OWN_OTHER ? ORANGE : MUTED);
            }
            g.drawString(font, sub, x, ry + 14, subColor);
        }

        // The three footer lines at 14 px spacing fit inside the 54 px reserved below the rows.
        int footerY = topPos + imageHeight - 48;
        g.drawString(font, "Locate a base, then right-click its enemy core to raid it.", x, footerY, MUTED);
        g.drawString(font, "Raid steals tokens and destroys the outpost without changing ownership.", x, footerY + 14, MUTED);
        g.drawString(font, "Same-guild members can raid each other.", x, footerY + 28, MUTED);
    }

    private static String formatDistance(int blocks) {
        // Locale.ROOT keeps the decimal point a dot in every locale; 1500 gives "1.5km", while 999
        // stays "999m".
        if (blocks >= 1000) return String.format(Locale.ROOT, "%.1fkm", blocks / 1000.0);
        return blocks + "m";
    }

    private static String stars(int difficulty) {
        StringBuilder sb = new StringBuilder();
        // Draws difficulty + 1 glyphs, capped at 8; difficulty 2 gives three, and a negative
        // difficulty gives an empty string.
        for (int j = 0; j <= difficulty && j < 8; j++) sb.append('✦');
        return sb.toString();
    }
}
