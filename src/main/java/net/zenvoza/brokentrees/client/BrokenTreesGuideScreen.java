/*
 * Shows an in-game guide with eight tabs. Seven info tabs draw wrapped static text from
 * TAB_CONTENT, and tab 7 lists BrokenTreesGuideRecipes.ALL as paged cards, two per page, filtered
 * by recipe type. The state lives in tab, recipePage and recipeType. Each input handler (tab
 * buttons, Previous/Next, mouse wheel, arrow and page keys, filter clicks) changes those fields
 * and then calls updateButtons, so button visibility and enabled state stay in step. render
 * redraws everything from those fields each frame and records the hovered item so its tooltip is
 * drawn after the widgets; open() schedules the screen on the client thread.
 */
package net.zenvoza.brokentrees.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import org.lwjgl.glfw.GLFW;

public class BrokenTreesGuideScreen extends Screen {
    private static final int INFO_TAB_COUNT = 8;
    /**
     * renderRecipes splits the panel height into this many cards, and recipePageCount does a
     * ceiling division by it.
     */
    private static final int RECIPES_PER_PAGE = 2;

    /**
     * Each label's index is the value stored in tab, and index 7 (Recipes) is tested as a literal
     * throughout, so reordering this array needs those checks changed too.
     */
    private static final String[] TABS = {
            "Overview", "Spells", "Gear", "Bosses",
            "Materials", "Guilds", "World", "Recipes"
    };

    /**
     * Matches TABS by index. Element 0 of each array is the centered title, and the rest are
     * paragraphs; one written in all capitals and under 32 characters is styled as a heading. The
     * final empty array fills the Recipes slot and is never read, because render sends tab 7 to
     * renderRecipes.
     */
    private static final String[][] TAB_CONTENT = {
            {
                    "WELCOME TO BROKENTREES",
                    "A dark-fantasy RPG expansion built around powerful spells, bosses, weapons, exploration and guild warfare.",
                    "Keep this guide in your inventory and right-click it whenever you need help. It never opens automatically.",
                    "Use the tabs above to jump directly to the information you want instead of scrolling through dozens of pages.",
                    "QUICK START",
                    "Start with Black Opal progression, explore for special materials, learn the spell system, then challenge bosses and build your guild."
            },
            {
                    "SPELLS & COLORS",
                    "BrokenTrees adds custom spell content and supports color customization for supported Iron's Spellbooks spells.",
                    "To customize a supported spell: Shift + Right-click your spellbook, click the spell, enter a HEX color, then press Apply.",
                    "Cast the spell to test the result. Burning Dash and Volt Strike retain their original visual identities unless you deliberately change them.",
                    "SPELLBOOK TIP",
                    "Use the spell-color editor to give your supported spells their own identity. Sonic Boom and unsupported visuals keep their normal behavior."
            },
            {
                    "WEAPONS & ARMOR",
                    "Black Opal equipment provides an important early-to-mid progression path for weapons, tools and armor.",
                    "Demon progression adds darker weapons and the Demon Staff path. Some advanced upgrades use special smithing templates.",
                    "Boss rewards include the Infernal Greataxe and Blightfang, with stronger Corrupted and Ascendant versions in later progression.",
                    "UMBRAL EQUIPMENT",
                    "Umbral equipment is a later progression path, with powerful armor and related materials for endgame builds."
            },
            {
                    "BOSSES & PROGRESSION",
                    "BrokenTrees includes custom encounters such as Sky Wyrm, Bone Reaver, Rotheart, Umbrael and other dangerous enemies.",
                    "Some encounters use keys, sigils or special progression items. Boss rewards unlock stronger gear and further progression.",
                    "Corrupted and Ascendant tiers provide stronger versions of selected gear and rewards.",
                    "BOSS TIP",
                    "Prepare your armor, weapons, spells and consumables before entering a boss arena. Explore first if you need better materials."
            },
            {
                    "ORES, MATERIALS & LOOT",
                    "Black Opal is used for an important equipment path and has ore variants across the world.",
                    "Demon Ore and Demon Gems are part of the darker weapon and block progression.",
                    "Special materials include Ember Heart, Heartwood, Void Shard, Umbral materials and boss-related drops.",
                    "LOOT TIP",
                    "Bosses, exploration and special structures are important sources of the materials needed for higher tiers. Check Recipes for exact requirements."
            },
            {
                    "GUILDS & FACTIONS",
                    "The Guild system provides four factions: Mage, Hunter, Mercenary and Thieves.",
                    "Use the Guild Board, Guild Shop, Bounties, Guild Bank and Guild Forge to build faction progression.",
                    "Guild Charters, oaths and insignias are part of faction progression and their active crafting recipes are listed in the Recipes tab.",
                    "CHOOSE YOUR PATH",
                    "Pick the faction and playstyle that best fits your server group, then expand your guild systems over time."
            },
            {
                    "WORLD, SETTLEMENTS & WAR",
                    "Wyrm's Maw is a custom dangerous biome connected to BrokenTrees world content.",
                    "Explore the Overworld, Nether and End for custom ores, rare materials, structures and encounters.",
                    "Guild progression can extend into armies, workers, settlements, outposts and conquest systems. The War Table supports larger guild operations.",
                    "EXPLORATION TIP",
                    "Waystones, expeditions and guild systems can make long-distance progression easier while you develop your territory."
            },
            new String[0]
    };

