package app.medicalid.profile.measurement.units.weight;

import app.medicalid.R;
import app.medicalid.profile.measurement.units.CompoundMeasurementUnit;

/**
 * Representation of a {@linkplain MeasurementUnit measurement unit} for the imperial system of measurement,
 * composed of stones and pounds.
 *
 * @see MeasurementUnit
 * @see CompoundMeasurementUnit
 * @see PoundsUnit
 * @see StonesUnit
 */
public class StonesAndPoundsUnit
        extends CompoundMeasurementUnit
{
    /**
     * Id 2. It shares its label resource with StonesUnit, and the stones part comes before the
     * pounds part.
     */
    public StonesAndPoundsUnit()
    {
        super(2, R.string.unit_weight_stones, new StonesUnit(), new PoundsUnit());
    }
}
