// Stand-in for Minecraft's DifficultyInstance: plain, only what this project calls.
package net.minecraft.world;

public class DifficultyInstance {
    private final Difficulty base;

    public DifficultyInstance(Difficulty base) {
        this.base = base;
    }

}
