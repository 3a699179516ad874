package app.medicalid.profile.measurement.units.weight;

import android.widget.EditText;

import app.medicalid.R;

import com.google.a.b.o;

/**
 * Representation of a {@linkplain MeasurementUnit measurement unit} used in the imperial system of measurement.
 * <p>
 * It's used in {@link StonesAndPoundsUnit}, but it can be used as a single unit as well.
 */
public class StonesUnit
        extends WeightUnit
{
    public StonesUnit()
    {
        // 6.35029 kilograms per stone, which is 14 lb at 0.453592 each, so 10 st converts to about
        // 63.5 kg.
        super(3, R.string.unit_weight_stones, R.string.unit_abbreviation_stones, 6.35029f,
                o.a(1.0, 110.0));
    }

    @Override
    public final void configureInput(EditText input)
    {
        super.configureInput(input);
        setMaxLength(input, 3);
    }
}
