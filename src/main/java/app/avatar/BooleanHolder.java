/*
 * Mutable box for one boolean, so that code can share and update it by reference.
 */
package app.avatar;

public final class BooleanHolder {
    public boolean value;

    public BooleanHolder(boolean value) {
        this.value = value;
    }
}
