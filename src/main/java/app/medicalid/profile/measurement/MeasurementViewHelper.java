/*
 * Renders a measurement stored as one base-unit value into text and label views, picking a
 * converter by the unit's concrete kind. A simple unit fills one number and its name. A compound
 * unit is split into two numbers, each with its own name. bindInputs sets up the edit fields for
 * the unit's one or two parts. The private show and hide helpers switch visibility before the text
 * is written.
 */
package app.medicalid.profile.measurement;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.util.Pair;

import app.medicalid.profile.measurement.converters.CompoundMeasurementConverter;
import app.medicalid.profile.measurement.converters.MeasurementConverter;
import app.medicalid.profile.measurement.converters.SimpleMeasurementConverter;
import app.medicalid.profile.measurement.units.CompoundMeasurementUnit;
import app.medicalid.profile.measurement.units.MeasurementUnit;
import app.medicalid.profile.measurement.units.SimpleMeasurementUnit;
import app.medicalid.util.Numbers;

import com.crashlytics.android.Crashlytics;

public class MeasurementViewHelper {

    /**
     * The converter is chosen by the unit's runtime type, and format is delegated to it. For
     * example, a compound unit with factors 12 and 1 and a value of 63 gives "5 <first name> 3
     * <second name>".
     */
    public static String formatMeasurement(Context context, MeasurementUnit unit, double value) {
        MeasurementConverter converter = null;
        if (unit instanceof SimpleMeasurementUnit) {
            converter = new SimpleMeasurementConverter((SimpleMeasurementUnit) unit);
        } else if (unit instanceof CompoundMeasurementUnit) {
            converter = new CompoundMeasurementConverter((CompoundMeasurementUnit) unit);
        } else {
            Crashlytics.log("Unknown measurement unit type: " + unit.getClass());
        }
        return converter.format(context, value);
    }

    @SuppressWarnings("unchecked")
    public static void showMeasurement(final Context context, MeasurementUnit unit, String defaultValue, double value, final TextView primaryText, final TextView primaryLabel, final TextView secondaryText, final TextView secondaryLabel) {
        if (unit instanceof SimpleMeasurementUnit) {
            showViews(primaryText, primaryLabel);
            hideViews(secondaryText, secondaryLabel);
            final SimpleMeasurementUnit simpleUnit = (SimpleMeasurementUnit) unit;
            final SimpleMeasurementConverter converter = new SimpleMeasurementConverter(simpleUnit);

            // A value of -1 or below counts as "no value". In that case defaultValue is shown and
            // the label is hidden. With a null default, the text is left unchanged.
            if (value > -1) {
                // The stored base value is divided by the unit's factor before it is formatted.
                primaryText.setText(Numbers.format3(converter.toUnitValue(value)));
            } else if (defaultValue != null) {
                primaryText.setText(defaultValue);
                hideViews(primaryLabel);
            }

            // The label text is written in every case, even when the label was just hidden.
            primaryLabel.setText(simpleUnit.getUnitName(context));
        } else if (unit instanceof CompoundMeasurementUnit) {
            // All four views are made visible first, because an earlier call may have hidden some
            // of them.
            showViews(primaryText, primaryLabel, secondaryText, secondaryLabel);

            final CompoundMeasurementUnit compoundUnit = (CompoundMeasurementUnit) unit;
            final CompoundMeasurementConverter converter = new CompoundMeasurementConverter(compoundUnit);
            // The split runs before the value check, so it also runs for -1. With factors 12 and
            // 1, a value of 63 becomes (5, 3).
            Pair<Double, Double> values = converter.splitValue(value);

            if (value > -1) {
                primaryText.setText(Numbers.format3(values.first));
            } else if (defaultValue != null) {
                primaryText.setText(defaultValue);
                hideViews(primaryLabel);
            }

            primaryLabel.setText(compoundUnit.firstUnit.getUnitName(context));

            // With no value and a non-null default, the whole secondary pair is hidden, so the
            // default appears only in the primary field.
            if (value > -1) {
                secondaryText.setText(Numbers.format3(values.second));
            } else if (defaultValue != null) {
                hideViews(secondaryText, secondaryLabel);
            }

            secondaryLabel.setText(compoundUnit.secondUnit.getUnitName(context));
        } else {
            // For an unknown unit kind, only primaryText stays in its current state.
            hideViews(primaryLabel, secondaryText, secondaryLabel);
            Crashlytics.log("Unknown measurement unit type: " + unit.getClass());
        }
    }

    /**
     * A compound unit configures each field from its own part. Any other unit is cast to a simple
     * unit, which configures only the primary field and leaves the secondary field untouched.
     */
    public static void bindInputs(MeasurementUnit unit, EditText primaryInput, EditText secondaryInput) {
        if (unit instanceof CompoundMeasurementUnit) {
            CompoundMeasurementUnit compoundUnit = (CompoundMeasurementUnit) unit;
            compoundUnit.firstUnit.configureInput(primaryInput);
            compoundUnit.secondUnit.configureInput(secondaryInput);
        } else {
            SimpleMeasurementUnit simpleUnit = (SimpleMeasurementUnit) unit;
            simpleUnit.configureInput(primaryInput);
        }
    }

    /**
     * GONE removes the views from layout, not just from sight.
     */
    private static void hideViews(final TextView... views) {
        for (TextView view : views) {
            view.setVisibility(View.GONE);
        }
    }

    private static void showViews(final TextView... views) {
        for (TextView view : views) {
            view.setVisibility(View.VISIBLE);
        }
    }

}
