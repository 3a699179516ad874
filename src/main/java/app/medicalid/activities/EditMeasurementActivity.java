/*
 * Lets the user edit one height or weight value of a stored profile, picking its unit from a
 * spinner and typing into one or two number boxes. onCreate picks the unit list and profile fields
 * from the intent extras, onPostCreate starts the load through Callbacks, and onLoadFinished fills
 * the views, then attaches the unit listener and two UnitConversionWatcher instances. Edits gather
 * in pendingValues, keyed by field, which the watchers and the unit listener share with the
 * TextWatchGuard and the two holders. The done action checks the boxes against the selected unit's
 * range, and SaveProfileTask writes a copy of pendingValues in the background.
 */
package app.medicalid.activities;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.g.j;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import app.medicalid.R;
import app.medicalid.measurement.widget.UnitAdapter;
import app.medicalid.measurement.unit.CompoundUnit;
import app.medicalid.measurement.unit.MeasurementTable;
import app.medicalid.measurement.unit.MeasurementTables;
import app.medicalid.measurement.CompoundConverter;
import app.medicalid.measurement.Converter;
import app.medicalid.measurement.MeasurementFormatter;
import app.medicalid.measurement.SingleValueConverter;
import app.medicalid.measurement.widget.UnitSelectionListener;
import app.medicalid.db.AppDatabase;
import app.medicalid.db.model.Profile;
import app.medicalid.util.DoubleHolder;
import app.medicalid.util.FieldTextWatcher;
import app.medicalid.util.IntHolder;
import app.medicalid.util.NumberParser;
import app.medicalid.util.TextWatchGuard;
import app.medicalid.util.TransformException;

import com.crashlytics.android.Crashlytics;
import com.google.common.b.z;
import com.yahoo.squidb.a.i;
import com.yahoo.squidb.d.r;
import com.yahoo.squidb.d.s;

import java.io.Serializable;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

/**
 * {@code EditMeasurementActivity} lets the user edit a single height or weight measurement of a
 * {@link Profile}, together with the unit it is entered in.
 */
public class EditMeasurementActivity extends ProfileActivity {

    /**
     * Row id of the profile being edited, read from the "profileId" extra; -1 means the extra was
     * absent.
     */
    private long profileId;
    /**
     * Unsaved edits keyed by profile field; whether it is empty decides if back asks before
     * discarding and if done saves or cancels.
     */
    private Map<r, Serializable> pendingValues;
    private AppCompatSpinner unitSpinner;
    private UnitAdapter unitAdapter;
    /**
     * Units offered for the chosen measurement; the same array backs the spinner adapter and
     * lookups of the stored unit id.
     */
    private MeasurementTable[] units;
    private Callbacks loaderCallbacks;
    /**
     * First number box; with a compound unit, valueEdit2 holds the other part, and each box has
     * its own unit label.
     */
    private EditText valueEdit1;
    private EditText valueEdit2;
    private TextView unitLabel1;
    private TextView unitLabel2;

    // Fields that will be populated based on the measurement argument provided in onCreate().
    private r.c_2 primaryField;
    /**
     * Profile field holding the stored value, while primaryField holds the stored unit id; both
     * are set from the measurement type.
     */
    private r.b_2 secondaryField;

    // Flag used to toggle text watchers on and off.
    private TextWatchGuard textWatchEnabled = new TextWatchGuard();

    // DoubleHolder and IntHolder used to hold primitive values while editing.
    private DoubleHolder unitValueHolder = new DoubleHolder();
    /**
     * Stored unit id, -1 until the profile loads; it and unitValueHolder are saved across
     * recreation and shared with the unit listener.
     */
    private IntHolder unitPositionHolder = new IntHolder(-1);

