/*
 * Saves the chosen gender on the edit screen and updates the gender icon to match whenever the
 * spinner selection changes.
 */
package app.medicalid.profile.ui;

import android.view.View;
import android.widget.AdapterView;

import app.medicalid.db.Profile;
import app.medicalid.profile.EditProfileActivity;

public class EditProfileSpinnerTwoListener implements AdapterView.OnItemSelectedListener {

    public final EditProfileActivity activity;

    public EditProfileSpinnerTwoListener(EditProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The spinner position is stored as the value and also drives the icon, so both depend on
        // the order of the spinner entries.
        this.activity.viewModel.saveField(Profile.gender, position);
        activity.setGenderIcon(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {}
}
