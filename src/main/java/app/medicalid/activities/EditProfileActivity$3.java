/*
 * Records the chosen blood type position in the activity's cache whenever the blood type spinner
 * selection changes. The save task writes that position and onSaveInstanceState keeps it; clearing
 * the selection changes nothing.
 */
package app.medicalid.activities;

import android.view.View;
import android.widget.AdapterView;

import app.medicalid.db.model.Profile;

final class EditProfileActivity$3 implements android.widget.AdapterView.OnItemSelectedListener {

    final EditProfileActivity activity;

    EditProfileActivity$3(EditProfileActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        activity.cacheValue(Profile.BLOOD_TYPE, Integer.valueOf(position));
    }
    
    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
        // This space intentionally left blank
    }
}
