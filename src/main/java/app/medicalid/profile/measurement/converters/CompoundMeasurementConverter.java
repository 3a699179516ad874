package app.medicalid.profile.measurement.converters;

import android.content.Context;

import androidx.core.util.Pair;

import app.medicalid.profile.measurement.units.CompoundMeasurementUnit;
import app.medicalid.util.Numbers;

/**
 * Converts between one base value and a count in each of two simple units.
 */
public class CompoundMeasurementConverter extends MeasurementConverter<CompoundMeasurementUnit, Pair<Double, Double>> {

    public CompoundMeasurementConverter(CompoundMeasurementUnit unit) {
        super(unit);
    }

    @Override
    public final double toBaseValue(final double... values) {
        if (values.length != 2) throw new IllegalArgumentException("Expected 2 values but got " + values.length);
        return unit.firstUnit.factor * values[0] + unit.secondUnit.factor * values[1];
    }

    /**
     * Whole first units come from floor. The remainder is rounded to the nearest second unit, and
     * carries into the first unit when it rounds up to a whole first unit. With
     * factors 12 and 1, 63 splits to (5, 3).
     */
    public final Pair<Double, Double> splitValue(final double value) {
        final double primaryFactor = unit.firstUnit.factor;

        double primaryUnits = Math.floor(value / primaryFactor);
        double secondaryUnits = Math.round((value % primaryFactor) / unit.secondUnit.factor);
        final double secondaryPerPrimary = Math.round(primaryFactor / unit.secondUnit.factor);
        if (secondaryUnits >= secondaryPerPrimary) {
            primaryUnits += 1;
            secondaryUnits -= secondaryPerPrimary;
        }

        return new Pair<>(primaryUnits, secondaryUnits);
    }

    @Override
    public final String format(final Context context, final double value) {
        final Pair<Double, Double> values = splitValue(value);
        return Numbers.format3(values.first) + ' ' + unit.firstUnit.getUnitName(context) + ' ' + Numbers.format3(values.second) + ' ' + unit.secondUnit.getUnitName(context);
    }

}
