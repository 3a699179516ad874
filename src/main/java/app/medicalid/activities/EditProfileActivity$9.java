/*
 * Discard-and-exit button of the unsaved-changes dialog: it dismisses the dialog and finishes the
 * activity without running the save, so cached edits are dropped.
 */
package app.medicalid.activities;

import android.content.DialogInterface;

final class EditProfileActivity$9 implements DialogInterface.OnClickListener {

    final EditProfileActivity activity;
    
    EditProfileActivity$9(EditProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
}
