// Stand-in for Minecraft's BossEvent: a boss bar's name, progress, colour, overlay and flags.
package net.minecraft.world;

import java.util.UUID;

import net.minecraft.network.chat.Component;

public abstract class BossEvent {
    /**
     * The id is drawn at random here; in Minecraft, the constructor takes the UUID as its first
     * argument.
     */
    private final UUID id = UUID.randomUUID();
    protected Component name;
    protected float progress = 1.0F;
    protected BossBarColor color;
    protected BossBarOverlay overlay;
    protected boolean darkenScreen;
    protected boolean playBossMusic;
    protected boolean createWorldFog;

    protected BossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        this.name = name;
        this.color = color;
        this.overlay = overlay;
    }

    public UUID getId() { return id; }
    public Component getName() { return name; }
    public void setName(Component name) { this.name = name; }
    public float getProgress() { return progress; }
    public void setProgress(float p) { progress = p; }
    public BossBarColor getColor() { return color; }
    public void setColor(BossBarColor c) { color = c; }
    public void setOverlay(BossBarOverlay o) { overlay = o; }
    public BossEvent setDarkenScreen(boolean v) { darkenScreen = v; return this; }
    public BossEvent setCreateWorldFog(boolean v) { createWorldFog = v; return this; }

    public enum BossBarColor { PINK, BLUE, RED, GREEN, YELLOW, PURPLE, WHITE }
    public enum BossBarOverlay { PROGRESS, NOTCHED_6, NOTCHED_10, NOTCHED_12, NOTCHED_20 }
}
