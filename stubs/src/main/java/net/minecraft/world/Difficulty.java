// Stand-in for Minecraft's Difficulty: plain, only what this project calls.
package net.minecraft.world;

public enum Difficulty { PEACEFUL, EASY, NORMAL, HARD;
    public int getId() { return ordinal(); }
}
