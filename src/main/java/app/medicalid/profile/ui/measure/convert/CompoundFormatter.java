package app.medicalid.profile.ui.measure.convert;

import android.content.Context;

import app.medicalid.profile.ui.measure.unit.CompoundUnit;

import shared.common.util.helpers.MedicalIdUtils;

/**
 * Formats a stored value as whole primary units plus a rounded remainder in secondary units.
 */
public class CompoundFormatter extends ValueFormatter<CompoundUnit, b.j.l.b_2<Double, Double>> {


    public CompoundFormatter(CompoundUnit value) {
        super(value);
    }

    @Override
    public String format(Context context, double stored) {
        b.j.l.b_2<Double, Double> combined = split(stored);
        Double primaryValue = combined.a;
        Double secondaryValue = combined.b;
        return MedicalIdUtils.formatNumber(primaryValue)
                + " " + context.getString(value.primary.nameResId)
                + " " + MedicalIdUtils.formatNumber(secondaryValue)
                + " " + context.getString(value.secondary.nameResId);
    }

    /**
     * Example with factors 10 and 1: 34 splits into 3 and 4. Rounding can reach a full primary
     * unit: 39.8 gives 3 and 10.
     */
    public b.j.l.b_2<Double, Double> split(double stored) {
        double primary = stored / value.primary.factor;
        double primaryValue = Math.floor(primary);
        long secondaryValue = Math.round(stored % value.primary.factor / value.secondary.factor);

        return new b.j.l.b_2<>(
                primaryValue,
                (double) secondaryValue
        );
    }
}
