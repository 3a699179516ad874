package app.medicalid.profile.measurement.units.height;

import android.widget.EditText;

import app.medicalid.R;

import com.google.a.b.o;

/**
 * Representation of a {@linkplain MeasurementUnit measurement unit} for the metric system of measurement.
 */
public class CentimetersUnit
        extends HeightUnit
{
    /**
     * A ratio of 1 makes centimeters the standard height unit, which the feet and inches ratios
     * convert into.
     */
    public CentimetersUnit()
    {
        super(0, R.string.unit_height_centimeters, R.string.unit_abbreviation_centimeters, 1,
                o.a(30.0, 300.0));
    }

    @Override
    public final void configureInput(EditText input)
    {
        super.configureInput(input);
        // Three digits cover the upper bound of 300.
        setMaxLength(input, 3);
    }
}
