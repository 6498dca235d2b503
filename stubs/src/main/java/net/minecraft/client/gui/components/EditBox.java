// Stand-in for Minecraft's EditBox: plain, only what this project calls; a one-line text field with a cursor
// (no selection) that takes typed characters and editing keys while focused, and reports each change to its responder.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    // GLFW key codes for the editing keys handled here.
    private static final int KEY_BACKSPACE = 259, KEY_DELETE = 261, KEY_RIGHT = 262, KEY_LEFT = 263, KEY_HOME = 268, KEY_END = 269;
    /** Text starts this far right of the box's left edge (inside its border). */
    private static final int TEXT_INSET = 4;

    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursorPos;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() { return value; }

    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursorPos = value.length();
        changed();
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            value = value.substring(0, maxLength);
            cursorPos = Math.min(cursorPos, maxLength);
            changed();
        }
    }


    /** Inserts at the cursor what fits of the text, leaving out characters that cannot be typed. */
    public void insertText(String text) {
        StringBuilder typed = new StringBuilder();
        for (char c : text.toCharArray()) if (allowed(c)) typed.append(c);
        int room = maxLength - value.length();
        if (typed.length() > room) typed.setLength(Math.max(0, room));
        if (typed.length() == 0) return;
        value = value.substring(0, cursorPos) + typed + value.substring(cursorPos);
        cursorPos += typed.length();
        changed();
    }

    private static boolean allowed(char c) { return c >= ' ' && c != 127 && c != '\u00a7'; }

    private void changed() {
        if (responder != null) responder.accept(value);
    }

    private boolean canConsumeInput() { return visible && isFocused(); }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (!canConsumeInput() || !allowed(codePoint)) return false;
        insertText(String.valueOf(codePoint));
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!canConsumeInput()) return false;
        switch (keyCode) {
            case KEY_BACKSPACE -> {
                if (cursorPos > 0) {
                    value = value.substring(0, cursorPos - 1) + value.substring(cursorPos);
                    cursorPos--;
                    changed();
                }
            }
            case KEY_DELETE -> {
                if (cursorPos < value.length()) {
                    value = value.substring(0, cursorPos) + value.substring(cursorPos + 1);
                    changed();
                }
            }
            case KEY_LEFT -> cursorPos = Math.max(0, cursorPos - 1);
            case KEY_RIGHT -> cursorPos = Math.min(value.length(), cursorPos + 1);
            case KEY_HOME -> cursorPos = 0;
            case KEY_END -> cursorPos = value.length();
            default -> { return false; }
        }
        return true;
    }

    /** A click puts the cursor at the character under the pointer. */
    @Override
    public void onClick(double mouseX, double mouseY) {
        cursorPos = font.plainSubstrByWidth(value, (int) mouseX - getX() - TEXT_INSET).length();
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        output.add(NarratedElementType.TITLE, getMessage().copy().append(": " + value));
    }
}
