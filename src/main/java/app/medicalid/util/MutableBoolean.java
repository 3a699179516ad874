/*
 * Mutable boolean holder; testAndSet returns the previous value and leaves value true.
 */
package app.medicalid.util;

public final class MutableBoolean {

    public boolean value = false;

    public MutableBoolean() {}

    public MutableBoolean(byte b) {}

    public boolean testAndSet() {
        boolean oldValue = value;
        value = true;
        return oldValue;
    }
}
