/*
 * Holds a unit's selection value, which is saved and matched, and the string resource labelling it
 * in spinners.
 */
package app.medicalid.profile.ui.measure.unit;

public abstract class BaseUnit {
    public final int value;
    public final int labelResId;

    public BaseUnit(int value, int labelResId) {
        this.value = value;
        this.labelResId = labelResId;
    }
}
