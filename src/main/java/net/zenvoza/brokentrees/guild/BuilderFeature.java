package net.zenvoza.brokentrees.guild;

/**
 * Master switch for everything Builder-related. Call-sites check {@link #ENABLED};
 * it is currently off.
 */
public final class BuilderFeature {
    /**
     * A compile-time constant, so javac inlines it into every call-site; changing it means
     * recompiling those callers too.
     */
    public static final boolean ENABLED = false;

    private BuilderFeature() {}
}
