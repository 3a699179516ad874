package app.units.weight;

import app.medicalid.profile.ui.measure.unit.ScalarUnit;

import com.google.common.collect.Range;

/**
 * Common base for weight units. It passes the type id, string resources, conversion factor and
 * accepted input range to ScalarUnit.
 */
public abstract class AbstractWeightUnit extends ScalarUnit {
    public AbstractWeightUnit(int type, int title, int abbreviation, float toReference, Range<Double> numericInputRange) {
        super(type, title, abbreviation, toReference, numericInputRange);
    }
}
