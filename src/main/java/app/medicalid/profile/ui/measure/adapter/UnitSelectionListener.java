package app.medicalid.profile.ui.measure.adapter;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import app.medicalid.profile.model.ProfileSnapshot;
import app.medicalid.profile.ui.ProfileViewModel;
import app.medicalid.profile.ui.measure.unit.BaseUnit;
import app.avatar.BooleanHolder;
import app.avatar.DoubleHolder;
import app.avatar.IntHolder;

import com.yahoo.squidb.sql.Property;

import app.medicalid.util.MedicalIdUtils;

/**
 * When a unit is selected, the input fields are set up for that unit, the
 * current value is shown again in it and the chosen unit is saved. The text
 * watchers are disabled through the flag while the fields are rewritten,
 * otherwise there is a loop.
 */
public class UnitSelectionListener implements AdapterView.OnItemSelectedListener {
    public final BooleanHolder flag;
    public final Context       context;

    /** Receives the value of the selected unit. */
    public final IntHolder      unitHolder;

    public final EditText          firstEditText;
    public final EditText          secondEditText;
    public final ProfileViewModel  viewModel;
    public final TextView          firstLabel;
    public final TextView          secondLabel;
    public final UnitSpinnerAdapter  adapter;
    public final Property.IntegerProperty saveKey;
    public final Property.DoubleProperty readKey;
    public final DoubleHolder          valueHolder;

    public UnitSelectionListener(Context context,
        Property.IntegerProperty saveKey, Property.DoubleProperty readKey,
        DoubleHolder valueHolder, UnitSpinnerAdapter adapter,
        ProfileViewModel viewModel, EditText firstEditText,
        EditText secondEditText, TextView firstLabel,
        TextView secondLabel, BooleanHolder flag, IntHolder unitHolder,
        long unitResId
    ) {
        this.context = context;
        this.saveKey = saveKey;
        this.readKey = readKey;

        this.adapter = adapter;
        this.viewModel = viewModel;
        this.firstEditText = firstEditText;
        this.secondEditText = secondEditText;
        this.firstLabel = firstLabel;
        this.secondLabel = secondLabel;
        this.valueHolder = valueHolder;
        this.flag = flag;
        this.unitHolder = unitHolder;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int unitPos, long id) {
        BaseUnit unit = adapter.getItem(unitPos);
        double value = valueHolder.value;

        viewModel.repository.loadProfileWithContacts(viewModel.profileId, viewModel.profileLiveData);
        ProfileSnapshot profile = viewModel.profileLiveData.getValue();

        if (profile != null) {
            value = profile.getValue(readKey).doubleValue();
        }

        // disable the text watchers while the fields are rewritten
        boolean state = flag.value;
        flag.value = false;

        // The fields are set up for the chosen unit before the value is written into them.
        MedicalIdUtils.configureInputs(unit, firstEditText, secondEditText);
        MedicalIdUtils.displayMeasurement(context, unit, null, value,
                firstEditText, firstLabel,
                secondEditText, secondLabel);

        // From here on, user edits are converted and saved again.
        flag.value = true;
        // The unit's value, not its spinner position, is stored; indexOfValue maps it back to a
        // position.
        viewModel.saveField(saveKey, unit.value);

        unitHolder.value = unit.value;
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) { }
}
