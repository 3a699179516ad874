/*
 * Mutable box for one int, so that code can share and update it by reference.
 */
package app.avatar;

public final class IntHolder {
    public int value;

    public IntHolder(int value) {
        this.value = value;
    }
}
