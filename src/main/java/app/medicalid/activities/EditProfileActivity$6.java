package app.medicalid.activities;

import android.view.View;

import app.medicalid.db.model.Profile;

final class EditProfileActivity$6 implements View.OnClickListener {

    final EditProfileActivity activity;

    EditProfileActivity$6(EditProfileActivity activity) {
        this.activity = activity;
    }

    // When the reset image is clicked we switch to an 'unknown birthdate' state
    @Override
    public final void onClick(View v) {
        // 0 is the unknown-birthdate value. Caching it lets a save clear a stored birthdate.
        activity.cacheValue(Profile.BIRTHDATE, Long.valueOf(0));
        activity.setBirthdate(0);
    }
}
