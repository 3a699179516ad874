/*
 * Converts between base values and one simple unit using its factor: base equals factor times
 * value, and the unit value equals base divided by factor.
 */
package app.medicalid.profile.measurement.converters;

import android.content.Context;

import app.medicalid.profile.measurement.units.SimpleMeasurementUnit;
import app.medicalid.util.Numbers;

import java.util.Arrays;

public class SimpleMeasurementConverter extends MeasurementConverter<SimpleMeasurementUnit, Double> {

    public SimpleMeasurementConverter(SimpleMeasurementUnit unit) {
        super(unit);
    }

    @Override
    public final double toBaseValue(final double... values) {
        // Accepts at most one value. With a factor of 2.54, an input of 10 gives a base value of
        // 25.4.
        if (values.length > 1) throw new IllegalStateException("More values than expected: " + Arrays.toString(values));
        return unit.factor * values[0];
    }

    public final Double toUnitValue(final double value) {
        return value / unit.factor;
    }

    @Override
    public final String format(final Context context, final double value) {
        return Numbers.format3(toUnitValue(value)) + ' ' + unit.getUnitName(context);
    }

}
