// Stand-in for Minecraft's ClickEvent: plain, only what this project calls.
package net.minecraft.network.chat;

public record ClickEvent(Action action, String value) {
    public String getValue() { return value; }

    public enum Action { OPEN_URL, RUN_COMMAND, SUGGEST_COMMAND, COPY_TO_CLIPBOARD }
}
