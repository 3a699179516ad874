package app.units.weight;

import app.medicalid.R;

import app.medicalid.profile.ui.measure.unit.CompoundUnit;

/**
 * Weight entered as stones and then pounds under type 2, reusing the stones title string.
 */
public class StonesAndPoundsWeightUnit extends CompoundUnit {
    public StonesAndPoundsWeightUnit() { super(2,
            R.string.unit_weight_stones,
            new StoneWeightUnit(),
            new PoundWeightUnit()
    ); }
}
