package app.medicalid.profile.measurement.units.weight;

import app.medicalid.profile.measurement.units.SimpleMeasurementUnit;

import com.google.a.b.o;

/**
 * The abstract representation of a {@linkplain MeasurementUnit measurement unit} for weight.
 */
public abstract class WeightUnit
        extends SimpleMeasurementUnit
{
    /**
     * Adds nothing to SimpleMeasurementUnit; it only marks a unit as a weight unit.
     */
    protected WeightUnit(int id, int labelResId, int abbrevResId, float stdRatio, o<Double> prismBounds)
    {
        super(id, labelResId, abbrevResId, stdRatio, prismBounds);
    }
}
