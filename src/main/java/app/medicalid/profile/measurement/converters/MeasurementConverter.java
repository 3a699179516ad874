/*
 * Base for converters that fold a unit's values into one base value and format a base value as
 * text.
 */
package app.medicalid.profile.measurement.converters;

import android.content.Context;

public abstract class MeasurementConverter<T, V> {

    protected final T unit;

    protected MeasurementConverter(final T unit) {
        this.unit = unit;
    }

    public abstract double toBaseValue(final double... values);

    public abstract String format(final Context context, final double value);

}
