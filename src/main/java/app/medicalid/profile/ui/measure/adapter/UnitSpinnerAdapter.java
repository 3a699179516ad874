/*
 * An ArrayAdapter over BaseUnit that shows each unit's label resource instead of ArrayAdapter's
 * default text. The closed spinner and its drop-down list both go through bindView, so the two
 * look alike.
 */
package app.medicalid.profile.ui.measure.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.medicalid.profile.ui.measure.unit.BaseUnit;

public class UnitSpinnerAdapter extends ArrayAdapter<BaseUnit> {

    public UnitSpinnerAdapter(Context context, int resource, BaseUnit[] baseUnits) {
        super(context, resource, baseUnits);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent);
    }

    /**
     * Both cases use the drop-down row from the superclass, then replace the text of its text1
     * view. The row layout must therefore contain a view with that id.
     */
    public final View bindView (int position, View convertView, ViewGroup parent) {
        View view = super.getDropDownView(position, convertView, parent);
        TextView textView = view.findViewById(android.R.id.text1);
        BaseUnit unit = getItem(position);

        textView.setText(
                getContext().getString(unit.labelResId)
        );

        return view;
    }
}
