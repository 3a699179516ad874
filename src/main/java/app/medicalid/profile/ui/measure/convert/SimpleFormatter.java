/*
 * Formats a stored base-unit value in one ScalarUnit by dividing it by the factor and appending
 * the unit's name. For example, a stored 10 with factor 2 formats 5.
 */
package app.medicalid.profile.ui.measure.convert;

import android.content.Context;

import app.medicalid.profile.ui.measure.unit.ScalarUnit;

import app.medicalid.util.MedicalIdUtils;

public class SimpleFormatter extends ValueFormatter<ScalarUnit, Double> {

    public SimpleFormatter(ScalarUnit value) {
        super(value);
    }

    @Override
    public String format(Context context, double stored) {
        double converted = stored / value.factor;
        return MedicalIdUtils.formatNumber(converted) + " " + context.getString(value.nameResId);
    }
}
