package app.units.height;

import android.widget.EditText;

import app.medicalid.R;

import app.medicalid.profile.ui.measure.unit.ScalarUnit;

import com.google.common.collect.Range;

/**
 * Feet, type 2, with factor 30.48, the centimetres in a foot, so 6 ft gives 182.88. Input is
 * limited to 0–9.
 */
public class FeetHeightUnit extends AbstractHeightUnit {
    public FeetHeightUnit() { super(2,
            R.string.unit_height_feet,
            R.string.unit_abbreviation_feet,
            30.48f,
            Range.closed((double) 0, (double) 9)); }
    @Override public void setNumericInput(EditText editText) {
        super.setNumericInput(editText);
        // One character fits the single-digit range.
        ScalarUnit.setMaxLength(editText, 1);
    }
}
