package app.units.height;

import android.widget.EditText;

import app.medicalid.R;

import app.medicalid.profile.ui.measure.unit.ScalarUnit;

import com.google.common.collect.Range;

/**
 * Inches, type 3, with factor 2.54 centimetres each, so 12 in gives 30.48, equal to one foot.
 * Input is limited to 0–99.
 */
public class InchHeightUnit extends AbstractHeightUnit {
    public InchHeightUnit() { super(3,
            R.string.unit_height_inches,
            R.string.unit_abbreviation_inches,
            2.54f,
            Range.closed((double) 0, (double) 99)); }
    @Override public void setNumericInput(EditText editText) {
        super.setNumericInput(editText);
        // Two characters fit the 0–99 range.
        ScalarUnit.setMaxLength(editText, 2);
    }
}
