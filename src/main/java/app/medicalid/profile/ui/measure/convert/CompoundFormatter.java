/*
 * Formats a stored base-unit value as whole primary units plus rounded secondary units, each
 * followed by its unit name. split does the arithmetic, and format joins the four parts with
 * spaces.
 */
package app.medicalid.profile.ui.measure.convert;

import android.content.Context;

import app.medicalid.profile.ui.measure.unit.CompoundUnit;

import app.medicalid.util.MedicalIdUtils;

public class CompoundFormatter extends ValueFormatter<CompoundUnit, androidx.core.util.Pair<Double, Double>> {


    public CompoundFormatter(CompoundUnit value) {
        super(value);
    }

    @Override
    public String format(Context context, double stored) {
        androidx.core.util.Pair<Double, Double> combined = split(stored);
        Double primaryValue = combined.first;
        Double secondaryValue = combined.second;
        return MedicalIdUtils.formatNumber(primaryValue)
                + " " + context.getString(value.primary.nameResId)
                + " " + MedicalIdUtils.formatNumber(secondaryValue)
                + " " + context.getString(value.secondary.nameResId);
    }

    /**
     * Example with factors 10 and 1: 34 splits into 3 and 4. A remainder that rounds to a full
     * primary unit is carried: 39.8 gives 4 and 0.
     */
    public androidx.core.util.Pair<Double, Double> split(double stored) {
        // Only the floor is kept as the primary amount; the fraction is recomputed below from the
        // remainder.
        double primary = stored / value.primary.factor;
        double primaryValue = Math.floor(primary);
        // The remainder after whole primary units is expressed in secondary units and rounded to a
        // whole number. For example, with factors 10 and 1, a stored value of 34.4 gives a
        // remainder of 4.4, which rounds to 4.
        long secondaryValue = Math.round(stored % value.primary.factor / value.secondary.factor);
        // The number of secondary units in one primary unit, rounded; the carry check below
        // compares against it.
        long secondaryPerPrimary = Math.round(value.primary.factor / value.secondary.factor);
        if (secondaryValue >= secondaryPerPrimary) {
            primaryValue++;
            secondaryValue -= secondaryPerPrimary;
        }

        return new androidx.core.util.Pair<>(
                primaryValue,
                (double) secondaryValue
        );
    }
}
