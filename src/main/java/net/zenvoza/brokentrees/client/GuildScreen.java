/*
 * Draws and drives a guild board container screen with many pages. The page shown is chosen by the
 * menu's page number together with local boolean flags. init() builds the buttons for that page
 * and render() draws its text, and both test the flags in the same order so buttons and labels
 * stay matched. Buttons send numeric ids to the server through click(). Many handlers also adjust
 * client copies of tokens, defenders, bank balance, claim bits and the active quest, so the screen
 * reflects an action at once. Every flag change is followed by rebuildWidgets(), which clears the
 * widgets and reruns init().
 */
package net.zenvoza.brokentrees.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.zenvoza.brokentrees.guild.ConquestRegion;
import net.zenvoza.brokentrees.guild.Guild;
import net.zenvoza.brokentrees.guild.GuildAchievements;
import net.zenvoza.brokentrees.guild.GuildCampaign;
import net.zenvoza.brokentrees.guild.GuildExpedition;
import net.zenvoza.brokentrees.guild.GuildGarrison;
import net.zenvoza.brokentrees.guild.GuildHall;
import net.zenvoza.brokentrees.guild.GuildMenu;
import net.zenvoza.brokentrees.guild.GuildPerks;
import net.zenvoza.brokentrees.guild.GuildQuests;
import net.zenvoza.brokentrees.guild.GuildRank;
import net.zenvoza.brokentrees.guild.GuildRewards;
import net.zenvoza.brokentrees.guild.GuildShop;
import net.zenvoza.brokentrees.guild.GuildSiege;
import net.zenvoza.brokentrees.guild.GuildTrade;
import net.zenvoza.brokentrees.guild.GuildWorldEvents;

import org.lwjgl.glfw.GLFW;

/** Guild board: choose a guild, bounty/event panel, colony panel, shop + garrison + campaign. */
public class GuildScreen extends AbstractContainerScreen<GuildMenu> {

    /**
     * Background texture for the whole panel, drawn by renderBg at the screen's full imageWidth by
     * imageHeight size, with the texture size given as the same values.
     */
    private static final ResourceLocation PANEL =
            ResourceLocation.fromNamespaceAndPath("brokentrees", "textures/gui/guild_panel.png");

    /**
     * Accent colours indexed by guild index, always taken modulo the array length. The leaderboard
     * also uses this array directly when a member's guild index is in range.
     */
    private static final int[] GUILD_COLORS = {0xFF3FD0D8, 0xFF59C24E, 0xFFD4AF37, 0xFF6A6A78};
    /**
     * Accent used by accent() when the player has no guild, that is when menu.guildIdx is
     * negative.
     */
    private static final int NONE_COLOR = 0xFFB48EAD;
    /**
     * One flavour line per guild index, shown under the guild name on the main board and picked
     * with the same modulo rule as the accent colour.
     */
    private static final String[] FLAVOR = {
            "Spellcraft & the arcane.",
            "Slayers of great beasts.",
            "Blades for hire.",
            "Shadows & vaults."};
    /**
     * Colour for every token amount on the board, shop, bank, garrison, trade post and alliance
     * hint line.
     */
    private static final int TOKEN_COLOR = 0xFFFFC83C;
    /**
     * Number of shop offers per page; Prev and Next move shopScroll by a whole page of this size.
     */
    private static final int SHOP_VISIBLE = 10;

    // two-click confirm for big purchases
    private static final int CONFIRM_THRESHOLD = 1000;
    /**
     * Window for the second press, in milliseconds of System.currentTimeMillis(). onBuyPressed
     * arms a button for this long, and render() restores the label once the window has passed.
     */
    private static final long CONFIRM_WINDOW_MS = 3000;

    /**
     * Each entry is {index into GuildQuests.all(), y}, filled by initQuests so renderQuests can
     * draw each quest's text beside its own Take button.
     */
    private final List<int[]> questRows = new ArrayList<>();
    /**
     * Each entry is {offer index, y}, filled by initShop and read by renderShop to place each item
     * line beside its buy button.
     */
    private final List<int[]> shopRows = new ArrayList<>();
    /**
     * Buy buttons keyed by offer index, so the two-click confirm can relabel one button without a
     * rebuild. Only offers on the current page are present.
     */
    private final Map<Integer, Button> buyButtons = new HashMap<>();
    /**
     * Each entry is {tier, y} for the garrison recruit rows, filled by initGarrison and read by
     * renderGarrison.
     */
    private final List<int[]> garrisonRows = new ArrayList<>();
    /**
     * Each entry is {offer index, y}. initTrade clears and refills it, because init() itself does
     * not clear this list.
     */
    private final List<int[]> tradeRows = new ArrayList<>();
    /**
     * Scroll offsets hold the index of the first visible row. Each page's init clamps them into
     * range before use.
     */
    private int shopScroll = 0;
    private int questScroll = 0;
    private int tradeScroll = 0;

    /**
     * Most active expeditions shown per war tab. Send cards appear only while fewer than this many
     * are active, and the number is also the denominator in the "Active" header.
     */
    private static final int WAR_VISIBLE = 4;
    /**
     * Page of send cards in the current war tab; a tab switch resets it to 0.
     */
    private int warPage = 0;
    /**
     * War table tab: 0 expeditions, 1 supply runs, 2 monster hunts, 3 sieges.
     */
    private int warTab = 0;
    /**
     * First press of Dismiss All sets this and relabels the button; the second press sends the
     * dismissal and clears it.
     */
    private boolean confirmDismissAll = false;
    /**
     * Offer index whose buy button is waiting for a confirming press, or -1 when none is waiting.
     */
    private int armedIndex = -1;
    /**
     * Wall-clock millisecond time after which the armed confirm lapses.
     */
    private long armedUntil = 0;

    /**
     * Client copies seeded from the menu in the constructor. After that, only this screen's
     * handlers change them, so they drift from the server's values until a new screen is built.
     */
    private int clientTokens;
    private int clientDefenders;
    private int clientCaptain;
    private int clientBank;
    /**
     * Sub-page flags. Each is set by a board button and cleared by that page's back button. init()
     * and render() test them in a fixed order, so an earlier flag hides a later one.
     */
    private boolean showBounties = false;
    private boolean showChallenges = false;
    private boolean showQuests = false;
    private boolean showShop = false;
    private boolean showCampaign = false;
    private boolean showColony = false;
    private boolean showKingdomTerritory = false;
    private boolean showKingdomWars = false;
    private boolean showTradeRoutes = false;
    private boolean showAlliances = false;
    private boolean showKingdomArmyDeploy = false;
    /**
     * Guild index of the enemy kingdom chosen on the wars page, or -1. It persists from the
     * outpost picker into the march page.
     */
    private int kingdomArmyDeployTarget = -1;
    private boolean showKingdomSitePicker = false;
    /**
     * Region index, 0 to 7, of the enemy outpost chosen in the picker, or -1 while none is chosen.
     */
    private int kingdomSiteTarget = -1;
    /**
     * Bit mask of claimed rank rewards; the bit for a rank r is guildIdx * GuildRank.REWARD_STRIDE
     * + r.
     */
    private long clientClaimed;
    /**
     * Id of the quest the player is on, with the literal "none" meaning no quest; lookups skip
     * GuildQuests.byId for that value.
     */
    private String clientActiveQuest;
    private int clientActiveProgress;

    /**
     * Labels indexed by worker job code. renderColony counts codes outside this range in no bar
     * and shows them as the first entry in the roster.
     */
    private static final String[] JOB_NAMES = {"Idle", "Lumberjack", "Miner", "Farmer", "Hauler"};
    /**
     * Colours parallel to JOB_NAMES, used for bar fills and the labels of workers that are
     * stationed.
     */
    private static final int[] JOB_COLORS = {0xFF9AA0B0, 0xFF8FBF5F, 0xFFB6B6C6, 0xFFE0C060, 0xFF60B0D0};

    // expedition UI
    private static final int WAR_ACTIVE_TOP = 40;
    /**
     * Vertical spacing of active-expedition rows and send cards. init and render use the same
     * value so the buttons sit on their cards.
     */
    private static final int WAR_ROW_H = 20;
    private static final int WAR_SEND_PER = 4;      // send cards paged at a time
    /**
     * Verdict labels indexed by the ninth result value, which renderExpResult clamps into 0..4.
     */
    private static final String[] VERDICTS =
            {"DEFEAT", "Costly Retreat", "Pyrrhic Victory", "Victory", "Triumphant Victory"};
    /**
     * Colours parallel to VERDICTS, used for the verdict text and the coloured spine of the report
     * card.
     */
    private static final int[] VERDICT_COLORS =
            {0xFFE05555, 0xFFE0A050, 0xFFE0C84A, 0xFF8FD06A, 0xFFFFD54A};

    /**
     * Static so the saved position outlives this screen instance and can be applied by the next
     * one's init(). A value of -1 means nothing is saved.
     */
    private static double savedCursorX = -1;
    private static double savedCursorY = -1;
    private static boolean restoreCursorAfterScreenChange = false;

    /**
     * Sets the 380 by 450 panel size before any init(); AbstractContainerScreen centres the panel
     * from these values. The client copies are taken once here.
     */
    public GuildScreen(GuildMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.imageWidth = 380;
        this.imageHeight = 450;
        this.clientTokens = menu.tokens;
        this.clientDefenders = menu.defenderCount;
        this.clientCaptain = menu.captainOwned;
        this.clientBank = menu.bankBalance;
        this.clientClaimed = menu.claimed;
        this.clientActiveQuest = menu.activeQuest;
        this.clientActiveProgress = menu.activeProgress;
    }

    /**
     * Returns the guild's accent, wrapping the index with modulo (guild index 5 gives entry 1), or
     * NONE_COLOR when there is no guild.
     */
    private int accent() {
        return menu.guildIdx < 0 ? NONE_COLOR : GUILD_COLORS[menu.guildIdx % GUILD_COLORS.length];
    }

    /**
     * Builds the buttons for whichever page is showing. This runs on open and again on every
     * rebuildWidgets(), so all widget state must be re-derived from fields here.
     */
    @Override
    protected void init() {
        // Runs first so leftPos and topPos are computed before any bounds below use them.
        super.init();

        // Moves the cursor back to the window position click() saved before a screen swap. The
        // flag is cleared so later rebuilds of this screen leave the cursor alone.
        if (restoreCursorAfterScreenChange && savedCursorX >= 0 && savedCursorY >= 0 && minecraft != null) {
            net.minecraft.client.Minecraft mc = minecraft;
            GLFW.glfwSetCursorPos(
                    mc.getWindow().getWindow(),
                    savedCursorX,
                    savedCursorY
            );

            restoreCursorAfterScreenChange = false;
        }

        // Row lists are appended to by the page builders, so they are emptied first to avoid
        // duplicated rows after a rebuild.
        questRows.clear();
        shopRows.clear();
        garrisonRows.clear();

        // Page precedence is shop, garrison page, campaign, bank, war table, trade post, kingdom,
        // bounties, challenges, quests, colony, then the main board. render() checks the same
        // order, and the two must stay in step.
        if (menu.guildIdx >= 0) {
            if (showShop) {
                initShop();
            } else if (menu.page == 2) {
                initGarrison();
            } else if (showCampaign) {
                initCampaign();
            } else if (menu.page == 6) {
                initBank();
            } else if (menu.page == 7) {
                initWarTable();
            } else if (menu.page == 9) {
                initTrade();
            } else if (menu.page == 10) {
                initKingdom();
            } else if (showBounties) {
                // The bounty and challenge pages have only a back button; all their content is
                // drawn in render().
                addRenderableWidget(Button.builder(Component.literal("< Back to Board"), b -> {
                    showBounties = false; rebuildWidgets();
                }).bounds(leftPos + 14, topPos + 374, imageWidth - 28, 18).build());
            } else if (showChallenges) {
                addRenderableWidget(Button.builder(Component.literal("< Back to Board"), b -> {
                    showChallenges = false; rebuildWidgets();
                }).bounds(leftPos + 14, topPos + 374, imageWidth - 28, 18).build());
            } else if (showQuests) {
                initQuests();
            } else if (showColony || menu.page == 8) {
                initColony();
            } else {
                // Main board layout. The left column starts 12 px in and is 160 px wide. The right
                // column starts at 196 and ends 12 px from the edge, giving 380 - 196 - 12 = 172
                // px.
                int Lx = leftPos + 12;
                int Lw = 160;
                int Rx = leftPos + 196;
                int Rw = imageWidth - 196 - 12;

                // action buttons — LEFT column
                addRenderableWidget(Button.builder(Component.literal("Claim Rewards"), b -> doClaim())
                        .bounds(Lx, topPos + 198, Lw, 18).build());

                addRenderableWidget(Button.builder(Component.literal("Turn In Task"), b -> doTurnIn())
                        .bounds(Lx, topPos + 220, Lw, 18).build());

                addRenderableWidget(Button.builder(Component.literal("Guild Shop"), b -> {
                    showShop = true; rebuildWidgets();
                }).bounds(Lx, topPos + 242, Lw, 18).build());

                // Two buttons share the 160 px column with a 4 px gap: (160 - 4) / 2 = 78 px each.
                int bhalf = (Lw - 4) / 2;
                addRenderableWidget(Button.builder(Component.literal("Bounties"), b -> {
                    showBounties = true; rebuildWidgets();
                }).bounds(Lx, topPos + 264, bhalf, 18).build());

                addRenderableWidget(Button.builder(Component.literal("Campaign"), b -> {
                    showCampaign = true; rebuildWidgets();
                }).bounds(Lx + bhalf + 4, topPos + 264, bhalf, 18).build());

                // Three slots of (160 - 8) / 3 = 50 px. Challenges takes the first slot and Leave
                // the third, at Lx + 54 * 2 = Lx + 108, and the middle slot stays empty.
                int third = (Lw - 8) / 3;

                addRenderableWidget(Button.builder(Component.literal("Challenges"), b -> {
                    showChallenges = true; rebuildWidgets();
                }).bounds(Lx, topPos + 286, third, 18).build());

                // Sends id 11 with no local change; the screen only reflects the result once it is
                // opened again.
                addRenderableWidget(Button.builder(Component.literal("Leave"), b -> click(11))
                        .bounds(Lx + (third + 4) * 2, topPos + 286, third, 18).build());

                // Take buttons — RIGHT column
                if (!menu.bountyId.equals("none")) {
                    // Shown only when a daily bounty exists. doTake sends id 13 and makes that
                    // bounty the local active quest with zero progress.
                    addRenderableWidget(Button.builder(Component.literal("Take"), b -> doTake(13, menu.bountyId))
                            .bounds(Rx + 20, topPos + 136, Rw - 20, 18).build());
                }
                // Same as the daily Take button, but for the weekly bounty with id 14.
                if (!menu.weeklyBountyId.equals("none")) {
                    addRenderableWidget(Button.builder(Component.literal("Take"), b -> doTake(14, menu.weeklyBountyId))
                            .bounds(Rx + 20, topPos + 180, Rw - 20, 18).build());
                }

                // Quests and Colony split the 172 px right column: (172 - 4) / 2 = 84 px each.
                int rhalf = (Rw - 4) / 2;
                addRenderableWidget(Button.builder(Component.literal("Quests"), b -> {
                    showQuests = true; rebuildWidgets();
                }).bounds(Rx, topPos + 214, rhalf, 18).build());
                addRenderableWidget(Button.builder(Component.literal("Colony"), b -> {
                    showColony = true; rebuildWidgets();
                }).bounds(Rx + rhalf + 4, topPos + 214, rhalf, 18).build());
            }
        } else {
            // With no guild, one Join button is placed per name, 26 px apart from y 52. Each sends
            // its list index 0 to 3 as the button id.
            String[] names = {"Mage Guild", "Hunter Guild", "Mercenary Guild", "Thieves Guild"};
            int y = topPos + 52;
            for (int i = 0; i < names.length; i++) {
                int id = i;
                addRenderableWidget(Button.builder(Component.literal("Join " + names[i]), b -> click(id))
                        .bounds(leftPos + 12, y, imageWidth - 24, 18).build());
                y += 26;
            }
        }
    }

