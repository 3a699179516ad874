package app.units.height;

import app.medicalid.R;

import app.medicalid.profile.ui.measure.unit.CompoundUnit;

/**
 * Height entered as two fields, feet and then inches, combined by CompoundUnit under type 1.
 */
public class FeetAndInchesHeightUnit extends CompoundUnit {
    public FeetAndInchesHeightUnit() { super(1,
            R.string.unit_height_feet_and_inches,
            new FeetHeightUnit(),
            new InchHeightUnit()
    ); }
}
