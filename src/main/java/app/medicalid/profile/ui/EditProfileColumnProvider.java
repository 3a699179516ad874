/*
 * Tells the photo manager how many form columns the edit screen uses.
 */
package app.medicalid.profile.ui;

import app.medicalid.db.Profile;
import app.medicalid.profile.EditProfileActivity;
import app.photo.ProfilePhotoManager;

public class EditProfileColumnProvider implements ProfilePhotoManager.ProfileFormOwner {

    public final EditProfileActivity activity;

    public EditProfileColumnProvider(EditProfileActivity activity) {
        this.activity = activity;
    }

    // One more column when the profile has a photo
    @Override
    public int getColumnCount() {
        EditProfileActivity act = this.activity;
        // Fetches only the photo filename column of the profile being edited. A non-null value
        // gives 3 columns and anything else gives 2, and the database is queried on every call.
        return act.database.fetch(Profile.class, act.profileId, Profile.photoFilename).containsNonNullValue(Profile.photoFilename) ? 3 : 2;
    }
}
