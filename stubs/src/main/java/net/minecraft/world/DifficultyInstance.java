// Stand-in for Minecraft's DifficultyInstance: plain, only what this project calls.
package net.minecraft.world;

public class DifficultyInstance {
    private final Difficulty base;

    public DifficultyInstance(Difficulty base) {
        this.base = base;
    }

    public Difficulty getDifficulty() { return base; }
    public float getEffectiveDifficulty() { return base.getId(); }
    public float getSpecialMultiplier() { return 0; }
}
