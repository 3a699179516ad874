/*
 * Mutable box for one double, so that code can share and update it by reference.
 */
package app.avatar;

public final class DoubleHolder {
    public double value;

    public DoubleHolder(double value) {
        this.value = value;
    }
}
