/*
 * Saves the chosen blood type on the edit screen whenever its spinner selection changes.
 */
package app.medicalid.profile.ui;

import android.view.View;
import android.widget.AdapterView;

import app.medicalid.db.Profile;
import app.medicalid.profile.EditProfileActivity;

public class EditProfileSpinnerOneListener implements AdapterView.OnItemSelectedListener {

    public final EditProfileActivity activity;

    public EditProfileSpinnerOneListener(EditProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The raw spinner position is stored, so the order of the spinner entries defines the
        // saved values. Reordering the entries would change what existing rows mean.
        activity.viewModel.saveField(Profile.bloodType, position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {}
}
