package net.zenvoza.brokentrees.kingdom;

/** Feature flag for Kingdom management. Flip to true to enable. */
public final class KingdomFeature {
    /**
     * As a compile-time constant, it is inlined into callers, so changing it requires recompiling
     * the code that reads it.
     */
    public static final boolean ENABLED = false; // disabled by default
    private KingdomFeature() {}
}
