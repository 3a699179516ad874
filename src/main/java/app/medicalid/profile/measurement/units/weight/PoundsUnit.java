package app.medicalid.profile.measurement.units.weight;

import android.widget.EditText;

import app.medicalid.R;

import com.google.a.b.o;

/**
 * Representation of a {@linkplain MeasurementUnit measurement unit} used in the imperial system of measurement.
 * <p>
 * It's used in {@link StonesAndPoundsUnit}, but it can be used as a single unit as well.
 */
public class PoundsUnit
        extends WeightUnit
{
    public PoundsUnit()
    {
        // 0.453592 kilograms per pound, so 150 lb converts to about 68.04 kg.
        super(1, R.string.unit_weight_pounds, R.string.unit_abbreviation_pounds, 0.453592f,
                o.a(0.0, 1600.0));
    }

    @Override
    public final void configureInput(EditText input)
    {
        super.configureInput(input);
        // Five characters leave room beyond the four digits of 1600.
        setMaxLength(input, 5);
    }
}
