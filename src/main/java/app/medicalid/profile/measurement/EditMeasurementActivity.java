/*
 * Lets the user view and edit one profile measurement, height or weight, chosen by the
 * "measurementType" extra, in two linked input fields with a unit spinner. onCreate picks the unit
 * set and the pair of profile properties for that type, finds the views and starts observing the
 * profile. Each emission of the profile then runs bindMeasurement, which fills the fields and
 * wires up the spinner listener and both text watchers. The guard, lastValue and selection holders
 * are shared by reference with those listeners, so a change made through one is seen by the
 * others.
 */
package app.medicalid.profile.measurement;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;

import app.medicalid.R;
import app.medicalid.util.MedicalIdUtils;
import app.medicalid.db.Profile;
import app.medicalid.profile.model.ProfileSnapshot;
import app.medicalid.profile.ui.BaseProfileActivity;
import app.medicalid.profile.ui.ProfileViewModel;
import app.medicalid.profile.ui.measure.ConversionTextWatcher;
import app.medicalid.profile.ui.measure.adapter.UnitSelectionListener;
import app.medicalid.profile.ui.measure.adapter.UnitSpinnerAdapter;
import app.medicalid.profile.ui.measure.unit.BaseUnit;
import app.medicalid.profile.ui.measure.unit.ScalarUnit;
import app.avatar.BooleanHolder;
import app.avatar.DoubleHolder;
import app.avatar.IntHolder;

import com.yahoo.squidb.sql.Property;

/**
 * Activity for editing measurements for weight and height
 */
public class EditMeasurementActivity extends BaseProfileActivity {

    /**
     * Two entry fields, each with its own unit label; the second field also shows the measurement
     * title as its hint.
     */
    public EditText valueField1;
    public EditText valueField2;
    public TextView unitLabel1;
    public TextView unitLabel2;
    public AppCompatSpinner unitSpinner;
    public ProfileViewModel viewModel;
    public BaseUnit[] units;
    public UnitSpinnerAdapter unitAdapter;
    /**
     * Picked in onCreate from the measurement type, so the same binding code reads and writes
     * either the height or the weight columns.
     */
    public Property.IntegerProperty unitKey;
    public Property.DoubleProperty valueKey;
    public long profileId;
    /**
     * Mutable holders passed by reference to the UnitSelectionListener and the
     * ConversionTextWatchers, so all of them read and write the same values; -1 and false are the
     * starting values until the first profile is bound.
     */
    public BooleanHolder guard = new BooleanHolder(false);
    public DoubleHolder lastValue = new DoubleHolder(-1);
    public IntHolder selection = new IntHolder(-1);
    /**
     * Kept in fields so the next bindMeasurement call can detach them before it attaches new ones.
     */
    private ConversionTextWatcher watcher1;
    private ConversionTextWatcher watcher2;

    /**
     * Measurement types
     */
    private interface MeasurementType {
        /**
         * String values expected in the "measurementType" extra; the switch in onCreate compares
         * against them.
         */
        String Height = "height";
        String Weight = "weight";
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_edit_measurement;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The result is set to OK before the switch, so it is set for every menu item, whether it
        // is the up button or an item handled by the superclass.
        setResult(RESULT_OK);
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stays 0 when the measurement type is unknown.
        int title = 0;
        String measureType;
        Intent intent = getIntent();
        // Gives -1 when the extra is missing, and that value is still passed to loadProfile.
        profileId = intent.getLongExtra("profileId", -1);
        viewModel = new ViewModelProvider(this).get(ProfileViewModel.class);
        viewModel.loadProfile(profileId);
        // The observer is registered before the switch sets units and the keys; LiveData delivers
        // values only once the activity is started, which is after onCreate returns.
        viewModel.profileLiveData.observe(this, this::bindMeasurement);
        measureType = intent.getStringExtra("measurementType");
        switch (measureType) {
            case MeasurementType.Height:
                title = R.string.profile_height;
                // Height uses the compound unit set and weight the scalar set; the spinner adapter
                // lists whichever array is chosen here.
                units = ScalarUnit.compoundUnits;
                unitKey = Profile.heightUnit;
                valueKey = Profile.heightValue;
                break;
            case MeasurementType.Weight:
                title = R.string.profile_weight;
                units = ScalarUnit.scalarUnits;
                unitKey = Profile.weightUnit;
                valueKey = Profile.weightValue;
                break;
            default:
                timber.log.Timber.w("Unknown measurement argument: %s", measureType);
                finish();
        }

