package app.units.weight;

import android.widget.EditText;

import app.medicalid.R;

import app.medicalid.profile.ui.measure.unit.ScalarUnit;

import com.google.common.collect.Range;

/**
 * Pounds, type 1, with factor 0.453592 kilograms each, so the 1600 upper bound is about 725.7 kg.
 */
public class PoundWeightUnit extends AbstractWeightUnit {
    public PoundWeightUnit() { super(1,
            R.string.unit_weight_pounds,
            R.string.unit_abbreviation_pounds,
            0.453592f,
            Range.closed((double) 0, (double) 1600)); }
    @Override public void setNumericInput(EditText editText) {
        super.setNumericInput(editText);
        // Five characters fit "1600" plus a decimal point, or one decimal digit.
        ScalarUnit.setMaxLength(editText, 5);
    }
}
