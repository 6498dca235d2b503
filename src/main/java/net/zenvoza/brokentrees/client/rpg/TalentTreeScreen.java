/*
 * Lays out one square button per talent node of the player's tree on a grid and shows a side panel
 * for the selected node. The tree is fetched from the player's RPG data once, in the constructor,
 * and every button keeps a reference back to this screen. A left click first selects a node, and a
 * second left click on the already selected node invests in it; a right click refunds at once.
 * Investing and refunding are handed to the tree, which decides whether each change is allowed.
 */
package net.zenvoza.brokentrees.client.rpg;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.zenvoza.brokentrees.rpg.data.RPGDataAttachment;
import net.zenvoza.brokentrees.rpg.data.RPGPlayerData;
import net.zenvoza.brokentrees.rpg.talents.TalentNode;
import net.zenvoza.brokentrees.rpg.talents.TalentTree;

/**
 * Screen for viewing and investing in the player's talent tree
 */
public class TalentTreeScreen extends Screen {
    
    private static final int TALENT_NODE_SIZE = 40;
    private static final int TALENT_SPACING = 80;
    
    private final Player player;
    /**
     * May be null when the player data holds no tree; init and render then skip everything that
     * depends on it.
     */
    private TalentTree talentTree;
    private TalentNode selectedTalent;
    private List<TalentButton> talentButtons;
    
    public TalentTreeScreen(Player player) {
        super(Component.literal("Talent Tree"));
        this.player = player;
        this.talentButtons = new ArrayList<>();
        
        // Get talent tree from player data
        RPGPlayerData rpgData = RPGDataAttachment.get(player);
        this.talentTree = rpgData.getTalentTree();
    }
    
    @Override
    protected void init() {
        super.init();
        // init runs again whenever the screen is rebuilt, for example on resize, so the list is
        // emptied first to keep it from collecting buttons from earlier layouts.
        talentButtons.clear();
        
        // Create buttons for each talent
        int startX = 20;
        int startY = 60;
        
        if (talentTree != null) {
            for (TalentNode talent : talentTree.getAllTalents()) {
                int x = startX + talent.column * TALENT_SPACING;
                // Grid cells are 80 pixels apart while nodes are 40 wide, leaving a 40-pixel gap;
                // a node in column 2, row 1 lands at (180, 140).
                int y = startY + talent.row * TALENT_SPACING;
                
                TalentButton button = new TalentButton(x, y, talent, this);
                talentButtons.add(button);
                this.addRenderableWidget(button);
            }
        }
        
        // Close button
        this.addRenderableWidget(Button.builder(
            Component.literal("Close"),
            btn -> {
                this.onClose();
            }
        ).bounds(this.width - 100, 10, 90, 20).build());
    }
    
    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        
        // Draw title
        guiGraphics.drawString(this.font, this.title, 10, 10, 0xFFFFFF);
        
        // Draw available points
        if (talentTree != null) {
            String pointsText = "Available Points: " + talentTree.getAvailablePoints();
            guiGraphics.drawString(this.font, pointsText, 10, 30, 0x00FF00);
        }
        
        // Draw selected talent info
        if (selectedTalent != null) {
            // The panel is anchored 200 pixels from the right edge, below the Close button in the
            // top-right corner.
            int infoX = this.width - 200;
            int infoY = 60;
            
            guiGraphics.drawString(this.font, selectedTalent.displayName, infoX, infoY, 0xFFFF00);
            guiGraphics.drawString(this.font, "Rank: " + selectedTalent.currentRank + "/" + selectedTalent.maxRanks, 
                infoX, infoY + 20, 0xAAAAAA);
            guiGraphics.drawString(this.font, selectedTalent.description, infoX, infoY + 40, 0xCCCCCC);
            
            // Show invest/refund hints
            if (selectedTalent.currentRank < selectedTalent.maxRanks) {
                guiGraphics.drawString(this.font, "[Click to invest]", infoX, infoY + 80, 0x00FF00);
            }
            if (selectedTalent.currentRank > 0) {
                guiGraphics.drawString(this.font, "[Right-click to refund]", infoX, infoY + 100, 0xFF0000);
            }
        }
    }
    
    public void selectTalent(TalentNode talent) {
        this.selectedTalent = talent;
    }
    
    public void investTalent(TalentNode talent) {
        // The screen never changes ranks itself; the tree's invest result decides, and the
        // selection is only set again when it reports success.
        if (talentTree != null && talentTree.invest(talent.talentId)) {
            selectTalent(talent);
        }
    }
    
    public void refundTalent(TalentNode talent) {
        // As with investing, a refused refund leaves the screen unchanged.
        if (talentTree != null && talentTree.refund(talent.talentId)) {
            selectTalent(talent);
        }
    }
    
    @Override
    public boolean isPauseScreen() {
        return false;
    }
    
    /**
     * Button representing a single talent node
     */
    private static class TalentButton extends Button {
        private final TalentNode talent;
        private final TalentTreeScreen screen;
        
        public TalentButton(int x, int y, TalentNode talent, TalentTreeScreen screen) {
            // The label is the node's rank as text at the moment the button is built.
            super(x, y, TALENT_NODE_SIZE, TALENT_NODE_SIZE, 
                Component.literal(String.valueOf(talent.currentRank)), 
                TalentButton::onPress, 
                DEFAULT_NARRATION);
            this.talent = talent;
            this.screen = screen;
        }
        
        private static void onPress(Button button) {
            // The check against the selected talent compares references, so only the very same
            // node object counts as already selected.
            if (button instanceof TalentButton talentButton) {
                // The first press shows the talent in the info panel, and pressing the talent
                // already shown invests a point in it.
                if (talentButton.screen.selectedTalent == talentButton.talent) {
                    talentButton.screen.investTalent(talentButton.talent);
                } else {
                    talentButton.screen.selectTalent(talentButton.talent);
                }
            }
        }

        /**
         * Right clicks are caught here because the base button's press handling responds only to
         * the primary button, and the pointer must be over this node.
         */
        @Override
        public boolean mouseClicked(double mouseX, double mouseY, int button) {
            // A right-click refunds a point.
            if (button == 1 && this.isMouseOver(mouseX, mouseY)) {
                // Button index 1 is the right mouse button; the refund happens whether or not this
                // node was selected first.
                screen.refundTalent(talent);
                // Returning true consumes the click so no other widget handles it; every other
                // click falls through to the normal press handling.
                return true;
            }
            return super.mouseClicked(mouseX, mouseY, button);
        }
    }
}
