package app.medicalid.util;

/**
 * Mutable value type that can be used from inner classes and anonymous inner classes.
 */
public final class MutableDouble {

    /**
     * Starts at -1, not 0, until a caller assigns it.
     */
    public double value = -1;

}
