// Stand-in for Minecraft's PlayerTeam: a named team with its members, prefix and colour.
package net.minecraft.world.scores;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

public class PlayerTeam {
    private final Scoreboard scoreboard;
    private final String name;
    private final Set<String> players = new LinkedHashSet<>();
    private Component playerPrefix = Component.empty();
    private ChatFormatting color = ChatFormatting.RESET;

    public PlayerTeam(Scoreboard scoreboard, String name) {
        this.scoreboard = scoreboard;
        this.name = name;
    }

    public String getName() { return name; }
    public Set<String> getPlayers() { return players; }
    /**
     * Unlike Minecraft, setting the prefix or colour does not notify the scoreboard.
     */
    public void setPlayerPrefix(Component prefix) { playerPrefix = prefix == null ? Component.empty() : prefix; }
    public void setColor(ChatFormatting color) { this.color = color; }
}
