/*
 * Mutable int holder whose public value starts at the constructor argument.
 */
package app.medicalid.util;

public final class MutableInteger {

    public int value = 0;

    public MutableInteger(int initialValue) {
        value = initialValue;
    }
}
