/*
 * Pairs two simple units under one id and label. The compound converter adds their factored values
 * into one base value.
 */
package app.medicalid.profile.measurement.units;

public class CompoundMeasurementUnit extends MeasurementUnit {

    public final SimpleMeasurementUnit firstUnit;
    public final SimpleMeasurementUnit secondUnit;

    public CompoundMeasurementUnit(final int unitId, final int labelResId, final SimpleMeasurementUnit firstUnit, final SimpleMeasurementUnit secondUnit) {
        super(unitId, labelResId);
        this.firstUnit = firstUnit;
        this.secondUnit = secondUnit;
    }

}
