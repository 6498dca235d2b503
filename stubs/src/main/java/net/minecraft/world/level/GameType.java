// Stand-in for Minecraft's GameType: plain, only what this project calls.
package net.minecraft.world.level;

public enum GameType {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR;

    public boolean isCreative() { return this == CREATIVE; }
    public String getName() { return name().toLowerCase(java.util.Locale.ROOT); }
}
