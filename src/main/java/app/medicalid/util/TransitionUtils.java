package app.medicalid.util;

/**
 * A collection of transition utilities.
 */
public final class TransitionUtils {

    /**
     * Private constructor: no instances.
     */
    private TransitionUtils() {}
}
