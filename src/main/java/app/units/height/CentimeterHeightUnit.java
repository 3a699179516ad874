package app.units.height;

import android.widget.EditText;

import app.medicalid.R;

import app.medicalid.profile.ui.measure.unit.ScalarUnit;

import com.google.common.collect.Range;

/**
 * Centimetres, type 0, with factor 1, so the other height factors are given in centimetres. Input
 * is limited to 30–300.
 */
public class CentimeterHeightUnit extends AbstractHeightUnit {
    public CentimeterHeightUnit() { super(0,
            R.string.unit_height_centimeters,
            R.string.unit_abbreviation_centimeters,
            1f,
            Range.closed((double) 30, (double) 300)); }
    @Override public void setNumericInput(EditText editText) {
        super.setNumericInput(editText);
        // Three characters cover the 300 upper bound.
        ScalarUnit.setMaxLength(editText, 3);
    }
}