    /**
     * Builds the kingdom page (menu page 10). Sub-pages are checked in the order wars, territory,
     * trade routes, alliances, then the main kingdom view, matching the order in render().
     */
    private void initKingdom() {
        GuildMenu m = menu;

        if (showKingdomWars) {
            if (showKingdomArmyDeploy) {
                initKingdomArmyDeploy();
            } else if (showKingdomSitePicker) {
                initKingdomSitePicker();
            } else {
                // One row per kingdom, 70 px apart from y 58, four pixels above renderKingdomWars'
                // text rows so the button sits beside its kingdom's lines.
                for (int i = 0; i < m.kingdomWarNames.length; i++) {
                    int targetIndex = i;
                    int yy = topPos + 58 + i * 70;
                    boolean own = i == m.guildIdx;
                    boolean hasKingdom = m.kingdomWarLevels[i] > 0;
                    boolean active = m.kingdomWarActive[i];

                    // Label priority: own kingdom first, then no kingdom, then at war (choose an
                    // outpost), otherwise offer to declare war.
                    String label = own ? "Your Kingdom"
                            : !hasKingdom ? "No Kingdom"
                            : active ? "Choose Target"
                            : "Declare War";

                    Button war = Button.builder(
                            Component.literal(label),
                            b -> {
                                // At war, the button stores the target, clears any earlier outpost
                                // choice and opens the outpost picker. Otherwise it sends 285 plus
                                // the target index, so target 2 sends 287.
                                if (!own && hasKingdom) {
                                    if (active) {
                                        // pick the enemy outpost before choosing the army size
                                        kingdomArmyDeployTarget = targetIndex;
                                        kingdomSiteTarget = -1;
                                        showKingdomSitePicker = true;
                                        rebuildWidgets();
                                    } else {
                                        click(285 + targetIndex);
                                    }
                                }
                            }
                    ).bounds(leftPos + 246, yy, 120, 20).build();

                    // Disabled for the player's own row and for guilds without a kingdom; the
                    // lambda repeats the same test.
                    war.active = !own && hasKingdom;
                    war.setTooltip(Tooltip.create(
                            Component.literal(
                                    own ? "This is your kingdom."
                                            : !hasKingdom ? "This guild has not founded a kingdom."
                                            : active ? "Pick which enemy outpost to march on."
                                            : "Declare war on this kingdom."
                            )
                    ));

                    addRenderableWidget(war);
                }
            }

            // Back steps out one level. The march page returns to the picker with the target kept;
            // the picker returns to the list with both choices cleared; the list returns to the
            // main kingdom view.
            addRenderableWidget(Button.builder(Component.literal("< Back"), b -> {
                if (showKingdomArmyDeploy) {
                    showKingdomArmyDeploy = false;
                    showKingdomSitePicker = true;
                } else if (showKingdomSitePicker) {
                    showKingdomSitePicker = false;
                    kingdomArmyDeployTarget = -1;
                    kingdomSiteTarget = -1;
                } else {
                    showKingdomWars = false;
                }
                rebuildWidgets();
            }).bounds(leftPos + 14, topPos + 420, imageWidth - 28, 18).build());

            // Returns so the main kingdom buttons are not added beneath the wars sub-page.
            return;
        }

        if (showKingdomTerritory) {
            addRenderableWidget(Button.builder(
                    Component.literal("< Back to Kingdom"),
                    b -> {
                        showKingdomTerritory = false;
                        rebuildWidgets();
                    }
            ).bounds(leftPos + 14, topPos + 420, imageWidth - 28, 18).build());

            return;
        }

        if (showTradeRoutes) {
            initTradeRoutes();
            addRenderableWidget(Button.builder(
                    Component.literal("< Back to Kingdom"),
                    b -> { showTradeRoutes = false; rebuildWidgets(); }
            ).bounds(leftPos + 14, topPos + 420, imageWidth - 28, 18).build());
            return;
        }
        if (showAlliances) {
            initAlliances();
            addRenderableWidget(Button.builder(
                    Component.literal("< Back to Kingdom"),
                    b -> { showAlliances = false; rebuildWidgets(); }
            ).bounds(leftPos + 14, topPos + 420, imageWidth - 28, 18).build());
            return;
        }
        // Two columns of (380 - 32) / 2 = 174 px. The right one starts at offset 18 + 174 = 192,
        // leaving a 4 px gap after the left one ends at 188.
        int half = (imageWidth - 32) / 2;
        int colL = leftPos + 14;
        int colR = leftPos + 18 + half;
        int navY;

        // A guild without a kingdom gets only the Found button (id 25), so the navigation row
        // moves up to y 306.
        if (m.kingdomLevel <= 0) {
            Button found = Button.builder(Component.literal("Found Kingdom (5,000 bank tokens)"), b -> {
                click(25);
                rebuildWidgets();
            }).bounds(colL, topPos + 282, imageWidth - 28, 20).build();
            found.active = true;
            addRenderableWidget(found);
            navY = topPos + 306;
        } else {
            // {territory, treasury} needed for the next level, indexed by current level - 1
            int[] reqT = {3, 5, 7, 8};
            long[] costs = {5000, 10000, 20000, 40000};
            boolean maxed = m.kingdomLevel >= 5;
            // The table index is the current level minus one, clamped into the table. Level 1
            // needs 3 outposts and 5000 treasury; level 4 needs 8 and 40000. At level 5 the button
            // is marked maxed and the clamped index goes unused.
            int idx = Math.max(0, Math.min(reqT.length - 1, m.kingdomLevel - 1));
            boolean canUpgrade = !maxed
                    && m.kingdomTerritory >= reqT[idx]
                    && m.kingdomTreasury >= costs[idx];
            Button upgrade = Button.builder(Component.literal(maxed ? "Kingdom Max Level" : "Upgrade Kingdom"), b -> {
                // The id is always sent. The local treasury and level change only when canUpgrade
                // held at the time the widgets were built.
                click(26);
                if (!maxed && canUpgrade) {
                    m.kingdomTreasury -= costs[idx];
                    m.kingdomLevel++;
                }
                rebuildWidgets();
            }).bounds(colL, topPos + 282, half, 20).build();
            upgrade.active = canUpgrade;
            upgrade.setTooltip(Tooltip.create(
                    Component.literal(maxed
                            ? "Your kingdom has reached the maximum level."
                            : "Requires " + reqT[idx] + " outposts and " + costs[idx] + " treasury tokens.")));
            addRenderableWidget(upgrade);

            // Moves 500 of the player's client tokens into the local treasury copy and sends id
            // 27. The button is disabled below 500 tokens, and the handler checks again.
            Button deposit = Button.builder(Component.literal("Deposit 500"), b -> {
                if (clientTokens >= 500) {
                    click(27);
                    clientTokens -= 500;
                    m.kingdomTreasury += 500;
                    rebuildWidgets();
                }
            }).bounds(colR, topPos + 282, half, 20).build();
            deposit.active = clientTokens >= 500;
            addRenderableWidget(deposit);

            Button depositAll = Button.builder(Component.literal("Deposit All"), b -> {
                // Sends id 28 and moves every client token into the local treasury, doing nothing
                // when the player holds none.
                int amount = Math.max(0, clientTokens);
                if (amount > 0) {
                    click(28);
                    clientTokens = 0;
                    m.kingdomTreasury += amount;
                    rebuildWidgets();
                }
            }).bounds(colL, topPos + 304, half, 18).build();
            depositAll.active = clientTokens > 0;
            addRenderableWidget(depositAll);

            Button withdrawAll = Button.builder(Component.literal("Withdraw All"), b -> {
                // room is how much the int token count can still grow, so the addition cannot
                // overflow. With 100 tokens and 3000 in the treasury, the whole 3000 moves, giving
                // 3100 tokens and an empty treasury.
                long available = Math.max(0, m.kingdomTreasury);
                int room = Integer.MAX_VALUE - Math.max(0, clientTokens);
                int amount = (int) Math.min(available, Math.max(0, room));
                if (amount > 0) {
                    click(29);
                    clientTokens += amount;
                    m.kingdomTreasury -= amount;
                    rebuildWidgets();
                }
            }).bounds(colR, topPos + 304, half, 18).build();
            withdrawAll.active = m.kingdomTreasury > 0 && clientTokens < Integer.MAX_VALUE;
            withdrawAll.setTooltip(Tooltip.create(
                    Component.literal("Withdraw the kingdom treasury into your personal guild tokens.")));
            addRenderableWidget(withdrawAll);

            // Soldier cap for the current level, from kingdomArmyCap.
            int cap = kingdomArmyCap(m.kingdomLevel);
            // Sends id 280 on every press. Locally it adds one soldier for 500 treasury only while
            // under the cap and funded.
            Button recruitOne = Button.builder(Component.literal("Recruit 1 (500)"), b -> {
                click(280);
                if (m.kingdomArmy < cap && m.kingdomTreasury >= 500) {
                    m.kingdomArmy++;
                    m.kingdomTreasury -= 500;
                }
                rebuildWidgets();
            }).bounds(colL, topPos + 324, half, 18).build();
            recruitOne.active = m.kingdomArmy < cap && m.kingdomTreasury >= 500;
            recruitOne.setTooltip(Tooltip.create(
                    Component.literal("Recruit one kingdom soldier.")));
            addRenderableWidget(recruitOne);

            // Five soldiers cost 2250, that is 5 * 500 less 10%. All five must fit under the cap:
            // with 30 of 32 the button is disabled, since 35 > 32.
            Button recruitFive = Button.builder(Component.literal("Recruit 5 (2250)"), b -> {
                click(281);
                if (m.kingdomArmy + 5 <= cap && m.kingdomTreasury >= 2250) {
                    m.kingdomArmy += 5;
                    m.kingdomTreasury -= 2250;
                }
                rebuildWidgets();
            }).bounds(colR, topPos + 324, half, 18).build();
            recruitFive.active = m.kingdomArmy + 5 <= cap && m.kingdomTreasury >= 2250;
            recruitFive.setTooltip(Tooltip.create(
                    Component.literal("Recruit five soldiers with a 10% bundle discount.")));
            addRenderableWidget(recruitFive);

            // Sends id 282 and lowers the local army by one, never below zero. The treasury is not
            // touched.
            Button disband = Button.builder(Component.literal("Disband 1"), b -> {
                click(282);
                if (m.kingdomArmy > 0) m.kingdomArmy--;
                rebuildWidgets();
            }).bounds(colL, topPos + 344, imageWidth - 28, 18).build();
            disband.active = m.kingdomArmy > 0;
            disband.setTooltip(Tooltip.create(
                    Component.literal("Remove one soldier. No treasury refund.")));
            addRenderableWidget(disband);

            // Deploy (283) and recall (284) only send their ids; no local count changes, so the
            // displayed army stays as it was.
            Button deploy = Button.builder(Component.literal("Deploy 5 Knights"), b -> {
                click(283);
            }).bounds(colL, topPos + 364, half, 18).build();
            deploy.active = m.kingdomArmy > 0;
            deploy.setTooltip(Tooltip.create(
                    Component.literal("Spawn up to 5 visible kingdom knights at your capital. They guard it in Minecraft.")));
            addRenderableWidget(deploy);

            Button recall = Button.builder(Component.literal("Recall Deployed"), b -> {
                click(284);
            }).bounds(colR, topPos + 364, half, 18).build();
            recall.setTooltip(Tooltip.create(
                    Component.literal("Remove your currently deployed kingdom knights from the world.")));
            addRenderableWidget(recall);
            navY = topPos + 384;
        }
        // Navigation rows sit at navY, which is 306 without a kingdom and 384 with one, so they
        // clear whichever button block was built above.
        addRenderableWidget(Button.builder(
                Component.literal("Kingdom Wars"),
                b -> {
                    showKingdomWars = true;
                    rebuildWidgets();
                }
        ).bounds(colL, navY, half, 18).build());

        addRenderableWidget(Button.builder(
                Component.literal("Kingdom Territory"),
                b -> {
                    showKingdomTerritory = true;
                    rebuildWidgets();
                }
        ).bounds(colR, navY, half, 18).build());

        addRenderableWidget(Button.builder(
                Component.literal("Trade Routes"),
                b -> { showTradeRoutes = true; rebuildWidgets(); }
        ).bounds(colL, navY + 20, half, 18).build());
        addRenderableWidget(Button.builder(
                Component.literal("Alliances"),
                b -> { showAlliances = true; rebuildWidgets(); }
        ).bounds(colR, navY + 20, half, 18).build());

        // Id 21 is one of the ids for which click() saves the cursor before the screen swaps.
        addRenderableWidget(Button.builder(
                Component.literal("< Back to Guild Board"),
                b -> click(21)
        ).bounds(colL, navY + 40, imageWidth - 28, 18).build());
    }

    /**
     * Clamps the level into 1..5 first, so level 0 or below yields 32 soldiers and any level above
     * 5 yields 150.
     */
    private static int kingdomArmyCap(int level) {
        return switch (Math.max(1, Math.min(5, level))) {
            case 1 -> 32;
            case 2 -> 50;
            case 3 -> 75;
            case 4 -> 100;
            default -> 150;
        };
    }

    /**
     * Builds one button per enemy outpost that can be attacked. The target is checked against both
     * the war list and Guild.ALL before any array is indexed with it.
     */
    private void initKingdomSitePicker() {
        GuildMenu m = menu;
        int target = kingdomArmyDeployTarget;

        if (target < 0 || target >= m.kingdomWarNames.length || target >= Guild.ALL.length) {
            // An out-of-range target leaves the picker. With both fields reset, the rebuild falls
            // through to the kingdom wars list.
            showKingdomSitePicker = false;
            kingdomArmyDeployTarget = -1;
            rebuildWidgets();
            return;
        }
        // Also leaves the picker when the war with this kingdom is no longer active.
        if (!m.kingdomWarActive[target]) {
            showKingdomSitePicker = false;
            kingdomArmyDeployTarget = -1;
            rebuildWidgets();
            return;
        }

        int tx = leftPos + 14;
        int right = leftPos + imageWidth - 14;
        int row = 0;

        // one button per attackable enemy outpost
        for (int i = 0; i < 8; i++) {
            // Each kingdom has 8 regions. targetSiteIndex maps the pair (target, region) into the
            // flat site arrays, and invalid sites are skipped while row only counts shown buttons,
            // so the list has no gaps.
            int idx = m.targetSiteIndex(target, i);
            if (!m.kingdomTargetSiteValid[idx]) continue;
            int regionIndex = i;
            int yy = topPos + 66 + row * 24;
            String name = m.kingdomTargetSiteName[idx];
            int defense = m.kingdomTargetSiteDefense[idx];
            // Picking stores the region and moves straight to the march page, where the army size
            // is chosen.
            Button pick = Button.builder(Component.literal("⚔ " + name), b -> {
                kingdomSiteTarget = regionIndex;
                showKingdomSitePicker = false;
                showKingdomArmyDeploy = true;
                rebuildWidgets();
            }).bounds(tx, yy, imageWidth - 28, 20).build();
            pick.setTooltip(Tooltip.create(
                    Component.literal("Defense tier " + defense + "/5. Click to choose how many knights to send.")));
            addRenderableWidget(pick);
            row++;
        }
    }

    /**
     * Builds the march buttons for the chosen kingdom and outpost. It re-validates both, because a
     * rebuild can happen after the menu data has changed.
     */
    private void initKingdomArmyDeploy() {
        GuildMenu m = menu;
        int target = kingdomArmyDeployTarget;
        int regionIndex = kingdomSiteTarget;

        if (target < 0 || target >= m.kingdomWarNames.length || target >= Guild.ALL.length) {
            showKingdomArmyDeploy = false;
            kingdomArmyDeployTarget = -1;
            rebuildWidgets();
            return;
        }

        int tx = leftPos + 14;
        int half = (imageWidth - 32) / 2;
        boolean active = m.kingdomWarActive[target];
        int siteIdx = m.targetSiteIndex(target, regionIndex);
        // The range check runs before the array read, so a region of -1 is rejected without
        // indexing the site arrays.
        boolean validSite = regionIndex >= 0 && regionIndex < 8 && m.kingdomTargetSiteValid[siteIdx];

        // Resets only the outpost choice. The target is kept, so the picker reopens for the same
        // kingdom.
        if (!active || !validSite) {
            // target no longer attackable: fall back to the outpost picker
            showKingdomArmyDeploy = false;
            showKingdomSitePicker = true;
            kingdomSiteTarget = -1;
            rebuildWidgets();
            return;
        }

        String outpostName = m.kingdomTargetSiteName[siteIdx];
        // Five fixed sizes laid out in two columns, 28 px apart from y 128: 5 and 10 on the first
        // row, 20 and 30 on the second, 40 alone on the third.
        int[] amounts = {5, 10, 20, 30, 40};
        for (int i = 0; i < amounts.length; i++) {
            int amount = amounts[i];
            int amountIndex = i;
            int col = i % 2;
            int row = i / 2;
            int bx = tx + col * (half + 4);
            int by = topPos + 128 + row * 28;
            // button id encodes target kingdom, outpost and amount choice
            Button march = Button.builder(Component.literal("March " + amount),
                            b -> click(600 + target * 48 + regionIndex * 6 + amountIndex))
                    .bounds(bx, by, half, 20).build();
            // A march size is enabled only when the local field army is at least that many
            // knights.
            march.active = m.kingdomArmy >= amount;
            march.setTooltip(Tooltip.create(
                    Component.literal("Send " + amount + " kingdom knights to " + outpostName + ".")));
            addRenderableWidget(march);
        }

        // Uses amount choice 5, one past the fixed sizes. Target 1 at region 3 sends 600 + 48 + 18
        // + 5 = 671, while March 20 there sends 668. Each target spans 48 ids, which is 8 regions
        // times 6 choices.
        Button all = Button.builder(Component.literal("March All (" + Math.max(0, m.kingdomArmy) + ")"),
                        b -> click(600 + target * 48 + regionIndex * 6 + 5))
                .bounds(tx, topPos + 212, imageWidth - 28, 20).build();
        all.active = m.kingdomArmy > 0;
        all.setTooltip(Tooltip.create(
                Component.literal("Send all currently available kingdom field soldiers. The server will calculate the exact available amount.")));
        addRenderableWidget(all);
    }