    // Returns the layout resource reference for this activity.
    @Override
    protected final int getLayoutResId() {
        return R.layout.activity_edit_measurement;
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        // -1 is the default returned when the extra is missing, which is treated as an error
        // below.
        profileId = getIntent().getLongExtra("profileId", -1);
        if (profileId == -1) {
            Crashlytics.a("Trying to edit measurement with no profile ID specified");
            finish();
        }

        // Determine what measurement to edit, populate fields. Log and finish if unknown argument.
        int userChosenUnitResId = 0;
        String measurementArg = getIntent().getStringExtra("measurementType");
        // The extra selects the toolbar title, the unit list and the pair of profile fields; any
        // other value is logged and the activity finishes.
        switch (measurementArg) {
            case "height":
                userChosenUnitResId = R.string.profile_height;
                units = MeasurementTables.HEIGHT_UNITS;
                primaryField = Profile.HEIGHT_UNIT;
                secondaryField = Profile.HEIGHT;
                break;
            case "weight":
                userChosenUnitResId = R.string.profile_weight;
                units = MeasurementTables.WEIGHT_UNITS;
                primaryField = Profile.WEIGHT_UNIT;
                secondaryField = Profile.WEIGHT;
                break;
            default:
                Crashlytics.a("Unknown measurement argument: " + measurementArg);
                finish();
        }

        // Capacity 2 fits the two fields, unit and value, that can be pending at once.
        pendingValues = new HashMap<>(2);
        valueEdit1 = findEditText(R.id.edittext_value1);
        valueEdit2 = findEditText(R.id.edittext_value2);
        unitLabel1 = findTextView(R.id.textview_unit1);
        unitLabel2 = findTextView(R.id.textview_unit2);
        unitSpinner = (AppCompatSpinner) findViewById(R.id.spinner_unit);

        // The adapter wraps the same units array that onLoadFinished searches by stored id.
        unitAdapter = new UnitAdapter(this, units);
        unitAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        unitSpinner.setAdapter(unitAdapter);

        // Update toolbar.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        e().a().a(userChosenUnitResId);
        e().a().a(true);

        // Created here but used only once onPostCreate starts the load.
        loaderCallbacks = new Callbacks();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit_measurement, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                // With pending edits, back opens a confirm dialog whose discard button finishes;
                // the continue button has no listener, so the user stays. With no edits it
                // finishes at once.
                if (!pendingValues.isEmpty()) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.b(getString(R.string.dialog_discard_changes));
                    builder.a(R.string.dialog_button_discard_and_exit, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                    builder.b(R.string.dialog_button_continue_edition, null);
                    builder.b();
                }
                else {
                    finish();
                }
                handled = true;
                break;
            case R.id.action_done:
                // Done saves only when something changed and every box passes validateInputs; an
                // invalid box leaves the activity open. With nothing pending the result is
                // RESULT_CANCELED.
                if (!pendingValues.isEmpty()) {
                    if (validateInputs()) {
                        new SaveProfileTask().execute();
                    }
                }
                else {
                    setResult(RESULT_CANCELED);
                    finish();
                }
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // onLoadFinished reads savedArguments to restore pending edits, so it is given this
        // creation's state here as well as in onCreateLoader.
        loaderCallbacks.savedArguments = savedInstanceState;
        // Starts the load with id 0, passing the saved state and the callbacks.
        d().a(0, savedInstanceState, loaderCallbacks);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Each pending edit is stored under the string from its field's d(), which onLoadFinished
        // matches against primaryField and secondaryField when restoring.
        for (Map.Entry<r, Serializable> currValue : pendingValues.entrySet()) {
            outState.putSerializable(currValue.getKey().d(), currValue.getValue());
        }
        // Unit id and value are saved even with no edits, so the shown unit survives recreation.
        outState.putInt("bundleUnitPosition", unitPositionHolder.value);
        outState.putDouble("bundleUnitValue", unitValueHolder.value);
    }

