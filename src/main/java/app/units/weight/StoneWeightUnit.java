package app.units.weight;

import android.widget.EditText;

import app.medicalid.R;

import app.medicalid.profile.ui.measure.unit.ScalarUnit;

import com.google.common.collect.Range;

/**
 * Stones, type 3, with factor 6.35029 kilograms each, so the 110 upper bound is about 698.5 kg.
 * Input is limited to 1–110.
 */
public class StoneWeightUnit extends AbstractWeightUnit {
    public StoneWeightUnit() { super(3,
            R.string.unit_weight_stones,
            R.string.unit_abbreviation_stones,
            6.35029f,
            Range.closed((double) 1, (double) 110)); }
    @Override public void setNumericInput(EditText editText) {
        super.setNumericInput(editText);
        // Three characters cover the 110 upper bound.
        ScalarUnit.setMaxLength(editText, 3);
    }
}