    /**
     * Draws the kingdom overview: founding requirements when no kingdom exists, otherwise its
     * name, level, capital, territory, army, treasury, income and the next level's needs.
     */
    private void renderKingdom(GuiGraphics g) {
        GuildMenu m = menu;

        int tx = leftPos + 14;
        int right = leftPos + imageWidth - 14;

        g.drawString(font, "👑 Kingdom", tx, topPos + 8, 0xFFFFFF);

        if (m.kingdomLevel <= 0) {
            g.drawString(font, "Your guild has not founded a kingdom yet.", tx, topPos + 38, 0xFFB9AE90);

            g.drawString(font, "Requirements", tx, topPos + 64, 0xFFD54A);
            g.drawString(font, "• Guild Hall level 5", tx, topPos + 82, 0xCFCFCF);
            g.drawString(font, "• Control 3 outposts", tx, topPos + 98, 0xCFCFCF);
            g.drawString(font, "• Guild bank: 5,000 tokens", tx, topPos + 114, 0xCFCFCF);

            g.drawString(font, "Founding creates a Level 1 kingdom and 5,000 treasury.", tx, topPos + 150,
                    0xFF9AA0B0);
            g.drawString(font, "Custom name: /guild kingdom found <name>", tx, topPos + 168, 0xFFFFE0A0);
        } else {
            g.drawString(font, m.kingdomName, tx, topPos + 34, 0xFFD54A);
            g.drawString(font, "Kingdom Level " + m.kingdomLevel + "/5", tx, topPos + 54, 0xFFFF66);

            g.drawString(font,
                    "Capital: " + (m.kingdomCapital.isEmpty() ? "None" : m.kingdomCapital),
                    tx,
                    topPos + 78,
                    0xCFCFCF);

            g.drawString(font, "Territory", tx, topPos + 104, 0xFFB9AE90);
            // Territory is shown against 8 outposts, the same count of regions the picker and the
            // territory table iterate over.
            rightString(g, m.kingdomTerritory + " / 8 outposts", right, topPos + 104, 0xFFD54A);

            g.drawString(font, "Army", tx, topPos + 122, 0xFFB9AE90);
            rightString(g, m.kingdomArmy + " / " + kingdomArmyCap(m.kingdomLevel) + " soldiers", right, topPos + 122, 0xFFD54A);

            g.drawString(font, "Treasury", tx, topPos + 140, 0xFFB9AE90);
            rightString(g, m.kingdomTreasury + " tokens", right, topPos + 140, TOKEN_COLOR);

            g.drawString(font, "Income", tx, topPos + 158, 0xFFB9AE90);
            rightString(g,
                    "+" + m.kingdomIncome + " tokens / 5 min",
                    right,
                    topPos + 158,
                    0x55FF55);
            // The route bonus line appears only when trade routes earn something.
            if (m.tradeRouteTotalIncome > 0) {
                g.drawString(font, "Route Bonus", tx, topPos + 170, 0xFFB9AE90);
                rightString(g,
                        "+" + m.tradeRouteTotalIncome + " tokens / 5 min",
                        right, topPos + 170, 0x55FF55);
            }

            // {territory, treasury} needed for the next level, indexed by current level - 1
            int[] reqT = {3, 5, 7, 8};
            // These tables repeat the ones in initKingdom; the button's enabled state and this
            // text agree only while both copies match.
            long[] costs = {5000, 10000, 20000, 40000};
            g.drawString(font, "Army", tx, topPos + 178, 0xFFD54A);
            g.drawString(font, "Field Army: " + m.kingdomArmy + " / " + kingdomArmyCap(m.kingdomLevel),
                    tx, topPos + 194, 0xFFFFE0A0);
            g.drawString(font, "Recruit from the kingdom treasury. Deployments fight in the world.",
                    tx, topPos + 210, 0xFFB9AE90);

            g.drawString(font, "Kingdom Information", tx, topPos + 228, 0xFFD54A);

            if (m.kingdomLevel < 5) {
                // Level here is between 1 and 4, so idx is always within the four-entry tables.
                int idx = m.kingdomLevel - 1;
                g.drawString(font,
                        "Next Level: " + reqT[idx] + " outposts • " + costs[idx] + " treasury",
                        tx,
                        topPos + 246,
                        0xFFFFE0A0);

                // Shortfalls are clamped at zero. At level 2 with 4 outposts and 6000 treasury,
                // the line reads 1 more outpost and 4000 more tokens.
                int needOutposts = Math.max(0, reqT[idx] - m.kingdomTerritory);
                long needTreasury = Math.max(0, costs[idx] - m.kingdomTreasury);

                String status = needOutposts == 0 && needTreasury == 0
                        ? "Ready to upgrade!"
                        : "Need: " + needOutposts + " more outposts • " + needTreasury + " more tokens";

                g.drawString(font,
                        status,
                        tx,
                        topPos + 264,
                        needOutposts == 0 && needTreasury == 0 ? 0x55FF55 : 0xFFB9AE90);
            } else {
                g.drawString(font, "Maximum kingdom level reached.", tx, topPos + 246, 0x55FF55);
                g.drawString(font, "Your realm can no longer be upgraded.", tx, topPos + 264, 0xFFB9AE90);
            }
        }
    }

    /**
     * Draws the picker's header text. The buttons themselves come from initKingdomSitePicker; this
     * only explains when no outpost is valid.
     */
    private void renderKingdomSitePicker(GuiGraphics g) {
        GuildMenu m = menu;
        int tx = leftPos + 14;
        int target = kingdomArmyDeployTarget;
        if (target < 0 || target >= m.kingdomWarNames.length) return;

        String enemyName = m.kingdomWarNames[target];
        g.drawString(font, "⚔ Choose Target", tx, topPos + 8, 0xFFD54A);
        g.drawString(font, "Outposts held by " + enemyName, tx, topPos + 34, 0xFFFF66);
        g.drawString(font, "Pick which enemy outpost your army marches on.", tx, topPos + 50, 0xFFB9AE90);

        // Scans all 8 regions for any valid site, stopping at the first one, so the explanation
        // appears only when the picker has no buttons.
        boolean any = false;
        for (int i = 0; i < 8; i++) {
            if (m.kingdomTargetSiteValid[m.targetSiteIndex(target, i)]) {
                any = true;
                break;
            }
        }
        if (!any) {
            g.drawString(font, "This kingdom has no outpost you can currently attack.", tx, topPos + 96, 0xFFB9AE90);
            g.drawString(font, "It may hold no territory, or every outpost is damaged", tx, topPos + 112, 0xFFB9AE90);
            g.drawString(font, "or already under siege.", tx, topPos + 128, 0xFFB9AE90);
        }
    }

    /**
     * Draws the march page. An out-of-range region shows "Unknown" with defense 0 instead of
     * reading the site arrays.
     */
    private void renderKingdomArmyDeploy(GuiGraphics g) {
        GuildMenu m = menu;
        int tx = leftPos + 14;
        int right = leftPos + imageWidth - 14;
        int target = kingdomArmyDeployTarget;
        int regionIndex = kingdomSiteTarget;
        if (target < 0 || target >= m.kingdomWarNames.length) return;

        String enemyName = m.kingdomWarNames[target];
        int enemyArmy = m.kingdomWarArmies[target];
        int siteIdx = m.targetSiteIndex(target, regionIndex);
        String outpostName = regionIndex >= 0 && regionIndex < 8 ? m.kingdomTargetSiteName[siteIdx] : "Unknown";
        int defense = regionIndex >= 0 && regionIndex < 8 ? m.kingdomTargetSiteDefense[siteIdx] : 0;

        g.drawString(font, "⚔ March Army", tx, topPos + 8, 0xFFD54A);
        g.drawString(font, "Attack " + outpostName + " (" + enemyName + ")", tx, topPos + 34, 0xFFFF66);
        g.drawString(font, "Outpost Defense: " + defense + "/5", tx, topPos + 56, 0xFFFFE0A0);
        g.drawString(font, "Enemy Kingdom Army: " + enemyArmy, tx, topPos + 74, 0xFFFFE0A0);
        g.drawString(font, "Your Field Army: " + Math.max(0, m.kingdomArmy), tx, topPos + 92, 0x55FF55);
        g.drawString(font, "Choose how many knights to send.", tx, topPos + 110, 0xFFB9AE90);
        g.drawString(font, "The server will prevent sending more than available.", tx, topPos + 122, 0xFFB9AE90);
        g.fill(tx, topPos + 122, right, topPos + 123, 0xFF646464);
    }

    /**
     * Lists every kingdom with its level, territory, army and war state. The rows are 70 px apart
     * so they line up with the buttons from initKingdom.
     */
    private void renderKingdomWars(GuiGraphics g) {
        GuildMenu m = menu;

        int tx = leftPos + 14;
        int right = leftPos + imageWidth - 14;

        g.drawString(font, "⚔ Kingdom Wars", tx, topPos + 8, 0xFFD54A);
        g.drawString(font, m.kingdomName, tx, topPos + 34, 0xFFFF66);
        g.drawString(font, "Declare war, then march armies to enemy outposts.", tx, topPos + 50, 0xFFB9AE90);

        for (int i = 0; i < m.kingdomWarNames.length; i++) {
            int yy = topPos + 62 + i * 70;

            String name = m.kingdomWarNames[i];
            // Names longer than 24 characters are cut to 24 so they fit left of the war button.
            if (name.length() > 24) name = name.substring(0, 24);

            int level = m.kingdomWarLevels[i];
            int territory = m.kingdomWarTerritories[i];
            int army = m.kingdomWarArmies[i];
            boolean own = i == m.guildIdx;
            boolean active = m.kingdomWarActive[i];

            g.drawString(font, "👑 " + name, tx, yy, own ? 0x55FF55 : 0xFFFF66);

            if (level <= 0) {
                g.drawString(font, "No kingdom founded", tx, yy + 18, 0xFFB9AE90);
            } else {
                String info = "Level " + level + "/5"
                        + "  •  Territory " + territory + "/8"
                        + "  •  Army " + army;

                g.drawString(font, info, tx, yy + 18, 0xFFFFE0A0);

                // Status priority matches the button label: own kingdom, then at war, otherwise
                // peace.
                g.drawString(font,
                        own ? "Your kingdom" : active ? "⚔ AT WAR" : "Peace",
                        tx,
                        yy + 36,
                        own ? 0x55FF55 : active ? 0xFF5555 : 0xFFB9AE90);
            }

            // Separators go between rows only, so none is drawn under the last kingdom.
            if (i < m.kingdomWarNames.length - 1) {
                g.fill(tx, yy + 54, right, yy + 55, 0xFF646464);
            }
        }
    }

    /**
     * Draws a fixed 8-row outpost table with columns for name, status, defense and location.
     */
    private void renderKingdomTerritory(GuiGraphics g) {
        GuildMenu m = menu;

        int tx = leftPos + 14;
        int right = leftPos + imageWidth - 14;

        g.drawString(font, "👑 Kingdom Territory", tx, topPos + 8, 0xFFD54A);
        g.drawString(font, m.kingdomName, tx, topPos + 34, 0xFFFF66);
        g.drawString(font,
                "Controlled: " + m.kingdomTerritory + " / 8 outposts",
                tx,
                topPos + 54,
                0xFFFFE0A0);

        g.drawString(font, "Outpost", tx, topPos + 82, 0xFFB9AE90);
        g.drawString(font, "Status", tx + 116, topPos + 82, 0xFFB9AE90);
        g.drawString(font, "Defense", tx + 228, topPos + 82, 0xFFB9AE90);
        g.drawString(font, "Location", right - font.width("Location"), topPos + 82, 0xFFB9AE90);

        // Rows are 32 px apart from y 100, with separators under all but the last of the 8.
        for (int i = 0; i < 8; i++) {
            int yy = topPos + 100 + i * 32;

            // Each column falls back to a default when its menu array has fewer than 8 entries, so
            // short data still draws all rows.
            String name = i < m.kingdomTerritoryNames.length ? m.kingdomTerritoryNames[i] : "Unknown";
            String status = i < m.kingdomTerritoryStatus.length ? m.kingdomTerritoryStatus[i] : "Neutral";
            String coords = i < m.kingdomTerritoryCoords.length ? m.kingdomTerritoryCoords[i] : "--";
            int defense = i < m.kingdomTerritoryDefense.length ? m.kingdomTerritoryDefense[i] : 0;

            // Cuts fields to fixed lengths (18, 16 and 17 characters) so each column stays inside
            // its width.
            if (name.length() > 18) name = name.substring(0, 18);
            if (status.length() > 16) status = status.substring(0, 16);
            if (coords.length() > 17) coords = coords.substring(0, 17);

            // Status colour depends on the text's prefix: "Yours", "Enemy", or anything else.
            int statusColor = status.startsWith("Yours")
                    ? 0x55FF55
                    : status.startsWith("Enemy")
                    ? 0xFF5555
                    : 0xFFFFE0A0;

            g.drawString(font, (i + 1) + ". " + name, tx, yy, 0xFFFF66);
            g.drawString(font, status, tx + 116, yy, statusColor);
            // A defense of zero or less shows a dash instead of a tier.
            g.drawString(font, defense > 0 ? defense + "/5" : "-", tx + 228, yy, 0xFFFF66);
            g.drawString(font, coords, right - font.width(coords), yy, 0xFFB9AE90);

            if (i < 7) {
                g.fill(tx, yy + 18, right, yy + 19, 0xFF646464);
            }
        }

        g.drawString(font,
                "Your capital is shown on the Kingdom page.",
                tx,
                topPos + 366,
                0xFFB9AE90);
    }

    // ── Kingdom Trade Routes sub-page ─────────────────────────────────────────

    private void initTradeRoutes() {
        // Lays out trade route buttons, active routes first and then pairs that could be
        // established. One row counter caps both lists at 12 rows together, 26 px apart from y
        // 100.
        GuildMenu m = menu;
        if (m.kingdomLevel <= 0) return;

        int tx = leftPos + 14;
        int half = (imageWidth - 32) / 2;
        int row = 0;

        // ── Active routes: show each with a Dismantle button ──────────────
        for (int i = 0; i < m.tradeRouteSrc.length && row < 12; i++) {
            // Active routes get a Dismantle button in the right half, beside the route text drawn
            // by renderTradeRoutes.
            int routeIdx = i;
            int yy = topPos + 100 + row * 26;
            ConquestRegion src = ConquestRegion.byId(m.tradeRouteSrc[i]);
            ConquestRegion dst = ConquestRegion.byId(m.tradeRouteDst[i]);
            // When a region id is not found, the raw id string is shown instead.
            String srcName = src != null ? src.name() : m.tradeRouteSrc[i];
            String dstName = dst != null ? dst.name() : m.tradeRouteDst[i];
            String label = "Dismantle: " + shortName(srcName) + " <-> " + shortName(dstName);
            int srcIdx = src != null ? ConquestRegion.indexOf(src.id()) : -1;
            int dstIdx = dst != null ? ConquestRegion.indexOf(dst.id()) : -1;
            // Id 900 + source index * 8 + destination index; a route from index 2 to index 5 sends
            // 921.
            int buttonId = 900 + srcIdx * 8 + dstIdx;
            Button dismantle = Button.builder(Component.literal(label),
                    b -> click(buttonId))
                    .bounds(tx + half + 4, yy, half, 18).build();
            addRenderableWidget(dismantle);
            row++;
        }

        // ── Available routes: show each as an Establish button ─────────────
        for (int i = 0; i < 8 && row < 12; i++) {
            // Pairs are taken with j > i, so each unordered pair is offered once. Both ends must
            // be owned and undamaged, and pairs that already have a route in either direction are
            // skipped.
            if (!isOwnedOutpost(m, i)) continue;
            for (int j = i + 1; j < 8 && row < 12; j++) {
                if (!isOwnedOutpost(m, j)) continue;
                if (routeExistsBetween(m, i, j)) continue;
                // Limit to capacity
                if (m.tradeRouteSrc.length >= m.tradeRouteCap) break;
                int yy = topPos + 100 + row * 26;
                ConquestRegion src = ConquestRegion.at(i);
                ConquestRegion dst = ConquestRegion.at(j);
                String srcName = src != null ? src.name() : "?";
                String dstName = dst != null ? dst.name() : "?";
                String label = "Route: " + shortName(srcName) + " <-> " + shortName(dstName);
                // Id 800 + i * 8 + j; the pair of regions 1 and 4 sends 812.
                int buttonId = 800 + i * 8 + j;
                Button establish = Button.builder(Component.literal(label),
                        b -> click(buttonId))
                        .bounds(tx, yy, imageWidth - 28, 18).build();
                // Enabled only when the local treasury copy covers the 500 token cost.
                establish.active = m.kingdomTreasury >= 500;
                establish.setTooltip(Tooltip.create(
                        Component.literal("Establish trade route for 500 treasury tokens.")));
                addRenderableWidget(establish);
                row++;
            }
        }
    }

