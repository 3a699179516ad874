/*
 * Spinner adapter over a fixed array of units that shows each unit's localized label. The closed
 * spinner and its drop-down rows are both built through bindView, so they look the same.
 */
package app.medicalid.profile.measurement.listeners;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.medicalid.R;
import app.medicalid.profile.measurement.units.MeasurementUnit;

public class MeasurementUnitsAdapter extends ArrayAdapter<MeasurementUnit> {

    public MeasurementUnitsAdapter(final Context context, final MeasurementUnit[] units) {
        super(context, R.layout.spinner_item, units);
    }

    /**
     * Takes the base adapter's drop-down row, then replaces the text1 content with the unit's
     * getLabel text in place of the default item text.
     */
    private View bindView(final int position, View convertView, final ViewGroup parent) {
        convertView = super.getDropDownView(position, convertView, parent);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getItem(position).getLabel(getContext()));
        return convertView;
    }

    @Override
    public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
        return bindView(position, convertView, parent);
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        return bindView(position, convertView, parent);
    }

}
