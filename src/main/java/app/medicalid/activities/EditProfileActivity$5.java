/*
 * Keeps the organ donor checkbox state in the activity's cache on every toggle, so the state is
 * saved with the profile and survives a state save.
 */
package app.medicalid.activities;

import android.widget.CompoundButton;

import app.medicalid.db.model.Profile;

final class EditProfileActivity$5 implements CompoundButton.OnCheckedChangeListener {

    final EditProfileActivity activity;

    EditProfileActivity$5(EditProfileActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.cacheValue(Profile.ORGAN_DONOR, Boolean.valueOf(isChecked));
    }
}