    /**
     * Draws the route header, one text line per active route, and a label above the available
     * routes.
     */
    private void renderTradeRoutes(GuiGraphics g) {
        GuildMenu m = menu;
        int tx = leftPos + 14;
        int right = leftPos + imageWidth - 14;

        g.drawString(font, "Trade Routes", tx, topPos + 8, 0xFFD54A);
        g.drawString(font, m.kingdomName, tx, topPos + 34, 0xFFFF66);
        int current = m.tradeRouteSrc.length;
        g.drawString(font, "Routes: " + current + " / " + m.tradeRouteCap, tx, topPos + 54, 0xFFFFE0A0);
        g.drawString(font, "Route income: +" + m.tradeRouteTotalIncome + " tokens / 5 min", tx, topPos + 72, 0x55FF55);
        g.drawString(font, "Establish cost: 500 treasury tokens per route.", tx, topPos + 86, 0xFFB9AE90);

        if (m.kingdomLevel <= 0) {
            g.drawString(font, "Found a kingdom first to access trade routes.", tx, topPos + 110, 0xFFB9AE90);
            return;
        }

        // Active route lines start at y 100 with 26 px spacing, the same as the Dismantle buttons
        // built in initTradeRoutes.
        int yy = topPos + 100;
        // ── Active routes list ────────────────────────────────────────────
        if (current > 0) {
            for (int i = 0; i < current; i++) {
                ConquestRegion src = ConquestRegion.byId(m.tradeRouteSrc[i]);
                ConquestRegion dst = ConquestRegion.byId(m.tradeRouteDst[i]);
                String srcName = src != null ? src.name() : m.tradeRouteSrc[i];
                String dstName = dst != null ? dst.name() : m.tradeRouteDst[i];
                g.drawString(font, shortName(srcName) + " <-> " + shortName(dstName), tx, yy, 0xFFFF66);
                g.drawString(font, "Active", tx + 200, yy, 0x55FF55);
                yy += 26;
            }
        }
        // ── Available routes label ────────────────────────────────────────
        if (current < m.tradeRouteCap) {
            // The label appears only when another route can be added. The "no routes" hint shows
            // only when there are none and the cap leaves no room.
            g.drawString(font, "Available routes:", tx, yy + 4, 0xFFD54A);
        } else if (current == 0) {
            g.drawString(font, "No routes established. Control 2+ outposts to begin.", tx, yy, 0xFFB9AE90);
        }
    }

    /**
     * An outpost is usable for routes only when its status text starts with "Yours" and does not
     * contain "Damaged". An index outside the status array counts as not owned.
     */
    private static boolean isOwnedOutpost(GuildMenu m, int regionIdx) {
        if (regionIdx < 0 || regionIdx >= m.kingdomTerritoryStatus.length) return false;
        return m.kingdomTerritoryStatus[regionIdx].startsWith("Yours")
                && !m.kingdomTerritoryStatus[regionIdx].contains("Damaged");
    }

