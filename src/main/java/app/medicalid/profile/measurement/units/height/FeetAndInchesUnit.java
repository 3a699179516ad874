package app.medicalid.profile.measurement.units.height;

import app.medicalid.R;
import app.medicalid.profile.measurement.units.CompoundMeasurementUnit;

/**
 * Representation of a {@linkplain MeasurementUnit measurement unit} for the imperial system of measurement,
 * composed of feet and inches.
 *
 * @see MeasurementUnit
 * @see CompoundMeasurementUnit
 * @see FeetUnit
 * @see InchesUnit
 */
public class FeetAndInchesUnit
        extends CompoundMeasurementUnit
{
    /**
     * Id 1. Feet and inches are separate unit instances, so each part keeps its own ratio, bounds
     * and input length.
     */
    public FeetAndInchesUnit()
    {
        super(1, R.string.unit_height_feet_and_inches, new FeetUnit(), new InchesUnit());
    }
}
