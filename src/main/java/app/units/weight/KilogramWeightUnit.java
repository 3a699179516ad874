package app.units.weight;

import android.widget.EditText;

import app.medicalid.R;

import app.medicalid.profile.ui.measure.unit.ScalarUnit;

import com.google.common.collect.Range;

/**
 * Kilograms, type 0, with factor 1, so the other weight factors are given in kilograms. Input is
 * limited to 1–700.
 */
public class KilogramWeightUnit extends AbstractWeightUnit {
    public KilogramWeightUnit() { super(0,
            R.string.unit_weight_kilograms,
            R.string.unit_abbreviation_kilograms,
            1f,
            Range.closed((double) 1, (double) 700)); }
    @Override public void setNumericInput(EditText editText) {
        super.setNumericInput(editText);
        // Five characters leave room for a decimal such as "123.4".
        ScalarUnit.setMaxLength(editText, 5);
    }
}
