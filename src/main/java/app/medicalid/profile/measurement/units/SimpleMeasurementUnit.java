/*
 * Describes one unit that converts to a base value through a factor. It also holds the shared
 * height and weight unit arrays and chooses a default unit from a stored id or the current
 * country. configureInput and setMaxLength prepare edit fields for entering numbers. getUnitName
 * gives the short unit name shown next to numbers, while getLabel gives the picker text.
 */
package app.medicalid.profile.measurement.units;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.widget.EditText;

import app.medicalid.profile.measurement.units.height.CentimetersUnit;
import app.medicalid.profile.measurement.units.height.FeetAndInchesUnit;
import app.medicalid.profile.measurement.units.weight.KilogramsUnit;
import app.medicalid.profile.measurement.units.weight.PoundsUnit;
import app.medicalid.profile.measurement.units.weight.StonesAndPoundsUnit;
import app.medicalid.util.Locales;

import com.google.a.b.o;

public abstract class SimpleMeasurementUnit extends MeasurementUnit {

    /**
     * A single listener shared by every input; it accepts digits, dot and comma.
     */
    private static final DigitsKeyListener digitsListener = DigitsKeyListener.getInstance("0123456789.,");

    /**
     * Array order is the spinner order. findDefault checks for these exact array instances.
     */
    public static final MeasurementUnit[] heightUnits = new MeasurementUnit[]{new CentimetersUnit(), new FeetAndInchesUnit()};
    public static final MeasurementUnit[] weightUnits = new MeasurementUnit[]{new KilogramsUnit(), new PoundsUnit(), new StonesAndPoundsUnit()};

    protected final int nameResId;
    /**
     * Multiply a value in this unit by the factor to get the base value.
     */
    public final float factor;
    public final o<Double> range;

    protected SimpleMeasurementUnit(final int unitId, final int labelResId, final int nameResId, final float factor, o<Double> range) {
        super(unitId, labelResId);
        this.nameResId = nameResId;
        this.factor = factor;
        this.range = range;
    }

    public final String getUnitName(final Context context) {
        return context.getString(nameResId);
    }

    /**
     * Returns the index of the first unit whose id matches. When nothing matches it returns 0, so
     * an unknown id selects the first unit.
     */
    public static int indexOf(final MeasurementUnit[] units, final int unitId) {
        int i = 0;
        for (final MeasurementUnit unit : units) {
            if (unit.unitId == unitId) return i;
            i++;
        }
        return 0;
    }

    protected static void setMaxLength(final EditText view, final int length) {
        // Replaces any filters already set on the view.
        view.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
    }

    // -1 means no unit was chosen yet, so one is picked by the user's country
    public static MeasurementUnit findDefault(final MeasurementUnit[] units, int defaultUnit) {
        if (defaultUnit == -1) {
            // The check compares references, so any other array keeps -1 and ends on its first
            // unit through indexOf.
            if (units == heightUnits) {
                switch (Locales.getCurrentLocale().getCountry()) {
                    case "US":
                        // United States
                    case "LR":
                        // Liberia
                    case "MM":
                        // Myanmar
                        defaultUnit = 1;
                        break;
                    default:
                        defaultUnit = 0;
                        break;
                }
            } else if (units == weightUnits) {
                switch (Locales.getCurrentLocale().getCountry()) {
                    case "GB":
                        // Great Britain
                    case "IE":
                        // Ireland
                        defaultUnit = 2;
                        break;
                    case "US":
                        // United States
                    case "LR":
                        // Liberia
                    case "MM":
                        // Myanmar
                        defaultUnit = 1;
                        break;
                    default:
                        defaultUnit = 0;
                        break;
                }
            }
        }

        try {
            // Example: a stored id of 7 with no matching unit makes indexOf return 0, giving
            // units[0].
            return units[indexOf(units, defaultUnit)];
        } catch (final ArrayIndexOutOfBoundsException e) {
            return units[0];
        }
    }

    /**
     * The key listener is set after the input type so that the shared listener's digit, dot and
     * comma rule applies to typing.
     */
    public void configureInput(final EditText view) {
        view.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        view.setKeyListener(digitsListener);
    }

}
