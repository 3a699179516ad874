package app.medicalid.util;

/**
 * A collection of toast utilities.
 */
public class Toasts {

    /**
     * Private constructor: no instances.
     */
    private Toasts() {}
}
