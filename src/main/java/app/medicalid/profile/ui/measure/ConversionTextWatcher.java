/*
 * Turns text typed into a measurement field into a number in the stored base unit, using the unit
 * currently selected in the spinner. The shared BooleanHolder gates afterTextChanged, so while it
 * is false, edits skip the superclass entirely. For a compound unit, the amounts in both fields
 * are combined. Out-of-range input sets an error on the first field and throws
 * InvalidValueException. Unparsable text becomes a ConversionException, which onValidationError
 * only logs.
 */
package app.medicalid.profile.ui.measure;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Spinner;

import app.medicalid.R;
import app.medicalid.profile.ui.ProfileViewModel;
import app.medicalid.profile.ui.measure.adapter.UnitSpinnerAdapter;
import app.medicalid.profile.ui.measure.convert.error.ConversionException;
import app.medicalid.profile.ui.measure.convert.error.InvalidValueException;
import app.medicalid.profile.ui.measure.unit.BaseUnit;
import app.medicalid.profile.ui.measure.unit.CompoundUnit;
import app.medicalid.profile.ui.measure.unit.ScalarUnit;
import app.avatar.BooleanHolder;
import app.avatar.ValidatingTextWatcher;

import com.yahoo.squidb.sql.Property;

import java.io.Serializable;
import java.text.ParseException;

import app.medicalid.util.MedicalIdUtils;

public final class ConversionTextWatcher extends ValidatingTextWatcher {
    public final BooleanHolder state;
    public final Context context;

    public boolean        primaryFirst;
    public int            order;
    public EditText       firstEditText;
    public EditText       secondEditText;
    public Spinner        unitSpinner;

    /**
     * Converts the text entered for a measurement into the value in base units,
     * using the unit selected in the spinner. Text changes are ignored while
     * the state holder is false, so the fields can be rewritten without a loop.
     */
    public ConversionTextWatcher(
            Context context, ProfileViewModel viewModel,
            Property<Double> preference,
            EditText firstEditText, EditText secondEditText,
            Spinner unitSpinner, int order, BooleanHolder state,
            boolean primaryFirst
    ) {
        super(viewModel, preference);
        this.context = context;
        this.firstEditText = firstEditText;
        this.secondEditText = secondEditText;
        this.order = order;
        this.state = state;
        this.unitSpinner = unitSpinner;
        this.primaryFirst = primaryFirst;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Other code can set this holder to false while it rewrites the fields, so that its own
        // writes are not parsed again.
        if (state.value) {
            super.afterTextChanged(editable);
        }
    }

    @Override
    public Serializable parse(CharSequence text) throws ConversionException {
        try {
            double inputValue;

            // An empty field yields -1 directly, with no unit lookup, range check or factor
            // applied.
            if (text.length() == 0) {
                inputValue = -1;
            } else {
                // A ParseException from here or from the second field is turned into a
                // ConversionException below.
                inputValue = MedicalIdUtils.parseDouble(text.toString());

                // The spinner's adapter must be a UnitSpinnerAdapter, or this cast fails.
                UnitSpinnerAdapter adapter = (UnitSpinnerAdapter) unitSpinner.getAdapter();
                BaseUnit unit = adapter.getItem(unitSpinner.getSelectedItemPosition());

                if (unit instanceof CompoundUnit) {
                    CompoundUnit compoundUnit = (CompoundUnit) unit;

                    // an empty second field counts as 0
                    double secondEditTextInput = 0;
                    String secondInputString = secondEditText.getText().toString();
                    if (!TextUtils.isEmpty(secondInputString)) {
                        // Only the first field's amount is range-checked; the second field is
                        // parsed but never validated.
                        secondEditTextInput = MedicalIdUtils.parseDouble(secondInputString);
                    }

                    ScalarUnit primaryUnit = primaryFirst ? compoundUnit.primary : compoundUnit.secondary;
                    validateInput(firstEditText, primaryUnit, inputValue);

                    // the order decides which field holds the primary and which the secondary amount
                    double[] values = new double[2];

                    // With factors 10 and 1, order 1, a first field of "3" and a second of "4",
                    // the values are [3, 4] and the result is 34. With order 0, the fields swap
                    // roles, so a first field of "4" and a second of "3" also give 34.
                    if (order == 0) {
                        values[0] = secondEditTextInput;
                        values[1] = inputValue;
                    } else {
                        values[0] = inputValue;
                        values[1] = secondEditTextInput;
                    }

                    inputValue = (values[0] * compoundUnit.primary.factor)
                            + (values[1] * compoundUnit.secondary.factor);

                } else {
                    // Any unit that is not a CompoundUnit is cast to ScalarUnit. For example, with
                    // factor 2, an input of 5 returns 10.
                    ScalarUnit scalarUnit = (ScalarUnit) unit;
                    validateInput(firstEditText, scalarUnit, inputValue);

                    double[] values = new double[] { inputValue };
                    inputValue = values[0] * scalarUnit.factor;
                }
            }

            // The double is boxed to Double to satisfy the Serializable return type.
            return inputValue;
        } catch (ParseException pe) {
            throw new ConversionException();
        }
    }

    /**
     * On failure, the error text shows the unit name and the range bounds truncated by intValue,
     * so a range of 0.5 to 300.7 reads 0 to 300. On success, any earlier error on the field is
     * cleared.
     */
    public final void validateInput(EditText editText, ScalarUnit unit, double inputValue)
            throws InvalidValueException {
        if (!unit.range.contains(inputValue)) {
            String unitName = unit.getName(context);
            int min = unit.range.lowerEndpoint().intValue();
            int max = unit.range.upperEndpoint().intValue();

            editText.setError(context.getString(R.string.dialog_invalid_value_body, unitName, min, max));
            throw new InvalidValueException();
        }

        editText.setError(null);
    }

    @Override
    public void onValidationError(ConversionException e) {
        // Parse failures only reach the log here; no error is set on the field.
        timber.log.Timber.d("Transformation failed");
    }
}