    /**
     * Writes the pending edits to the profile off the main thread, then reports RESULT_OK and
     * finishes.
     */
    public final class SaveProfileTask extends AsyncTask<Void, Void, Void> {
        private Map<r, Serializable> valuesToSave;

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            // Copied on the main thread before the background work, so later changes to
            // pendingValues do not alter what is written.
            valuesToSave = new HashMap<>(pendingValues);
        }

        @Override
        protected final Void doInBackground(Void... params) {
            // Built fresh, then given each pending field and the current time as last-modified
            // before being persisted.
            Profile profile = new Profile();
            profile.b(profileId);

            for (Map.Entry<r, Serializable> currentValue : valuesToSave.entrySet()) {
                profile.a(currentValue.getKey(), currentValue.getValue());
            }
            profile.setLastModified(Long.valueOf(System.currentTimeMillis()));
            AppDatabase.getInstance(getApplicationContext()).persist(profile);
            return null;
        }

        @Override
        protected final void onPostExecute(Void v) {
            super.onPostExecute(v);
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Loads the profile's height and weight columns, then fills the views, wires the listeners and
     * restores saved edits.
     */
    private final class Callbacks implements LoaderManager.LoaderCallbacks<i<Profile>> {
        /**
         * State bundle from the last creation, or null on first start.
         */
        private Bundle savedArguments;

        @Override
        public final Loader<i<Profile>> onCreateLoader(int id, Bundle args) {
            savedArguments = args;
            // Selects unit and value columns for both height and weight whatever the measurement
            // type, with a condition built from Profile.ID and profileId.
            s query = s.a(Profile.HEIGHT_UNIT, Profile.HEIGHT, Profile.WEIGHT_UNIT, Profile.WEIGHT)
                    .a(Profile.ID.a((Object) profileId));
            return new com.yahoo.squidb.e.a_2<>(getApplicationContext(), database, Profile.class, query);
        }

        @Override
        public final void onLoaderReset(Loader<i<Profile>> loader) {
        }

        @Override
        public final void onLoadFinished(Loader<i<Profile>> loader, i<Profile> data) {
            // Only the first row of the result is read.
            data.moveToFirst();
            Profile profile = new Profile(data);

            // The stored unit field holds an id, not a spinner position: findById maps it to a
            // unit and the adapter gives that unit's position; false turns off the selection
            // animation.
            unitPositionHolder.value = profile.a(primaryField);
            MeasurementTable unit = MeasurementTables.findById(units, unitPositionHolder.value);
            unitSpinner.setSelection(unitAdapter.getPosition(unit), false);

            // Show the stored value in the stored unit.
            double value = profile.a(secondaryField);
            MeasurementFormatter.displayValue(getApplicationContext(), unit, null, value,
                    valueEdit1, unitLabel1, valueEdit2, unitLabel2);
            // Selecting the text lets the first keystroke replace the loaded value.
            valueEdit1.selectAll();

            // Enabled only after the initial fill, and the watchers are attached later still, so
            // loading never creates a pending edit.
            textWatchEnabled.enable();
            // Passed with pendingValues, the guard and unitPositionHolder to
            // UnitSelectionListener, which shares them with this activity.
            unitValueHolder.value = profile.a(secondaryField);
            unitSpinner.setOnItemSelectedListener(new UnitSelectionListener(
                    getApplicationContext(), primaryField, secondaryField, unitValueHolder,
                    unitAdapter, pendingValues, valueEdit1, valueEdit2, unitLabel1, unitLabel2,
                    textWatchEnabled, unitPositionHolder, profileId));

            // Start listening for text changes now that the initial value has been entered.
            MeasurementFormatter.configureInputs(unit, valueEdit1, valueEdit2);
            // The index tells each watcher which array slot its box fills: 1 for the first box
            // with the second as partner, 0 for the reverse, so the array is always first box then
            // second.
            valueEdit1.addTextChangedListener(new UnitConversionWatcher(unitSpinner, pendingValues,
                    secondaryField, valueEdit2, 1, textWatchEnabled));
            valueEdit2.addTextChangedListener(new UnitConversionWatcher(unitSpinner, pendingValues,
                    secondaryField, valueEdit1, 0, textWatchEnabled));

            // Restore saved instance values, if any exist.
            if (savedArguments != null) {
                // Keys are those written in onSaveInstanceState: the two field keys and the two
                // bundle keys; any other key is ignored.
                for (String key : savedArguments.keySet()) {
                    if (key.equals(primaryField.d())) {
                        // Restored edits go back into pendingValues so back and done still see
                        // them.
                        pendingValues.put(primaryField, savedArguments.getInt(key));
                    }
                    else if (key.equals(secondaryField.d())) {
                        pendingValues.put(secondaryField, savedArguments.getDouble(key));
                    }
                    else if (key.equals("bundleUnitPosition")) {
                        unitPositionHolder.value = savedArguments.getInt("bundleUnitPosition");
                    }
                    else if (key.equals("bundleUnitValue")) {
                        unitValueHolder.value = savedArguments.getDouble("bundleUnitValue");
                    }
                }

                // Temporarily disable the text watchers while the restored values are displayed.
                textWatchEnabled.enabled = false;
                double unitValue = unitValueHolder.value;
                // A pending value edit wins over the held value; e.g. held 70.0 with pending 72.5
                // shows 72.5 in the restored unit.
                if (pendingValues.containsKey(secondaryField)) {
                    unitValue = (Double) pendingValues.get(secondaryField);
                }
                final MeasurementTable displayedUnit = MeasurementTables.findById(units, unitPositionHolder.value);
                MeasurementFormatter.displayValue(getApplicationContext(), displayedUnit, null,
                        unitValue, valueEdit1, unitLabel1, valueEdit2, unitLabel2);
                int newSpinnerPosition = unitAdapter.getPosition(displayedUnit);
                unitSpinner.setSelection(newSpinnerPosition);
                // Turned back on only after the display and spinner update, so later typing is
                // recorded again.
                textWatchEnabled.enabled = true;
            }
        }
    }

    /**
     * Text watcher for one box that turns the pair of boxes into one value for the measurement
     * field, in the unit chosen in the spinner; field and pendingValues go to the FieldTextWatcher
     * base.
     */
    public static final class UnitConversionWatcher extends FieldTextWatcher {
        private final TextWatchGuard enabledFlag;
        private Spinner unitSpinner;
        private EditText valueEdit;
        /**
         * 0 or 1; parseInput uses it to place this box's number in the two-value array.
         */
        private int valueIndex;

        UnitConversionWatcher(
                Spinner unitSpinner, Map<r, Serializable> pendingValues,
                r<Double> field, EditText valueEdit, int valueIndex, TextWatchGuard flag) {
            super(field, pendingValues);
            this.valueEdit = valueEdit;
            this.valueIndex = valueIndex;
            this.enabledFlag = flag;
            this.unitSpinner = unitSpinner;
        }

        private Double parseInput(CharSequence input) throws TransformException {
            Double transformedValue;
            try {
                if (input.length() == 0) {
                    // Empty input is stored as -1.
                    transformedValue = -1.0;
                } else {
                    // Convert the value according to the unit currently selected in the spinner.
                    double userInputValue = NumberParser.parse(input.toString());
                    // Reads the unit at the spinner's current position, so changing the unit
                    // changes how later text is converted.
                    MeasurementTable selectedUnit = ((UnitAdapter) (unitSpinner.getAdapter()))
                            .getItem(unitSpinner.getSelectedItemPosition());
                    // For a compound unit both boxes are parsed and converted together, whichever
                    // box changed.
                    if (selectedUnit instanceof CompoundUnit) {
                        Converter<CompoundUnit, j<Double, Double>> converter =
                                new CompoundConverter((CompoundUnit) selectedUnit);
                        double otherInputValue = NumberParser.parse(valueEdit.getText().toString());
                        double[] rawValues = new double[2];
                        if (valueIndex == 0) {
                            rawValues[0] = otherInputValue;
                            rawValues[1] = userInputValue;
                        } else {
                            rawValues[0] = userInputValue;
                            rawValues[1] = otherInputValue;
                        }
                        transformedValue = converter.convert(rawValues);
                    } else {
                        // A single unit converts only the typed number.
                        Converter<MeasurementTables, Double> converter =
                                new SingleValueConverter((MeasurementTables) selectedUnit);
                        transformedValue = converter.convert(new double[]{userInputValue});
                    }
                }
            } catch (ParseException parseException) {
                // A parse failure reaches the caller of transform as TransformException.
                throw new TransformException();
            }
            return transformedValue;
        }

        @Override
        protected final Serializable transform(CharSequence input) throws TransformException {
            return parseInput(input);
        }

        @Override
        protected final void onTransformError() {
            // Only logs the failure; nothing else is done here.
            b.a.a_2.b("Transformation failed");
        }

        @Override
        public final void afterTextChanged(Editable s) {
            // Only forward the call while text watching is enabled.
            if (enabledFlag.enabled) {
                super.afterTextChanged(s);
            }
        }
    }

    /**
     * Checks the boxes against the unit found from unitPositionHolder, not the spinner position.
     * For a compound unit the first box is checked before the second and only the first failure
     * shows a dialog; a NumberFormatException also gives false.
     */
    private boolean validateInputs() {
        boolean dataValid = false;
        MeasurementTable selectedUnit = MeasurementTables.findById(units, unitPositionHolder.value);
        try {
            if (selectedUnit instanceof CompoundUnit) {
                final CompoundUnit unit = (CompoundUnit) selectedUnit;
                MeasurementTables unit1 = unit.first;
                if (!isInputValid(unit1, valueEdit1)) {
                    showInvalidValueDialog(unit1.getDisplayName(getApplicationContext()), unit1.validRange);
                }
                else {
                    MeasurementTables unit2 = unit.second;
                    if (!isInputValid(unit2, valueEdit2)) {
                        showInvalidValueDialog(unit2.getDisplayName(getApplicationContext()), unit2.validRange);
                    }
                    else {
                        dataValid = true;
                    }
                }
            }
            else {
                MeasurementTables unit = (MeasurementTables) selectedUnit;
                dataValid = isInputValid(unit, valueEdit1);
                if (!dataValid) {
                    showInvalidValueDialog(unit.getDisplayName(getApplicationContext()), unit.validRange);
                }
            }
        } catch (NumberFormatException ignored) {}
        return dataValid;
    }

    /**
     * Empty text is valid and unparsable text invalid; otherwise the number must pass the unit's
     * validRange check.
     */
    private static boolean isInputValid(MeasurementTables unit, EditText editText) {
        boolean valueValid = false;
        try {
            String enteredValue = editText.getText().toString();
            if (enteredValue == null || enteredValue.isEmpty()) {
                // Empty values are allowed.
                valueValid = true;
            } else {
                double parsedValue = NumberParser.parse(enteredValue);
                valueValid = unit.validRange.c(parsedValue);
            }
        } catch (ParseException ignored) {}
        return valueValid;
    }

    /**
     * The body shows the unit name and two Double values from validationRange through intValue(),
     * which drops the fraction, so 2.5 shows as 2.
     */
    private void showInvalidValueDialog(String friendlyName, z<Double> validationRange) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.b(getString(R.string.dialog_invalid_value_body, friendlyName,
                validationRange.b.a().intValue(), validationRange.c.a().intValue()));
        builder.a(getString(R.string.dialog_invalid_value_title));
        // The OK button only dismisses, leaving the user on the form.
        builder.a(R.string.action_ok, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.b();
    }
}
