/*
 * Caches the chosen gender position whenever the gender spinner changes and redraws the gender
 * icon from the same position. Position 0 shows the neutral icon, 1 the male one and 2 the female
 * one; clearing the selection is ignored.
 */
package app.medicalid.activities;

import android.view.View;
import android.widget.AdapterView;

import app.medicalid.db.model.Profile;

final class EditProfileActivity$4 implements android.widget.AdapterView.OnItemSelectedListener {

    final EditProfileActivity activity;

    EditProfileActivity$4(EditProfileActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        activity.cacheValue(Profile.GENDER, Integer.valueOf(position));

        // Update the gender image depending on the gender
        activity.updateGenderImage(position);
    }
    
    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
        // This space intentionally left blank
    }
}
