package unnamed;

/**
 * Single feature flag; always enabled.
 */
public final class FeatureFlags {

    /**
     * Always returns true, so every check on this flag always takes the enabled path.
     */
    public static boolean isEnabled() {
        return true;
    }

}