    /**
     * Matches a route stored in either direction. If either region lookup is null, the pair counts
     * as having no route.
     */
    private static boolean routeExistsBetween(GuildMenu m, int srcIdx, int dstIdx) {
        ConquestRegion src = ConquestRegion.at(srcIdx);
        ConquestRegion dst = ConquestRegion.at(dstIdx);
        if (src == null || dst == null) return false;
        for (int i = 0; i < m.tradeRouteSrc.length; i++) {
            if ((src.id().equals(m.tradeRouteSrc[i]) && dst.id().equals(m.tradeRouteDst[i]))
                    || (src.id().equals(m.tradeRouteDst[i]) && dst.id().equals(m.tradeRouteSrc[i]))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Cuts names to 16 characters so two names and the arrow fit on one button.
     */
    private static String shortName(String name) {
        return name.length() > 16 ? name.substring(0, 16) : name;
    }

    // ── Kingdom Alliances sub-page ────────────────────────────────────────────

    private void initAlliances() {
        // Builds three button groups on one shared row counter: Break for allies, Accept for
        // incoming proposals, and Propose for the remaining guilds. Rows are 26 px apart from y
        // 100.
        GuildMenu m = menu;
        if (m.kingdomLevel <= 0) return;

        int tx = leftPos + 14;
        int half = (imageWidth - 32) / 2;
        int row = 0;

        // ── Accepted allies: show with Break button ────────────────────────
        for (int i = 0; i < m.allyGuilds.length; i++) {
            // Break buttons take the right half, beside the ally text from renderAlliances, and
            // send 1100 plus the ally's position.
            int yy = topPos + 100 + row * 26;
            String label = "Break: " + shortName(m.allyNames[i]);
            int allyIdx = i;
            Button brk = Button.builder(Component.literal(label),
                    b -> click(1100 + allyIdx))
                    .bounds(tx + half + 4, yy, half, 18).build();
            brk.setTooltip(Tooltip.create(
                    Component.literal("Break the alliance with " + m.allyNames[i] + ".")));
            addRenderableWidget(brk);
            row++;
        }

        // ── Pending from others: show with Accept button ──────────────────
        for (int i = 0; i < m.pendingFromGuilds.length; i++) {
            // Accept buttons span the full width and send 1000 plus the proposal's position in
            // pendingFromGuilds.
            int yy = topPos + 100 + row * 26;
            String label = "Accept: " + shortName(m.pendingFromNames[i]);
            int pendingIdx = i;
            Button accept = Button.builder(Component.literal(label),
                    b -> click(1000 + pendingIdx))
                    .bounds(tx, yy, imageWidth - 28, 18).build();
            accept.setTooltip(Tooltip.create(
                    Component.literal("Accept the alliance proposal from " + m.pendingFromNames[i] + ".")));
            addRenderableWidget(accept);
            row++;
        }

        // ── Propose alliance to other guilds ──────────────────────────────
        for (int i = 0; i < Guild.ALL.length; i++) {
            // Propose is offered only to guilds that are not this guild, not allied, not proposing
            // to it, and not already sent a proposal. Its id is 1200 plus the guild's index in
            // Guild.ALL.
            String g = Guild.ALL[i];
            if (g.equals(Guild.ALL[menu.guildIdx])) continue;
            boolean skip = false;
            for (String ally : m.allyGuilds) if (ally.equals(g)) { skip = true; break; }
            if (!skip) for (String p : m.pendingFromGuilds) if (p.equals(g)) { skip = true; break; }
            if (!skip) for (String s : m.sentToGuilds) if (s.equals(g)) { skip = true; break; }
            if (skip) continue;
            int yy = topPos + 100 + row * 26;
            String label = "Propose: " + Guild.display(g);
            int guildIdx = i;
            Button propose = Button.builder(Component.literal(label),
                    b -> click(1200 + guildIdx))
                    .bounds(tx, yy, imageWidth - 28, 18).build();
            propose.setTooltip(Tooltip.create(
                    Component.literal("Send an alliance proposal to " +
                            Guild.display(g) + ".")));
            addRenderableWidget(propose);
            row++;
        }
    }

    /**
     * Draws the alliance header, then allies, incoming and sent proposals as text rows on the same
     * 26 px grid used by the buttons.
     */
    private void renderAlliances(GuiGraphics g) {
        GuildMenu m = menu;
        int tx = leftPos + 14;
        g.drawString(font, "🤝 Alliances", tx, topPos + 8, 0xFFD54A);
        g.drawString(font, m.kingdomName, tx, topPos + 34, 0xFFFF66);
        g.drawString(font, "Allies: " + m.allyGuilds.length, tx, topPos + 54, 0xFFFFE0A0);
        g.drawString(font, "Allied kingdoms can trade via caravans.", tx, topPos + 72, 0xFFB9AE90);
        g.drawString(font, "Hold item + /guild kingdom caravan send <player>", tx, topPos + 86, TOKEN_COLOR);

        int yy = topPos + 100;
        // ── Accepted allies ────────────────────────────────────────────────
        for (int i = 0; i < m.allyGuilds.length; i++) {
            g.drawString(font, "✓ " + m.allyNames[i] + " (L" + m.allyLevels[i] + ", " + m.allyTerritories[i] + " outposts)", tx, yy, 0x55FF55);
            yy += 26;
        }
        // ── Pending from others ────────────────────────────────────────────
        for (int i = 0; i < m.pendingFromGuilds.length; i++) {
            g.drawString(font, "? " + m.pendingFromNames[i] + " (incoming)", tx, yy, TOKEN_COLOR);
            yy += 26;
        }
        // ── Sent proposals ─────────────────────────────────────────────────
        for (int i = 0; i < m.sentToGuilds.length; i++) {
            g.drawString(font, "… " + m.sentToNames[i] + " (pending)", tx, yy, 0xFFFFE0A0);
            yy += 26;
        }
        // The empty message appears only when all three lists are empty.
        if (m.allyGuilds.length == 0 && m.pendingFromGuilds.length == 0 && m.sentToGuilds.length == 0) {
            g.drawString(font, "No alliances. Propose one below.", tx, yy, 0xFFB9AE90);
        }
    }

    private void initShop() {
        // Drops the old buttons and any armed confirm, because every buy button is recreated
        // below.
        buyButtons.clear();
        armedIndex = -1;
        int bx = leftPos + 206, bw = imageWidth - 206 - 14;
        int rank = GuildRank.rankForRep(menu.rep);
        var offers = GuildShop.offersFor(Guild.ALL[menu.guildIdx]);

        // Clamps the scroll so the last page is full. With 23 offers the maximum is 13, so paging
        // 0, 10, 20 lands on 13 and shows offers 13 to 22.
        int max = Math.max(0, offers.size() - SHOP_VISIBLE);
        if (shopScroll > max) shopScroll = max;
        if (shopScroll < 0) shopScroll = 0;
        int end = Math.min(offers.size(), shopScroll + SHOP_VISIBLE);

        int y = topPos + 50;
        for (int i = shopScroll; i < end; i++) {
            final int idx = i;
            final int cost = offers.get(i).cost();
            var o = offers.get(i);
            // A button shows the rank it needs when the rank is too low. It is enabled only when
            // the rank is met and the client tokens cover the cost.
            boolean rankOk = rank >= o.minRank();
            boolean afford = clientTokens >= o.cost();
            String label = rankOk ? "Buy (" + o.cost() + ")"
                    : "Need " + GuildRank.name(o.minRank());
            Button b = Button.builder(Component.literal(label), btn -> onBuyPressed(idx, cost))
                    .bounds(bx, y, bw, 18).build();
            b.active = rankOk && afford;
            addRenderableWidget(b);
            buyButtons.put(idx, b);
            shopRows.add(new int[]{i, y});
            y += 20;
        }

        // Paging buttons appear only when the offers need more than one page.
        if (offers.size() > SHOP_VISIBLE) {
            Button prev = Button.builder(Component.literal("< Prev"), b -> {
                shopScroll -= SHOP_VISIBLE; rebuildWidgets();
            }).bounds(leftPos + 14, topPos + 272, 110, 18).build();
            prev.active = shopScroll > 0;
            addRenderableWidget(prev);

            Button next = Button.builder(Component.literal("Next >"), b -> {
                shopScroll += SHOP_VISIBLE; rebuildWidgets();
            }).bounds(leftPos + imageWidth - 14 - 110, topPos + 272, 110, 18).build();
            next.active = shopScroll + SHOP_VISIBLE < offers.size();
            addRenderableWidget(next);
        }

        addRenderableWidget(Button.builder(Component.literal("< Back to Board"), b -> {
            showShop = false; rebuildWidgets();
        }).bounds(leftPos + 14, topPos + 374, imageWidth - 28, 18).build());
    }

    // --- two-click confirm for purchases ---

    private void onBuyPressed(int idx, int cost) {
        // Offers under 1000 tokens buy at once. A dearer offer needs two presses on the same
        // button within 3000 ms. A press on a different offer first restores the old button's
        // label and then arms the new one, so pressing a 1500 offer shows "Confirm? (1500)" until
        // it is pressed again or the window lapses.
        if (cost < CONFIRM_THRESHOLD) { doBuy(idx, cost); return; }
        long now = System.currentTimeMillis();
        if (armedIndex == idx && now <= armedUntil) {
            armedIndex = -1;
            doBuy(idx, cost);
        } else {
            restoreArmedLabel();
            armedIndex = idx;
            armedUntil = now + CONFIRM_WINDOW_MS;
            Button b = buyButtons.get(idx);
            if (b != null) b.setMessage(Component.literal("Confirm? (" + cost + ")"));
        }
    }

    private void doBuy(int idx, int cost) {
        // The server id is 30 plus the offer index, so offer 4 sends 34.
        doPurchase(30 + idx, cost);
    }

    private void doPurchase(int buttonId, int cost) {
        // Sends first and then deducts locally, clamped at zero. The rebuild recreates the
        // buttons, which also clears any armed state.
        click(buttonId);
        clientTokens = Math.max(0, clientTokens - cost);
        rebuildWidgets();
    }

    /**
     * Marks the bit of every rank from 0 up to the current one as claimed in the local mask. At
     * rank 2 that sets three bits, so the rank strip shows them as claimed at once.
     */
    private void doClaim() {
        click(10);
        int rank = GuildRank.rankForRep(menu.rep);
        for (int r = 0; r <= rank; r++) {
            clientClaimed |= 1L << (menu.guildIdx * GuildRank.REWARD_STRIDE + r);
        }
        rebuildWidgets();
    }

    private void doTurnIn() {
        // The quest is looked up before the click, so the check below uses the state as it was
        // when the button was pressed.
        var aq = clientActiveQuest.equals("none") ? null
                : GuildQuests.byId(clientActiveQuest);
        click(12);
        // Local credit only when local progress meets the requirement. Tokens are the reputation
        // reward divided by 15, at least 1: 100 rep gives 6 tokens, and 10 rep gives 1.
        if (aq != null && clientActiveProgress >= aq.required()) {
            clientTokens += Math.max(1, aq.repReward() / 15);
            clientActiveQuest = "none";
            clientActiveProgress = 0;
        }
        rebuildWidgets();
    }

    /**
     * Sends the given id and makes questId the local active quest with zero progress.
     */
    private void doTake(int id, String questId) {
        click(id);
        clientActiveQuest = questId;
        clientActiveProgress = 0;
        rebuildWidgets();
    }

    private void takeQuest(int idx) {
        // The id is 100 plus the quest's index in GuildQuests.all(), the same index that
        // initQuests stored in its rows.
        click(100 + idx);
        clientActiveQuest = GuildQuests.all().get(idx).id();
        clientActiveProgress = 0;
        rebuildWidgets();
    }

    private void recruit(int tier, int cost) {
        // Does nothing, and sends nothing, once the defenders fill the hall's cap. Otherwise it
        // sends 200 plus the tier and updates the local counts.
        if (clientDefenders < GuildHall.maxKnights(menu.hallLevel)) {
            click(200 + tier);
            clientTokens = Math.max(0, clientTokens - cost);
            clientDefenders++;
            rebuildWidgets();
        }
    }

    private void recruitCaptain() {
        // Only one commander: after the first recruit the local flag blocks further presses. The
        // cost is 2500 after the hall discount.
        if (clientCaptain == 0) {
            click(205);
            clientTokens = Math.max(0, clientTokens - GuildHall.discount(2500, menu.hallLevel));
            clientCaptain = 1;
            rebuildWidgets();
        }
    }

    /**
     * Puts the "Buy (cost)" label back on the armed button, reading the cost from the offer list.
     * It leaves armedIndex as it is, so callers reset it themselves.
     */
    private void restoreArmedLabel() {
        if (armedIndex >= 0) {
            Button b = buyButtons.get(armedIndex);
            if (b != null) {
                var offers = GuildShop.offersFor(Guild.ALL[menu.guildIdx]);
                if (armedIndex < offers.size())
                    b.setMessage(Component.literal("Buy (" + offers.get(armedIndex).cost() + ")"));
            }
        }
    }

    private void click(int id) {
        // Does nothing without a game mode. handleInventoryButtonClick sends this container's id
        // and the button id to the server.
        if (minecraft != null && minecraft.gameMode != null) {

            // these buttons swap screens; remember the cursor so init() can put it back
            if (id == 21 || id == 24) {
                savedCursorX = minecraft.mouseHandler.xpos();
                savedCursorY = minecraft.mouseHandler.ypos();
                restoreCursorAfterScreenChange = true;
            }

            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
        }
    }

    /**
     * Draws the panel, then a header strip in the accent colour with its alpha replaced by 0x66.
     */
    @Override
    protected void renderBg(GuiGraphics g, float pt, int mx, int my) {
        g.blit(PANEL, leftPos, topPos, 0, 0, imageWidth, imageHeight, imageWidth, imageHeight);
        g.fill(leftPos + 5, topPos + 5, leftPos + imageWidth - 5, topPos + 22,
                (accent() & 0x00FFFFFF) | 0x66000000);
        // divider between the left and right columns of the battle-plan body
        if (menu.guildIdx >= 0 && menu.page == 0 && !showBounties && !showChallenges && !showQuests
                && !showShop && !showCampaign && !showColony) {
            // The gold dividers are drawn only on the main board, at page 0 with no sub-page flag
            // set.
            int gold = 0xFFAA873C;
            g.fill(leftPos + 4, topPos + 108, leftPos + imageWidth - 4, topPos + 109, gold); // under header
            g.fill(leftPos + 189, topPos + 108, leftPos + 190, topPos + imageHeight - 4, gold); // vertical
        }
    }

    /**
     * Overridden empty so the default title and inventory labels of a container screen are not
     * drawn over the panel.
     */
    @Override
    protected void renderLabels(GuiGraphics g, int mx, int my) { /* panel labels are drawn in render() */ }

    /**
     * Draws one item icon and returns the stack under the mouse. Empty stacks are skipped and the
     * current hover is passed on, so of several overlapping icons the last one drawn wins. dim
     * shades icons the player cannot use.
     */
    private ItemStack icon(GuiGraphics g, ItemStack st, int px, int py, int mx, int my,
                           boolean dim, ItemStack hover) {
        if (st.isEmpty()) return hover;
        g.fill(px - 1, py - 1, px + 17, py + 17, 0x40FFFFFF);
        g.renderItem(st, px, py);
        g.renderItemDecorations(font, st, px, py);
        if (dim) g.fill(px, py, px + 16, py + 16, 0x99101018);
        if (mx >= px && mx < px + 16 && my >= py && my < py + 16) hover = st;
        return hover;
    }

    /**
     * Right-aligns text so it ends at rightX, using the font's measured width.
     */
    private void rightString(GuiGraphics g, String s, int rightX, int y, int color) {
        g.drawString(font, s, rightX - font.width(s), y, color);
    }

    /**
     * Draws the current page. A lapsed confirm is reset before drawing, so its label never
     * outlives the window.
     */
    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        // restore armed confirm button if its window lapsed
        if (armedIndex >= 0 && System.currentTimeMillis() > armedUntil) {
            restoreArmedLabel();
            armedIndex = -1;
        }
        super.render(g, mx, my, pt);
        int tx = leftPos + 12;

        if (menu.guildIdx < 0) {
            g.drawString(font, "GUILD BOARD", tx, topPos + 8, 0xFFFFFF);
            g.drawString(font, "Choose a guild to pledge to:", tx, topPos + 34, 0xC8C8C8);
            return;
        }

        // sub-screens
        if (showShop) { renderShop(g, mx, my); return; }
        // Same dispatch order as init(), so the text drawn always belongs to the buttons that were
        // built.
        if (menu.page == 2) { renderGarrison(g, mx, my); return; }
        if (showCampaign) { renderCampaign(g, mx, my); return; }
        if (menu.page == 6) { renderBank(g); return; }
        if (menu.page == 7) { renderWarTable(g, mx, my); return; }
        if (menu.page == 9) { renderTrade(g, mx, my); return; }
        if (menu.page == 10) {
            if (showKingdomWars) {
                if (showKingdomArmyDeploy) {
                    renderKingdomArmyDeploy(g);
                } else if (showKingdomSitePicker) {
                    renderKingdomSitePicker(g);
                } else {
                    renderKingdomWars(g);
                }
            } else if (showKingdomTerritory) {
                renderKingdomTerritory(g);
            } else if (showTradeRoutes) {
                renderTradeRoutes(g);
            } else if (showAlliances) {
                renderAlliances(g);
            } else {
                renderKingdom(g);
            }
            return;
        }
        if (showBounties) { renderBountyList(g, mx, my); return; }
        if (showChallenges) { renderChallenges(g); return; }
        if (showQuests) { renderQuests(g, mx, my); return; }
        if (showColony || menu.page == 8) { renderColony(g, mx, my); return; }

        // guild battle plan
        String guildName = Guild.ALL[menu.guildIdx];
        // The bar fraction is (rep - cur) / (next - cur), clamped to 0..1. With cur 100, next 300
        // and rep 200 it is 0.5. A negative next means maximum rank, which fills the bar.
        int rank = GuildRank.rankForRep(menu.rep);
        int next = GuildRank.nextThreshold(rank);
        int cur = GuildRank.THRESHOLDS[rank];
        boolean master = rank >= 4;
        ItemStack hover = ItemStack.EMPTY;

        // ===== header: guild, rank, tokens, reputation =====
        g.drawString(font, Guild.display(guildName), tx, topPos + 8, 0xFFFFFF);
        g.drawString(font, FLAVOR[menu.guildIdx % FLAVOR.length], tx, topPos + 30, 0xA59BB0);
        StringBuilder stars = new StringBuilder();
        // One star per rank from 0 to MAX, filled up to and including the current rank.
        for (int s = 0; s <= GuildRank.MAX; s++) stars.append(s <= rank ? '★' : '☆');
        g.drawString(font, GuildRank.name(rank), tx, topPos + 44, accent());
        g.drawString(font, stars.toString(), tx + 76, topPos + 44, 0xFFD54A);
        rightString(g, "Tokens: " + clientTokens, leftPos + imageWidth - 12, topPos + 44, TOKEN_COLOR);
        int barL = tx, barR = leftPos + imageWidth - 12, barY = topPos + 58, barW = barR - barL;
        g.fill(barL, barY, barR, barY + 6, 0xFF2A2A33);
        float frac = next < 0 ? 1f : Math.max(0f, Math.min(1f,
                (float) (menu.rep - cur) / (float) (next - cur)));
        g.fill(barL, barY, barL + (int) (barW * frac), barY + 6, accent());
        g.drawString(font, next < 0 ? "Rep " + menu.rep + " (MAX)"
                : "Rep " + menu.rep + " / " + next, tx, barY + 10, 0xCFCFCF);

        // ===== upgrade strip: live perk + what the next rank unlocks =====
        g.drawString(font, "Perk: " + GuildPerks.describe(guildName, rank), tx, topPos + 84, 0x88D0FF);
        // From rank 6 the elite perk is shown. Below that the capstone is listed as "Master" from
        // rank 4, otherwise as "Locked".
        if (rank >= 6) {
            g.drawString(font, "Elite: " + GuildPerks.eliteDesc(guildName), tx, topPos + 98, 0xFFFF66);
        } else {
            String unlock = GuildPerks.capstoneDesc(guildName);
            g.drawString(font, (master ? "Master: " : "Locked: ") + unlock, tx, topPos + 98,
                    master ? 0xFFD54A : 0x808890);
        }

        // ===== TWO COLUMNS: progression (left) | bounty (right) =====
        int Lx = leftPos + 12;
        // Shows at most 8 kit icons, 18 px apart, with a "+n" count for the rest. The next rank's
        // kit is drawn the same way but dimmed.
        g.drawString(font, "Kit — " + GuildRank.name(rank) + ":", Lx, topPos + 114, 0xFFE066);
        final int maxIcons = 8;
        List<ItemStack> kit = GuildRewards.kit(guildName, rank);
        int kitShown = Math.min(kit.size(), maxIcons);
        for (int i = 0; i < kitShown; i++)
            hover = icon(g, kit.get(i), Lx + i * 18, topPos + 126, mx, my, false, hover);
        if (kit.size() > maxIcons)
            g.drawString(font, "+" + (kit.size() - maxIcons), Lx + maxIcons * 18, topPos + 130, 0xFFE0D070);
        if (rank < GuildRank.MAX) {
            g.drawString(font, "Next @ " + next + " rep:", Lx, topPos + 144, 0x9AA0B0);
            List<ItemStack> nk = GuildRewards.kit(guildName, rank + 1);
            int nkShown = Math.min(nk.size(), maxIcons);
            for (int i = 0; i < nkShown; i++)
                hover = icon(g, nk.get(i), Lx + i * 18, topPos + 156, mx, my, true, hover);
            if (nk.size() > maxIcons)
                g.drawString(font, "+" + (nk.size() - maxIcons), Lx + maxIcons * 18, topPos + 160, 0xFF9AA0B0);
        }
        // rank-progress strip
        int ly = topPos + 178;
        // One square per rank. Colour priority is claimed (from the local mask), then current,
        // then passed, then future, and each square shows the first letter of the rank name.
        for (int i = 0; i <= GuildRank.MAX; i++) {
            boolean claimed = (clientClaimed & (1L << (menu.guildIdx * GuildRank.REWARD_STRIDE + i))) != 0;
            int col = claimed ? 0xFF55DD55 : i == rank ? 0xFFFFD54A : i < rank ? 0xFF888033 : 0xFF44444C;
            int bx = Lx + i * 16;
            g.fill(bx, ly, bx + 14, ly + 14, (col & 0x00FFFFFF) | 0xC0000000);
            g.renderOutline(bx, ly, 14, 14, col);
            g.drawString(font, GuildRank.name(i).substring(0, 1), bx + 4, ly + 3, 0xFFFFFF);
        }

        int Rx = leftPos + 196;
        int rightX = leftPos + imageWidth - 12;

        // Day time is used for the bounty timers; it falls back to 0 when no level is loaded.
        long dayTime = (minecraft != null && minecraft.level != null) ? minecraft.level.getDayTime() : 0;

        List<Component> bountyTip = null;

        // --- Daily Bounty ---
        g.drawString(font, "Daily Bounty:", Rx, topPos + 114, 0xFFAA33);

        // Daily bounties use a 24000-tick period; the weekly and leaderboard timers use 168000,
        // which is seven such days.
        rightString(g, timeLeft(24000L, dayTime), rightX, topPos + 114, 0x9AA0B0);

        var daily = menu.bountyId.equals("none") ? null
                : GuildQuests.byId(menu.bountyId);

        if (daily != null) {
            g.drawString(font, daily.desc().replace("BOUNTY: ", ""), Rx, topPos + 124, 0xE0D070);

            // Hovering the reward records a tooltip instead of drawing it now, so it is drawn
            // last, above everything else.
            if (bountyIcon(g, daily.reward().get(), Rx, topPos + 136, mx, my))
                bountyTip = bountyTooltip(daily);
        } else {
            g.drawString(font, "None.", Rx, topPos + 124, 0x9AA0B0);
        }

        // --- Weekly Bounty ---
        g.drawString(font, "Weekly Bounty:", Rx, topPos + 158, 0xFF8855);

        rightString(g, timeLeft(168000L, dayTime), rightX, topPos + 158, 0x9AA0B0);

        var weekly = menu.weeklyBountyId.equals("none") ? null
                : GuildQuests.byId(menu.weeklyBountyId);

        if (weekly != null) {
            g.drawString(font, weekly.desc().replace("WEEKLY: ", ""), Rx, topPos + 168, 0xE0A070);

            if (bountyIcon(g, weekly.reward().get(), Rx, topPos + 180, mx, my))
                bountyTip = bountyTooltip(weekly);
        } else {
            g.drawString(font, "None.", Rx, topPos + 168, 0x9AA0B0);
        }

        // --- Task Card ---
        g.drawString(font, "Quests:", Rx, topPos + 202, 0xFFFFFF);

        // The active quest comes from the client copy, so a take or turn-in shows here before the
        // menu is rebuilt.
        var activeQ = clientActiveQuest.equals("none") ? null
                : GuildQuests.byId(clientActiveQuest);

        if (activeQ != null) {
            g.drawString(font,
                    "Active: " + activeQ.desc().replace("BOUNTY: ", "").replace("WEEKLY: ", ""),
                    Rx,
                    topPos + 236,
                    0xE0D070);

            g.drawString(font,
                    clientActiveProgress + " / " + activeQ.required(),
                    Rx,
                    topPos + 246,
                    0xCFCFCF);
        } else {
            g.drawString(font, "None active.", Rx, topPos + 236, 0x9AA0B0);
        }

        // --- Leaderboard ---
        g.drawString(font, "Top Members:", Rx, topPos + 262, 0xFFD54A);

        // Uses the same weekly period as the weekly bounty.
        rightString(g,
                "payout " + timeLeft(168000L, dayTime),
                leftPos + imageWidth - 12,
                topPos + 262,
                0x9AA0B0);

        // Leaderboard lines are 10 px apart. An out-of-range guild index falls back to a fixed
        // colour.
        for (int i = 0; i < menu.lbNames.length; i++) {
            int col = menu.lbGuild[i] >= 0 && menu.lbGuild[i] < GUILD_COLORS.length
                    ? GUILD_COLORS[menu.lbGuild[i]]
                    : 0xFFFFFF;

            g.drawString(font,
                    (i + 1) + ". " + menu.lbNames[i] + " - " + menu.lbRep[i],
                    Rx,
                    topPos + 274 + i * 10,
                    col);
        }

        // A bounty tooltip takes priority over an item hover tooltip.
        if (bountyTip != null)
            g.renderComponentTooltip(font, bountyTip, mx, my);
        else if (!hover.isEmpty())
            g.renderTooltip(font, hover, mx, my);
    }

    /**
     * floorMod keeps the remainder non-negative. At day time 30000 with period 24000 the remainder
     * is 6000, leaving 18000 ticks, which formats as "15m 0s".
     */
    private String timeLeft(long period, long dayTime) {
        return formatTicks(period - Math.floorMod(dayTime, period));
    }

    /**
     * Converts at 20 ticks per second, with negative inputs treated as zero. The format is hours
     * and minutes from one hour, minutes and seconds from one minute, otherwise seconds alone:
     * 72000 ticks gives "1h 0m".
     */
    private String formatTicks(long ticks) {
        long sec = Math.max(0, ticks) / 20;
        long h = sec / 3600, m = (sec % 3600) / 60, s = sec % 60;
        if (h > 0) return h + "h " + m + "m";
        return m > 0 ? m + "m " + s + "s" : s + "s";
    }

    /**
     * Unlike icon(), this does not skip empty stacks. It returns whether the mouse is over the 16
     * by 16 area, so the caller can choose a tooltip.
     */
    private boolean bountyIcon(GuiGraphics g, ItemStack st, int px, int py, int mx, int my) {
        g.fill(px - 1, py - 1, px + 17, py + 17, 0x40FFFFFF);
        g.renderItem(st, px, py);
        g.renderItemDecorations(font, st, px, py);
        return mx >= px && mx < px + 16 && my >= py && my < py + 16;
    }

    private List<Component> bountyTooltip(GuildQuests.Quest q) {
        ItemStack st = q.reward().get();
        // Uses the same token formula as doTurnIn's local credit, so the tooltip and the credited
        // amount agree.
        int tok = Math.max(1, q.repReward() / 15);
        List<Component> l = new ArrayList<>();
        l.add(Component.literal("Bounty Reward").withStyle(ChatFormatting.YELLOW));
        l.add(Component.literal(st.getCount() + "x ").withStyle(ChatFormatting.GRAY)
                .append(st.getHoverName()));
        l.add(Component.literal("+" + q.repReward() + " reputation").withStyle(ChatFormatting.AQUA));
        l.add(Component.literal("+" + tok + " Guild Tokens").withStyle(ChatFormatting.GOLD));
        return l;
    }

    /**
     * Lists every bounty for the guild, tagging the current and next ones from day and week
     * numbers derived from day time, then shows the world event and the leaderboard payout.
     */
    private void renderBountyList(GuiGraphics g, int mx, int my) {
        int tx = leftPos + 12, Lx = leftPos + 14;
        String guild = Guild.ALL[menu.guildIdx];
        long dayTime = (minecraft != null && minecraft.level != null) ? minecraft.level.getDayTime() : 0;
        long day = dayTime / 24000L, week = dayTime / 168000L;
        var curDaily = GuildQuests.currentBounty(day, guild);
        var nextDaily = GuildQuests.currentBounty(day + 1, guild);
        var curWeekly = GuildQuests.currentWeekly(week, guild);
        var nextWeekly = GuildQuests.currentWeekly(week + 1, guild);

        g.drawString(font, Guild.display(guild) + " — All Bounties", tx, topPos + 8, 0xFFFFFF);

        g.drawString(font, "Daily  (next: " + timeLeft(24000L, dayTime) + ")", Lx, topPos + 30, 0xFFAA33);
        int y = topPos + 42;
        for (var q : GuildQuests.bountiesFor(guild)) {
            bountyLine(g, q, curDaily, nextDaily, "BOUNTY: ", Lx, y);
            y += 12;
        }

        g.drawString(font, "Weekly  (next: " + timeLeft(168000L, dayTime) + ")", Lx, y + 2, 0xFF8855);
        y += 14;
        for (var q : GuildQuests.weeklyFor(guild)) {
            bountyLine(g, q, curWeekly, nextWeekly, "WEEKLY: ", Lx, y);
            y += 12;
        }

        g.drawString(font, "World Event:", Lx, topPos + 188, 0xFFFF55);
        if (menu.eventType >= 0) {
            // The countdown is the event's end tick minus day time, passed through formatTicks, so
            // a time already past shows 0s.
            rightString(g, "ends in " + formatTicks(menu.eventEndTick - dayTime), leftPos + imageWidth - 14, topPos + 188, 0x9AA0B0);
            var et = GuildWorldEvents.typeOf(menu.eventType);
            String name = et != null ? et.name() : "Invasion";
            g.drawString(font, name + "   (you: " + menu.eventContribution + " kills)", Lx, topPos + 200, 0xFFC0A0);
            int barL = Lx, barR = leftPos + imageWidth - 14, barY = topPos + 212;
            g.fill(barL, barY, barR, barY + 6, 0xFF2A2A33);
            // A goal of zero or less gives an empty bar instead of a division.
            float frac = menu.eventGoal > 0 ? Math.min(1f, (float) menu.eventProgress / (float) menu.eventGoal) : 0f;
            g.fill(barL, barY, barL + (int) ((barR - barL) * frac), barY + 6, 0xFFE05555);
            g.drawString(font, menu.eventProgress + " / " + menu.eventGoal + " slain", Lx, barY + 9, 0xCFCFCF);
        } else {
            g.drawString(font, "No active invasion. Stay ready.", Lx, topPos + 200, 0x9AA0B0);
        }

        g.drawString(font, "Weekly Leaderboard Payout:", Lx, topPos + 234, 0xFFD54A);
        g.drawString(font, "Resets in " + timeLeft(168000L, dayTime), Lx, topPos + 246, 0x9AA0B0);
        g.drawString(font, "1st 100t   2nd 60t   3rd 40t   4th-5th 20t", Lx, topPos + 258, 0xFFB0E0A0);
    }

    private void bountyLine(GuiGraphics g, GuildQuests.Quest q,
                            GuildQuests.Quest active,
                            GuildQuests.Quest next, String prefix, int x, int y) {
        // Active takes priority, so a quest that is both current and next is tagged only
        // "(active)".
        boolean isA = active != null && active.id().equals(q.id());
        boolean isN = !isA && next != null && next.id().equals(q.id());
        String tag = isA ? " (active)" : isN ? " (next)" : "";
        int col = isA ? 0xFFFFD54A : isN ? 0xFF88D0FF : 0xFFCFC79A;
        var rw = q.reward().get();
        g.drawString(font, q.desc().replace(prefix, "") + tag + "  [" + rw.getCount() + "x "
                + rw.getHoverName().getString() + "]", x, y, col);
    }

    private void initQuests() {
        // Collects indices into GuildQuests.all() for quests of this guild that are unlocked at
        // the current rank.
        int rank = GuildRank.rankForRep(menu.rep);
        String guild = Guild.ALL[menu.guildIdx];
        var all = GuildQuests.all();
        List<Integer> matching = new ArrayList<>();
        for (int i = 0; i < all.size(); i++) {
            var q = all.get(i);
            if (q.guild().equals(guild) && q.minRank() <= rank) matching.add(i);
        }
        // Eight quests per page, with the same clamping as the shop: the last page is always full,
        // and the offset is 0 when there are 8 or fewer.
        final int per = 8;
        int max = Math.max(0, matching.size() - per);
        if (questScroll > max) questScroll = max;
        if (questScroll < 0) questScroll = 0;
        int end = Math.min(matching.size(), questScroll + per);
        int y = topPos + 56;
        for (int k = questScroll; k < end; k++) {
            final int qidx = matching.get(k);
            addRenderableWidget(Button.builder(Component.literal("Take"), b -> takeQuest(qidx))
                    .bounds(leftPos + imageWidth - 62, y, 48, 18).build());
            questRows.add(new int[]{matching.get(k), y});
            y += 22;
        }
        if (matching.size() > per) {
            Button prev = Button.builder(Component.literal("< Prev"), b -> { questScroll -= per; rebuildWidgets(); })
                    .bounds(leftPos + 14, topPos + 272, 110, 18).build();
            prev.active = questScroll > 0;
            addRenderableWidget(prev);
            Button next = Button.builder(Component.literal("Next >"), b -> { questScroll += per; rebuildWidgets(); })
                    .bounds(leftPos + imageWidth - 14 - 110, topPos + 272, 110, 18).build();
            next.active = questScroll + per < matching.size();
            addRenderableWidget(next);
        }
        addRenderableWidget(Button.builder(Component.literal("< Back to Board"), b -> {
            showQuests = false; rebuildWidgets();
        }).bounds(leftPos + 14, topPos + 374, imageWidth - 28, 18).build());
    }

    /**
     * Draws the active quest line and then each row recorded by initQuests, beside its Take
     * button.
     */
    private void renderQuests(GuiGraphics g, int mx, int my) {
        int tx = leftPos + 12, Lx = leftPos + 14;
        String guild = Guild.ALL[menu.guildIdx];
        var all = GuildQuests.all();
        ItemStack hover = ItemStack.EMPTY;
        g.drawString(font, Guild.display(guild) + " — Quests", tx, topPos + 8, 0xFFFFFF);
        var activeQ = clientActiveQuest.equals("none") ? null
                : GuildQuests.byId(clientActiveQuest);
        if (activeQ != null)
            g.drawString(font, "Active: " + activeQ.desc().replace("BOUNTY: ", "").replace("WEEKLY: ", "")
                    + "  (" + clientActiveProgress + "/" + activeQ.required() + ")", tx, topPos + 32, 0xE0D070);
        else
            g.drawString(font, "No active quest. Take one below.", tx, topPos + 32, 0x9AA0B0);
        for (int[] row : questRows) {
            var q = all.get(row[0]);
            int y = row[1];
            ItemStack rw = q.reward().get();
            hover = icon(g, rw, Lx, y, mx, my, false, hover);
            g.drawString(font, q.desc(), Lx + 20, y + 1, 0xFFE0D070);
            g.drawString(font, "+" + q.repReward() + " rep   " + rw.getCount() + "x "
                    + rw.getHoverName().getString(), Lx + 20, y + 11, 0xFF9AA0B0);
        }
        if (!hover.isEmpty()) g.renderTooltip(font, hover, mx, my);
    }

    private void initColony() {
        // Two buttons of (380 - 32) / 2 = 174 px. Recall All (id 250) is disabled when there are
        // no workers.
        int half = (imageWidth - 28 - 4) / 2;
        Button recall = Button.builder(Component.literal("Recall All"), b -> click(250))
                .bounds(leftPos + 14, topPos + 296, half, 18).build();
        recall.active = menu.workerJobs.length > 0;
        addRenderableWidget(recall);
        // When opened from a town center (page 8), the second button closes the screen. Otherwise
        // it returns to the board.
        boolean fromTownCenter = menu.page == 8;
        addRenderableWidget(Button.builder(Component.literal(fromTownCenter ? "Done" : "< Back"), b -> {
            if (fromTownCenter) onClose(); else { showColony = false; rebuildWidgets(); }
        }).bounds(leftPos + 18 + half, topPos + 296, half, 18).build());
    }

    /**
     * Summarises the colony. The worker arrays may differ in length, so each read is guarded, and
     * a missing entry counts as not stationed, housed or fed, with morale 0.
     */
    private void renderColony(GuiGraphics g, int mx, int my) {
        int tx = leftPos + 12, Lx = leftPos + 14;
        int[] jobs = menu.workerJobs;
        int[] bound = menu.workerBound;
        int[] housed = menu.workerHoused;
        int[] fed = menu.workerFed;
        int[] morale = menu.workerMorale;
        int total = jobs.length;
        int[] counts = new int[JOB_NAMES.length];
        int boundCount = 0, housedCount = 0, fedCount = 0, moraleSum = 0;
        for (int i = 0; i < total; i++) {
            if (jobs[i] >= 0 && jobs[i] < counts.length) counts[jobs[i]]++;
            if (i < bound.length && bound[i] == 1) boundCount++;
            if (i < housed.length && housed[i] == 1) housedCount++;
            if (i < fed.length && fed[i] == 1) fedCount++;
            if (i < morale.length) moraleSum += morale[i];
        }
        // Integer average: morale of 80, 45 and 60 gives 185 / 3 = 61.
        int avgMorale = total > 0 ? moraleSum / total : 0;
        String title = menu.colonyName != null && !menu.colonyName.isEmpty() ? menu.colonyName : "Colony";

        // ── column 1: header + labour breakdown bars ──
        g.drawString(font, title, tx, topPos + 8, 0xFFFFD54A);
        rightString(g, total + " worker" + (total == 1 ? "" : "s"), leftPos + imageWidth - 12, topPos + 8, 0xFFB0E0A0);
        g.drawString(font, boundCount + " stationed  ·  " + (total - boundCount) + " free", tx, topPos + 22, 0x9AA0B0);
        // morale bar for the whole colony
        g.drawString(font, "Avg morale:", Lx, topPos + 38, 0xFFE066);
        // The morale bar spans 380 - 70 - 28 = 282 px; its filled width is 282 * average / 100.
        int mBarX = Lx + 70, mBarMax = imageWidth - 70 - 28;
        g.fill(mBarX, topPos + 38, mBarX + mBarMax, topPos + 46, 0xFF24242C);
        g.fill(mBarX, topPos + 38, mBarX + (total > 0 ? (int) (mBarMax * (avgMorale / 100f)) : 0), topPos + 46, moraleColor(avgMorale));
        rightString(g, avgMorale + "%", leftPos + imageWidth - 14, topPos + 38, moraleColor(avgMorale));
        g.drawString(font, "Housed " + housedCount + "/" + total + "    Fed " + fedCount + "/" + total, Lx, topPos + 52, housedCount >= total && fedCount >= total ? 0xFF8FBF5F : 0xFFE0A050);
        // labour breakdown bars
        g.drawString(font, "By profession:", Lx, topPos + 70, 0xFFE066);
        // Each profession bar is 92 px scaled by its share: 2 lumberjacks out of 5 workers fill 92
        // * 0.4 = 36 px.
        int barX = Lx + 76, barMax = 92, y = topPos + 84;
        for (int j = 0; j < JOB_NAMES.length; j++) {
            g.drawString(font, JOB_NAMES[j], Lx, y, JOB_COLORS[j]);
            g.fill(barX, y, barX + barMax, y + 8, 0xFF24242C);
            int w = total > 0 ? (int) (barMax * (counts[j] / (float) total)) : 0;
            g.fill(barX, y, barX + w, y + 8, JOB_COLORS[j]);
            g.drawString(font, String.valueOf(counts[j]), barX + barMax + 6, y, 0xFFCFCFCF);
            y += 16;
        }

        // ── column 2: roster ──
        int Rx = leftPos + 196;
        // The roster shows at most 14 workers, 11 px apart, then a "+n more" line. Missing beds or
        // food are appended after the morale value.
        g.drawString(font, "Roster:", Rx, topPos + 70, 0xFFD54A);
        int shown = Math.min(total, 14);
        int ry = topPos + 84;
        for (int i = 0; i < shown; i++) {
            int job = (jobs[i] >= 0 && jobs[i] < JOB_NAMES.length) ? jobs[i] : 0;
            boolean isBound = i < bound.length && bound[i] == 1;
            boolean isHoused = i < housed.length && housed[i] == 1;
            boolean isFed = i < fed.length && fed[i] == 1;
            int m = i < morale.length ? morale[i] : 0;
            String need = (!isHoused ? " -bed" : "") + (!isFed ? " -food" : "");
            g.drawString(font, (isBound ? "* " : "- ") + JOB_NAMES[job], Rx, ry, isBound ? JOB_COLORS[job] : 0xFFC2C8D0);
            rightString(g, m + "%" + need, leftPos + imageWidth - 14, ry, moraleColor(m));
            ry += 11;
        }
        if (total > shown) g.drawString(font, "+" + (total - shown) + " more", Rx, ry, 0xFF9AA0B0);
        if (total == 0) g.drawString(font, "No workers yet. Recruit at a Builder's Post.", Rx, topPos + 84, 0xFF9AA0B0);

        // ── bottom hint strip ──
        g.drawString(font, "Keep a bed nearby (housing) and food in the work", Lx, topPos + 256, 0xFF8AA0B8);
        g.drawString(font, "chest (upkeep) to keep morale — and output — high.", Lx, topPos + 268, 0xFF8AA0B8);
    }

    /**
     * Three bands: 75 and above, 45 to 74, and below 45.
     */
    private int moraleColor(int m) {
        return m >= 75 ? 0xFF5FD06A : m >= 45 ? 0xFFE0C050 : 0xFFE05555;
    }

    // ---- Trade Post ----

    private long clientDay() { return (minecraft != null && minecraft.level != null) ? minecraft.level.getDayTime() / 24000L : 0; }

    /**
     * Builds up to 9 trade buttons per page. Prices depend on the day number and on that day's
     * caravan partner, and each button sends 300 plus the offer index.
     */
    private void initTrade() {
        tradeRows.clear();
        var offers = GuildTrade.offers();
        long day = clientDay();
        int caravan = GuildTrade.caravanPartner(day);
        final int per = 9;
        int max = Math.max(0, offers.size() - per);
        if (tradeScroll > max) tradeScroll = max;
        if (tradeScroll < 0) tradeScroll = 0;
        int end = Math.min(offers.size(), tradeScroll + per);
        int bw = 56, bx = leftPos + imageWidth - 14 - bw;
        int y = topPos + 52;
        for (int i = tradeScroll; i < end; i++) {
            final int idx = i;
            var o = offers.get(i);
            int price = GuildTrade.priceFor(o, day, caravan);
            boolean buy = !o.colonyBuys();
            Button b = Button.builder(Component.literal(buy ? "Buy" : "Sell"), btn -> click(300 + idx))
                    .bounds(bx, y, bw, 18).build();
            // Buying needs enough client tokens for the price; selling is always enabled.
            b.active = buy ? clientTokens >= price : true;
            addRenderableWidget(b);
            tradeRows.add(new int[]{i, y});
            y += 22;
        }
        if (offers.size() > per) {
            Button prev = Button.builder(Component.literal("< Prev"), b -> { tradeScroll -= per; rebuildWidgets(); })
                    .bounds(leftPos + 14, topPos + 272, 110, 18).build();
            prev.active = tradeScroll > 0;
            addRenderableWidget(prev);
            Button next = Button.builder(Component.literal("Next >"), b -> { tradeScroll += per; rebuildWidgets(); })
                    .bounds(leftPos + imageWidth - 14 - 110, topPos + 272, 110, 18).build();
            next.active = tradeScroll + per < offers.size();
            addRenderableWidget(next);
        }
        addRenderableWidget(Button.builder(Component.literal("Done"), b -> onClose())
                .bounds(leftPos + 14, topPos + 296, imageWidth - 28, 18).build());
    }

    /**
     * Draws each trade row beside its button, with a caravan banner on days when a caravan partner
     * is present.
     */
    private void renderTrade(GuiGraphics g, int mx, int my) {
        int tx = leftPos + 12, Lx = leftPos + 14;
        long day = clientDay();
        int caravan = GuildTrade.caravanPartner(day);
        var offers = GuildTrade.offers();
        ItemStack hover = ItemStack.EMPTY;
        g.drawString(font, "Trade Post", tx, topPos + 8, 0xFFFFFF);
        rightString(g, "Tokens: " + clientTokens, leftPos + imageWidth - 12, topPos + 8, TOKEN_COLOR);
        if (caravan >= 0)
            g.drawString(font, "★ Caravan: " + GuildTrade.PARTNERS[caravan].name()
                    + " — better prices today!", tx, topPos + 28, 0xFFFFD54A);
        else
            g.drawString(font, "Sell surplus and buy imports from partner colonies.", tx, topPos + 28, accent());
        int priceX = leftPos + imageWidth - 14 - 56 - 6;
        for (int[] row : tradeRows) {
            var o = offers.get(row[0]);
            int y = row[1];
            int price = GuildTrade.priceFor(o, day, caravan);
            ItemStack st = o.goods().get();
            hover = icon(g, st, Lx, y, mx, my, false, hover);
            boolean buy = !o.colonyBuys();
            g.drawString(font, buy ? "BUY" : "SELL", Lx + 20, y + 1, buy ? 0xFFE0A050 : 0xFF8FD06A);
            g.drawString(font, st.getCount() + "x " + st.getHoverName().getString(), Lx + 52, y + 1, 0xFFFFFFFF);
            var pt = GuildTrade.PARTNERS[o.partner()];
            g.drawString(font, pt.name(), Lx + 20, y + 11, pt.color());
            rightString(g, price + "t", priceX, y + 5, TOKEN_COLOR);
        }
        if (offers.size() > 9) {
            int pages = (offers.size() + 8) / 9;
            // The last page is detected directly, because scroll clamping can leave an offset that
            // is not a multiple of 9. With 20 offers there are 3 pages; the offset clamps to 11,
            // and 11 / 9 + 1 would otherwise show 2.
            String pg = "Page " + (tradeScroll + 9 >= offers.size() ? pages : tradeScroll / 9 + 1) + "/" + pages;
            g.drawString(font, pg, leftPos + imageWidth / 2 - font.width(pg) / 2, topPos + 277, 0xC8C8C8);
        }
        if (!hover.isEmpty()) g.renderTooltip(font, hover, mx, my);
    }

    // ---- Guild Bank ----

    private void initBank() {
        // Three columns of (380 - 36) / 3 = 114 px. The "All" buttons read clientTokens or
        // clientBank when pressed, not when built.
        int third = (imageWidth - 28 - 8) / 3;
        int x0 = leftPos + 14, x1 = x0 + third + 4, x2 = x1 + third + 4;
        addRenderableWidget(Button.builder(Component.literal("Deposit 100"), b -> bankDeposit(220, 100))
                .bounds(x0, topPos + 88, third, 18).build());
        addRenderableWidget(Button.builder(Component.literal("Deposit 500"), b -> bankDeposit(221, 500))
                .bounds(x1, topPos + 88, third, 18).build());
        addRenderableWidget(Button.builder(Component.literal("Deposit All"), b -> bankDeposit(222, clientTokens))
                .bounds(x2, topPos + 88, third, 18).build());
        addRenderableWidget(Button.builder(Component.literal("Withdraw 100"), b -> bankWithdraw(223, 100))
                .bounds(x0, topPos + 130, third, 18).build());
        addRenderableWidget(Button.builder(Component.literal("Withdraw 500"), b -> bankWithdraw(224, 500))
                .bounds(x1, topPos + 130, third, 18).build());
        addRenderableWidget(Button.builder(Component.literal("Withdraw All"), b -> bankWithdraw(225, clientBank))
                .bounds(x2, topPos + 130, third, 18).build());
        Button pouch100 = Button.builder(Component.literal("Pouch 100"), b -> pouch(226, 100))
                .bounds(x0, topPos + 172, third, 18).build();
        pouch100.active = clientTokens >= 100;
        addRenderableWidget(pouch100);
        Button pouch500 = Button.builder(Component.literal("Pouch 500"), b -> pouch(227, 500))
                .bounds(x1, topPos + 172, third, 18).build();
        pouch500.active = clientTokens >= 500;
        addRenderableWidget(pouch500);
        addRenderableWidget(Button.builder(Component.literal("Done"), b -> onClose())
                .bounds(leftPos + 14, topPos + 296, imageWidth - 28, 18).build());
    }

    /**
     * Moves no more than the player holds; with 80 tokens, Deposit 100 moves 80. Nothing is sent
     * when the amount is zero or less.
     */
    private void bankDeposit(int id, int amount) {
        int amt = Math.min(amount, clientTokens);
        if (amt <= 0) return;
        click(id); clientTokens -= amt; clientBank += amt; rebuildWidgets();
    }

    /**
     * Same clamping as deposits, bounded by the local bank copy.
     */
    private void bankWithdraw(int id, int amount) {
        int amt = Math.min(amount, clientBank);
        if (amt <= 0) return;
        click(id); clientBank -= amt; clientTokens += amt; rebuildWidgets();
    }

    /**
     * A pouch needs the full amount; there is no partial pouch, and nothing is sent when short.
     */
    private void pouch(int id, int amount) {
        if (clientTokens < amount) return;
        click(id); clientTokens -= amount; rebuildWidgets();
    }

    private void renderBank(GuiGraphics g) {
        int tx = leftPos + 12;
        String guild = Guild.ALL[menu.guildIdx];
        g.drawString(font, Guild.display(guild) + " — Bank", tx, topPos + 8, 0xFFFFFF);
        g.drawString(font, "Shared guild pool: " + clientBank + " tokens", tx, topPos + 34, TOKEN_COLOR);
        g.drawString(font, "Your tokens: " + clientTokens, tx, topPos + 48, 0xCFCFCF);
        g.drawString(font, "Deposit (share with your guild):", leftPos + 14, topPos + 76, 0xFFB0E0A0);
        g.drawString(font, "Withdraw (take from the pool):", leftPos + 14, topPos + 118, 0xFFE0C080);
        g.drawString(font, "Make a gift pouch (any guild can redeem):", leftPos + 14, topPos + 160, 0xFFD7B0FF);
    }

    /**
     * Game time is what expedition end times are compared against, while bounty timers use day
     * time.
     */
    private long clientGameTime() {
        return (minecraft != null && minecraft.level != null) ? minecraft.level.getGameTime() : 0;
    }

    /**
     * Tab 0 shows types 0 to 6, tab 1 types 7 to 12, and any other tab types 13 to 18. These
     * ranges must match warAvailableTypes.
     */
    private boolean warTypeVisible(int typeIndex) {
        return warTab == 0
                ? typeIndex < 7
                : warTab == 1
                ? typeIndex >= 7 && typeIndex < 13
                : typeIndex >= 13 && typeIndex < 19;
    }

    /**
     * Returns data indices, in order, into the parallel expedition arrays expTypes, expEnds and
     * expKnights, keeping only the types of the current tab.
     */
    private int[] visibleWarExpeditionIndices() {
        GuildMenu m = menu;
        int[] visible = new int[m.expTypes.length];
        int count = 0;

        for (int i = 0; i < m.expTypes.length; i++) {
            if (warTypeVisible(m.expTypes[i])) visible[count++] = i;
        }

        int[] out = new int[count];
        System.arraycopy(visible, 0, out, 0, count);
        return out;
    }

    private int[] warAvailableTypes() {
        if (warTab == 1) return new int[]{7, 8, 9, 10, 11, 12};
        if (warTab == 2) return new int[]{13, 14, 15, 16, 17, 18};
        return new int[]{0, 1, 2, 3, 4, 5, 6};
    }

    /**
     * Builds the war table. Four tabs share (380 - 28 - 12) / 4 = 85 px each, and the tab already
     * open is disabled. Switching tabs resets the send-card page.
     */
    private void initWarTable() {
        int tabY = topPos + 24;
        int tabW = (imageWidth - 28 - 8) / 3;

        String[] tabs = {"Expedition", "Supply Run", "Monster Hunt", "Sieges"};
        int tabCount = tabs.length;
        tabW = (imageWidth - 28 - (tabCount - 1) * 4) / tabCount;
        for (int i = 0; i < tabCount; i++) {
            int tab = i;
            Button b = Button.builder(Component.literal(tabs[i]), bx -> {
                warTab = tab;
                warPage = 0;
                rebuildWidgets();
            }).bounds(leftPos + 14 + i * (tabW + 4), tabY, tabW, 18).build();
            b.active = warTab != i;
            addRenderableWidget(b);
        }

        // The siege tab has its own layout and skips the expedition result and card logic.
        if (warTab == 3) {
            initSiegeTab();
            return;
        }

        // result screen state
        if (menu.expResult.length > 0) {
            // While a result is pending, only Continue (id 249) and Done are offered.
            addRenderableWidget(Button.builder(Component.literal("Continue"), bx -> click(249))
                    .bounds(leftPos + 20, topPos + 276, imageWidth - 40, 18).build());
            addRenderableWidget(Button.builder(Component.literal("Done"), bx -> onClose())
                    .bounds(leftPos + 14, topPos + 300, imageWidth - 28, 18).build());
            return;
        }

        int[] active = visibleWarExpeditionIndices();
        for (int slot = 0; slot < active.length; slot++) {
            int dataIndex = active[slot];
            // Readiness is judged when the widgets are built, so the label changes from Away to
            // Claim only on a later rebuild. Claim sends 260 plus the data index.
            boolean ready = clientGameTime() >= menu.expEnds[dataIndex];
            int y = topPos + 72 + slot * WAR_ROW_H;
            Button c = Button.builder(Component.literal(ready ? "Claim" : "Away"),
                            bx -> click(260 + dataIndex))
                    .bounds(leftPos + imageWidth - 64, y + 2, 50, 16).build();
            c.active = ready;
            addRenderableWidget(c);
        }

        // Send cards for the active tab, showing a few at a time.
        int[] types = warAvailableTypes();
        // Ceiling division: 7 types give 2 pages (4 and 3 cards), and 6 types also give 2.
        int pages = (types.length + WAR_SEND_PER - 1) / WAR_SEND_PER;
        if (warPage >= pages) warPage = Math.max(0, pages - 1);
        if (warPage < 0) warPage = 0;

        // Send cards appear only while the tab has fewer than 4 active. Their top sits below the
        // active rows, always reserving at least one row: with 2 active it is 72 + 40 + 16 = 128
        // below topPos.
        if (active.length < WAR_VISIBLE) {
            int sendTop = topPos + 72 + Math.max(active.length, 1) * WAR_ROW_H + 16;
            for (int slot = 0; slot < WAR_SEND_PER; slot++) {
                int mi = warPage * WAR_SEND_PER + slot;
                if (mi >= types.length) break;
                int typeIndex = types[mi];
                GuildExpedition.Type t = GuildExpedition.TYPES[typeIndex];
                int y = sendTop + slot * WAR_ROW_H;
                boolean enough = clientDefenders >= t.minKnights();
                // Sends 230 plus the type index. The button is disabled when idle defenders are
                // fewer than the type's minimum.
                Button b = Button.builder(Component.literal(enough ? "Send" : "Need " + t.minKnights()),
                                btn -> click(230 + typeIndex))
                        .bounds(leftPos + imageWidth - 78, y, 64, 16).build();
                b.active = enough;
                addRenderableWidget(b);
            }
            if (pages > 1) {
                Button prev = Button.builder(Component.literal("< Prev"), bx -> { warPage--; rebuildWidgets(); })
                        .bounds(leftPos + 14, topPos + 274, 90, 16).build();
                prev.active = warPage > 0;
                addRenderableWidget(prev);
                Button next = Button.builder(Component.literal("Next >"), bx -> { warPage++; rebuildWidgets(); })
                        .bounds(leftPos + imageWidth - 104, topPos + 274, 90, 16).build();
                next.active = warPage < pages - 1;
                addRenderableWidget(next);
            }
        }

        // Navigation: open the war map or leave the table.
        int halfW = (imageWidth - 28 - 4) / 2;
        // Id 23 opens the war map; Done just closes this screen.
        addRenderableWidget(Button.builder(Component.literal("⚔ War Map"), bx -> click(23))
                .bounds(leftPos + 14, topPos + 296, halfW, 18).build());
        addRenderableWidget(Button.builder(Component.literal("Done"), bx -> onClose())
                .bounds(leftPos + 14 + halfW + 4, topPos + 296, halfW, 18).build());
    }

    /**
     * With a siege in progress, only Abandon (id 823) is offered. Otherwise there is one Accept
     * per siege, sending 820 plus its index, and each needs 3, 6 or 9 idle defenders, the same
     * figures renderSiegeTab prints.
     */
    private void initSiegeTab() {
        GuildMenu m = menu;
        int cardL = leftPos + 12;
        int cardR = leftPos + imageWidth - 12;

        if (m.siegeActive) {
            String status = m.siegeStage == 0 ? "TRAVEL TO THE BATTLEFIELD" : "BATTLE IN PROGRESS";
            addRenderableWidget(Button.builder(Component.literal("Abandon Siege"), b -> click(823))
                    .bounds(cardR - 112, topPos + 72, 100, 18).build());
        } else {
            for (int i = 0; i < GuildSiege.NAMES.length; i++) {
                final int type = i;
                int y = topPos + 92 + i * 52;
                Button b = Button.builder(Component.literal("Accept"), btn -> click(820 + type))
                        .bounds(cardR - 86, y, 72, 18).build();
                b.active = clientDefenders >= (new int[]{3, 6, 9})[i];
                addRenderableWidget(b);
            }
        }

        addRenderableWidget(Button.builder(Component.literal("⚔ War Map"), b -> click(23))
                .bounds(leftPos + 14, topPos + 296, (imageWidth - 32) / 2, 18).build());
        addRenderableWidget(Button.builder(Component.literal("Done"), b -> onClose())
                .bounds(leftPos + 18 + (imageWidth - 32) / 2, topPos + 296, (imageWidth - 32) / 2, 18).build());
    }

    /**
     * Draws the war table. A pending result report replaces everything else, including the tab's
     * contents.
     */
    private void renderWarTable(GuiGraphics g, int mx, int my) {
        int tx = leftPos + 12;
        int cardL = leftPos + 12, cardR = leftPos + imageWidth - 12;
        // Forces full opacity on the accent so progress bars are drawn solid.
        int acc = accent() & 0x00FFFFFF | 0xFF000000;
        ItemStack hover = ItemStack.EMPTY;

        g.drawString(font, "War Table", tx, topPos + 8, 0xFFFFFF);
        rightString(g, "Idle: " + clientDefenders + " knights", cardR, topPos + 8, 0xFFB0E0A0);

        if (menu.expResult.length > 0) {
            hover = renderExpResult(g, mx, my, cardL, cardR, acc, hover);
            if (!hover.isEmpty()) g.renderTooltip(font, hover, mx, my);
            return;
        }

        String[] tabs = {"Expedition", "Supply Run", "Monster Hunt", "Sieges"};
        if (warTab == 3) {
            renderSiegeTab(g, mx, my);
            return;
        }
        g.drawString(font, tabs[warTab], tx, topPos + 46, accent());

        int[] active = visibleWarExpeditionIndices();

        int max = WAR_VISIBLE;

        g.drawString(
                font,
                "Active " + tabs[warTab] + "s (" + active.length + "/" + max + ")",
                tx,
                topPos + 58,
                accent()
        );
        for (int slot = 0; slot < active.length; slot++) {
            int dataIndex = active[slot];

            // Progress is (duration - remaining) / duration, clamped. A 6000-tick run with 1500
            // ticks left fills 0.75 of the bar. An unknown type falls back to a duration of 1.
            var t = GuildExpedition.type(menu.expTypes[dataIndex]);
            String tn = t != null ? t.name() : "Expedition";
            long total = t != null ? t.durationTicks() : 1;
            long left = menu.expEnds[dataIndex] - clientGameTime();
            boolean ready = left <= 0;
            float frac = total <= 0 ? 1f : Math.max(0f, Math.min(1f, (float) (total - left) / (float) total));
            int y = topPos + 72 + slot * WAR_ROW_H;
            g.fill(cardL, y, cardR, y + 18, ready ? 0x3322441E : 0x33101820);
            g.drawString(font, tn + "  (" + menu.expKnights[dataIndex] + ")", cardL + 4, y + 1,
                    ready ? 0xFF8FD06A : 0xFFFFE0A0);

            // progress bar
            int bl = cardL + 4, br = cardR - 70, by = y + 12;
            g.fill(bl, by, br, by + 3, 0xFF22222B);
            g.fill(bl, by, bl + (int) ((br - bl) * frac), by + 3, ready ? 0xFF55DD55 : acc);

            rightString(g, ready ? "READY" : formatTicks(left), cardR - 70, y + 1,
                    ready ? 0xFF55DD55 : 0xFF9AA0B0);
        }

        int[] types = warAvailableTypes();
        int pages = (types.length + WAR_SEND_PER - 1) / WAR_SEND_PER;

        if (active.length == 0) {
            g.drawString(font, "None active.", cardL + 4, topPos + 72, 0xFF9AA0B0);
        }

        if (active.length < WAR_VISIBLE) {
            // Uses the same layout formula as initWarTable so each card sits beside its Send
            // button.
            int sendTop = topPos + 72 + Math.max(active.length, 1) * WAR_ROW_H + 16;
            String label = warTab == 1 ? "Deliver supplies to a friendly settlement:"
                    : warTab == 2 ? "Choose a monster hunt:"
                    : "Send a new expedition:";
            g.drawString(font,
                    label,
                    tx, sendTop - 12, accent());
            for (int slot = 0; slot < WAR_SEND_PER; slot++) {
                int mi = warPage * WAR_SEND_PER + slot;
                if (mi >= types.length) break;
                var t = GuildExpedition.TYPES[types[mi]];
                int y = sendTop + slot * WAR_ROW_H;
                boolean enough = clientDefenders >= t.minKnights();
                ItemStack rw = t.reward().get();
                hover = icon(g, rw, cardL + 2, y, mx, my, !enough, hover);
                g.drawString(font, t.name(), cardL + 22, y, enough ? 0xFFFFE0A0 : 0xFFCC8888);
                String detail = t.minKnights() + " knights · " + formatTicks(t.durationTicks())
                        + "  +" + t.tokens() + "t +" + t.rep() + "r";

                if (warTab == 1) detail += " · gold supplies";
                if (warTab == 2) detail += " · monster loot";

                g.drawString(font, detail, cardL + 22, y + 9, enough ? 0xFF9AA0B0 : 0xFF806060);
            }

            if (pages > 1) {
                String pg = "Page " + (warPage + 1) + "/" + pages;
                g.drawString(font, pg, leftPos + imageWidth / 2 - font.width(pg) / 2, topPos + 276, 0xFFC8C8C8);
            }
        }

        if (!hover.isEmpty()) g.renderTooltip(font, hover, mx, my);
    }

    /**
     * Draws either the siege in progress (stage 0 while travelling, otherwise fighting) or the
     * three missions with their requirements, risk and rewards.
     */
    private void renderSiegeTab(GuiGraphics g, int mx, int my) {
        GuildMenu m = menu;
        int tx = leftPos + 12;
        int cardL = leftPos + 12, cardR = leftPos + imageWidth - 12;

        g.drawString(font, "Sieges", tx, topPos + 46, accent());
        g.drawString(font, "Lead your knights to a real battlefield and fight the enemy army.", tx, topPos + 60, 0xFF9AA0B0);

        if (m.siegeActive) {
            String name = m.siegeType >= 0 && m.siegeType < GuildSiege.NAMES.length
                    ? GuildSiege.NAMES[m.siegeType] : "Siege";
            g.drawString(font, name, cardL + 4, topPos + 84, 0xFFE066);
            g.drawString(font, m.siegeStage == 0
                            ? "Travel to the battlefield with your knights."
                            : "Fight! Your knights are engaged with the enemy.",
                    cardL + 4, topPos + 102, 0xFFB9C0CC);
            g.drawString(font, "Target: X " + m.siegeX + ", Y " + m.siegeY + ", Z " + m.siegeZ,
                    cardL + 4, topPos + 120, TOKEN_COLOR);
            g.drawString(font, "Army: " + m.siegeKnights + " knights", cardL + 4, topPos + 138, 0xFFFFE0A0);
            if (m.siegeStage == 0) {
                g.drawString(font, "Stay with the army. The battle starts when you arrive.",
                        cardL + 4, topPos + 156, 0xFF9AA0B0);
            }
        } else {
            g.drawString(font, "Choose a mission:", tx, topPos + 78, accent());
            int[] req = {3, 6, 9}; String[] risk = {"Low", "High", "Extreme"};
            String[] reward = {"+350t +250r + gold", "+700t +500r + diamonds", "+1200t +900r + black opal"};
            for (int i = 0; i < GuildSiege.NAMES.length; i++) {
                int y = topPos + 92 + i * 52;
                boolean enough = clientDefenders >= req[i];
                g.fill(cardL, y - 4, cardR, y + 42, 0x55000000);
                g.drawString(font, GuildSiege.NAMES[i], cardL + 6, y,
                        enough ? 0xFFE066 : 0xFFE05555);
                g.drawString(font, req[i] + " knights · " + risk[i] + " · " + reward[i], cardL + 6, y + 13,
                        enough ? 0xFFB9C0CC : 0xFF806060);
                g.drawString(font, "Travel there yourself — the enemy army waits at the target.", cardL + 6, y + 26,
                        0xFF9AA0B0);
            }
        }
    }

    /**
     * Result values by position: 0 type, 1 sent, 2 returned, 3 lost, 4 wounded, 5 tokens, 6
     * reputation, 7 loot count, 8 verdict, which is clamped into the label table.
     */
    private ItemStack renderExpResult(GuiGraphics g, int mx, int my, int cardL, int cardR, int acc, ItemStack hover) {
        int[] r = menu.expResult;
        var t = GuildExpedition.type(r[0]);
        String name = t != null ? t.name() : "Expedition";
        int total = r[1], returned = r[2], lost = r[3], wounded = r[4], tokens = r[5], rep = r[6], loot = r[7];
        int verdict = Math.max(0, Math.min(VERDICTS.length - 1, r[8]));
        int vcol = VERDICT_COLORS[verdict];

        g.fill(cardL, topPos + 54, cardR, topPos + 264, 0x55000000);
        g.fill(cardL, topPos + 54, cardL + 3, topPos + 264, vcol | 0xFF000000); // verdict spine

        g.drawString(font, "AFTER-ACTION REPORT", cardL + 14, topPos + 64, 0xFF9AA0B0);
        g.drawString(font, name, cardL + 14, topPos + 78, 0xFFFFE066);
        g.drawString(font, VERDICTS[verdict] + "!", cardL + 14, topPos + 96, vcol);
        g.drawString(font, returned + " of " + total + " knights returned", cardL + 14, topPos + 118, 0xFFB9C0CC);
        if (lost > 0) g.drawString(font, lost + " fell in battle", cardL + 14, topPos + 130, 0xFFE05555);
        // The wounded line moves up into the losses slot when no knights were lost.
        if (wounded > 0) g.drawString(font, wounded + " came home wounded", cardL + 14, topPos + (lost > 0 ? 142 : 130), 0xFFE0A050);

        int sy = topPos + 166;
        g.drawString(font, "Spoils:", cardL + 14, sy, 0xFFE066);
        if (returned > 0) {
            g.drawString(font, "+" + tokens + " tokens    +" + rep + " rep", cardL + 14, sy + 14, TOKEN_COLOR);
            if (t != null && loot > 0) {
                // The icon count is capped at the item's maximum stack size, while the text beside
                // it shows the full loot count.
                ItemStack rw = t.reward().get(); rw.setCount(Math.min(loot, rw.getMaxStackSize()));
                hover = icon(g, rw, cardL + 14, sy + 28, mx, my, false, hover);
                g.drawString(font, loot + "x " + rw.getHoverName().getString(), cardL + 38, sy + 32, 0xFFB9C0CC);
            } else {
                g.drawString(font, "No loot recovered.", cardL + 14, sy + 28, 0xFF9AA0B0);
            }
        } else {
            g.drawString(font, "The expedition was wiped out. Nothing recovered.", cardL + 14, sy + 14, 0xFFE05555);
        }
        return hover;
    }

    private void renderChallenges(GuiGraphics g) {
        int tx = leftPos + 12;
        // Each achievement is done when its bit in the int mask is set; the first pass only counts
        // them for the header.
        int mask = menu.achievementMask;
        int total = GuildAchievements.all().size();

        // count completed achievements
        int done = 0;
        for (var a : GuildAchievements.all()) {
            if ((mask & (1 << a.bit())) != 0) done++;
        }

        g.drawString(font, "Guild Challenges", tx, topPos + 8, 0xFFFFFF);
        rightString(g, done + "/" + total + " done", leftPos + imageWidth - 12, topPos + 8, 0x9AA0B0);

        int y = topPos + 26;
        for (var a : GuildAchievements.all()) {
            boolean d = (mask & (1 << a.bit())) != 0;
            g.drawString(font, (d ? "✔ " : "▪ ") + a.name() + " — " + a.desc(), tx, y,
                    d ? 0xFF55DD55 : 0xFFBFC4CC);
            rightString(g, "+" + a.rep() + "r +" + a.tokens() + "t", leftPos + imageWidth - 12, y, 0xFF8A9099);
            y += 14;
        }
    }

    /**
     * Draws each shop row beside its buy button, coloured for missing rank, missing tokens or
     * buyable. The page number uses the same last-page rule as the trade post: with 23 offers the
     * offset clamps to 13 and shows page 3.
     */
    private void renderShop(GuiGraphics g, int mx, int my) {
        int tx = leftPos + 12;
        String guildName = Guild.ALL[menu.guildIdx];
        int rank = GuildRank.rankForRep(menu.rep);
        ItemStack hover = ItemStack.EMPTY;

        g.drawString(font, Guild.display(guildName) + " — Shop", tx, topPos + 8, 0xFFFFFF);
        rightString(g, "Tokens: " + clientTokens, leftPos + imageWidth - 12, topPos + 8, TOKEN_COLOR);
        g.drawString(font, "Spend Guild Tokens on exclusive stock:", tx, topPos + 30, accent());

        var offers = GuildShop.offersFor(guildName);
        int Lx = leftPos + 14;
        for (int[] row : shopRows) {
            var offer = offers.get(row[0]);
            int y = row[1];
            ItemStack st = offer.stack().get();
            boolean rankOk = rank >= offer.minRank(), afford = clientTokens >= offer.cost();
            boolean can = rankOk && afford;
            hover = icon(g, st, Lx, y, mx, my, !can, hover);
            int col = !rankOk ? 0xFFE05555 : afford ? 0xFFFFFFFF : 0xFFE0A050;
            g.drawString(font, st.getCount() + "x " + st.getHoverName().getString(), Lx + 20, y + 4, col);
        }

        if (offers.size() > SHOP_VISIBLE) {
            int pages = (offers.size() + SHOP_VISIBLE - 1) / SHOP_VISIBLE;
            int cur = shopScroll + SHOP_VISIBLE >= offers.size() ? pages : shopScroll / SHOP_VISIBLE + 1;
            String pg = "Page " + cur + "/" + pages;
            g.drawString(font, pg, leftPos + imageWidth / 2 - font.width(pg) / 2, topPos + 277, 0xC8C8C8);
        }

        if (!hover.isEmpty()) g.renderTooltip(font, hover, mx, my);
    }

    private void initGarrison() {
        // Builds one recruit row per tier, 42 px apart from y 58. Costs have the hall discount
        // applied, and the label shows missing rank first, then a full hall, then the price.
        int bx = leftPos + 206, bw = imageWidth - 206 - 14;
        int rank = GuildRank.rankForRep(menu.rep);
        int cap = GuildHall.maxKnights(menu.hallLevel);
        boolean full = clientDefenders >= cap;
        int y = topPos + 58;
        for (int i = 0; i < GuildGarrison.TIERS.length; i++) {
            final int tier = i;
            int cost = GuildHall.discount(
                    GuildGarrison.TIERS[i].cost(), menu.hallLevel);
            var t = GuildGarrison.TIERS[i];
            boolean rankOk = rank >= t.minRank(), afford = clientTokens >= cost;
            String label = !rankOk ? "Need " + GuildRank.name(t.minRank())
                    : full ? "Hall full" : "Recruit (" + cost + ")";
            Button b = Button.builder(Component.literal(label), btn -> recruit(tier, cost))
                    .bounds(bx, y, bw, 20).build();
            b.active = rankOk && afford && !full;
            addRenderableWidget(b);
            garrisonRows.add(new int[]{i, y});
            y += 42;
        }

        // --- command row (compressed): Row A = captain + medic, Row B = follow/stand, Row C = formations, Row D = dismiss/done ---
        int half = (imageWidth - 34) / 2;
        // Row A: Captain | Medic
        boolean capLocked = rank < 4;
        // The commander unlocks at rank 4 and the medic (id 206) at rank 2, both at discounted
        // prices. The medic only sends its id and changes nothing locally.
        int capCost = GuildHall.discount(2500, menu.hallLevel);
        String capLabel = clientCaptain != 0 ? "Commander active"
                : capLocked ? "Cmdr: need " + GuildRank.name(4) : "Commander (" + capCost + ")";
        Button capBtn = Button.builder(Component.literal(capLabel), b -> recruitCaptain())
                .bounds(leftPos + 14, topPos + 218, half, 18).build();
        capBtn.active = !capLocked && clientTokens >= capCost && clientCaptain == 0;
        addRenderableWidget(capBtn);

        boolean medLocked = rank < 2;
        int medCost = GuildHall.discount(800, menu.hallLevel);
        String medLabel = medLocked ? "Medic: need " + GuildRank.name(2) : "Medic (" + medCost + ")";
        Button medBtn = Button.builder(Component.literal(medLabel), b -> click(206))
                .bounds(leftPos + 20 + half, topPos + 218, half, 18).build();
        medBtn.active = !medLocked && clientTokens >= medCost;
        addRenderableWidget(medBtn);

        // Row B: Follow All | Guard All
        addRenderableWidget(Button.builder(Component.literal("Follow All"), b -> click(210))
                .bounds(leftPos + 14, topPos + 240, half, 18).build());
        addRenderableWidget(Button.builder(Component.literal("Guard All"), b -> click(211))
                .bounds(leftPos + 20 + half, topPos + 240, half, 18).build());

        // Row C: formations
        String[] fNames = {"Line", "Wedge", "Ring", "Escort", "March"};
        // Formation ids 212 to 216, in five buttons of (380 - 36) / 5 = 68 px with 2 px gaps.
        int[] fIds = {212, 213, 214, 215, 216};
        int fw = (imageWidth - 28 - 8) / 5;
        for (int i = 0; i < 5; i++) {
            int fid = fIds[i];
            addRenderableWidget(Button.builder(Component.literal(fNames[i]), b -> click(fid))
                    .bounds(leftPos + 14 + i * (fw + 2), topPos + 264, fw, 18).build());
        }

        // Row D: dismiss-all (two-click confirm) | Done
        Button dismissBtn = Button.builder(Component.literal(confirmDismissAll ? "Confirm: Dismiss ALL?" : "Dismiss All"), b -> {
            // The first press only relabels the button. The second sends 217 and sets the local
            // defender count to zero.
            if (!confirmDismissAll) {
                confirmDismissAll = true; rebuildWidgets();
            } else {
                click(217); clientDefenders = 0; confirmDismissAll = false; rebuildWidgets();
            }
        }).bounds(leftPos + 14, topPos + 296, half, 18).build();
        addRenderableWidget(dismissBtn);
        addRenderableWidget(Button.builder(Component.literal("Done"), b -> onClose())
                .bounds(leftPos + 20 + half, topPos + 296, half, 18).build());
    }

    /**
     * Draws the knight count against the hall cap and the hall's experience toward its next level
     * (MAX when there is none), then the text for each recruit row.
     */
    private void renderGarrison(GuiGraphics g, int mx, int my) {
        int tx = leftPos + 12;
        String guildName = Guild.ALL[menu.guildIdx];
        int rank = GuildRank.rankForRep(menu.rep);

        g.drawString(font, Guild.display(guildName) + " — Garrison", tx, topPos + 8, 0xFFFFFF);
        rightString(g, "Tokens: " + clientTokens, leftPos + imageWidth - 12, topPos + 8, TOKEN_COLOR);
        g.drawString(font, "Recruit knights to follow & fight with you:", tx, topPos + 30, accent());
        int cap = GuildHall.maxKnights(menu.hallLevel);
        g.drawString(font, "Knights: " + clientDefenders + " / " + cap, tx, topPos + 44,
                clientDefenders >= cap ? 0xFFE05555 : 0xFFB0E0A0);
        int hn = GuildHall.nextThreshold(menu.hallLevel);
        String hall = "Hall Lv " + menu.hallLevel + (hn < 0 ? " (MAX)" : "  " + menu.hallXp + "/" + hn + " xp");
        rightString(g, hall, leftPos + imageWidth - 14, topPos + 44, 0xFFD7B0FF);

        int Lx = leftPos + 14;
        for (int[] row : garrisonRows) {
            var t = GuildGarrison.TIERS[row[0]];
            int y = row[1];
            boolean rankOk = rank >= t.minRank();
            g.drawString(font, t.name() + " Defender", Lx, y, rankOk ? 0xFFFFE066 : 0xFFE05555);
            g.drawString(font, statLine(guildName, row[0]), Lx, y + 12, 0xFFB9C0CC);
            g.drawString(font, rankOk ? "Requires " + GuildRank.name(t.minRank()) + "+"
                            : "Locked until " + GuildRank.name(t.minRank()),
                    Lx, y + 24, rankOk ? 0xFF9AA0B0 : 0xFFE0A050);
        }
    }

    /**
     * Builds a tier's summary from fixed per-tier health and damage tables of four entries, and a
     * role picked by guild id string.
     */
    private String statLine(String guild, int tier) {
        int[] hp = {30, 60, 120, 200}, atk = {5, 9, 15, 22};
        String role = switch (guild) {
            case "mage" -> "ranged, slows foes";
            case "hunter" -> "archer, ranged";
            case "mercenary" -> "tank, lifesteal";
            case "thieves" -> "fast, crits";
            default -> "balanced";
        };
        return "~" + hp[tier] + " HP, ~" + atk[tier] + " dmg (" + role + ")";
    }

    /**
     * A turn-in button exists only while a campaign stage remains. It is enabled once progress
     * meets the stage's requirement and sends id 15.
     */
    private void initCampaign() {
        String guild = Guild.ALL[menu.guildIdx];
        var s = GuildCampaign.stage(guild, menu.campaignStage);
        if (s != null) {
            boolean ready = menu.campaignProgress >= s.required();
            Button t = Button.builder(Component.literal(ready ? "Turn In Stage" : "Objective in progress"),
                    b -> click(15))
                    .bounds(leftPos + 14, topPos + 250, imageWidth - 28, 18).build();
            t.active = ready;
            addRenderableWidget(t);
        }
        addRenderableWidget(Button.builder(Component.literal("< Back to Board"), b -> {
            showCampaign = false; rebuildWidgets();
        }).bounds(leftPos + 14, topPos + 374, imageWidth - 28, 18).build());
    }

    /**
     * Draws the current stage's objective bar and reward, or a completion message once the stage
     * index passes the last stage, then the whole story chain.
     */
    private void renderCampaign(GuiGraphics g, int mx, int my) {
        int tx = leftPos + 12;
        String guild = Guild.ALL[menu.guildIdx];
        var all = GuildCampaign.stagesFor(guild);
        int total = all.size();
        int idx = menu.campaignStage;
        ItemStack hover = ItemStack.EMPTY;

        g.drawString(font, Guild.display(guild) + " — Campaign", tx, topPos + 8, 0xFFFFFF);
        // The stage counter is capped at the total, so a finished campaign shows n/n instead of
        // one past the end.
        rightString(g, "Stage " + Math.min(idx + 1, total) + "/" + total, leftPos + imageWidth - 12, topPos + 8, 0x9AA0B0);

        if (idx >= total) {
            g.drawString(font, "Campaign complete!", tx, topPos + 40, 0xFFD54A);
            g.drawString(font, "You are a Champion of the " + Guild.display(guild) + ".", tx, topPos + 54, 0xB9C0CC);
        } else {
            var s = all.get(idx);
            g.drawString(font, s.title(), tx, topPos + 34, accent());
            g.drawString(font, s.desc(), tx, topPos + 48, 0xE0D070);

            // objective progress
            int barL = tx, barR = leftPos + imageWidth - 12, barY = topPos + 62;
            g.fill(barL, barY, barR, barY + 6, 0xFF2A2A33);
            // Dividing by at least 1 keeps a zero requirement from dividing by zero; the bar is
            // capped at full.
            float frac = Math.min(1f, (float) menu.campaignProgress / (float) Math.max(1, s.required()));
            g.fill(barL, barY, barL + (int) ((barR - barL) * frac), barY + 6, accent());
            g.drawString(font, menu.campaignProgress + " / " + s.required(), tx, barY + 9, 0xCFCFCF);

            g.drawString(font, "Reward:", tx, topPos + 86, 0xFFE066);
            ItemStack rw = s.reward().get();
            hover = icon(g, rw, tx, topPos + 98, mx, my, false, hover);
            g.drawString(font, rw.getCount() + "x " + rw.getHoverName().getString(), tx + 20, topPos + 102, 0xFFFFFF);
            g.drawString(font, "+" + s.rep() + " rep,  +" + s.tokens() + " tokens", tx, topPos + 122, 0x88D0FF);
        }

        // story chain
        g.drawString(font, "Story chain:", tx, topPos + 150, 0xFFD54A);
        int y = topPos + 162;
        for (int i = 0; i < total; i++) {
            // Earlier stages are marked done, the current one now, and later ones are shown
            // unmarked.
            int col = i < idx ? 0xFF55DD55 : i == idx ? 0xFFFFD54A : 0xFF6A6A78;
            String mark = i < idx ? "[done] " : i == idx ? "[now] " : "";
            g.drawString(font, (i + 1) + ". " + mark + all.get(i).title(), tx, y, col);
            y += 11;
        }
        if (!hover.isEmpty()) g.renderTooltip(font, hover, mx, my);
    }
}
