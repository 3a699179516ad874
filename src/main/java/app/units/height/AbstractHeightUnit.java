/*
 * Common base for height units. It passes the type id, string resources, conversion factor and
 * accepted input range to ScalarUnit.
 */
package app.units.height;

import app.medicalid.profile.ui.measure.unit.ScalarUnit;

import com.google.common.collect.Range;

public abstract class AbstractHeightUnit extends ScalarUnit {
    public AbstractHeightUnit(int type, int title, int abbreviation, float toReference, Range<Double> numericInputRange) {
        super(type, title, abbreviation, toReference, numericInputRange);
    }
}
