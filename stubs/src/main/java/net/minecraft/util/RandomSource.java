// Stand-in for Minecraft's RandomSource: plain, only what this project calls.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    int nextInt();
    int nextInt(int bound);
    long nextLong();
    float nextFloat();
    double nextDouble();
    boolean nextBoolean();
    double nextGaussian();
    void setSeed(long seed);

    /**
     * When lo is not below hi, this returns lo; Minecraft's RandomSource throws an
     * IllegalArgumentException there.
     */
    default int nextInt(int lo, int hi) { return lo >= hi ? lo : lo + nextInt(hi - lo); }
    default RandomSource fork() { return create(nextLong()); }

    static RandomSource create() { return create(new Random().nextLong()); }

    static RandomSource create(long seed) {
        Random r = new Random(seed);
        return new RandomSource() {
            @Override public int nextInt() { return r.nextInt(); }
            @Override public int nextInt(int bound) { return r.nextInt(bound); }
            @Override public long nextLong() { return r.nextLong(); }
            @Override public float nextFloat() { return r.nextFloat(); }
            @Override public double nextDouble() { return r.nextDouble(); }
            @Override public boolean nextBoolean() { return r.nextBoolean(); }
            @Override public double nextGaussian() { return r.nextGaussian(); }
            @Override public void setSeed(long seed) { r.setSeed(seed); }
        };
    }
}
