/*
 * A unit entered as a single amount, plus shared static helpers for choosing units and setting up
 * input fields. The two static unit arrays feed pickUnitSet. pickUnitSet chooses a default by
 * device country when no unit is saved yet, then finds the unit by its value. The other helpers
 * configure EditText length, input type and allowed characters.
 */
package app.medicalid.profile.ui.measure.unit;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.widget.EditText;

import app.units.height.CentimeterHeightUnit;
import app.units.height.FeetAndInchesHeightUnit;
import app.units.weight.KilogramWeightUnit;
import app.units.weight.PoundWeightUnit;
import app.units.weight.StonesAndPoundsWeightUnit;

import com.google.common.collect.Range;

import app.medicalid.util.MedicalIdUtils;

/**
 * A unit entered as a single amount; the factor converts it to the stored base
 * unit and the range bounds the valid input.
 */
public abstract class ScalarUnit extends BaseUnit {

    /**
     * A single static listener shared by every field, accepting only digits, '.' and ','.
     */
    public static final DigitsKeyListener digitsFilter = DigitsKeyListener.getInstance("0123456789.,");

    public final int nameResId;
    /**
     * The factor is a float, so it is widened to double when multiplied in the conversions.
     */
    public final float factor;
    public final Range<Double> range;

    /**
     * pickUnitSet compares arrays by reference, so country defaults apply only when these exact
     * arrays are passed.
     */
    public static final BaseUnit[] compoundUnits = new BaseUnit[] {
            new CentimeterHeightUnit(),
            new FeetAndInchesHeightUnit(),
        };

    public static final BaseUnit[] scalarUnits = new BaseUnit[] {
            new KilogramWeightUnit(),
            new PoundWeightUnit(),
            new StonesAndPoundsWeightUnit()
    };

    public ScalarUnit(int value, int labelResId, int nameResId, float factor, Range<Double> range) {
        super(value, labelResId);
        this.nameResId = nameResId;
        this.factor = factor;
        this.range = range;
    }

    public static BaseUnit pickUnitSet(BaseUnit[] units, int unitValue) {
        // -1 marks that no unit has been chosen yet.
        if (unitValue == -1) {

            // no unit chosen yet: pick a default from the device's country
            if (units == compoundUnits) {
                String locale = MedicalIdUtils.getLocale().getCountry();

                // For US, MM and LR the default is the unit with value 1; every other country gets
                // value 0.
                switch (locale) {
                    case "US":
                    case "MM":
                    case "LR":
                        unitValue = 1;
                        break;
                    default:
                        unitValue = 0;
                }
            } else if (units == scalarUnits) {
                String locale = MedicalIdUtils.getLocale().getCountry();

                // This array adds a third case: GB and IE get value 2. For any array other than
                // these two, -1 stays and indexOfValue maps it to the first unit.
                switch (locale) {
                    case "US":
                    case "MM":
                    case "LR":
                        unitValue = 1;
                        break;
                    case "GB":
                    case "IE":
                        unitValue = 2;
                        break;
                    default:
                        unitValue = 0;
                }
            }
        }

        try {
            return units[indexOfValue(units, unitValue)];
        } catch (ArrayIndexOutOfBoundsException exception) {
            return units[0];
        }
    }

    /**
     * A linear search that returns the position of the first unit whose value matches, so with
     * duplicate values the earliest wins. For units with values 0, 1 and 2, a value of 2 gives
     * index 2.
     */
    public static int indexOfValue(BaseUnit[] units, int value) {
        int i = 0;

        for (BaseUnit unit: units) {
            if (unit.value == value) {
                return i;
            }
            i++;
        }

        // unknown values fall back to the first unit
        return 0;
    }

    /**
     * setFilters replaces any filters already on the field, leaving only this length limit.
     */
    public static void setMaxLength(EditText editText, int maxLength) {
        editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
    }

    /**
     * The input type is set first; the key listener set afterwards limits typed characters to
     * those of digitsFilter.
     */
    public void setNumericInput(EditText editText) {
        editText.setInputType((InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED));
        editText.setKeyListener(digitsFilter);
    }

    /**
     * validateInput uses this name in its out-of-range message.
     */
    public String getName(Context context) {
        return context.getString(nameResId);
    }
}
