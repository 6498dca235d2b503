package net.zenvoza.brokentrees.colony;

/**
 * Master switch for the colony system.
 */
public final class ColonyFeature {

    private ColonyFeature() {}

    /**
     * A compile-time constant, so classes that read it inline the value. Recompile them after
     * changing it.
     */
    public static final boolean ENABLED = false;

    /** Starter territory radius around a Town Hall, in blocks. */
    public static final int START_RADIUS = 48;
}
