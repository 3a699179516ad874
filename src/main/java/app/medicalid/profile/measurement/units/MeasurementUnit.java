/*
 * Root of all units: a numeric id that is compared and stored, plus a string resource for the
 * picker label.
 */
package app.medicalid.profile.measurement.units;

import android.content.Context;

public abstract class MeasurementUnit {

    public final int unitId;
    protected final int labelResId;

    public MeasurementUnit(final int unitId, final int labelResId) {
        this.unitId = unitId;
        this.labelResId = labelResId;
    }

    public final String getLabel(final Context context) {
        return context.getString(labelResId);
    }

}
