package app.medicalid.profile.measurement.units.weight;

import android.widget.EditText;

import app.medicalid.R;

import com.google.a.b.o;

/**
 * Representation of a {@linkplain MeasurementUnit measurement unit} for the metric system of measurement.
 */
public class KilogramsUnit
        extends WeightUnit
{
    public KilogramsUnit()
    {
        // A ratio of 1 makes kilograms the standard weight unit, which the pound and stone ratios
        // convert into.
        super(0, R.string.unit_weight_kilograms, R.string.unit_abbreviation_kilograms, 1,
                o.a(1.0, 700.0));
    }

    @Override
    public final void configureInput(EditText input)
    {
        super.configureInput(input);
        // Five characters leave room beyond the three digits of 700.
        setMaxLength(input, 5);
    }
}
