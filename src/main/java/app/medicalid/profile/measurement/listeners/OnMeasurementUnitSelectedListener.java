/*
 * Reacts to a unit being picked in a spinner. It rebinds the edit fields for that unit, redraws
 * the current value in the new unit, and saves the chosen unit id on the profile. The stored value
 * is always in base units and is not rewritten here; only its display changes. The flag, last
 * value and last unit holders are passed in, so the state they carry is shared with whoever else
 * holds the same objects.
 */
package app.medicalid.profile.measurement.listeners;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import app.medicalid.model.Profile;
import app.medicalid.profile.ProfileViewModel;
import app.medicalid.profile.measurement.MeasurementViewHelper;
import app.medicalid.profile.measurement.units.MeasurementUnit;
import app.medicalid.util.MutableBoolean;
import app.medicalid.util.MutableDouble;
import app.medicalid.util.MutableInteger;

import com.yahoo.squidb.sql.Property;

public class OnMeasurementUnitSelectedListener implements AdapterView.OnItemSelectedListener {

    protected final Context context;
    protected final ProfileViewModel viewModel;
    protected final long targetId;
    protected final MeasurementUnitsAdapter adapter;
    protected final EditText primaryText, secondaryText;
    protected final TextView primaryLabel, secondaryLabel;
    /**
     * Shared flag that stays true while this listener rewrites the input fields.
     */
    protected final MutableBoolean ignoreChanges;
    private final Property.IntegerProperty unitKey;
    private final Property.DoubleProperty valueKey;
    /**
     * Value used when the view model has no profile yet.
     */
    private final MutableDouble lastValue;
    /**
     * Updated with each selected unit id so callers holding the same object see the latest choice.
     */
    private final MutableInteger lastUnit;

    public OnMeasurementUnitSelectedListener(final Context context, final Property.IntegerProperty unitKey, final Property.DoubleProperty valueKey,
                                             final MutableDouble lastValue, final MeasurementUnitsAdapter adapter, final ProfileViewModel viewModel,
                                             final EditText primaryText, final EditText secondaryText, final TextView primaryLabel,
                                             final TextView secondaryLabel, final MutableBoolean ignoreChanges, final MutableInteger lastUnit,
                                             final long targetId) {
        this.context = context;
        this.unitKey = unitKey;
        this.valueKey = valueKey;
        this.viewModel = viewModel;
        this.targetId = targetId;
        this.adapter = adapter;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
        this.primaryLabel = primaryLabel;
        this.secondaryLabel = secondaryLabel;
        this.ignoreChanges = ignoreChanges;
        this.lastValue = lastValue;
        this.lastUnit = lastUnit;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
        // The spinner position maps straight to the adapter's unit array.
        final MeasurementUnit unit = adapter.getItem(position);

        // Fall back to the last known value when no profile is loaded
        double value = lastValue.value;
        // When a profile is loaded, its stored base value wins over lastValue.
        final Profile profile = viewModel.profile.getValue();
        if (profile != null) {
            value = profile.get(valueKey);
        }

        // ignoreChanges is set before the fields are rewritten and cleared
        // afterwards. Other holders of the same flag see both steps.
        ignoreChanges.value = true;

        MeasurementViewHelper.bindInputs(unit, primaryText, secondaryText);
        // The default is null, so a value of -1 or below leaves the field text as it was and only
        // relabels it.
        MeasurementViewHelper.showMeasurement(context, unit, null, value, primaryText, primaryLabel, secondaryText, secondaryLabel);

        ignoreChanges.value = false;

        // The unit id is saved after the fields are redrawn and the flag is cleared.
        viewModel.updateProperty(unitKey, unit.unitId);

        lastUnit.value = unit.unitId;
    }

    @Override
    public void onNothingSelected(final AdapterView<?> parent) {
    }

}
