/*
 * Shows a non-pausing class picker with four buttons in a row. Pressing one goes through the
 * button's static press handler to selectClass, which records the choice in the player's RPG data
 * and closes the screen. Each button keeps a back-reference to this screen. The screen keeps the
 * player it was opened for, so the choice is stored on that player's attachment.
 */
package net.zenvoza.brokentrees.client.rpg;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.zenvoza.brokentrees.rpg.classes.PlayerClass;
import net.zenvoza.brokentrees.rpg.data.RPGDataAttachment;
import net.zenvoza.brokentrees.rpg.data.RPGPlayerData;

/**
 * Screen for selecting the player's class
 */
public class ClassSelectionScreen extends Screen {
    
    private static final int BUTTON_WIDTH = 100;
    private static final int BUTTON_HEIGHT = 30;
    
    /**
     * Null until a button is pressed; render only draws a description line once this is set.
     */
    private PlayerClass selectedClass;
    private final Player player;
    
    public ClassSelectionScreen(Player player) {
        super(Component.literal("Select Your Class"));
        this.player = player;
        this.selectedClass = null;
    }
    
    /**
     * Buttons are placed around the screen centre using the current width and height, so their
     * positions are recomputed each time init runs.
     */
    @Override
    protected void init() {
        super.init();
        
        int centerX = this.width / 2;
        // With spacing 120 and width 100, the four left edges fall at centerX-230, -110, +10 and
        // +130. That gives 100-wide buttons with 20-pixel gaps, centred as a group, all 50 pixels
        // above the vertical centre.
        int centerY = this.height / 2;
        
        // Class selection buttons
        int spacing = 120;
        
        // Warrior button
        this.addRenderableWidget(new ClassButton(
            centerX - spacing * 3 / 2 - BUTTON_WIDTH / 2,
            centerY - 50,
            BUTTON_WIDTH,
            BUTTON_HEIGHT,
            Component.literal("Warrior"),
            PlayerClass.WARRIOR,
            this
        ));
        
        // Mage button
        this.addRenderableWidget(new ClassButton(
            centerX - BUTTON_WIDTH / 2 - spacing / 2,
            centerY - 50,
            BUTTON_WIDTH,
            BUTTON_HEIGHT,
            Component.literal("Mage"),
            PlayerClass.MAGE,
            this
        ));
        
        // Ranger button
        this.addRenderableWidget(new ClassButton(
            centerX + spacing / 2 - BUTTON_WIDTH / 2,
            centerY - 50,
            BUTTON_WIDTH,
            BUTTON_HEIGHT,
            Component.literal("Ranger"),
            PlayerClass.RANGER,
            this
        ));
        
        // Rogue button
        this.addRenderableWidget(new ClassButton(
            centerX + spacing * 3 / 2 - BUTTON_WIDTH / 2,
            centerY - 50,
            BUTTON_WIDTH,
            BUTTON_HEIGHT,
            Component.literal("Rogue"),
            PlayerClass.ROGUE,
            this
        ));
    }
    
    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // super.render draws the background first, so the class buttons paint over it, not under
        // it.
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        
        int centerX = this.width / 2;
        int centerY = this.height / 2;
        
        // Draw title
        guiGraphics.drawCenteredString(this.font, this.title, centerX, centerY - 120, 0xFFFFFF);
        guiGraphics.drawCenteredString(this.font, 
            Component.literal("Select your class to begin your adventure"), 
            centerX, centerY - 100, 0xAAAAAA);
        
        // Draw description if class is selected
        if (selectedClass != null) {
            guiGraphics.drawCenteredString(this.font,
                Component.literal(selectedClass.description),
                centerX, centerY + 50, 0xDDDDDD);
        }
    }
    
    /**
     * The chosen class is written to the player's data before the screen closes, so the value is
     * already stored when control returns to whatever is shown next.
     */
    public void selectClass(PlayerClass playerClass) {
        this.selectedClass = playerClass;
        
        // Store the class in the player's RPG data
        RPGPlayerData rpgData = RPGDataAttachment.get(player);
        rpgData.setClass(playerClass);
        
        // Close the screen
        this.onClose();
    }
    
    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game world running in single-player while the picker is open.
        return false;
    }
    
    /**
     * Button for selecting a class
     */
    private static class ClassButton extends Button {
        private final PlayerClass playerClass;
        private final ClassSelectionScreen screen;
        
        public ClassButton(int x, int y, int width, int height, Component message, 
                          PlayerClass playerClass, ClassSelectionScreen screen) {
            // A constructor cannot pass super a lambda that reads this button's own fields, so a
            // static handler is passed instead and recovers them from the Button argument it
            // receives.
            super(x, y, width, height, message, ClassButton::onPress, DEFAULT_NARRATION);
            this.playerClass = playerClass;
            this.screen = screen;
        }
        
        private static void onPress(Button button) {
            // The pattern check guards the cast; any other Button type that reaches this handler
            // is ignored.
            if (button instanceof ClassButton classButton) {
                classButton.screen.selectClass(classButton.playerClass);
            }
        }
    }
}
