// Stand-in for Minecraft's Goal: plain, only what this project calls.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

public abstract class Goal {
    private final EnumSet<Flag> flags = EnumSet.noneOf(Flag.class);

    public abstract boolean canUse();
    public boolean canContinueToUse() { return canUse(); }
    public boolean isInterruptable() { return true; }
    public void start() { }
    public void stop() { }
    public void tick() { }
    public boolean requiresUpdateEveryTick() { return false; }
    public void setFlags(EnumSet<Flag> set) { flags.clear(); flags.addAll(set); }
    public EnumSet<Flag> getFlags() { return flags; }
    /**
     * Both return ticks unchanged; Minecraft halves them, rounding up, for goals not updated every
     * tick.
     */
    protected int adjustedTickDelay(int ticks) { return ticks; }
    protected static int reducedTickDelay(int ticks) { return ticks; }

    public enum Flag { MOVE, LOOK, JUMP, TARGET }
}
