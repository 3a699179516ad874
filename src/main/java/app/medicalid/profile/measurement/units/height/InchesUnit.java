package app.medicalid.profile.measurement.units.height;

import android.widget.EditText;

import app.medicalid.R;

import com.google.a.b.o;

/**
 * Representation of a {@linkplain MeasurementUnit measurement unit} used in the imperial system of measurement.
 * <p>
 * It's used in {@link FeetAndInchesUnit}, but it can be used as a single unit as well.
 */
public class InchesUnit
        extends HeightUnit
{
    public InchesUnit()
    {
        // 2.54 centimeters per inch, so 10 in converts to 25.4 cm.
        super(3, R.string.unit_height_inches, R.string.unit_abbreviation_inches, 2.54f,
                o.a(0.0, 99.0));
    }

    @Override
    public final void configureInput(EditText input)
    {
        super.configureInput(input);
        // Two digits match the upper bound of 99.
        setMaxLength(input, 2);
    }
}
