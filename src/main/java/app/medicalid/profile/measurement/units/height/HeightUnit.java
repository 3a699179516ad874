package app.medicalid.profile.measurement.units.height;

import app.medicalid.profile.measurement.units.SimpleMeasurementUnit;

import com.google.a.b.o;

/**
 * The abstract representation of a {@linkplain MeasurementUnit measurement unit} for height.
 */
public abstract class HeightUnit
    extends SimpleMeasurementUnit
{
    /**
     * Adds nothing to SimpleMeasurementUnit; it only marks a unit as a height unit.
     */
    protected HeightUnit(int id, int labelResId, int abbrevResId, float stdRatio, o<Double> prismBounds)
    {
        super(id, labelResId, abbrevResId, stdRatio, prismBounds);
    }
}
