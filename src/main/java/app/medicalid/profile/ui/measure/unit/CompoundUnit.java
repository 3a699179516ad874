/*
 * Pairs two ScalarUnits whose separately entered amounts are each multiplied by their own factor
 * and summed into one base value.
 */
package app.medicalid.profile.ui.measure.unit;

public class CompoundUnit extends BaseUnit {
    public final ScalarUnit primary;
    public final ScalarUnit secondary;

    public CompoundUnit(int value, int labelResId, ScalarUnit primary, ScalarUnit secondary) {
        super(value, labelResId);
        this.primary = primary;
        this.secondary = secondary;
    }
}
