package app.medicalid.profile.measurement.units.height;

import android.widget.EditText;

import app.medicalid.R;

import com.google.a.b.o;

/**
 * Representation of a {@linkplain MeasurementUnit measurement unit} used in the imperial system of measurement.
 * <p>
 * It's used in {@link FeetAndInchesUnit}, but it can be used as a single unit as well.
 */
public class FeetUnit
        extends HeightUnit
{
    public FeetUnit()
    {
        // 30.48 centimeters per foot, so 6 ft converts to 182.88 cm.
        super(2, R.string.unit_height_feet, R.string.unit_abbreviation_feet, 30.48f,
                o.a(1.0, 9.0));
    }

    @Override
    public final void configureInput(EditText input)
    {
        super.configureInput(input);
        // One digit matches the upper bound of 9.
        setMaxLength(input, 1);
    }
}
