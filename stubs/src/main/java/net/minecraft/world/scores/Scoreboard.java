// Stand-in for Minecraft's Scoreboard: teams by name and each member's team (no objectives).
package net.minecraft.world.scores;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Scoreboard {
    private final Map<String, PlayerTeam> teamsByName = new LinkedHashMap<>();
    private final Map<String, PlayerTeam> teamsByPlayer = new HashMap<>();

    public PlayerTeam getPlayerTeam(String name) { return teamsByName.get(name); }

    /**
     * Unlike Minecraft, no team-added, join or leave notifications are sent here.
     */
    public PlayerTeam addPlayerTeam(String name) {
        if (teamsByName.containsKey(name)) throw new IllegalArgumentException("A team with the name '" + name + "' already exists!");
        PlayerTeam team = new PlayerTeam(this, name);
        teamsByName.put(name, team);
        return team;
    }

    public PlayerTeam getPlayersTeam(String member) { return teamsByPlayer.get(member); }

    /** Puts the member on the team, leaving any team it was on. */
    public boolean addPlayerToTeam(String member, PlayerTeam team) {
        PlayerTeam old = getPlayersTeam(member);
        if (old != null) removePlayerFromTeam(member, old);
        teamsByPlayer.put(member, team);
        return team.getPlayers().add(member);
    }

    public void removePlayerFromTeam(String member, PlayerTeam team) {
        if (getPlayersTeam(member) != team) throw new IllegalStateException("Player is either on another team or not on any team. Cannot remove from team '" + team.getName() + "'.");
        teamsByPlayer.remove(member);
        team.getPlayers().remove(member);
    }
}