    /**
     * Selected index into TABS; it survives a resize because init only rebuilds widgets.
     */
    private int tab;
    /**
     * Zero-based page in the filtered list; reset to 0 whenever the tab or filter changes, so it
     * cannot point past a shorter list.
     */
    private int recipePage;
    private int recipeType; // 0 all, 1 crafting, 2 smithing, 3 smelting
    private int recipeScrollCooldown;
    private Button[] tabButtons = new Button[TABS.length];
    private Button recipePrev;
    private Button recipeNext;
    private Button closeButton;
    /**
     * Item under the mouse this frame: cleared at the start of render and set by renderItem.
     */
    private ItemStack hoveredItem = ItemStack.EMPTY;

    public BrokenTreesGuideScreen() {
        super(Component.literal("BrokenTrees Guide"));
    }

    /**
     * Returns without scheduling when there is no player; the check is repeated inside the task
     * because the player can be gone by the time the client thread runs it.
     */
    public static void open() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;

        mc.execute(() -> {
            if (mc.player != null) {
                mc.setScreen(new BrokenTreesGuideScreen());
            }
        });
    }

    /**
     * Called on open and again after each resize with new width and height, so all widget
     * positions are recomputed here; updateButtons runs last so the new buttons reflect the kept
     * tab and page.
     */
    @Override
    protected void init() {
        super.init();
        createTabButtons();

        closeButton = Button.builder(Component.literal("Close"), b -> onClose())
                .bounds(width / 2 - 50, height - 34, 100, 20)
                .build();
        addRenderableWidget(closeButton);

        createRecipeButtons();
        updateButtons();
    }

    private void createTabButtons() {
        // Example at screen width 960: left 80, right 880, total 800, button width (800 - 28) / 8
        // = 96, stride 100, and the last button ends at 80 + 700 + 96 = 876.
        int left = Math.max(20, width / 12);
        int right = Math.min(width - 20, width - width / 12);
        int gap = 4;
        int totalWidth = right - left;
        // This local shadows the screen's width field for the rest of the method, so width below
        // means button width.
        int width = Math.max(70, (totalWidth - gap * (TABS.length - 1)) / TABS.length);

        for (int i = 0; i < TABS.length; i++) {
            final int index = i;
            int x = left + i * (width + gap);
            tabButtons[i] = Button.builder(Component.literal(TABS[i]), b -> selectTab(index))
                    .bounds(x, 6, width, 20)
                    .build();
            addRenderableWidget(tabButtons[i]);
        }
    }

    private void createRecipeButtons() {
        // This row sits between the panel bottom at height - 92 and the Close button at height -
        // 34.
        int y = height - 58;
        recipePrev = Button.builder(Component.literal("< Previous"), b -> {
                    if (recipePage > 0) recipePage--;
                    updateButtons();
                })
                .bounds(20, y, 120, 20)
                .build();
        recipeNext = Button.builder(Component.literal("Next >"), b -> {
                    // recipePageCount refilters the list, so this bound always matches the current
                    // filter.
                    if (recipePage < recipePageCount() - 1) recipePage++;
                    updateButtons();
                })
                .bounds(width - 140, y, 120, 20)
                .build();
        addRenderableWidget(recipePrev);
        addRenderableWidget(recipeNext);
    }

    /**
     * The page is reset so that returning to Recipes starts at the first page.
     */
    private void selectTab(int index) {
        tab = index;
        recipePage = 0;
        updateButtons();
    }

    /**
     * Rebuilt from the full list on each call rather than cached; recipePageCount, updateButtons
     * and render all call it, so a new filter takes effect at once. Type strings are compared
     * exactly, so entries of any other type appear only under All (recipeType 0).
     */
    private List<BrokenTreesGuideRecipes.Entry> filteredRecipes() {
        List<BrokenTreesGuideRecipes.Entry> out = new ArrayList<>();
        for (BrokenTreesGuideRecipes.Entry e : BrokenTreesGuideRecipes.ALL) {
            boolean match = switch (recipeType) {
                case 1 -> e.type.equals("minecraft:crafting_shaped") || e.type.equals("minecraft:crafting_shapeless");
                case 2 -> e.type.equals("minecraft:smithing_transform");
                case 3 -> e.type.equals("minecraft:smelting");
                default -> true;
            };
            if (match) out.add(e);
        }
        return out;
    }

    private int recipePageCount() {
        // Ceiling division with a floor of one page: 5 recipes give (5 + 1) / 2 = 3 pages, and an
        // empty list still reports 1, so the page label never reads 1 / 0.
        return Math.max(1, (filteredRecipes().size() + RECIPES_PER_PAGE - 1) / RECIPES_PER_PAGE);
    }

    private void updateButtons() {
        for (int i = 0; i < tabButtons.length; i++) {
            // The selected tab's button is disabled, which marks the current tab and makes
            // reselecting it impossible.
            if (tabButtons[i] != null) tabButtons[i].active = i != tab;
        }
        // Previous and Next are hidden on info tabs and disabled at each end of the page range.
        boolean recipes = tab == 7;
        if (recipePrev != null) recipePrev.visible = recipes;
        if (recipeNext != null) recipeNext.visible = recipes;
        if (recipePrev != null) recipePrev.active = recipes && recipePage > 0;
        if (recipeNext != null) recipeNext.active = recipes && recipePage < recipePageCount() - 1;
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Intentionally empty: this screen draws its own background and panel.
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Cleared first so a tooltip shows only while the cursor is over an item drawn this frame.
        hoveredItem = ItemStack.EMPTY;
        g.fill(0, 0, width, height, 0xFF101010);

        // renderInfoTab and renderRecipes recompute these panel bounds with the same formulas, so
        // all three copies must change together.
        int panelLeft = Math.max(24, width / 12);
        int panelRight = Math.min(width - 24, width - width / 12);
        int panelTop = 30;
        int panelBottom = height - 92;
        g.fill(panelLeft, panelTop, panelRight, panelBottom, 0xFF202020);
        g.renderOutline(panelLeft, panelTop, panelRight - panelLeft, panelBottom - panelTop, 0xFFFFFFFF);
        g.renderOutline(panelLeft + 2, panelTop + 2, panelRight - panelLeft - 4, panelBottom - panelTop - 4, 0xFF555555);

        if (tab < 7) renderInfoTab(g);
        else renderRecipes(g, mouseX, mouseY);

        // Widgets are drawn after the panel so buttons sit on top of it, and the tooltip comes
        // last so it covers both.
        super.render(g, mouseX, mouseY, partialTick);
        if (!hoveredItem.isEmpty()) g.renderTooltip(font, hoveredItem, mouseX, mouseY);
    }

    private void renderInfoTab(GuiGraphics g) {
        String[] lines = TAB_CONTENT[tab];
        int panelLeft = Math.max(24, width / 12);
        int panelRight = Math.min(width - 24, width - width / 12);
        // Leaves 22 pixels on each side, matching textLeft.
        int maxWidth = panelRight - panelLeft - 44;
        int top = 30;

        g.drawCenteredString(font, lines[0], width / 2, top + 18, 0xFFFFFFFF);
        g.drawCenteredString(font, "Use the tabs above to jump directly to a topic", width / 2, top + 34, 0xFFAAAAAA);

        int y = top + 68;
        int textLeft = panelLeft + 22;
        for (int i = 1; i < lines.length; i++) {
            // A line counts as a heading when it equals its own upper case and is shorter than 32
            // characters, so QUICK START qualifies but a long capitalized sentence does not.
            boolean heading = lines[i].equals(lines[i].toUpperCase()) && lines[i].length() < 32;
            List<String> wrapped = wrapToWidth(lines[i], maxWidth);
            for (String line : wrapped) {
                g.drawString(font, line, textLeft, y, heading ? 0xFFBBAAFF : 0xFFE6E6E6);
                // Headings get one extra pixel of spacing per line and after the paragraph.
                y += heading ? 15 : 14;
            }
            y += heading ? 8 : 7;
        }
    }

    private void renderRecipes(GuiGraphics g, int mouseX, int mouseY) {
        List<BrokenTreesGuideRecipes.Entry> recipes = filteredRecipes();
        int pages = recipePageCount();
        // first is clamped to the last index, so a page past the end still shows the final card.
        // With an empty list, first and last are both 0 and no card is drawn. Example: 5 recipes
        // on zero-based page 2 give first 4 and last 5, so one card.
        int first = Math.min(recipePage * RECIPES_PER_PAGE, Math.max(0, recipes.size() - 1));
        int last = Math.min(first + RECIPES_PER_PAGE, recipes.size());

        int panelTop = 30;
        int panelLeft = Math.max(24, width / 12);
        int panelRight = Math.min(width - 24, width - width / 12);
        int panelBottom = height - 92;

        g.drawCenteredString(font, "CRAFTING RECIPES", width / 2, panelTop + 12, 0xFFFFFFFF);
        g.drawCenteredString(font, "Tab: Recipes  |  Page " + (recipePage + 1) + " / " + pages + "  |  Previous / Next or mouse wheel to browse",
                width / 2, panelTop + 28, 0xFFAAAAAA);

        // panelTop + 40 is 70; mouseClicked hard-codes 70 and repeats the filter width, gap and
        // centering math, so both places must change together.
        int filterY = panelTop + 40;
        String[] filters = {"All", "Crafting", "Smithing", "Smelting"};
        int filterWidth = 82;
        int filterGap = 5;
        // Four 82-pixel buttons with three 5-pixel gaps make a 343-pixel row; 343 / 2 = 171, so
        // the row starts at width / 2 - 171.
        int filterLeft = width / 2 - (filters.length * filterWidth + (filters.length - 1) * filterGap) / 2;
        for (int i = 0; i < filters.length; i++) {
            int x = filterLeft + i * (filterWidth + filterGap);
            int bg = i == recipeType ? 0xFF5A3A78 : 0xFF303030;
            g.fill(x, filterY, x + filterWidth, filterY + 18, bg);
            g.renderOutline(x, filterY, filterWidth, 18, 0xFFAAAAAA);
            g.drawCenteredString(font, filters[i], x + filterWidth / 2, filterY + 5, 0xFFFFFFFF);
            if (mouseX >= x && mouseX < x + filterWidth && mouseY >= filterY && mouseY < filterY + 18) {
                g.renderOutline(x - 1, filterY - 1, filterWidth + 2, 20, 0xFFFFFFFF);
            }
        }

        // Keep the cards fully inside the panel so the last card never overlaps
        // the bottom of the panel and its navigation area.
        int contentTop = filterY + 28;
        int cardGap = 6;
        int innerBottom = panelBottom - 6;
        int available = Math.max(0, innerBottom - contentTop);
        // Two equal cards share the space minus one gap. Example at height 480: panelBottom 388,
        // contentTop 98, innerBottom 382, available 284, and card height (284 - 6) / 2 = 139.
        int cardHeight = Math.max(1, (available - cardGap * (RECIPES_PER_PAGE - 1)) / RECIPES_PER_PAGE);

        for (int i = first; i < last; i++) {
            int row = i - first;
            int top = contentTop + row * (cardHeight + cardGap);
            // The clamp stops a card crossing innerBottom when rounding or a very short window
            // leaves less room.
            int bottom = Math.min(top + cardHeight, innerBottom);
            int actualHeight = Math.max(1, bottom - top);
            renderRecipeCard(g, recipes.get(i), panelLeft + 12, top, panelRight - panelLeft - 24, actualHeight, mouseX, mouseY);
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
        // On the Recipes tab every scroll event is consumed. Positive deltaY (wheel up) goes back
        // a page and negative goes forward, one page per event whatever the magnitude.
        if (tab == 7) {
            int maxPage = recipePageCount() - 1;
            if (deltaY > 0) {
                if (recipePage > 0) recipePage--;
            } else if (deltaY < 0) {
                if (recipePage < maxPage) recipePage++;
            }
            updateButtons();
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, deltaX, deltaY);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only left clicks on the Recipes tab are tested against the filter row; any other click,
        // or one that misses the row, goes to super so the widgets still receive it.
        if (tab == 7 && button == 0) {
            String[] filters = {"All", "Crafting", "Smithing", "Smelting"};
            int filterWidth = 82;
            int filterGap = 5;
            int filterLeft = width / 2 - (filters.length * filterWidth + (filters.length - 1) * filterGap) / 2;
            int filterY = 70;
            for (int i = 0; i < filters.length; i++) {
                int x = filterLeft + i * (filterWidth + filterGap);
                if (mouseX >= x && mouseX < x + filterWidth && mouseY >= filterY && mouseY < filterY + 18) {
                    recipeType = i;
                    // Another filter can have fewer pages, so the page restarts at 0.
                    recipePage = 0;
                    updateButtons();
                    return true;
                }
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    private void renderRecipeCard(GuiGraphics g, BrokenTreesGuideRecipes.Entry recipe, int left, int top, int cardWidth, int cardHeight, int mouseX, int mouseY) {
        g.fill(left, top, left + cardWidth, top + cardHeight, 0xFF171717);
        g.renderOutline(left, top, cardWidth, cardHeight, 0xFF555555);

        ItemStack result = recipe.result();
        int titleX = left + 10;
        // The grid starts a third of the way across the card, kept between 180 and 300 pixels from
        // its left edge.
        int gridX = left + Math.min(300, Math.max(180, cardWidth / 3));
        int gridY = top + 25;

        // Uses the formatted recipe id when there is no result or its name is over 34 characters,
        // which keeps the title clear of the grid.
        String title = result.isEmpty() ? BrokenTreesGuideRecipes.prettyId(recipe.id) : result.getHoverName().getString();
        if (title.length() > 34) title = BrokenTreesGuideRecipes.prettyId(recipe.id);
        g.drawString(font, title, titleX, top + 8, 0xFFFFFFFF);
        g.drawString(font, BrokenTreesGuideRecipes.typeLabel(recipe), titleX, top + 22, 0xFFAAAAAA);

        if (recipe.type.equals("minecraft:crafting_shaped") || recipe.type.equals("minecraft:crafting_shapeless")) {
            renderCraftingGrid(g, recipe, gridX, gridY, mouseX, mouseY);
        } else if (recipe.type.equals("minecraft:smithing_transform")) {
            renderSmithing(g, recipe, gridX + 8, gridY + 16, mouseX, mouseY);
        } else if (recipe.type.equals("minecraft:smelting")) {
            renderSmelting(g, recipe, gridX + 20, gridY + 16, mouseX, mouseY);
        }

        // The arrow sits 170 pixels past the grid but at least 120 from the card's right edge, and
        // the result item 38 past the arrow but at least 58 from that edge, so narrow cards pull
        // both inward.
        int arrowX = Math.min(left + cardWidth - 120, gridX + 170);
        int resultX = Math.min(left + cardWidth - 58, arrowX + 38);
        g.drawString(font, ">", arrowX, top + 52, 0xFFFFFFFF);
        if (!result.isEmpty()) renderItem(g, result, resultX, top + 39, mouseX, mouseY);
        // The result caption sits 14 pixels above the card bottom, but never higher than the title
        // line on very short cards.
        int resultTextY = Math.max(top + 8, top + cardHeight - 14);
        g.drawString(font, result.isEmpty() ? "Result unavailable" : result.getCount() + "x " + result.getHoverName().getString(),
                Math.max(titleX, resultX - 40), resultTextY, 0xFFE6E6E6);
    }

    private void renderCraftingGrid(GuiGraphics g, BrokenTreesGuideRecipes.Entry recipe, int x, int y, int mouseX, int mouseY) {
        // Slots are 18 pixels apart: a 16-pixel item plus a 1-pixel frame on each side.
        int slot = 18;
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                int px = x + c * slot;
                int py = y + r * slot;
                g.fill(px - 1, py - 1, px + 17, py + 17, 0xFF303030);
                // slots is read row-major at index r * 3 + c, so a crafting entry needs at least
                // nine slot values.
                renderItem(g, recipe.stack(recipe.slots[r * 3 + c]), px, py, mouseX, mouseY);
            }
        }
    }

    private void renderSmithing(GuiGraphics g, BrokenTreesGuideRecipes.Entry recipe, int x, int y, int mouseX, int mouseY) {
        for (int i = 0; i < 3; i++) {
            // Three inputs in a row at 30-pixel spacing, taken from slots 0 to 2.
            int px = x + i * 30;
            g.fill(px - 1, y - 1, px + 17, y + 17, 0xFF303030);
            renderItem(g, recipe.stack(recipe.slots[i]), px, y, mouseX, mouseY);
        }
    }

    private void renderSmelting(GuiGraphics g, BrokenTreesGuideRecipes.Entry recipe, int x, int y, int mouseX, int mouseY) {
        g.fill(x - 1, y - 1, x + 17, y + 17, 0xFF303030);
        // Only the first slot is read, as the smelting input.
        renderItem(g, recipe.stack(recipe.slots[0]), x, y, mouseX, mouseY);
        g.drawString(font, "Smelt", x + 30, y + 4, 0xFFAAAAAA);
    }

    private void renderItem(GuiGraphics g, ItemStack stack, int x, int y, int mouseX, int mouseY) {
        if (stack.isEmpty()) return;
        g.renderItem(stack, x, y);
        g.renderItemDecorations(font, stack, x, y);
        // The hit box is the 16 by 16 item area; where drawn boxes overlap, the last item drawn
        // wins.
        if (mouseX >= x && mouseX < x + 16 && mouseY >= y && mouseY < y + 16) hoveredItem = stack;
    }

    /**
     * Greedy word wrap measured with the screen font. A line is emitted only when the next word
     * would exceed maxWidth and the line already has text, so a word wider than maxWidth stays
     * whole on a line of its own. Example: with room for only "Use the", the text "Use the tabs"
     * becomes "Use the" and "tabs".
     */
    private List<String> wrapToWidth(String text, int maxWidth) {
        List<String> out = new ArrayList<>();
        String[] words = text.split(" ");
        StringBuilder current = new StringBuilder();
        for (String word : words) {
            String candidate = current.length() == 0 ? word : current + " " + word;
            if (font.width(candidate) > maxWidth && current.length() > 0) {
                out.add(current.toString());
                current.setLength(0);
            }
            if (current.length() > 0) current.append(' ');
            current.append(word);
        }
        if (current.length() > 0) out.add(current.toString());
        return out;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Down or Page Down goes forward and Up or Page Up goes back; every other key, including
        // Escape, falls through to super.
        if (tab == 7) {
            if (keyCode == GLFW.GLFW_KEY_DOWN || keyCode == GLFW.GLFW_KEY_PAGE_DOWN) {
                if (recipePage < recipePageCount() - 1) recipePage++;
                updateButtons();
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_UP || keyCode == GLFW.GLFW_KEY_PAGE_UP) {
                if (recipePage > 0) recipePage--;
                updateButtons();
                return true;
            }
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running behind the guide in single player.
        return false;
    }
}