        valueField1 = findEditTextById(R.id.edittext_value1);
        valueField2 = findEditTextById(R.id.edittext_value2);
        valueField2.setHint(title);
        unitLabel1 = findTextViewById(R.id.textview_unit1);
        unitLabel1.setLabelFor(R.id.edittext_value1);
        unitLabel2 = findTextViewById(R.id.textview_unit2);
        unitSpinner = findViewById(R.id.spinner_unit);
        unitAdapter = new UnitSpinnerAdapter(this, R.layout.spinner_item, units);
        unitAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        unitSpinner.setAdapter(unitAdapter);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Shows the measurement of the given profile and wires up the unit spinner and input fields
     *
     * @param profile the profile to show
     */
    public void bindMeasurement(ProfileSnapshot profile) {
        // The stored unit is an index that pickUnitSet resolves within the unit array chosen in
        // onCreate.
        Integer unitIndex = profile.getValue(unitKey);
        selection.value = unitIndex;
        BaseUnit unit = ScalarUnit.pickUnitSet(this.units, unitIndex);

        // Selects the spinner item at that unit's adapter position; false turns off the selection
        // animation.
        unitSpinner.setSelection(unitAdapter.getPosition(unit), false);

        Double value = profile.getValue(valueKey);

        // update input view
        MedicalIdUtils.displayMeasurement(getApplicationContext(), unit, null, value, this.valueField1, this.unitLabel1, this.valueField2, this.unitLabel2);

        // select all text
        valueField1.selectAll();

        // The guard is raised and the stored value is remembered before the listener and watchers
        // that share these holders are created.
        guard.value = true;
        lastValue.value = profile.getValue(valueKey);

        // ViewModelProvider with the same owner and class returns the activity's existing
        // ProfileViewModel, so this is the same instance as viewModel.
        ProfileViewModel listenerViewModel = new ViewModelProvider(this).get(ProfileViewModel.class);
        listenerViewModel.loadProfile(profileId);

        UnitSelectionListener listener = new UnitSelectionListener(
                getApplicationContext(),
                unitKey,
                valueKey,
                lastValue,
                unitAdapter,
                listenerViewModel,
                valueField1,
                valueField2,
                unitLabel1,
                unitLabel2,
                guard,
                selection,
                profileId
        );
        // A new listener replaces the previous one on every profile emission.
        unitSpinner.setOnItemSelectedListener(listener);
        MedicalIdUtils.configureInputs(unit, valueField1, valueField2);

        // bindMeasurement runs on every profile emission, so the watchers from the previous run
        // are removed first; without this, each emission would add another pair and every
        // keystroke would be converted several times.
        valueField1.removeTextChangedListener(watcher1);
        valueField2.removeTextChangedListener(watcher2);
        // The two watchers mirror each other: each one watches one field and writes to the other,
        // with the 1/true and 0/false arguments swapped.
        watcher1 = new ConversionTextWatcher(getApplicationContext(),
                viewModel,
                valueKey,
                valueField1,
                valueField2,
                unitSpinner,
                1,
                guard,
                true);
        watcher2 = new ConversionTextWatcher(getApplicationContext(),
                viewModel,
                valueKey,
                valueField2,
                valueField1,
                unitSpinner,
                0,
                guard,
                false);
        valueField1.addTextChangedListener(watcher1);
        valueField2.addTextChangedListener(watcher2);

    }

}
